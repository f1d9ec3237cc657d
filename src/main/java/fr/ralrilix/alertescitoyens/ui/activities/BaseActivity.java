/*
 * Base for the app's screens. It forwards each lifecycle step and activity result to a Facebook
 * UiLifecycleHelper, and it listens for the processed-message broadcast only between onResume and
 * onPause. onResume registers a fresh receiver that relays each broadcast to onResponseReceived,
 * which subclasses must implement, and onPause unregisters it. The header helpers look up
 * R.id.layout_header_title lazily on first use and remember whether it is a HeaderTitleLayout or a
 * plain TextView. onHomeIconClick returns to AlertsListActivity unless a subclass has turned it
 * off.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceBaseMapActivity;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;

public abstract class BaseActivity extends FragmentActivity implements VigilanceBaseMapActivity.IResponseReceive {

    /**
     * Values of modeDisplay, which records which kind of header view checkHeaderLayoutInit found.
     */
    private static final int MODE_LAYOUT = 0;
    private static final int MODE_TV = 1;
    private int modeDisplay;

    protected UiLifecycleHelper uiHelper;
    /**
     * Cleared by desactivateHomeIconClick; while it is false, onHomeIconClick does nothing.
     */
    protected boolean mHomeIconClickEnabled = true;

    protected ProgressDialog mProgressDialog;
    /**
     * Replaced on every onResume; onPause unregisters whichever instance is current.
     */
    protected ResponseReceiver mReceiver;
    protected VigilanceBaseMapActivity.IResponseReceive mReceiverListener;

    protected HeaderTitleLayout mHeaderTitleLayout;
    protected TextView mHeaderTitleTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and used by every later lifecycle override, so a subclass must call
        // super.onCreate before any of them can run.
        this.uiHelper = new UiLifecycleHelper(this, null);
        this.uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.uiHelper.onResume();
        UtilFacebook.getInstance().trackInstall(this);
        // Passes this activity as the listener, so broadcasts reach the subclass's
        // onResponseReceived.
        registerBroadcastReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.uiHelper.onPause();
        // Android throws IllegalArgumentException if the receiver is not registered, so this
        // relies on the registration made in the matching onResume.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper handles results that belong to Facebook dialogs; the callback only logs
        // success or failure.
        this.uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                PzLog.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                PzLog.d("Activity", "Success!");
            }


        });
    }

    @Override
    abstract public void onResponseReceived(Context context, Intent intent);

    /**
     * Each call builds a new receiver for the MESSAGE_PROCESSED action with the default category
     * and overwrites mReceiver, so it must be paired one-to-one with the unregister in onPause.
     */
    protected void registerBroadcastReceiver(VigilanceBaseMapActivity.IResponseReceive responseReceive) {

        mReceiverListener = responseReceive;
        IntentFilter filter = new IntentFilter("fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the field at delivery time, so the listener passed to the latest
                // registerBroadcastReceiver call gets the broadcast.
                mReceiverListener.onResponseReceived(context, intent);
            }
        };
        registerReceiver(mReceiver, filter);
    }

    protected void desactivateHomeIconClick() {
        mHomeIconClickEnabled = false;
    }

    protected void toggleHeadRightButton(boolean displayed, boolean animated, int newTextRes) {

        // The current layout must contain R.id.headRightBT; otherwise findViewById returns null
        // and the calls below throw.
        final Button headRightBT = (Button) findViewById(R.id.headRightBT);

        // -1 means keep the current label.
        if (newTextRes != -1) {
            headRightBT.setText(newTextRes);
        }

        if (displayed) {

            // Showing is skipped when the button is already on screen, so repeated calls don't
            // replay the slide-in; isShown also requires every ancestor to be visible.
            if (!headRightBT.isShown()) {

                if (animated) {

                    Animation animHeadRightBT = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
                    animHeadRightBT.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The button becomes VISIBLE only when the slide-in finishes.
                            headRightBT.setVisibility(View.VISIBLE);
                        }
                    });
                    headRightBT.startAnimation(animHeadRightBT);

                } else {

                    headRightBT.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // Hiding has no isShown check, so each animated hide plays slide_right_out, and the
            // button becomes GONE only when the animation ends.
            if (animated) {

                Animation animHeadRightBT = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
                animHeadRightBT.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headRightBT.setVisibility(View.GONE);
                    }
                });
                headRightBT.startAnimation(animHeadRightBT);

            } else {

                headRightBT.setVisibility(View.GONE);
            }
        }
    }

    private void checkHeaderLayoutInit() {

        // Falls back to a plain TextView when the header view is not a HeaderTitleLayout
        try {

            // A view that is not a HeaderTitleLayout makes the cast throw and sends control to the
            // catch. Once the layout field is set, the lookup is skipped. In TextView mode the
            // cast fails again on every call, but the catch does nothing once mHeaderTitleTV is
            // set.
            if (mHeaderTitleLayout == null) {
                this.mHeaderTitleLayout = (HeaderTitleLayout) findViewById(R.id.layout_header_title);
                modeDisplay = MODE_LAYOUT;
            }

        } catch (Exception e) {

            if (mHeaderTitleTV == null) {
                mHeaderTitleTV = (TextView) findViewById(R.id.layout_header_title);
                modeDisplay = MODE_TV;
            }

        }

    }

    public void setHeaderTitle(String title) {

        checkHeaderLayoutInit();

        // modeDisplay starts at 0, the MODE_LAYOUT value, so the lookup above must run before this
        // test.
        if (modeDisplay == MODE_LAYOUT) {
            mHeaderTitleLayout.setTitle(title);
        } else {
            mHeaderTitleTV.setText(title);
        }

    }

    public void setHeaderSubtitle(String subtitle) {

        checkHeaderLayoutInit();

        if (modeDisplay == MODE_LAYOUT) {
            mHeaderTitleLayout.setSubtitle(subtitle);
        } else {
            // A TextView header has a single line, so the subtitle replaces the title text.
            mHeaderTitleTV.setText(subtitle);
        }

    }

    public void setHeaderClickListener(View.OnClickListener listener) {

        checkHeaderLayoutInit();

        // Uses the layout field directly, without the mode test, so the header must be a
        // HeaderTitleLayout.
        mHeaderTitleLayout.setLayoutClickListener(listener);

    }

    public void onHomeIconClick(View view) {

        if (mHomeIconClickEnabled) {

            Intent intent = new Intent(this, AlertsListActivity.class);
            // CLEAR_TOP finishes the activities above an existing AlertsListActivity in the task
            // instead of stacking a new copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        }

    }

}
