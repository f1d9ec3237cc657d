/*
 * Callback receiving a tapped point in map pixels and the current map scale.
 */
package fr.ralrilix.alertescitoyens.ui.widgets;

public interface MapViewClickListener {
	public void onClick(float mapCoordX, float mapCoordY, float scale);
}
