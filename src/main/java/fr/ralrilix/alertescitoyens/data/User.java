/*
 * Defines the User table (its schema, column names and column positions) and turns
 * device-registration JSON into rows, as a lazily created singleton on the PzNewModel base.
 * handleDBRequest sends both ADD and UPDATE down the same insert path and DELETE to the delete
 * path. getURL picks the web-service endpoint for each action and formats the device id into the
 * UPDATE and DELETE ones. insert converts JSON through getDataToInsert and writes through
 * QueryManager's shared database, so QueryManager must already be initialised.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.ContentValues;
import android.os.Bundle;

import com.ralrilix.framework.data.PzNewModel;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends PzNewModel {
	
	public final static String TABLE_NAME = "User";
	
	/**
	 * Action codes shared by handleDBRequest and getURL.
	 */
	public final static int ADD = 0;
	public final static int UPDATE = 1;
	public final static int DELETE = 2;	
	
	public final static String ID = "_id";
	public final static String UDID = "udid";
	public final static String GENDER = "gender";
	public final static String BIRTH_YEAR = "birthyear";
	public final static String TYPE = "type";
	public final static String LANG = "lang";
	
	private static User instance = null;
	
    /**
     * There are six columns, and each NUM_* value is a column's position in the CREATE order, so
     * cursors from "select *" can be read by index.
     */
    public static final int TABLE_COUNT = 6;
    
    public static final int NUM_ID = 0;
    public static final int NUM_UDID = 1;
    public static final int NUM_GENDER = 2;
    public static final int NUM_BIRTH_YEAR = 3;
    public static final int NUM_TYPE = 4;
    public static final int NUM_LANG = 5;
	
	/**
	 * Url
	 */
	public static final String URL_ADD = "https://www.civic-warnings.example/ws/fr/android/device.json?noenc=1&debug&android";
	public static final String URL_UPDATE = "https://www.civic-warnings.example/ws/fr/android/device/%1$s.json?noenc=1";
	public static final String URL_DELETE = "https://www.civic-warnings.example/ws/fr/android/device/%1$s.json?noenc=1";
	
	/*******************************************************************************************************/
	/** SINGLETON *******************************************************************************************/
	/******************************************************************************************************/
	
	/**
	 * Singleton getter
	 */
	static public User getInstance(){
		if (instance == null){
			instance = new User();
		}
		return instance;
	}
	
	private User(){
		super(TABLE_NAME);
	}
	
	/**************************************************************************/
	/** OVERRIDED METHODS *****************************************************/
	/**************************************************************************/
	
	/**
     * Create queries for the table creation and destruction
     */
	@Override
	public void initializeQueries() {
        // BIRTH_YEAR is declared DATETIME but receives the raw "birthyear" string from the JSON.
        mCreateQuery = "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY,"
                + UDID + " TEXT,"
                + GENDER + " INTEGER,"
                + BIRTH_YEAR + " DATETIME,"
                + TYPE + " TEXT,"
                + LANG + " TEXT)";
        mDropQuery = "DROP TABLE " + TABLE_NAME;
	}
	
	@Override
	public Bundle getParameters(int action) {
		Bundle b = new Bundle();
		// The switch has only a default branch, so every action gets an empty Bundle.
		switch (action) {
			default:
				break;
		}
		return b;
	}
	
	@Override
	public boolean handleDBRequest(int action, JSONArray dataArray) {
		// An action other than ADD, UPDATE or DELETE returns false.
		switch (action) {
		case ADD:
			return bulkInsert(dataArray);
		case UPDATE:
			return bulkInsert(dataArray);
		case DELETE:
			return bulkDelete(dataArray);
		}
		return false;
	}

	@Override
	public boolean handleDBRequest(int action, JSONObject dataObject) {
		switch (action) {
		case ADD:
			return insert(dataObject);
		case UPDATE:
			return insert(dataObject);
		case DELETE:
			return delete(dataObject);
		}
		return false;
	}

	@Override
	public String getURL(int action, Object... params) {
		String url = null;
		switch (action) {
			case (ADD):
				url = URL_ADD;
				break;
			case (UPDATE):
				// The first param fills %1$s, so params {"42"} puts 42 into the device path
				// segment. An unknown action returns null.
				url = String.format(URL_UPDATE, params);
				break;
			case (DELETE):
				url = String.format(URL_DELETE, params);
				break;
		}
		return url;	
	}
	
	/**************************************************************************/
	/** DATABASE MANAGEMENT ***************************************************/
	/**************************************************************************/

	/**
     * Method to initialize value for insertion in database
     */
	protected ContentValues getDataToInsert(JSONObject jsonObject) {
		 ContentValues values = new ContentValues();
		try {
			// "id" and "gender" are read as strings and then parsed to ints. A missing key or a
			// non-numeric value throws; the error is logged and values is cleared, so no partial
			// row is returned.
			values.put(ID, Integer.parseInt(jsonObject.getString("id")));
			values.put(UDID, jsonObject.getString("udid"));
			values.put(GENDER, Integer.parseInt(jsonObject.getString("gender")));
			values.put(BIRTH_YEAR, jsonObject.getString("birthyear"));
			values.put(TYPE, jsonObject.getString("type"));
			values.put(LANG, jsonObject.getString("lang"));
		} catch (Exception e) {
			PzLog.e(e.getMessage());
			values.clear();
		}
        return values;
	}
	
	@Override
	public boolean bulkInsert(JSONArray data) {
		try {
			PzLog.e(data.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean bulkDelete(JSONArray data) {
		return false;
	}

	@Override
	public boolean bulkStatusChange(JSONArray data) {
		return false;
	}
	
	@Override 
	public boolean insert(JSONObject data) {
		ContentValues values = getDataToInsert(data);
		// getDB does not reopen the database itself; QueryManager.insertNewUser calls testBase
		// before it reaches this method.
		return insert(QueryManager.getInstance().getDB(), TABLE_NAME, values);
	}

	@Override
	public boolean delete(JSONObject data) {
		return false;
	}
	
	@Override
	public boolean statusChange(JSONObject data) {
		return false;
	}
}
