/*
 * Shows an alert's link, publish time and publisher. Each constructor inflates the same layout
 * into this view and binds its children. configure then fills them from the first row of an alert
 * cursor and hides every label-and-value pair whose value fails the PzString check. The link
 * button opens its own text in whichever app handles that URL.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Alert;

public class AlertInformationView extends LinearLayout {
	private TextView titleUrlButton;
	private Button urlButton;
	private TextView titleDateTextView;
	private TextView dateTextView;
	private TextView titleAuthorTextView;
	private TextView authorTextView;
	/**
	 * Day/month/year, a dash, then the time on a 24-hour clock.
	 */
	private static String datePattern = "dd/MM/yyyy - HH:mm";
	
	public AlertInformationView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.alert_information, this, true);
		initViewComponents();
	}
	
	public AlertInformationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.alert_information, this, true);
		initViewComponents();
	}

	public AlertInformationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.alert_information, this, true);
		initViewComponents();
	}

	/**
	 * Looks children up in the layout that inflate(..., this, true) attached to this view, so it
	 * must run after inflation.
	 */
	public void initViewComponents(){
		titleUrlButton = (TextView)findViewById(R.id.titleUrlButton);
		urlButton = (Button)findViewById(R.id.urlButton);
		titleDateTextView = (TextView)findViewById(R.id.titleDateTextView);
		dateTextView = (TextView)findViewById(R.id.dateTextView);
		titleAuthorTextView = (TextView)findViewById(R.id.titleAuthorTextView);
		authorTextView = (TextView)findViewById(R.id.authorTextView);
	}
	
	public void configure(Cursor cursor){
		// The cursor is moved back to its first row, so this does not depend on where the caller
		// left it. Columns used: 8 URL, 6 publish date (the start time), 18 publisher.
		if (cursor != null && cursor.moveToFirst()) {
			// URL
			String url = cursor.getString(Alert.NUM_URL);

			if (!PzString.isEmptyOrNullOrStringNull(url)) {
				urlButton.setText(url);
				
				urlButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The URL is read back from the button text and not captured from url. If
						// no app handles it, the ActivityNotFoundException is logged and nothing
						// opens.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlButton.getText().toString()));
						try {
							AlertInformationView.this.getContext().startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							PzLog.e("No application opens " + urlButton.getText() + ": " + e.getMessage());
						}
					}
				});
			} else {
				titleUrlButton.setVisibility(View.GONE);
				urlButton.setVisibility(View.GONE);
			}
			
			// Publish time
			String date = cursor.getString(Alert.NUM_START_TIME);

			if (!PzString.isEmptyOrNullOrStringNull(date)) {
				// The stored time string is reformatted to datePattern before it is displayed.
				date = PzDate.getFormattedDateFromString(date, datePattern);
				dateTextView.setText(date);
			} else {
				titleDateTextView.setVisibility(View.GONE);
				dateTextView.setVisibility(View.GONE);
			}

			// publisher name
			String publisherName = cursor.getString(Alert.NUM_PUBLISHER_NAME);
			if (!PzString.isEmptyOrNullOrStringNull(publisherName)) {
				authorTextView.setText(publisherName);
			} else {
				titleAuthorTextView.setVisibility(View.GONE);
				authorTextView.setVisibility(View.GONE);
			}
		}
	}

	public void onURLClick(View v){
		
	}
}
