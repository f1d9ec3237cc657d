/*
 * Shows the national flood bulletin read from DataManager: its text and its update and next-update
 * dates, each date reformatted for display. Any field that is null or empty keeps whatever the
 * layout already holds, and nothing is filled if there is no bulletin.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiCrueBulletin;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

public class VigilanceCrueNationalBulettinActivity extends BaseActivity {
    private TextView mNationalBulletinTV;
    private TextView mUpdateDateTV;
    private TextView mNextUpdateDateTV;
    private VigiCrueBulletin bulletin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vigicrue_bulletin_national);
        initLayouts();

        // Read straight from the shared data rather than from an extra, so the screen shows
        // whatever bulletin is held when it opens.
        bulletin = DataManager.getInstance().getVigiCrue().getNationalBulletin();
        if (bulletin != null) {
            String updateDate = bulletin.getDate();
            String updateNextDate = bulletin.getNextDate();
            if (bulletin.getText() != null && bulletin.getText().length() > 0) {
                mNationalBulletinTV.setText(bulletin.getText());
            }
            // Uses the same " EE d MMM" pattern as the zone screen.
            if (updateDate != null && !"".equals(updateDate)) {
                mUpdateDateTV.setText(PzDate.getFormattedDateFromString(updateDate, " EE d MMM"));
            }
            if (updateNextDate != null && !"".equals(updateNextDate)) {
                mNextUpdateDateTV.setText(PzDate.getFormattedDateFromString(updateNextDate, " EE d MMM"));
            }
        }
    }

    private void initLayouts() {
        mNationalBulletinTV = (TextView) findViewById(R.id.bulletin_text);
        mUpdateDateTV = (TextView) findViewById(R.id.update_date_text);
        mNextUpdateDateTV = (TextView) findViewById(R.id.next_update_date_text);
    }

    @Override
    public void onResponseReceived(Context _context, Intent _intent) {

    }
}
