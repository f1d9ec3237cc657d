/*
 * Walks a user through creating a profile and a first address on three flipped screens: gender and
 * birth year, then a choice of automatic or manual location, then an address summary. Profile and
 * city records go to DataService as intents, and its replies come back through onResponseReceived,
 * which closes the progress dialog and either moves forward or shows an error. Automatic location
 * takes the first network or GPS fix, reverse-geocodes it and looks up the locality in a city
 * autocomplete web service. Manual location relies on the city picker subactivity. The header's
 * confirm button on the summary opens the map screen with the city, address, name and coordinates.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.c2dm.C2DMessaging;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseCityCompletion;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.DemoActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.DateNumericAdapter;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
	/**
	 * Intent extras read once in onCreate: begin on the location-choice screen, skip flip
	 * animations, show an editable address name, and the id of an address to edit.
	 */
	public static final String EXTRA_BEGIN_ON_ADDRESS = "startOnAddress";
	public static final String EXTRA_DESACTIVATE_FLIP = "desactivate_flip";
	public static final String EXTRA_ADDRESS_NAME_EDITABLE = "address_name_editable";
	public static final String EXTRA_EDIT_ADDRESS_ID = "edit_address_id";
	
	/**
	 * Finishes this screen on the kill broadcast; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver killReceiver;
	
	/**
	 * Child indexes of the view flipper, used with setDisplayedChild, so they must match the order
	 * of the layout's children; onBackPressed also relies on the summary coming after the address
	 * screen.
	 */
	private static final int PROFILE_VIEW = 0;
	private static final int ADDRESS_VIEW = 1;
	private static final int ADDRESS_SUMMARY_VIEW = 2;

	/**
	 * Sent as the profile's "gender" string, so a man is sent as "1".
	 */
	private static final int GENDER_WOMAN = 0;
	private static final int GENDER_MAN = 1;

	private ViewFlipper mViewFlipper;

	private Animation animIn, animOut;

	private HeaderTitleLayout mHeader1, mHeader2, mHeader3;

	private RadioGroup mRadioGroup;

	/**
	 * Set by the radio listener; onCreate checks the man button, so it starts as GENDER_MAN.
	 */
	private int mGender;

	private EditText mCityET, mAddressET, mAddressNameET;
	private TextView mAddressName2TV, mAddressNameTV;

	private TextView mBirthDateTV;

	/**
	 * Starts at the current year and changes only when the birth dialog is confirmed.
	 */
	private int mBirthYear;

	/**
	 * Request code for the city picker, matched in onActivityResult.
	 */
	private final int ADDRESS_CODE_RESULT = 0;

	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private final int DATE_BIRTH_DIALOG = 0;
	private final int DATA_SERVICE_ERROR_DIALOG = 1;
	/**
	 * Width of the year wheel: item i stands for the current year minus 80 plus i, so item 80 is
	 * the current year.
	 */
	private final int MAX_AGE = 80;

	/**
	 * City for the address, from the edited row, the picker result or the autocomplete lookup;
	 * null when there is none, and confirm is then not offered.
	 */
	private City mCitySelected;
	private WheelView mDateWheelView;
	private LocationManager mLocationManager;
	private ProgressDialog mProgressDialog;

	/**
	 * -1 marks that no geocoded position is known; set in populateFormWithLocation and reset on
	 * back.
	 */
	private double mLongitude, mLatitude;

	/**
	 * Row of the address being edited, closed with the activity through startManagingCursor.
	 */
	private Cursor mAddressCursor;
	/**
	 * -1 means a new address; any other value switches to edit mode.
	 */
	private int mAddressId;

	/**
	 * When true, the typed name is shown on the summary and sent to the map screen with
	 * main_address false.
	 */
	private boolean isNameAddressEditable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		registerBroadcast();

		desactivateHomeIconClick();
		boolean startOnAddress = getIntent().getBooleanExtra(
				EXTRA_BEGIN_ON_ADDRESS, false);

		boolean desactivateFlip = getIntent().getBooleanExtra(
				EXTRA_DESACTIVATE_FLIP, false);

		// Must be read before initViews, which uses it to choose between the editable and
		// read-only name views.
		isNameAddressEditable = getIntent().getBooleanExtra(
				EXTRA_ADDRESS_NAME_EDITABLE, false);

		mAddressId = getIntent().getIntExtra(EXTRA_EDIT_ADDRESS_ID, -1);

		PzLog.e("ISEDITMODE RECUP PROILE =: " + mAddressId);

		initViews();

		// Called with false so forward flips slide left; desactivateFlip leaves no animations and
		// hides the header button.
		initViewFlipper(false, desactivateFlip);

		initBirthDate();

		// Skips the profile screen and hides the header button until a location mode is chosen.
		if (startOnAddress) {
			mViewFlipper.setDisplayedChild(ADDRESS_VIEW);
			toggleHeadRightButton(false, false, -1);
		}

		String title = getString(R.string.profile_address_new);
		mHeader1.setTitle(title);
		mHeader2.setTitle(title);
		mHeader3.setTitle(title);

		// Edit mode loads the city and address row; the name goes into both name views, or both
		// are emptied when no row is found.
		if (mAddressId != -1) {
			mCitySelected = QueryManager.getInstance()
					.getCityObject(mAddressId);
			mAddressCursor = QueryManager.getInstance()
					.getAddress(mAddressId);
			startManagingCursor(mAddressCursor);

			if (mAddressCursor != null && mAddressCursor.moveToFirst()) {
				mAddressNameET.setText(mAddressCursor.getString(fr.ralrilix.alertescitoyens.data.Address.NUM_NAME));
				mAddressNameTV.setText(mAddressCursor.getString(fr.ralrilix.alertescitoyens.data.Address.NUM_NAME));
			} else {
				mAddressNameTV.setText("");
				mAddressNameET.setText("");
			}

		}

		// Set before the check below so that the initial check also fires it and sets mGender.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.gender_man)
					mGender = GENDER_MAN;
				else
					mGender = GENDER_WOMAN;
			}
		});
		mRadioGroup.check(R.id.gender_man);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in registerBroadcast.
		unregisterReceiver(killReceiver);
		// A position still awaited is no longer wanted.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Fills city and street from the edited row; only the manual path calls it.
	 */
	private void populateAddressData() {
		if (mAddressCursor != null && mAddressCursor.moveToFirst()) {
			mCityET.setText(mAddressCursor.getString(fr.ralrilix.alertescitoyens.data.Address.NUM_CITY_NAME));
			mAddressET.setText(mAddressCursor.getString(fr.ralrilix.alertescitoyens.data.Address.NUM_ADDRESS));
		}
	}

	private void initViews() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mRadioGroup = (RadioGroup) findViewById(R.id.gender);
		mHeader1 = (HeaderTitleLayout) findViewById(R.id.header1);
		mHeader2 = (HeaderTitleLayout) findViewById(R.id.header2);
		mHeader3 = (HeaderTitleLayout) findViewById(R.id.header3);
		mCityET = (EditText) findViewById(R.id.cityET);
		mAddressET = (EditText) findViewById(R.id.addressET);

		mAddressName2TV = (TextView) findViewById(R.id.address_name2_tv);
		mAddressNameET = (EditText) findViewById(R.id.address_name_et);
		mAddressNameTV = (TextView) findViewById(R.id.address_name_tv);

		// Without this flag the layout's own visibility of the two name views is kept.
		if (isNameAddressEditable) {
			mAddressNameET.setVisibility(View.VISIBLE);
			mAddressNameTV.setVisibility(View.GONE);
		}
	}

	/**
	 * goBack picks the right-slide animations for going back; onBackPressed calls this with true,
	 * then false again, so later forward flips slide left.
	 */
	private void initViewFlipper(boolean goBack, boolean desactivateFlip) {
		if (desactivateFlip)
		{
			toggleHeadRightButton(false, false, -1);
		} else {
			if (goBack) {
				animIn = AnimationUtils.loadAnimation(this,
						R.anim.slide_right_in);
				animOut = AnimationUtils.loadAnimation(this,
						R.anim.slide_right_out);
			} else {
				animIn = AnimationUtils.loadAnimation(this,
						R.anim.slide_left_in);
				animOut = AnimationUtils.loadAnimation(this,
						R.anim.slide_left_out);
			}
			mViewFlipper.setInAnimation(animIn);
			mViewFlipper.setOutAnimation(animOut);
		}

	}

	/*
	 * Activity result for the only subactivity currently called
	 * (ProfileCityCompletionActivity)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A city from the picker fills the field and is registered through createCity; a null city
		// clears the field.
		if (requestCode == ADDRESS_CODE_RESULT) {
			if (resultCode == RESULT_OK) {
				mCitySelected = data.getParcelableExtra("city");
				if (mCitySelected == null) {
					mCityET.setText("");
				} else {
					mCityET.setText(mCitySelected.getName());
					createCity();
				}
			}

			// Runs on cancel too, so a city chosen earlier keeps confirm enabled.
			if (TextUtils.isEmpty(mCityET.getText()))
				toggleHeadRightButton(false, true, -1);
			else
				toggleHeadRightButton(true, true, R.string.global_confirm);

		}
	}

	/**
	 * The wheel is built once here and reused as the dialog's view; showDialog keeps the dialog,
	 * so the same wheel and position come back each time.
	 */
	private void initBirthDate() {
		Calendar calendar = Calendar.getInstance();
		mBirthYear = calendar.get(Calendar.YEAR);

		mBirthDateTV = (TextView) findViewById(R.id.answerBirthDateTV);
		mBirthDateTV.setText("" + mBirthYear);
		mBirthDateTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_BIRTH_DIALOG);
			}
		});

		mDateWheelView = new WheelView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDateWheelView.setLayoutParams(params);

		int curYear = calendar.get(Calendar.YEAR);
		mDateWheelView.setViewAdapter(new DateNumericAdapter(this, curYear
				- MAX_AGE, curYear, MAX_AGE));
		mDateWheelView.setCurrentItem(MAX_AGE);

	}

	private void updateBirthDate() {
		mBirthDateTV.setText(new StringBuilder().append(mBirthYear));
	}

	private void flipToAddressLayout() {
		mViewFlipper.showNext();
		toggleHeadRightButton(false, true, -1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DATE_BIRTH_DIALOG:

			dialog = builder
					.setView(mDateWheelView)
					.setIcon(R.drawable.ic_dialog_time)
					.setTitle(R.string.profile_birth_date)
					.setPositiveButton(R.string.global_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Calendar calendar = Calendar.getInstance();
									// The year is the current year minus 80 plus the wheel index,
									// so index 45 gives the current year minus 35.
									calendar.set(Calendar.YEAR,
											(calendar.get(Calendar.YEAR)
													- MAX_AGE + mDateWheelView
														.getCurrentItem()));
									mBirthYear = calendar.get(Calendar.YEAR);
									updateBirthDate();
								}
							})
					.setNegativeButton(R.string.global_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		case DATA_SERVICE_ERROR_DIALOG:
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
			errorBuilder.setMessage(R.string.dialog_error_data_communication)
					.setPositiveButton(R.string.global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = errorBuilder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Sends the device id, push registration id, fixed type and language, gender, birth year and
	 * app version to DataService as a user creation. The progress dialog is closed in
	 * onResponseReceived, which flips to the address screen on success; an exception is only
	 * logged and shows no dialog.
	 */
	private void createProfile(String gender, String birthyear) {
		try {
			JSONObject jsonProfile = new JSONObject();
			jsonProfile.put("udid", PzAndroidSystem
					.getAndroidUdidGenerated(getApplicationContext()));
			jsonProfile.put("token", C2DMessaging
					.getRegistrationId(getApplicationContext()));
			jsonProfile.put("type", "android");
			jsonProfile.put("lang", "fr");
			jsonProfile.put("gender", gender);
			jsonProfile.put("birthyear", birthyear);
			jsonProfile.put("version", PzAndroidSystem
					.getApplicationVersion(getApplicationContext()));

			String profile = jsonProfile.toString();

			Intent msgIntent = new Intent(this, DataService.class);
			msgIntent.putExtra("iType", DataService.TYPE_USER_CREATION);
			msgIntent.putExtra("data", profile);
			startService(msgIntent);

			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.dialog_profile_creation_message));
		} catch (Exception e) {
			PzLog.e("Error while creating profile: " + e.getMessage());
		}
	}

	/**
	 * Reads mCitySelected, so callers make sure it is not null.
	 */
	private void createCity() {
		Intent msgIntent = new Intent(this, DataService.class);
		msgIntent.putExtra("iType", DataService.TYPE_CITY_CREATION);
		msgIntent.putExtra("id_string", mCitySelected.getId());
		startService(msgIntent);
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {

		// A reply without "oRes" counts as an error.
		int typeRequest = intent.getIntExtra("iType", -1);
		int statusCode = intent.getIntExtra("oRes", DataService.RESPONSE_CODE_ERROR);

		// Closed on any reply, including the replies to city creation.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		if (statusCode == DataService.RESPONSE_CODE_ERROR) {
			showDialog(DATA_SERVICE_ERROR_DIALOG);
		} else if (typeRequest == DataService.TYPE_USER_CREATION)
			flipToAddressLayout();
		else if (typeRequest == DataService.TYPE_CITY_CREATION)
			PzLog.e("City created successfully");

	}

	public void onConfirmGenderClick(View view) {
		// The birth year is taken from the shown text, so it is what the user sees.
		createProfile("" + mGender, mBirthDateTV.getText().toString());
	}

	/**
	 * On the summary, opens the map screen in the current mode; on the profile screen, opens
	 * DemoActivity; on other screens does nothing.
	 */
	public void onHeadRightClick(View view) {
		if (mViewFlipper.getDisplayedChild() == ADDRESS_SUMMARY_VIEW) {
			Intent newIntent;
			if (mIsManualLocation) {
				Geocoder geocoder = new Geocoder(this);
				List<Address> possibleAddresses = null;
				try {
					// Forward-geocodes "street, city" and keeps at most two matches; only the
					// first match's coordinates are sent, and none are sent when geocoding fails
					// or finds nothing.
					possibleAddresses = geocoder.getFromLocationName(mAddressET
							.getText().toString()
							+ ", "
							+ mCitySelected.getName(), 2);
				} catch (IOException e) {
					e.printStackTrace();
				}

				newIntent = new Intent(this, ProfileAddressMapActivity.class);
				newIntent.putExtra("city", mCitySelected);
				newIntent.putExtra("extra_address",
						mAddressET.getText().toString());
				if (isNameAddressEditable) {
					newIntent.putExtra("extra_address_name",
							mAddressName2TV.getText().toString());
					newIntent.putExtra("main_address", false);
				} else
					newIntent.putExtra("extra_address_name",
							getString(R.string.profile_address_first_address_title));
				newIntent.putExtra("edit_address_id",
					 mAddressId);

				if (possibleAddresses != null && possibleAddresses.size() > 0) {
					newIntent.putExtra("extra_address_longitude",
							possibleAddresses.get(0).getLongitude());
					newIntent.putExtra("extra_address_latitude",
							possibleAddresses.get(0).getLatitude());
				}
				startActivity(newIntent);
			}
			if (mIsAutoLocation) {
				newIntent = new Intent(this, ProfileAddressMapActivity.class);
				newIntent.putExtra("city", mCitySelected);
				newIntent.putExtra("extra_address",	mAddressET.getText().toString());

				if (isNameAddressEditable) {
					newIntent.putExtra("extra_address_name",
							mAddressName2TV.getText().toString());
					newIntent.putExtra("main_address", false);
				} else
					newIntent.putExtra("extra_address_name",
							getString(R.string.profile_address_first_address_title));
				newIntent.putExtra("edit_address_id",
						mAddressId);

				// -1 is the marker set when reverse geocoding found nothing, so no coordinates are
				// sent.
				if (mLongitude != -1) {
					newIntent.putExtra("extra_address_longitude", mLongitude);
					newIntent.putExtra("extra_address_latitude", mLatitude);
				}
				startActivity(newIntent);
			}
		} else if (mViewFlipper.getDisplayedChild() == PROFILE_VIEW) {
			Intent newIntent = new Intent(this, DemoActivity.class);
			startActivity(newIntent);
		}
	}

	/**
	 * Location mode set by the click handlers and cleared on back; onHeadRightClick builds the map
	 * intent from it.
	 */
	private boolean mIsAutoLocation = false;
	private boolean mIsManualLocation = false;

	public void onAutoLocationClick(View v) {
		// Back cancels the wait when no position comes; the address can then be entered by hand.
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.dialog_waiting_for_position), false, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mLocationManager.removeUpdates(locationListener);
						mIsAutoLocation = false;
					}
				});
		// Fetched before the update requests; the cancel listener also uses it.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if (isNameAddressEditable) {
			mAddressName2TV.setText(mAddressNameET.getText());
		}
		
		// Both providers at zero interval and distance; whichever fix arrives first is used, since
		// populateFormWithLocation then stops all updates.
		mLocationManager.requestLocationUpdates(
		 LocationManager.NETWORK_PROVIDER, 0,
		 0, locationListener);
		mLocationManager.requestLocationUpdates(
		 LocationManager.GPS_PROVIDER, 0, 0,
		 locationListener);
		
		mIsAutoLocation = true;
	}

	/**
	 * Fills the form from a fix and then closes the waiting dialog; the other callbacks do
	 * nothing.
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			populateFormWithLocation(location);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Reverse-geocodes up to five addresses and uses the first for coordinates, street and city.
	 * The city lookup is asynchronous: its callback later sets mCitySelected, the city field and
	 * the confirm button. The synchronous part stops updates and shows the summary, with the city
	 * as known at that moment.
	 */
	private void populateFormWithLocation(Location location) {
		Geocoder geocoder = new Geocoder(this);
		List<Address> possibleAddresses = null;
		try {
			possibleAddresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 5);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (possibleAddresses != null && possibleAddresses.size() > 0) {
			mLongitude = possibleAddresses.get(0).getLongitude();
			mLatitude = possibleAddresses.get(0).getLatitude();
			final String cityName = possibleAddresses.get(0).getLocality();
			String url;
			if (cityName == null) {
				// No locality (countryside, sea): there is no city to look up, it is picked by hand.
				mCitySelected = null;
			} else try {
				// The locality is lowercased and URL-encoded as the tag query parameter; headers
				// carry app version, locale and device id.
				url = URLEncoder.encode(cityName.toLowerCase(), "UTF-8");
				Ion.with(this)
						.load("https://ws.civic-app.example/autocomplete/city.php?l=20&tag=" + url)
						.setHeader(
								"pz-version",
								PzAndroidSystem
										.getApplicationVersion(this))
						.setHeader("pz-lang",
								PzAndroidSystem.getLocale().toString())
						.setHeader(
								"pz-uid",
								PzAndroidSystem
										.getAndroidUdidGenerated(this))
						.asJsonArray()
						.setCallback(new FutureCallback<JsonArray>() {
							@Override
							public void onCompleted(Exception e,
									JsonArray result) {
								// A transport error or null result leaves no city.
								if (e != null || result == null) {
									mCitySelected = null;
									PzLog.e("Error while searching for city "
											+ cityName + ": response = null");
								} else {

									PzJSONResponseCityCompletion response = new PzJSONResponseCityCompletion();
									response.populateFromJSONRespone(result
											.toString());
									if (response != null) {
										// No match leaves no city; otherwise the first match is
										// taken.
										if (response.getCityList().isEmpty()) {
											mCitySelected = null;
											PzLog.e("Error while searching for city "
													+ cityName
													+ ": WS return no match");
										} else
											// first city is automatically
											// selected by default
											mCitySelected = response
													.getCityList().get(0);
									}
									if (mCitySelected == null) {
										mCityET.setText("");
									} else {
										mCityET.setText(mCitySelected.getName());
										if (mIsAutoLocation)
											createCity();
									}

								}
								// Recomputed here because the lookup finishes after the summary is
								// already shown.
								toggleHeadRightButton(mCitySelected != null, false, R.string.global_confirm);
							}
						});
			} catch (UnsupportedEncodingException e1) {
				// An encoding failure leaves no city.
				mCitySelected = null;
			}
			if (possibleAddresses != null && !possibleAddresses.isEmpty()) {
				String address = possibleAddresses.get(0).getAddressLine(0);
				mAddressET.setText(address == null ? "" : address);
			}
		} else {
			// No address found; the -1 marker keeps coordinates out of the map intent.
			mLongitude = -1;
			mLatitude = -1;
		}

		// Stops both providers after the first fix, so later fixes are ignored.
		mLocationManager.removeUpdates(locationListener);

		if (mCitySelected == null) {
			mCityET.setText("");
		} else {
			mCityET.setText(mCitySelected.getName());
			if (mIsAutoLocation)
				createCity();
		}

		// The summary is shown whether or not a city was found.
		mViewFlipper.setDisplayedChild(ADDRESS_SUMMARY_VIEW);
		// As after the city picker, confirm is offered only once there is a city.
		toggleHeadRightButton(mCitySelected != null, false, R.string.global_confirm);
	}

	/**
	 * In edit mode the form is prefilled and confirm is offered at once; for a new address,
	 * confirm waits for the city picker result.
	 */
	public void onManualLocationClick(View v) {
		mViewFlipper.setDisplayedChild(ADDRESS_SUMMARY_VIEW);
		
		if (isNameAddressEditable) {
			mAddressName2TV.setText(mAddressNameET.getText());
		}
		if (mAddressId != -1) {
			populateAddressData();

			toggleHeadRightButton(true, false, R.string.global_confirm);
			
		}

		mIsManualLocation = true;
	}

	/**
	 * The chosen city comes back through onActivityResult.
	 */
	public void onCityClick(View v) {
		Intent intent = new Intent(this, ProfileCityCompletionActivity.class);
		startActivityForResult(intent, ADDRESS_CODE_RESULT);
	}

	@Override
	public void onBackPressed() {

		// From the summary, goes back one screen to the location choice (child 2 to 1), clears the
		// mode flags and coordinates and disables confirm; on the first two screens back behaves
		// as usual.
		if (mViewFlipper.getDisplayedChild() > ADDRESS_VIEW) {
			initViewFlipper(true, false);
			mViewFlipper.showPrevious();
			toggleHeadRightButton(false, true, -1);
			mIsAutoLocation = false;
			mIsManualLocation = false;
			mLongitude = -1;
			mLatitude = -1;
			initViewFlipper(false, false);
		} else
			super.onBackPressed();
	}

	/**
	 * Any component sending the ACTION_KILL broadcast closes this screen.
	 */
	private void registerBroadcast() {

		killReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PzLog.e("ProfileActivity finished");
				finish();

			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fr.ralrilix.alertescitoyens.ACTION_KILL");
		registerReceiver(killReceiver, intentFilter);
	}

}
