package fr.ralrilix.alertescitoyens;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow builds ZoomButtonsController without its zoom controls, so the setters
 * that reach them (IndoorMapView.java:236-238,271-272) throw on the host; here they do nothing.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController extends org.robolectric.shadows.ShadowZoomButtonsController {
    @Implementation
    protected void setZoomSpeed(long speed) {
    }

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
