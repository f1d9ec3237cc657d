/*
 * Shows one saved address, loaded by the id passed in EXTRA_ADDRESS_ID, with links to edit it or
 * see it on a map. initData reads the city, address, title, coordinates and default flag from a
 * single cursor row and keeps them in fields. onHeadRightClick and onDisplayMapClick later pass
 * those fields on as intent extras.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Address;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

public class MyProfileAddressDetailActivity extends BaseActivity
{
	/**
	 * Extra : Id of the address data
	 */
	public static final String	EXTRA_ADDRESS_ID		= "ADRESS_ID";
	

	// UI
	private TextView            mCPTV;
	private TextView            mAddressTV;
	
	//Intent
	private int mAddressId;
	private Cursor mCursorAddress;
	private double mLatitude;
	private double mLongitude;
	private String mTitle;
	private boolean isMainAddress = false;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_address_3);
		
		//Get Address from Extra
    	Intent intent = getIntent();
		// -1 marks a missing id; initData then loads nothing, leaving the labels untouched, the
		// title null and both coordinates at 0.
		mAddressId = intent.getIntExtra(EXTRA_ADDRESS_ID, -1);
		
		initViews();
		initData();
	}
	
	/**
	 * Get and init the views
	 */
	private void initViews ()
	{
		//Address zone
		mCPTV = (TextView) findViewById(R.id.cp_value);
		mAddressTV = (TextView) findViewById(R.id.address_value);
	}
	
	/**
	 * Initialise data
	 */
	private void initData ()
	{
		toggleHeadRightButton(true, true, R.string.global_update);
		
		// With an id present, the cursor is closed once the row is read, so nothing else may read
		// from it afterwards.
		if(mAddressId != -1)
		{
			//existing address, load it from provider
			mCursorAddress = QueryManager.getInstance().getAddress(mAddressId);
			if (mCursorAddress != null && mCursorAddress.moveToFirst())
			{
				mCPTV.setText(" "+mCursorAddress.getString(Address.NUM_CITY_NAME));
				mAddressTV.setText(" "+mCursorAddress.getString(Address.NUM_ADDRESS));
				
				mTitle = mCursorAddress.getString(Address.NUM_NAME);
				// An empty or null name falls back to the resource title used for the first
				// address.
				if(PzString.isEmptyOrNullOrStringNull(mTitle))
					mTitle = getResources().getString(R.string.profile_address_first_address_title);
				setHeaderTitle(mTitle);
				
				mLongitude = mCursorAddress.getDouble(Address.NUM_LONGITUDE);
				mLatitude = mCursorAddress.getDouble(Address.NUM_LATITUDE);
				// Only an IS_DEFAULT value of 1 marks the main address.
				if(mCursorAddress.getInt(Address.NUM_IS_DEFAULT) == 1)
					isMainAddress = true;
			}
			// Everything is read, so the cursor is released.
			if (mCursorAddress != null)
				mCursorAddress.close();
		}
	}	
	
	@Override
	public void onResponseReceived (Context context, Intent intent) {}
	
	public void onHeadRightClick (View v)
	{
		Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
		intent.putExtra("startOnAddress", true);
		intent.putExtra("desactivate_flip", true);
		intent.putExtra("edit_address_id", mAddressId);
		// The main address gets neither extra, so its name is not offered for editing.
		if( !isMainAddress )
		{
			intent.putExtra("address_name_editable", true);
			intent.putExtra("main_address", false);
		}
		startActivity(intent);
	}
	
	public void onDisplayMapClick(View v)
	{		
		Intent intent = new Intent(getBaseContext(), MyProfilMapDisplayActivity.class);
		// These keys equal the map screen's EXTRA_ constants, and that screen's -1 check decides
		// whether a marker is shown.
		intent.putExtra("LATITUDE", mLatitude);
		intent.putExtra("LONGITUDE", mLongitude);
		intent.putExtra("TITLE", mTitle);
		startActivity(intent);
	}
}
