/*
 * Shows the legend for one alert type. The caller puts one of the TYPE_ constants under
 * EXTRAS_LEGEND_TYPE, and onCreate picks the matching layout, then hides the header's right button
 * without animation.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

public class VigilanceLegendActivity extends BaseActivity {
	public static final int TYPE_VIGIMETEO = 0;
	public static final int	TYPE_VIGICRUE = 1;
	public static final int	TYPE_BULDAIR = 2;
	public static final int	TYPE_BISON = 3;

	public static final String	EXTRAS_LEGEND_TYPE = "LEGEND_TYPE";
	private int					type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to TYPE_VIGIMETEO; a value outside 0 to 3 matches no case, so
		// no layout is set.
		type = this.getIntent().getIntExtra(EXTRAS_LEGEND_TYPE, TYPE_VIGIMETEO);
		switch(type) {
		case TYPE_VIGIMETEO:
			setContentView(R.layout.vigilance_legend_vigimeteo);
			break;
		case TYPE_VIGICRUE:
			setContentView(R.layout.vigilance_legend_vigicrue);
			break;
		case TYPE_BULDAIR:
			setContentView(R.layout.vigilance_legend_buldair);
			break;
		case TYPE_BISON:
			setContentView(R.layout.vigilance_legend_bison);
			break;
		}
		this.initTopLayouts();
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {
	}

	private void initTopLayouts() {
		// The -1 keeps the button's current label while hiding it.
		toggleHeadRightButton(false, false, -1);
	}

}
