/*
 * Shows and edits the user's profile: birth year, gender and the list of saved addresses. The
 * screen starts in read mode, and the header button switches to update mode, where gender and
 * birth year become editable and address rows get edit controls. A second press sends the profile
 * to DataService as JSON. Profile updates and address deletions both go through DataService and
 * come back in onResponseReceived. That method closes the shared progress dialog and then shows an
 * error, refreshes the list, or reloads everything and returns to read mode.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzUI;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.data.User;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.DateNumericAdapter;
import fr.ralrilix.alertescitoyens.ui.adapters.TravelsCursorAdapter;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

/**
 * Ecran de profile
 */
public class MyProfileActivity extends BaseActivity
{
	/**
	 * Gender
	 */
	private final static int	GENDER_WOMAN    			= 0;
	private final static int	GENDER_MAN      			= 1;

	/**
	 * Fenêtres de dialogue
	 */
	private static final int	DATE_BIRTH_DIALOG       = 0;
	private static final int	DATA_SERVICE_ERROR_DIALOG		= 1;
	private static final int	ADDRESS_DELETION_DIALOG		= 2;

	/**
	 * Data
	 */
	private final int       MAX_AGE       = 80;
	private int             mGender;
	private int             mBirthYear;
	private String          mUserID;

	/**
	 * UI
	 */
	private boolean mIsUpdateMode = false;
	private WheelView mDateWheelView;

	private ListView            mListAddresses;
	private TravelsCursorAdapter mAdapterAddresses;
	private RadioButton         mMaleGenderRB;
	private RadioButton         mFemaleGenderRB;
	private RadioGroup          mGenderGroup;
	private TextView            mBirthDateTV;
	/**
	 * Id of the address waiting for delete confirmation; -1 when none is pending.
	 */
	private int mAddressID = -1;
	
	/**
	 * Providers
	 */
	private Cursor  mCursorUser;
	private Cursor  mCursorAddresses;

	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);

		toggleHeadRightButton(true, false, R.string.global_update);
		
		// Order matters: the views must exist before the populate methods run, and initBirthDate
		// needs the mBirthYear set by populateUser.
		initViews();
		populateAddresses();
		populateUser();
		initBirthDate();
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		// Also runs right after onCreate, and shows any addresses added or edited on screens
		// opened from here once the user comes back.
		refreshList();
	}
	
	/**
	 * Récupère et initialise les différentes vues
	 */
	private void initViews ()
	{
		 mListAddresses		= (ListView) 		findViewById(R.id.addresses_list);
		 mMaleGenderRB		= (RadioButton)		findViewById(R.id.gender_man);
		 mFemaleGenderRB   	= (RadioButton) 	findViewById(R.id.gender_woman);
		 mGenderGroup  		= (RadioGroup)		findViewById(R.id.gender);
		 mBirthDateTV      	= (TextView) 		findViewById(R.id.answerBirthDateTV);
	}
	
	/**
	 * Fill the list of addresses
	 */
	private void populateAddresses ()
	{
		mListAddresses.setOnItemClickListener(onItemClickListener);
		mCursorAddresses = QueryManager.getInstance().getAllAddressesWithoutTravels();
		// The activity manages this cursor's lifecycle, so the cursor is deactivated and requeried
		// along with the activity.
		startManagingCursor(mCursorAddresses);
		
		mAdapterAddresses = new TravelsCursorAdapter(this, mCursorAddresses);
		
		// Rows follow the current mode; during a reload after a profile update this is still true
		// until toggleMode resets it.
		mAdapterAddresses.setEditMode(mIsUpdateMode);
		mListAddresses.setAdapter(mAdapterAddresses);
	}
	
	/**
	 * Fill the user's birth year and gender
	 */
	private void populateUser ()
	{
		mCursorUser = QueryManager.getInstance().getUser();
		startManagingCursor(mCursorUser);
		
		//populate choice part
		if (mCursorUser != null && mCursorUser.moveToFirst())
		{
			//birth year
			mBirthYear = mCursorUser.getInt(User.NUM_BIRTH_YEAR);
			mBirthDateTV.setText(String.valueOf(mBirthYear));
			
			//gender
			mGender = mCursorUser.getInt(User.NUM_GENDER);
			mUserID = mCursorUser.getString(User.NUM_ID);
			
			// The listener is attached before the initial check below, so any check change,
			// including that one, stores GENDER_MAN for the man button and GENDER_WOMAN for
			// anything else.
			mGenderGroup.setOnCheckedChangeListener(
					new RadioGroup.OnCheckedChangeListener()
				{
					public void onCheckedChanged (RadioGroup group, int checkedId) {
						if (checkedId == R.id.gender_man)
							mGender = GENDER_MAN;
						else
							mGender = GENDER_WOMAN;
					}
				});
			
			if( mGender == GENDER_MAN ){
				mMaleGenderRB.setChecked(true);
			}else{
				mFemaleGenderRB.setChecked(true);
			}
			
			// In read mode only the stored gender's button shows: gender 1 hides the woman button
			// and gender 0 hides the man button. In update mode both buttons show.
			mFemaleGenderRB.setVisibility(mIsUpdateMode || mGender != GENDER_MAN ? View.VISIBLE : View.GONE);
			mMaleGenderRB.setVisibility(mIsUpdateMode || mGender != GENDER_WOMAN ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Set the birthdate
	 */
	private void initBirthDate ()
	{
		// get today
        Calendar cal = Calendar.getInstance();

        mBirthDateTV = ((TextView) findViewById(R.id.answerBirthDateTV));
        mBirthDateTV.setText("" + mBirthYear);
        
        mBirthDateTV.setOnClickListener(
    		new View.OnClickListener()
    		{
				public void onClick (View v)
				{
					showDialog(DATE_BIRTH_DIALOG);
				}
    		});

        // Initializing a new wheel view; the dialog built on the previous one is dropped
        mDateWheelView = new WheelView(this);
        removeDialog(DATE_BIRTH_DIALOG);
        mDateWheelView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        
        int curYear = cal.get(Calendar.YEAR);

        // The item index is the birth year minus (curYear - MAX_AGE): with current year Y and
        // birth year Y - 30, the index is -30 + 80 = 50.
        mDateWheelView.setViewAdapter(new DateNumericAdapter(this, curYear - MAX_AGE, curYear, mBirthYear - curYear + MAX_AGE));
        mDateWheelView.setCurrentItem(mBirthYear - curYear + MAX_AGE);

	}
	
	private void updateBirthDate(){
		// Only the label changes here; the new year reaches the server when the user confirms the
		// update.
		mBirthDateTV.setText(new StringBuilder().append(mBirthYear));
	}
	
	/**
	 * Refresh the list of addresses
	 */
	private void refreshList ()
	{
		// requery reloads the managed cursor so that added or deleted addresses appear before the
		// list redraws.
		mAdapterAddresses.getCursor().requery();
		mAdapterAddresses.notifyDataSetChanged();
		// The list height is recomputed from its rows after the data changes.
		PzUI.setListViewHeightBasedOnChildren(mListAddresses, 40);
	}
	
	public void onHeadRightClick (View view)
	{
		// The first press enters update mode and the second sends the edited values. Read mode
		// returns only once the service reports success.
		if (mIsUpdateMode)
			updateProfile(mUserID, String.valueOf(mGender), String.valueOf(mBirthYear));
		else
			toggleMode();
	}
	
	/***
	 * Alterne between the two modes; modification and display
	 */
	private void toggleMode()
	{
		// Swap les modes 
		mIsUpdateMode = !mIsUpdateMode;
		// The label names what the next press will do: confirm in update mode, update in read
		// mode.
		toggleHeadRightButton(true, true, mIsUpdateMode ? R.string.global_confirm : R.string.global_update);
		
		// On passe les adresses en mode 'Edition'
		mAdapterAddresses.setEditMode(mIsUpdateMode);
		mAdapterAddresses.notifyDataSetChanged();
		
		// On passe les infos du profil en mode 'Update'
		mFemaleGenderRB.setEnabled(mIsUpdateMode);
		mMaleGenderRB.setEnabled(mIsUpdateMode);
		mBirthDateTV.setEnabled(mIsUpdateMode);
		
		// On cache la vue du genre opposé au genre de l'utilisateur en mode 'Read'
    	mFemaleGenderRB.setVisibility(mIsUpdateMode || mGender != GENDER_MAN ? View.VISIBLE : View.GONE);
    	mMaleGenderRB.setVisibility(mIsUpdateMode || mGender != GENDER_WOMAN ? View.VISIBLE : View.GONE);
		
		// On active / désactive le click sur la liste d'adresse
		mListAddresses.setOnItemClickListener(mIsUpdateMode ? null : onItemClickListener);
	}
		
	/**
	 * On click, add a new address
	 * @param v
	 */
	public void onAddAddressClick (View v)
	{
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("startOnAddress", true);
		intent.putExtra("desactivate_flip", true);
		intent.putExtra("address_name_editable", true);
		// The extras use plain key literals, which the launched screen has to read under the same
		// names.
		startActivity(intent);
	}
	
	public void onItemDeleteClick (View v)
	{
		// On récupère l'id de l'adresse à supprimer
		mAddressID = (Integer) v.getTag();
		
		// On lance la boite de dialogue
		showDialog(ADDRESS_DELETION_DIALOG);
	}

	/**
	 * Callback, when the data service has answered a request
	 */
	@Override
	public void onResponseReceived (Context context, Intent intent)
	{
		int typeRequest = intent.getIntExtra("iType", -1);
		// A missing result code counts as an error. A missing type is -1 and matches no branch, so
		// only the progress dialog closes.
		int statusCode = intent.getIntExtra("oRes", DataService.RESPONSE_CODE_ERROR);
			
		// mProgressDialog is inherited and holds the dialog shown by the most recent request.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		// Sur erreur
		if (statusCode == DataService.RESPONSE_CODE_ERROR)
	   	{
			showDialog(DATA_SERVICE_ERROR_DIALOG);		
	   	}
	   	else  
	   	{
			// Adresse supprimée On réinitialise la liste
	   		if( typeRequest == DataService.TYPE_ADDRESS_DELETION )
	   		{
	   			refreshList();	
	   		}
	   		
	   		// Profil mis à jour
	   		if( typeRequest == DataService.TYPE_USER_UPDATE )
	   		{
	   			// This rebuilds the cursors, adapter and birth-year wheel from the saved data.
	   			// toggleMode runs last so the rebuilt views drop back to read mode, since this
	   			// request is sent only from update mode.
	   			populateAddresses();
	   	    	populateUser();
	   			initBirthDate();
	   			
	   			toggleMode();
	   			Toast.makeText(this, R.string.profile_update_toast, Toast.LENGTH_SHORT).show();
	   		}
	   	}
	}
	
	/**
	 * Click listener on items in list
	 */
	private AdapterView.OnItemClickListener onItemClickListener			= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick (AdapterView<?> parent, View v, int position, long id)
		{
			Intent intent = new Intent(MyProfileActivity.this.getBaseContext(), MyProfileAddressDetailActivity.class);
			// The row view's tag is the adapter's ViewHolder, whose itemID identifies the address
			// to show.
			intent.putExtra(MyProfileAddressDetailActivity.EXTRA_ADDRESS_ID, ((TravelsCursorAdapter.ViewHolder)v.getTag()).itemID);

			MyProfileActivity.this.startActivity(intent);
		}
	};

	@Override
	protected Dialog onCreateDialog (int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    AlertDialog alertDialog = null;
	    
	    switch (id)
	    {
	        case DATE_BIRTH_DIALOG:
	            // showDialog builds each dialog once and reuses it, until initBirthDate drops it
	            // for a new wheel instance.
	            builder.setView(mDateWheelView)
	            .setIcon(R.drawable.ic_dialog_time)
	            .setTitle(R.string.profile_birth_date)
		        .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int id) {
						Calendar cal = Calendar.getInstance();
						// The index is turned back into a year: with current year Y and index 50,
						// this gives Y - 80 + 50 = Y - 30.
						cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - MAX_AGE + mDateWheelView.getCurrentItem());
						mBirthYear = cal.get(Calendar.YEAR);
						updateBirthDate();
					}
				})
				.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int id) {
						// Cancelling leaves mBirthYear unchanged.
						dialog.cancel();
					}
				});
	            alertDialog = builder.create();
	            break;
	            
	        case DATA_SERVICE_ERROR_DIALOG:
	        	// Erreur lors de la 'connection' avec le service
	        	builder.setMessage(R.string.dialog_error_data_communication)
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
	                public void onClick (DialogInterface dialog, int id) {
	                     dialog.dismiss();
	                }
	            });
	        	alertDialog = builder.create();
	            break;
	            
	        case ADDRESS_DELETION_DIALOG:
	            builder.setTitle(R.string.global_warning)
	        	.setMessage(R.string.profile_address_deletion_dialog)
	                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick (DialogInterface dialog, int id) {
	                        // On affiche la progression
	    					mProgressDialog = ProgressDialog.show(MyProfileActivity.this, null, getString(R.string.dialog_profile_deleting_address_message));
	    					
	    					// On supprime l'adresse
	    					Intent msgIntent = new Intent(MyProfileActivity.this, DataService.class);
	    					msgIntent.putExtra("iType", DataService.TYPE_ADDRESS_DELETION);
	    					// The id is copied into the intent here, so resetting mAddressID below
	    					// does not affect the request.
	    					msgIntent.putExtra("id", mAddressID);
	    					MyProfileActivity.this.startService(msgIntent);
	    					
	    					mAddressID = -1;
	                    }
	                }
	            )
	            .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
	                @Override
					public void onClick (DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });
	            alertDialog = builder.create();
	           break;
	            
	        // Unknown ids produce a null dialog.
	        default:
	            break;
	    }

	    return alertDialog;    
	}
	
	/**
	* Update user profil through the data service
	* @param userID
	* @param gender
	* @param birthyear
	*/
	private void updateProfile (String userID, String gender, String birthyear)
	{
		// An exception while building the JSON or reading device values is only logged. No request
		// is sent, no progress dialog appears, and the screen stays in update mode.
		try
		{
			JSONObject jsonProfile = new JSONObject();
			jsonProfile.put("udid", PzAndroidSystem.getAndroidUdidGenerated(getApplicationContext()));
			jsonProfile.put("token", C2DMessaging.getRegistrationId(getApplicationContext()));
			jsonProfile.put("type", "android");
			jsonProfile.put("lang", "fr");
			jsonProfile.put("gender", gender);
			jsonProfile.put("birthyear", birthyear);
			jsonProfile.put("version", PzAndroidSystem.getApplicationVersion(getApplicationContext()));
			String profile  =jsonProfile.toString();

			// On met à jour le profil avec un service
			Intent msgIntent = new Intent(this, DataService.class);
			msgIntent.putExtra("iType", DataService.TYPE_USER_UPDATE);
			msgIntent.putExtra("data", profile);
			msgIntent.putExtra("user_id", userID);
			startService(msgIntent);

			// This progress dialog is closed in onResponseReceived when the service answers.
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_profile_update_message));
		}
		catch (Exception e)
		{
			PzLog.e("Error while creating profile: " + e.getMessage());
		}
	}
	
}
