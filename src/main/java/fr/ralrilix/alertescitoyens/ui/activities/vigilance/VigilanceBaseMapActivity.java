/*
 * Map-based base screen for the vigilance views, built on MapActivity. Subclasses call
 * registerBroadcastReceiver with a listener, and the inner ResponseReceiver then forwards every
 * matching broadcast to that listener. The header helpers find the title view on first use and
 * remember whether it is a HeaderTitleLayout or a plain TextView, which decides how titles and
 * subtitles are written. The header's right button can be shown or hidden with a slide, and the
 * home icon returns to HomeActivity unless it has been disabled.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.HomeActivity;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;

public class VigilanceBaseMapActivity extends MapActivity {
	/**
	 * modeDisplay starts at 0, so until checkHeaderLayoutInit runs the header is treated as a
	 * HeaderTitleLayout.
	 */
	private static final int			MODE_LAYOUT		= 0;
	private static final int			MODE_TV			= 1;
	protected ProgressDialog			mProgressDialog;
	protected ResponseReceiver			mReceiver;
	protected IResponseReceive			mReceiverListener;
	protected boolean					mHomeIconClickEnabled	= true;
	protected HeaderTitleLayout			mHeaderTitleLayout;
	protected TextView					mHeaderTitleTV;
	private int							modeDisplay;

	/**
	 * MapActivity requires this; returning false states that no route is drawn on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		UtilFacebook.getInstance().trackInstall(this);
	}

	/**
	 * Must run before any broadcast arrives, since ResponseReceiver calls mReceiverListener
	 * directly; a second call replaces both the listener and the receiver field.
	 */
	protected void registerBroadcastReceiver(IResponseReceive responseReceive) {
		this.mReceiverListener = responseReceive;
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		this.mReceiver = new ResponseReceiver();
		registerReceiver(this.mReceiver, filter);
	}

	protected void desactivateHomeIconClick() {
		this.mHomeIconClickEnabled = false;
	}

	protected void toggleHeadRightButton(boolean displayed, boolean animated, int newTextRes) {
		final Button headRightBT = (Button)findViewById(R.id.headRightBT);
		Animation animHeadRightBT;
		// Passing -1 keeps the current label, as VigilanceLegendActivity does when hiding the
		// button.
		if (newTextRes != -1) {
			headRightBT.setText(newTextRes);
		}
		if (displayed) {
			// An already visible button is left alone, so repeated show calls don't replay the
			// slide.
			if (!headRightBT.isShown()) {
				if (animated) {
					animHeadRightBT = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
					animHeadRightBT.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Visibility changes only once the slide has finished.
							headRightBT.setVisibility(View.VISIBLE);
						}
					});
					headRightBT.startAnimation(animHeadRightBT);
				} else {
					headRightBT.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Unlike the show path, hiding does not check whether the button is shown, so the
			// slide-out plays on each call.
			if (animated) {
				animHeadRightBT = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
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

	public void setHeaderTitle(String title) {
		checkHeaderLayoutInit();
		if (modeDisplay == MODE_LAYOUT) {
			this.mHeaderTitleLayout.setTitle(title);
		} else {
			this.mHeaderTitleTV.setText(title);
		}
	}

	public void setHeaderSubtitle(String subtitle) {
		checkHeaderLayoutInit();
		if (modeDisplay == MODE_LAYOUT) {
			this.mHeaderTitleLayout.setSubtitle(subtitle);
		} else {
			// A TextView header holds a single line of text, so the subtitle replaces the title.
			this.mHeaderTitleTV.setText(subtitle);
		}
	}

	public void setHeaderClickListener(View.OnClickListener listener) {
		checkHeaderLayoutInit();
		this.mHeaderTitleLayout.setLayoutClickListener(listener);
	}

	// Falls back to a plain TextView header when the view is not a HeaderTitleLayout
	private void checkHeaderLayoutInit() {
		// In TextView mode mHeaderTitleLayout stays null, so every later call retries the cast and
		// lands in the catch, where the non-null mHeaderTitleTV prevents a second lookup.
		try {
			if (this.mHeaderTitleLayout == null) {
				this.mHeaderTitleLayout = (HeaderTitleLayout)findViewById(R.id.layout_header_title);
				modeDisplay = MODE_LAYOUT;
			}
		} catch (Exception e) {
			if (this.mHeaderTitleTV == null) {
				this.mHeaderTitleTV = (TextView)findViewById(R.id.layout_header_title);
				modeDisplay = MODE_TV;
			}
		}
	}

	public void onHomeIconClick(View view) {
		if (this.mHomeIconClickEnabled) {
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP brings back an existing HomeActivity and finishes the screens above it
			// instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	public interface IResponseReceive {
		public void onResponseReceived(Context context, Intent intent);
	}

	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * Senders must use this action and the default category to match the filter built in
		 * registerBroadcastReceiver.
		 */
		public static final String	ACTION_RESP	= "fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {
			mReceiverListener.onResponseReceived(context, intent);
		}
	}

}
