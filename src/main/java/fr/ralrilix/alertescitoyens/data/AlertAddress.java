/*
 * Stores links between alerts and addresses in a SQLite table with three integer columns: its own
 * key, an address id and an alert id. A single lazily created instance supplies the create and
 * drop statements through initializeQueries and adds rows with insert(int, int), using the
 * database handle taken from QueryManager. The JSON-driven overrides and getParameters return
 * constant results without reading or writing the table.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ralrilix.framework.data.PzNewModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertAddress extends PzNewModel {
	
	public static final String ID = "_id";
	/**
	 * NUM_ values are column positions in the created table: _id 0, address_id 1, alert_id 2,
	 * which follows the CREATE statement rather than the order the names are declared here.
	 */
	public static final int NUM_ID = 0;
	public static final String ALERT_ID = "alert_id";
	public static final int NUM_ALERT_ID = 2;
	public static final String ADDRESS_ID = "address_id";
	public static final int NUM_ADDRESS_ID = 1;
	
	public static final int TABLE_COUNT = 3;
	public static final String TABLE_NAME = "Alert_Address";
	
	public static final int ADD_OR_UPDATE = 0;
	public static final int CHANGE_STATUS = 1;
	public static final int DELETE = 2;
	
	@Override
	public void initializeQueries() {
		mCreateQuery = 
				"CREATE TABLE " + TABLE_NAME + " ("+
				ID + " INTEGER PRIMARY KEY," + ADDRESS_ID + " INTEGER," + ALERT_ID + " INTEGER)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}
	
	private static AlertAddress instance = null;
	
	/**
	 * The instance is built on the first call and reused afterwards; the private constructor makes
	 * this the only way to obtain one.
	 */
	public static AlertAddress getInstance() {
		if (instance == null)
			instance = new AlertAddress();
		return instance;
	}
	
	private AlertAddress() {
		super(TABLE_NAME);
	}
	
	@Override
	public boolean bulkInsert(JSONArray dataArray) {
		return false;
	}
	
	@Override
	public boolean bulkDelete(JSONArray dataArray) {
		return false;
	}
	
	@Override
	public boolean bulkStatusChange(JSONArray dataArray) {
		return false;
	}
	
	@Override
	public boolean insert(JSONObject jsonObject) {
		return false;
	}
	
	@Override
	public boolean delete(JSONObject dataObject) {
		return false;
	}
	
	@Override
	public boolean statusChange(JSONObject dataObject) {
		return false;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; nothing checks
	 * for an existing pair, so the same two ids given twice produce two rows.
	 */
	public long insert(int alertId, int addressId) {
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		
		ContentValues values = new ContentValues();
		values.put(ALERT_ID, alertId);
		values.put(ADDRESS_ID, addressId);
		return db.insert(TABLE_NAME, null, values);

	}
 
	@Override
	public Bundle getParameters(int type) {
		return null;
	}
	
	@Override
	public boolean handleDBRequest(int dbType, JSONArray dataArray) {
		return false;
	}

	@Override
	public boolean handleDBRequest(int dbType, JSONObject dataObject) {
		return false;
	}

	@Override
	public String getURL(int type, Object ... args) {		
		// The switch has only a default branch, so every type returns null.
		String url = null;

		switch(type) {
		default:
			break;
		}

		return url;
	}

}
