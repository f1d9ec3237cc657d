/*
 * Compound view that inflates the alert_description layout into itself and shows an alert's image
 * and description. Every constructor inflates the layout first, then looks up the child views in
 * initViewComponents. configure reads the first row of an alert cursor. It loads the image URL
 * through AQuery and shows either the description or a fallback text.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert.details;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Alert;

public class AlertDescriptionView extends LinearLayout {

	private ImageView imageView;
	private TextView descriptionTextView;
	private AQuery aq;
	
	/**
	 * View constructor
	 * 
	 * @param context
	 */
	public AlertDescriptionView (Context context) {
		super(context);
		// attachToRoot true adds the layout's children to this LinearLayout, which lets
		// findViewById in initViewComponents find them.
		LayoutInflater.from(context).inflate(R.layout.alert_description, this, true);
		initViewComponents();
	}

	/**
	 * View constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public AlertDescriptionView (Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.alert_description, this, true);
		initViewComponents();
	}

	/**
	 * View constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AlertDescriptionView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.alert_description, this, true);
		initViewComponents();
	}


	public void initViewComponents () {
		aq = new AQuery(getContext());
		imageView = (ImageView) findViewById(R.id.imageView);
		descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
	}

	public void configure(Cursor cursor) {
		// configure moves the cursor to its first row itself, so the caller's cursor position does
		// not matter; a null or empty cursor leaves the views unchanged.
		if(cursor != null && cursor.moveToFirst()) {
			// column 21: alert image URL
			String image = cursor.getString(Alert.NUM_ICON);
			if (image != null && image.length() > 0) {
				// AQuery loads the URL into imageView with its memory cache off and its file cache
				// on.
				aq.id(imageView).image(image, false, true);
			} else {
				// Without a URL the image view is collapsed so it takes no space in the layout.
				imageView.setVisibility(View.GONE);
			}

			// column 5: alert description
			String description = cursor.getString(Alert.NUM_DESCRIPTION);
			// A null or empty description shows the fallback string instead of blank text.
			if (description != null && description.length() > 0) {
				descriptionTextView.setText(description);	
			} else {
				descriptionTextView.setText(R.string.alert_detail_no_description);
			}
		}
	}
}
