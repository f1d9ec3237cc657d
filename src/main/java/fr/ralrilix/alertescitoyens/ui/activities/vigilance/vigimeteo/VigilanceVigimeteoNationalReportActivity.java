/*
 * Shows the national weather bulletin from the DataManager cache: its update date, next update
 * date, comment and advice. onCreate reads the bulletin, binds the views in initViewComponents,
 * then fills them in configure, so configure depends on both earlier steps. onResponseReceived
 * does nothing, so this screen ignores service responses.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiMeteoBulletin;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

public class VigilanceVigimeteoNationalReportActivity extends BaseActivity{

	TextView updatedDateTextView;
	TextView nextUpdatedDateTextView;
	TextView commentTextView;
	TextView adviceTextView;
	VigiMeteoBulletin vigiMeteoBulletin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vigimeteo_national_report);
		
		// getVigiMeteo() is dereferenced directly; the map screen only opens this activity after
		// that data was loaded.
		vigiMeteoBulletin = DataManager.getInstance().getVigiMeteo().getNationalBulletin();
		
		initViewComponents();
		configure();

	}
	
	@Override
	public void onResponseReceived(Context context, Intent intent) {
		
	}
	
	/******* INIT VIEW COMPONENTS ********/
	public void initViewComponents() {
		updatedDateTextView = (TextView) findViewById(R.id.updatedDateTextView);
		nextUpdatedDateTextView = (TextView) findViewById(R.id.nextUpdatedDateTextView);
		commentTextView = (TextView) findViewById(R.id.commentTextView);
		adviceTextView = (TextView) findViewById(R.id.adviceTextView);
	}
	
	/******* CONFIGURE ********/
	public void configure() {
		// The date is formatted the same way as the map header, with " EE d MMM".
		String date = PzDate.getFormattedDateFromString(vigiMeteoBulletin.getDate(), " EE d MMM");
		updatedDateTextView.setText( getString(R.string.vigimeteo_bulletin_update) + " " + date );
		
		String nextDate = PzDate.getFormattedDateFromString(vigiMeteoBulletin.getNextDate(), " EE d MMM");
		nextUpdatedDateTextView.setText(getString(R.string.vigimeteo_bulletin_next_update) + " " + nextDate);

		// An empty comment or empty advice leaves that view with its layout text.
		if(vigiMeteoBulletin.getComment().length()>0) {
			commentTextView.setText(vigiMeteoBulletin.getComment());
		} 
		if(vigiMeteoBulletin.getAdvice().length()>0) {
			adviceTextView.setText(vigiMeteoBulletin.getAdvice());
		}
	}
}
