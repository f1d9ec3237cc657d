/*
 * Maps city records from JSON into a fourteen-column SQLite table keyed by a text id. A single
 * lazily created instance supplies the create and drop statements. handleDBRequest routes
 * ADD_OR_UPDATE and DELETE codes to bulkInsert or bulkDelete for arrays, and to insert or delete
 * for single objects, and getURL formats request URLs for the same codes. A single object is
 * converted by getDataToInsert and written through the inherited insert with the database handle
 * from QueryManager, while the array path logs the payload and returns false.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ralrilix.framework.data.PzNewModel;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends PzNewModel {
	
	public static final String ID = "_id";
	/**
	 * NUM_ values are column positions in the CREATE statement, 0 to 13, matching TABLE_COUNT of
	 * 14.
	 */
	public static final int NUM_ID = 0;
	public static final String NAME = "name";
	public static final int NUM_NAME = 1;
	public static final String NAME_UP = "name_up";
	public static final int NUM_NAME_UP = 2;
	public static final String ARTICLE = "article";
	public static final int NUM_ARTICLE = 3;
	public static final String DEPARTMENT_ID = "department_id";
	public static final int NUM_DEPARTMENT_ID = 4;
	public static final String REGION_ID = "region_id";
	public static final int NUM_REGION_ID = 5;
	public static final String IS_CHEFLIEU = "is_cheflieu";
	public static final int NUM_IS_CHEFLIEU = 6;
	public static final String POPULATION = "population";
	public static final int NUM_POPULATION = 7;
	public static final String DENSITY = "density";
	public static final int NUM_DENSITY = 8;
	public static final String AREA = "area";
	public static final int NUM_AREA = 9;
	public static final String ALTITUDE = "altitude";
	public static final int NUM_ALTITUDE = 10;
	public static final String ZIP = "zip";
	public static final int NUM_ZIP = 11;
	public static final String LATITUDE = "latitude";
	public static final int NUM_LATITUDE = 12;
	public static final String LONGITUDE = "longitude";
	public static final int NUM_LONGITUDE = 13;
	
	public static final int TABLE_COUNT = 14;
	public static final String TABLE_NAME = "City";
	
	/**
	 * These codes are chosen per model: here DELETE is 1, while AlertAddress uses 2.
	 */
	public static final int ADD_OR_UPDATE = 0;
	public static final int DELETE = 1;
	
	public static final String URL_ADD_OR_UPDATE = "https://www.service.example/ws/fr/android/city.json?noenc&id=%1$s";
	public static final String URL_DELETE = "https://www.service.example/ws/fr/android/city.json?noenc&id=%1$s";
	
	@Override
	public void initializeQueries() {
		// _id is declared TEXT, so ids are stored and compared as text; altitude is also TEXT.
		mCreateQuery = 
				"CREATE TABLE " + TABLE_NAME + " ("+
				ID + " TEXT PRIMARY KEY," + 
				NAME + " TEXT," + 
				NAME_UP + " TEXT," + 
				ARTICLE + " TEXT," + 
				DEPARTMENT_ID + " TEXT," +
				REGION_ID + " INTEGER," + 
				IS_CHEFLIEU + " INTEGER," + 
				POPULATION + " INTEGER," + 
				DENSITY + " INTEGER," +
				AREA + " INTEGER," + 
				ALTITUDE + " TEXT," + 
				ZIP + " INTEGER," + 
				LATITUDE + " DOUBLE," + 
				LONGITUDE + " DOUBLE)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}
	
	private static City instance = null;
	
	public static City getInstance() {
		if (instance == null)
			instance = new City();
		return instance;
	}
	
	private City() {
		super(TABLE_NAME);
	}
	
	@Override
	public boolean bulkInsert(JSONArray dataArray) {
		
		// Pretty-prints with an indent of two; a JSONException is only printed, and false is
		// returned either way.
		try {
			PzLog.e(dataArray.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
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
		
		// If getDataToInsert stopped on a missing key, cv is empty and nothing is inserted.
		ContentValues cv = getDataToInsert(jsonObject);
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		
		return insert(db, TABLE_NAME, cv);
	}
	
	@Override
	public boolean delete(JSONObject dataObject) {
		return false;
	}

	@Override
	public boolean statusChange(JSONObject dataObject) {
		return false;
	}
	
	@Override
	public Bundle getParameters(int type) {
		// A new empty Bundle is returned for every type.
		Bundle parameters = new Bundle();

		switch(type) {
		default:
			break;
		}

		return parameters;
	}

	@Override
	public boolean handleDBRequest(int dbType, JSONArray dataArray) {
		// An unknown dbType takes the default branch and returns false without touching the
		// database.
		boolean result = false;
		
		switch(dbType) {
		case ADD_OR_UPDATE:
			result = bulkInsert(dataArray);
			break;

		case DELETE:
			result = bulkDelete(dataArray);
			break;

		default:
			break;
		}
		
		return result;
	}

	@Override
	public boolean handleDBRequest(int dbType, JSONObject dataObject) {
		boolean result = false;
		
		switch(dbType) {
		case ADD_OR_UPDATE:
			result = insert(dataObject);
			break;

		case DELETE:
			result = delete(dataObject);
			break;

		default:
			break;
		}

		return result;
	}
	
	@Override
	public String getURL(int type, Object ... args) {		
		String url = null;

		switch(type) {
		case ADD_OR_UPDATE:
			// args is passed on as the format argument array, so a call with no arguments throws
			// MissingFormatArgumentException on %1$s; an unknown type returns null.
			url = String.format(URL_ADD_OR_UPDATE, args);
			break;
		case DELETE:
			url = String.format(URL_DELETE, args);
			break;

		default:
			break;
		}

		return url;
	}
	
	/**
	 * Every value is put as a string. SQLite column affinity converts numeric text for the INTEGER
	 * and DOUBLE columns. A missing key is logged and an empty ContentValues is returned, so no row
	 * is written.
	 */
	protected ContentValues getDataToInsert(JSONObject jObject) {
		
		ContentValues cv = new ContentValues();
		
		try {
			// The JSON key id fills the _id column.
			cv.put(ID, jObject.getString("id"));
			cv.put(NAME, jObject.getString("name"));
			// name_up is filled from the same name key as name; no case change is made here.
			cv.put(NAME_UP, jObject.getString("name"));
			cv.put(ARTICLE, jObject.getString("article"));
			cv.put(DEPARTMENT_ID, jObject.getString("department_id"));
			cv.put(REGION_ID, jObject.getString("region_id"));
			cv.put(IS_CHEFLIEU, jObject.getString("is_cheflieu"));
			cv.put(POPULATION, jObject.getString("population"));
			cv.put(DENSITY, jObject.getString("density"));
			cv.put(AREA, jObject.getString("area"));
			cv.put(ALTITUDE, jObject.getString("altitude"));
			cv.put(ZIP, jObject.getString("zip"));
			cv.put(LATITUDE, jObject.getString("latitude"));
			cv.put(LONGITUDE, jObject.getString("longitude"));
			
		} catch (Exception e) {
			PzLog.e(e.getMessage());
			cv.clear();
		}
		return cv;
	}
}
