/*
 * Lets the user view, add or edit a travel (a name, a country, an optional city and start and end
 * dates) and sends it to DataService as a JSON address. onCreate reads the mode and travel id from
 * the Intent, picks the display or editable layout and builds the country wheel and the
 * three-wheel date picker. Wheel choices are kept as indexes (a country position, and year, month
 * and day offsets) that reopen the dialogs on the last choice and rebuild the "year-month-day"
 * text. createAddress starts the service and shows a progress dialog, and onResponseReceived
 * closes it and either finishes, returns to display mode or shows an error.
 */
package fr.ralrilix.alertescitoyens.ui.activities.travel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzForm;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Address;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.City;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileCityCompletionActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.DateNumericAdapter;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to DataService carry their kind in the "iType" extra, and replies come back through
 * onResponseReceived with the same key.
 */
public class TravelModificationActivity extends BaseActivity {
	
	public static final String EXTRA_TRAVEL_ID = "extra_travel_id";
	public static final String EXTRA_MODE = "extra_mode";
	
	public static final int MODE_DISPLAY = 0;
	public static final int MODE_ADD = 1;
	public static final int MODE_UPDATE = 2;
	
	private static final int ADDRESS_CODE_RESULT = 1;
	
	private static final int COUNTRY_DIALOG = 0;
	private static final int DATE_DIALOG = 3;
	private static final int DATA_SERVICE_ERROR_DIALOG = 1;
	/**
	 * Index into the country arrays that is selected before any data is loaded; it is also the
	 * only position for which the country dialog shows the city row.
	 */
	private static final int FRANCE_POSITION = 68;
	/**
	 * The year wheel covers the current year through WINDOW_YEAR years after it, so a year item is
	 * an offset from the current year.
	 */
	private static final int WINDOW_YEAR = 20;

	private EditText mNameET;
	private EditText mCountryET;
	private TextView mCountryTV;
	private EditText mCityET;
	private TextView mCityTV;
	private EditText mStartDateET;
	private TextView mStartDateTV;
	private EditText mEndDateET;
	private TextView mEndDateTV;
	private TextView mNameTV;
	private String[] countryCodes;
	private String[] countryNames;
	private WheelView mWheelCountry;
	private View mDatePickerView;

	private WheelView mWheelDateMonth;
	private WheelView mWheelDateYear;
	private WheelView mWheelDateDay;
	
	/**
	 * Set by onStartDateClick and onEndDateClick and read by the date dialog's title and confirm
	 * button to know which field to fill.
	 */
	private boolean isStartDate;
	
	/**
	 * Time the screen was created; date.getYear()+1900 is the year that year-wheel item 0 stands
	 * for.
	 */
	private Date date;
	private DateWheelScrollListener mDateWheelListener;
	/**
	 * Index of the chosen country in countryCodes and countryNames, read by getCountryCode and
	 * getCountryName.
	 */
	private int lastItemPosition = FRANCE_POSITION;
	
	private LinearLayout mCityLayout;
	
	private ProgressDialog mProgressDialog;
	
	private int mMode;
	private int mTravelID;
	
	/**
	 * Zero-based wheel indexes: year is an offset from the current year, month is 0 to 11 and day
	 * is the day number minus one.
	 */
	private int mStartYear = 0; //we initialize those variables according to current year if needed
	private int mEndYear = 0;
	private int mStartMonth = 0;
	private int mEndMonth = 0;
	private int mStartDay = 0;
	private int mEndDay = 0;
	
	/**
	 * City sent with the travel; createAddress refuses a travel with country code "FR" while this
	 * is null.
	 */
	private City mCitySelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing mode means adding; every other mode needs a travel id, and -1 means none was
		// passed.
		mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_ADD);
		mTravelID = getIntent().getIntExtra(EXTRA_TRAVEL_ID, -1);
		
		countryCodes = getResources().getStringArray(R.array.country_codes_fr);
        countryNames = getResources().getStringArray(R.array.country_names_fr);
		
		date = new Date();
		//Initializing default values according to current date
		mStartMonth = Calendar.getInstance().get(Calendar.MONTH);
		mEndMonth = Calendar.getInstance().get(Calendar.MONTH);
		// Day wheel items start at day 1, so today's day number minus one selects today.
		mStartDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1;
		mEndDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1;
		
		if(mMode == MODE_ADD){
			initAdd();
		} else {
			if(mTravelID == -1){
				throw new RuntimeException("Travel ID should be passed in Intent");
			}
			if(mMode == MODE_UPDATE){
				initUpdate();
			} else if (mMode == MODE_DISPLAY){
				initDisplay();
			}
			
			// Loaded here so an unchanged travel still has the city createAddress needs when it is
			// saved again.
			mCitySelected = QueryManager.getInstance().getCityObject(mTravelID);
		}
		
		//We create the wheelView for Country choice
		
        mWheelCountry = new WheelView(this);
        mWheelCountry.setViewAdapter(new ArrayWheelAdapter<String>(this, countryNames));
        
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		mDatePickerView = inflater.inflate(R.layout.custom_date_picker,null);
		
		mWheelDateYear = (WheelView) mDatePickerView.findViewById(R.id.wheel1);
		mWheelDateMonth = (WheelView) mDatePickerView.findViewById(R.id.wheel2);
		mWheelDateDay = (WheelView) mDatePickerView.findViewById(R.id.wheel3);
		
		// Item i of the year wheel is the current year plus i.
		mWheelDateYear.setViewAdapter(new DateNumericAdapter(this, date.getYear()+1900,date.getYear()+1900+WINDOW_YEAR, 1, -1));
		mWheelDateMonth.setViewAdapter(new DateNumericAdapter(this, 1, 12, date.getMonth(), -1));
		mWheelDateDay.setViewAdapter(new DateNumericAdapter(this, 1, 31, date.getDate(), -1));
				
		//Listener for date wheel to adapt the day amount by month/year 
		
		mDateWheelListener = new DateWheelScrollListener(mWheelDateDay, mWheelDateMonth, mWheelDateYear);
		
		//Applying the listener
		
		mWheelDateMonth.addScrollingListener(mDateWheelListener);
		mWheelDateYear.addScrollingListener(mDateWheelListener);
    }
	
	private void initDisplay(){
		setContentView(R.layout.deplacement_item);
		
		toggleHeadRightButton(true, true, R.string.global_update);
		
		initViews(MODE_DISPLAY);
		
		fillWithData();
	}
	
	private void initAdd(){
		setContentView(R.layout.deplacement_editable_item);
		
		toggleHeadRightButton(true, true, R.string.global_confirm);
		
		initViews(MODE_ADD);
	}
	
	private void initUpdate(){
		setContentView(R.layout.deplacement_editable_item);
		
		toggleHeadRightButton(true, true, R.string.global_confirm);
		
		initViews(MODE_UPDATE);
		
		fillWithData();
	}
	
	@Override
	public void onResponseReceived(Context context, Intent intent) {
		int typeRequest = intent.getIntExtra("iType", -1);
		int statusCode = intent.getIntExtra("oRes", DataService.RESPONSE_CODE_ERROR);
		
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		
		// 2 is the failure status of the data service; the screen then stays as it is, so the travel
		// can be sent again.
		if(statusCode == DataService.RESPONSE_CODE_ERROR)
			showDialog(DATA_SERVICE_ERROR_DIALOG);
		// 40: address creation, 20: address update, 50: city creation
		else if(typeRequest == DataService.TYPE_TRAVEL_CREATION) {
			finish();
		} else if(typeRequest == DataService.TYPE_ADDRESS_MODIFICATION) {
			mMode = MODE_DISPLAY;
			initDisplay();
		} else if(typeRequest == DataService.TYPE_CITY_CREATION){
			PzLog.d("City created successfully");
		}
	}
	
	/**
	 * Both layouts use the same view ids, so each id is bound as a TextView in display mode or as
	 * an EditText otherwise; the unused set is nulled so only the views of the current layout are
	 * held.
	 */
	private void initViews(int mode){
		if (mode == MODE_DISPLAY) {
			mNameET = null;
			mCountryET = null;
			mCityET = null;
			mStartDateET = null;
			mEndDateET = null;
			
			mNameTV = (TextView) findViewById(R.id.deplacement_name);
			mCountryTV = (TextView) findViewById(R.id.deplacement_country);
			mCityTV = (TextView) findViewById(R.id.deplacement_city);
			mStartDateTV = (TextView) findViewById(R.id.deplacement_from);
			mEndDateTV = (TextView) findViewById(R.id.deplacement_to);
		} else {
			mNameET = (EditText) findViewById(R.id.deplacement_name);
			mCountryET = (EditText) findViewById(R.id.deplacement_country);
			mCityET = (EditText) findViewById(R.id.deplacement_city);
			mStartDateET = (EditText) findViewById(R.id.deplacement_from);
			mEndDateET = (EditText) findViewById(R.id.deplacement_to);
			
			mNameTV = null;
			mCountryTV = null;
			mCityTV = null;
			mStartDateTV = null;
			mEndDateTV = null;
		}
		
		mCityLayout = (LinearLayout) findViewById(R.id.deplacement_city_layout);
	}
	
	/**
	 * Reads the first row of the travel's address and shows it in whichever view set initViews
	 * bound. The country code is turned into a name by a linear search that also moves
	 * lastItemPosition; if no code matches, the previous position stays. The city row is hidden
	 * when the stored city is empty.
	 */
	private void fillWithData(){
		if(mTravelID != -1){
			Cursor travelData = QueryManager.getInstance().getAddress(mTravelID);
			// Ties the cursor's lifecycle to this activity so it is closed with it.
			startManagingCursor(travelData);
	
			if(travelData != null && travelData.moveToFirst()){
				
					String city = travelData.getString(Address.NUM_CITY_NAME);
					String name = travelData.getString(Address.NUM_NAME);
					String country = travelData.getString(Address.NUM_COUNTRY);
					String startDate = travelData.getString(Address.NUM_START_DATE);
					String endDate = travelData.getString(Address.NUM_END_DATE);
					
					mCityLayout.setVisibility(TextUtils.isEmpty(city) ? View.GONE : View.VISIBLE);
					
					if(mMode == MODE_DISPLAY){
						mNameTV.setText(name);
						for(int i = 0; i < countryCodes.length; i++){
				        	if(countryCodes[i].equals(country)){
				        		mCountryTV.setText(countryNames[i]);
				        		lastItemPosition = i;
				        		break;
				        	}
				        }
						
						mCityTV.setText(city);
						
						mStartDateTV.setText(startDate);
						mEndDateTV.setText(endDate);
					} else {
						mNameET.setText(name);
	
						for(int i = 0; i < countryCodes.length; i++){
				        	if(countryCodes[i].equals(country)){
				        		mCountryET.setText(countryNames[i]);
				        		lastItemPosition = i;
				        		break;
				        	}
				        }
						
						mCityET.setText(city);
						
						mStartDateET.setText(startDate);
						mEndDateET.setText(endDate);
					}
					
					// Dates are expected as year-month-day split on "-". For a stored date one
					// year after the current year, with month 03 and day 07, this gives year
					// offset 1, month index 2 and day index 6. A bad or missing part is only
					// logged, and the wheel indexes keep their earlier values.
					try{
						String[] splitStartDate = startDate.split("-");
						String[] splitEndDate = endDate.split("-");
						
						mStartYear = (Integer.parseInt(splitStartDate[0]))-(date.getYear()+1900);
						mStartMonth = (Integer.parseInt(splitStartDate[1]))-1;
						mStartDay = (Integer.parseInt(splitStartDate[2]))-1;
						
						mEndYear = (Integer.parseInt(splitEndDate[0]))-(date.getYear()+1900);
						mEndMonth = (Integer.parseInt(splitEndDate[1]))-1;
						mEndDay = (Integer.parseInt(splitEndDate[2]))-1;
					} catch(Exception e){
						PzLog.e("Error while populating travel details: " +e.getMessage());
					}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ADDRESS_CODE_RESULT && resultCode == RESULT_OK){
			// ProfileCityCompletionActivity returns the chosen city under "city"; a null result
			// clears the field.
			mCitySelected = data.getParcelableExtra("city");
			if(mCitySelected == null){
				mCityET.setText("");
			} else {
				mCityET.setText(mCitySelected.getName());
				
				// The chosen city is sent to DataService before the travel itself is saved; its
				// reply is only logged in onResponseReceived.
				createCity();
			}
		}
	}
	
	private void createCity(){
		Intent msgIntent = new Intent(TravelModificationActivity.this, DataService.class);
		msgIntent.putExtra("iType",DataService.TYPE_CITY_CREATION);
		msgIntent.putExtra("id_string",mCitySelected.getId());
		startService(msgIntent);
	}
	
	/**
	 * In display mode the header button switches the screen to the editable layout; in the other
	 * modes it submits the form.
	 */
	public void onHeadRightClick(View v){
		if(mMode == MODE_DISPLAY){
			mMode = MODE_UPDATE;
			initUpdate();
		} else {
			createAddress();
		}
	}
	
	/**
	 * Checks the required fields, builds the JSON body and sends it to DataService as a travel
	 * creation in add mode or as an address modification otherwise, with the travel id added only
	 * in update mode. The progress dialog opened here stays until onResponseReceived dismisses it.
	 */
	private void createAddress(){
		try {
			// The city is checked only for France, the one country whose travels carry it.
			if(PzForm.hasEmptyField(mNameET, mCountryET, mStartDateET, mEndDateET)
					|| (getCountryCode().equals("FR") && mCitySelected == null)){
				PzDialog.showInformationDialog(this, R.string.dialog_all_fields_mandatory, 0);
			} else {
				int id = QueryManager.getInstance().getUserId();
				// getUserId returns -1 when there is no user, and then nothing is sent and no
				// message is shown.
				if(id != -1){
					JSONObject jsonAddress = new JSONObject();
					
					jsonAddress.put("device_id",id);
					jsonAddress.put("name",mNameET.getText().toString());
					jsonAddress.put("is_default","0");
					jsonAddress.put("start_trip",mStartDateET.getText().toString());
					jsonAddress.put("end_trip", mEndDateET.getText().toString());
					jsonAddress.put("country", getCountryCode());
					jsonAddress.put("type", "android");
					// City id, name and coordinates are sent only for country code "FR", matching
					// the check above.
					if(getCountryCode().equals("FR")){
						jsonAddress.put("city_id", mCitySelected.getId());
						jsonAddress.put("city_name", mCitySelected.getName());
						jsonAddress.put("latitude", mCitySelected.getLatitude());
						jsonAddress.put("longitude", mCitySelected.getLongitude());
					}
					
					String strAddress = jsonAddress.toString();
					
					PzLog.d("Address creation: " + strAddress);
					
					Intent msgIntent = new Intent(TravelModificationActivity.this, DataService.class);
					msgIntent.putExtra("iType",mMode == MODE_ADD ? DataService.TYPE_TRAVEL_CREATION : DataService.TYPE_ADDRESS_MODIFICATION);
					msgIntent.putExtra("is_default",false);
					msgIntent.putExtra("is_travel",true);
					msgIntent.putExtra("data",strAddress);
					
					if(mMode == MODE_UPDATE){
						msgIntent.putExtra("id",mTravelID);
					}
					
					startService(msgIntent);
					
					mProgressDialog = ProgressDialog.show(this, null, mMode == MODE_ADD ? getString(R.string.dialog_travel_creation_message) : getString(R.string.dialog_travel_update_message));
				}
			}
		} catch (JSONException e) {
			PzLog.e("Error while creating address for travel: " + e.getMessage());
		}
	}
	
	public void onCountryClick(View v){
		// Opens the wheel on the current country so cancelling or confirming without scrolling
		// keeps it.
		mWheelCountry.setCurrentItem(lastItemPosition);
		showDialog(COUNTRY_DIALOG);
	}
	
	public void onCityClick(View v){
		// The city can only be picked from the editable layout.
		if(mMode != MODE_DISPLAY){
			Intent intent = new Intent(this,ProfileCityCompletionActivity.class);
			startActivityForResult(intent,ADDRESS_CODE_RESULT);
		}
	}
	
	public void onStartDateClick(View v){
		isStartDate = true;
		
		// Wheels are set from the saved indexes so the dialog reopens on the date last confirmed
		// for this field.
		mWheelDateDay.setCurrentItem(mStartDay);
		mWheelDateMonth.setCurrentItem(mStartMonth);
		mWheelDateYear.setCurrentItem(mStartYear);
		
		showDialog(DATE_DIALOG);
	}
	
	public void onEndDateClick(View v){
		isStartDate = false;
		
		mWheelDateDay.setCurrentItem(mEndDay);
		mWheelDateMonth.setCurrentItem(mEndMonth);
		mWheelDateYear.setCurrentItem(mEndYear);
		
		showDialog(DATE_DIALOG);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        case COUNTRY_DIALOG:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setView(mWheelCountry);
        	builder.setTitle(R.string.deplacement_item_country);
        	builder.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The city row is shown only for FRANCE_POSITION, and any chosen city is
					// cleared because it went with the previous country.
					lastItemPosition = mWheelCountry.getCurrentItem();
					mCountryET.setText(getCountryName());
					mCityLayout.setVisibility(lastItemPosition == FRANCE_POSITION ? View.VISIBLE : View.GONE);
					mCityET.setText("");
					mCitySelected = null;
				}
			});
        	builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling leaves lastItemPosition and the fields unchanged.
                    dialog.cancel();
                }
            });
        	dialog = builder.create();
        	break;
        case DATA_SERVICE_ERROR_DIALOG:
        	builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.dialog_error_data_communication)
        	.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        	dialog = builder.create();
			break;
        case DATE_DIALOG:
        	builder = new AlertDialog.Builder(this);
        	builder.setView(mDatePickerView);
        	builder.setTitle(isStartDate ? R.string.deplacement_date_picker_start_date : R.string.deplacement_date_picker_end_date);
        	builder.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(isStartDate) {
						// Builds the same year-month-day text that fillWithData splits. For
						// example, year item 1, month item 2 and day item 6 give the next year,
						// month 3 and day 7, with month and day passed through
						// PzDate.addZeroIfNeeded.
						mStartDateET.setText((mWheelDateYear.getCurrentItem()+1900+date.getYear())
								+ "-" + PzDate.addZeroIfNeeded(mWheelDateMonth.getCurrentItem()+1) 
								+ "-" + PzDate.addZeroIfNeeded(mWheelDateDay.getCurrentItem()+1));
						
						mStartDateET.setTextSize(16);
						
						// Saves the wheel indexes so the next opening of the start-date dialog
						// starts here.
						mStartDay = mWheelDateDay.getCurrentItem();
						mStartMonth = mWheelDateMonth.getCurrentItem();
						mStartYear = mWheelDateYear.getCurrentItem();
					} else {
						mEndDateET.setText((mWheelDateYear.getCurrentItem()+1900+date.getYear())
								+ "-" + PzDate.addZeroIfNeeded(mWheelDateMonth.getCurrentItem()+1) 
								+ "-" + PzDate.addZeroIfNeeded(mWheelDateDay.getCurrentItem()+1));
						
						mEndDateET.setTextSize(16);
						
						// Same as for the start date, but for the end date.
						mEndDay = mWheelDateDay.getCurrentItem();
						mEndMonth = mWheelDateMonth.getCurrentItem();
						mEndYear = mWheelDateYear.getCurrentItem();
					}
				}
			});
        	builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        	dialog = builder.create();
        	break;
        }
        return dialog;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The date dialog is built once for both dates, so its title follows the date picked.
		if(id == DATE_DIALOG)
			dialog.setTitle(isStartDate ? R.string.deplacement_date_picker_start_date : R.string.deplacement_date_picker_end_date);
	}
	
	/**
	 * After the month or year wheel stops, rebuilds the day wheel when the number of days in the
	 * chosen month changes, keeping the chosen day when it still exists.
	 */
	private class DateWheelScrollListener implements OnWheelScrollListener {
		int year = 0;
		int month = 0;
		Date date;
		
		WheelView mWheelDay;
		WheelView mWheelMonth;
		WheelView mWheelYear;
		
		int dayMax;
		int currentItem;
		
		public DateWheelScrollListener(WheelView wheelDay, WheelView wheelMonth, WheelView wheelYear){
			mWheelDay = wheelDay;
			mWheelMonth = wheelMonth;
			mWheelYear = wheelYear;
			
			date = new Date();
		}
		

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			year = mWheelYear.getCurrentItem()+1900+date.getYear();
			// The month is passed on as the zero-based wheel index, unchanged.
			month = mWheelMonth.getCurrentItem();
			
			dayMax = PzDate.getNumberOfDay(month, year);
			
			// Reads the adapter of the outer mWheelDateDay, which is the same wheel that was
			// passed in as mWheelDay.
			if(((DateNumericAdapter) mWheelDateDay.getViewAdapter()).maxValue != dayMax){
				currentItem = mWheelDateDay.getCurrentItem()+1;
				// currentItem is the chosen day number. When it is past the new last day it moves
				// to the last day: day 31 with dayMax 30 selects index 29, which is day 30.
				mWheelDay.setViewAdapter(new DateNumericAdapter(getApplicationContext(), 1, dayMax, currentItem > dayMax ? dayMax-1 : currentItem-1));
				mWheelDay.setCurrentItem(currentItem > dayMax ? dayMax-1 : currentItem-1,true);
			}
		}
		
	}
	
	/**
	 * Reloads the resource array on each call and uses the same indexes as countryCodes.
	 */
	public String getCountryCode(){
		return getResources().getStringArray(R.array.country_codes_fr)[lastItemPosition];
	}
	
	public String getCountryName(){
		return getResources().getStringArray(R.array.country_names_fr)[lastItemPosition];
	}
}
