/*
 * Shows an air-quality bulletin for one city. The item picked by the int extra is read from
 * DataManager's buldair data. Its six values are written as text into two large and four small
 * bubbles, and each bubble's background is chosen by the same four value bands. The dates shown
 * are today and the next day from the device clock, not from the data. onCreate must bind the
 * views before the three fill steps run, since each of them writes into those views.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.BuldairData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;

import java.util.Calendar;
import java.util.Date;

public class VigilanceBulletinBuldairActivity extends BaseActivity {
    public static final String EXTRA_BULDAIR_ID = "BULDAIR_ID";

    /**
     * Slot numbers used by setBubble: 0 and 1 are the large bubbles and 2 to 5 the small ones. The
     * small-bubble loop adds OFFSET_SMALL_BUBBLES to its 0-based index, so O3 at index 0 lands on
     * slot 2.
     */
    public static final int I1 = 0;
    public static final int I2 = 1;
    public static final int O3 = 2;
    public static final int NO2 = 3;
    public static final int SO2 = 4;
    public static final int PM10 = 5;
    public static final int OFFSET_SMALL_BUBBLES = 2;

    /**
     * Drawable ids, static and so shared by every instance of this screen. setBubbleRessources
     * assigns them again each time colors are applied, and the small and large bands point to the
     * same drawables.
     */
    private static int mSmallBlueBubble;
    private static int mSmallGreenBubble;
    private static int mSmallYellowBubble;
    private static int mSmallRedBubble;
    private static int mBlueBubble;
    private static int mGreenBubble;
    private static int mYellowBubble;
    private static int mRedBubble;

    private TextView startDateTV;
    private TextView endDateTV;
    private TextView leftBigBubbleTV;
    private TextView rightBigBubbleTV;
    private TextView O3BubbleTV;
    private TextView NO2BubbleTV;
    private TextView SO2BubbleTV;
    private TextView PM10BubbleTV;
    private TextView mapHeaderUpdateTV;

    private Date mDate = null;
    private Intent mIntent;
    private BuldairData mBuldair;
    private int[] mBubblesIndices;
    private int[] mSmallBubblesIndices;
    private int mIdBuldair;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vigilance_bulletin_buldair);

        // Turns on the head-right button with the legend title; a click reaches onHeadRightClick,
        // which opens the legend for this data type.
        toggleHeadRightButton(true, false, R.string.vigilance_legend_title);
        initLayouts();

        mIntent = getIntent();
        // -1 is the value when the extra is absent, and it is passed to the lookup unchanged.
        mIdBuldair = mIntent.getIntExtra(EXTRA_BULDAIR_ID, -1);
        mBuldair = DataManager.getInstance().getBuldairs().get(mIdBuldair);

        setDate();
        setIndicesAndTitle();
        setCorrespondingColoredBubbles();
    }

    @Override
    public void onResponseReceived(Context _context, Intent _intent) {
    }

    public void onHeadRightClick(View v) {
        mIntent = new Intent(this, VigilanceLegendActivity.class);
        mIntent.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_BULDAIR);
        startActivity(mIntent);
    }

    private void initLayouts() {
        mapHeaderUpdateTV = (TextView) findViewById(R.id.map_header_update);
        startDateTV = (TextView) findViewById(R.id.startDate);
        endDateTV = (TextView) findViewById(R.id.endDate);
        leftBigBubbleTV = (TextView) findViewById(R.id.left_big_bubble);
        rightBigBubbleTV = (TextView) findViewById(R.id.right_big_bubble);
        O3BubbleTV = (TextView) findViewById(R.id.O3_bubble);
        NO2BubbleTV = (TextView) findViewById(R.id.NO2_bubble);
        SO2BubbleTV = (TextView) findViewById(R.id.SO2_bubble);
        PM10BubbleTV = (TextView) findViewById(R.id.PM10_bubble);
    }

    private void setDate() {
        // The start date is the current device time and the end date is the value
        // PzDate.getNextDay returns for it. Both use the same pattern string.
        mDate = Calendar.getInstance().getTime();
        startDateTV.setText(PzDate.convertDate(mDate, "dd-MM-yyy"));
        endDateTV.setText(PzDate.convertDate(PzDate.getNextDay(mDate), "dd-MM-yyy"));
    }

    private void setIndicesAndTitle() {
        // The title is the localized label, a space, then the city name. Each index is shown as
        // its plain decimal value.
        mapHeaderUpdateTV.setText(getString(R.string.vigilance_bulletin_buldair_ATMO_indice) + " " + mBuldair.getCityName());
        leftBigBubbleTV.setText(String.valueOf(mBuldair.getI1()));
        rightBigBubbleTV.setText(String.valueOf(mBuldair.getI2()));
        O3BubbleTV.setText(String.valueOf(mBuldair.getO3()));
        NO2BubbleTV.setText(String.valueOf(mBuldair.getNO2()));
        SO2BubbleTV.setText(String.valueOf(mBuldair.getSO2()));
        PM10BubbleTV.setText(String.valueOf(mBuldair.getPM10()));
    }

    private void setBubbleRessources() {
        mSmallBlueBubble = R.drawable.legendes_buldair_bleu;
        mSmallGreenBubble = R.drawable.legendes_buldair_vert;
        mSmallYellowBubble = R.drawable.legendes_buldair_jaune;
        mSmallRedBubble = R.drawable.legendes_buldair_rouge;
        mBlueBubble = R.drawable.legendes_buldair_bleu;
        mGreenBubble = R.drawable.legendes_buldair_vert;
        mYellowBubble = R.drawable.legendes_buldair_jaune;
        mRedBubble = R.drawable.legendes_buldair_rouge;
    }

    /**
     * Reads the six values again from mBuldair, so the colors match what setIndicesAndTitle
     * showed. Bands are: 0 or below blue, 1 to 4 green, 5 or 6 yellow, 7 and above red. For
     * example, 5 fails the <= 4 test and passes < 7, giving yellow; 7 fails both and gives red.
     */
    private void setCorrespondingColoredBubbles() {
        // Must run first, because the loops pass these static ids to setBubble.
        setBubbleRessources();

        mBubblesIndices = new int[] { mBuldair.getI1(), mBuldair.getI2() };
        mSmallBubblesIndices = new int[] { mBuldair.getO3(), mBuldair.getNO2(), mBuldair.getSO2(), mBuldair.getPM10() };

        for (int i = 0; i < mBubblesIndices.length; i++) {
            if (mBubblesIndices[i] <= 0) {
                setBubble(i, mBlueBubble);
            } else if (mBubblesIndices[i] <= 4) {
                setBubble(i, mGreenBubble);
            } else if (mBubblesIndices[i] < 7) {
                setBubble(i, mYellowBubble);
            } else {
                setBubble(i, mRedBubble);
            }
        }
        // Small bubble i goes to slot i + 2, so O3, NO2, SO2 and PM10 hit the constants of the
        // same names in array order.
        for (int i = 0; i < mSmallBubblesIndices.length; i++) {
            if (mSmallBubblesIndices[i] <= 0) {
                setBubble(i + OFFSET_SMALL_BUBBLES, mSmallBlueBubble);
            } else if (mSmallBubblesIndices[i] <= 4) {
                setBubble(i + OFFSET_SMALL_BUBBLES, mSmallGreenBubble);
            } else if (mSmallBubblesIndices[i] < 7) {
                setBubble(i + OFFSET_SMALL_BUBBLES, mSmallYellowBubble);
            } else {
                setBubble(i + OFFSET_SMALL_BUBBLES, mSmallRedBubble);
            }
        }
    }

    /**
     * Sets the background drawable of the view for one slot. An id outside 0 to 5 matches no case
     * and changes nothing.
     */
    private void setBubble(int _id, int _ressource) {
        switch (_id) {
            case I1:
                leftBigBubbleTV.setBackgroundResource(_ressource);
                break;
            case I2:
                rightBigBubbleTV.setBackgroundResource(_ressource);
                break;
            case O3:
                O3BubbleTV.setBackgroundResource(_ressource);
                break;
            case NO2:
                NO2BubbleTV.setBackgroundResource(_ressource);
                break;
            case SO2:
                SO2BubbleTV.setBackgroundResource(_ressource);
                break;
            case PM10:
                PM10BubbleTV.setBackgroundResource(_ressource);
                break;
        }
    }
}
