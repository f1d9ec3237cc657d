/*
 * Converts alert JSON from the server into rows of a local SQLite alert table, keeping only alerts
 * that fit the stored user and addresses. Each incoming object goes through getDataToInsert, which
 * checks consistency, sends FR alerts to a filter over every French address and other alerts to a
 * filter on one address, checks the user's gender and age, and builds ContentValues. insert then
 * writes the row, or updates it when the id already exists. The bulk methods run that per-item
 * path inside one transaction on the shared database from QueryManager, so one failing row rolls
 * back the whole batch. One shared instance serves all callers, and handleDBRequest and getURL
 * dispatch on the ADD_OR_UPDATE, CHANGE_STATUS and DELETE codes.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.ralrilix.framework.data.PzNewModel;
import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.math.PzMath;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends PzNewModel {


	public static final String TABLE_NAME = "Alert";
	
	/**
	 * Equals the number of columns, indexes 0 to 29, in the create query below.
	 */
	public static final int TABLE_COUNT = 30;
	
	public static final String ALERT_ADDRESS_TABLE_NAME = "Alert_Address";
	
	public static final String ID = "_id", STATUS = "status", 
								CREATED_AT = "created_at", UPDATED_AT = "updated_at",
								NAME = "name", DESCRIPTION = "description",
								START_TIME = "start_time", END_TIME = "end_time",
								URL = "url",
								START_AGE = "start_age", END_AGE = "end_age",
								IS_MALE = "male", IS_FEMALE = "female", IS_RESIDENT = "resident",
								ZONE = "zone",
								SERVICE = "service", SERVICE_ID = "service_id",	IS_AUTOMATIC = "is_automatic",
								PUBLISHER_NAME = "publisher_name", PHONE = "phone",
								IS_TESTIMONY = "is_testimony_enabled",
								ICON = "icon",
								COUNTRY = "country", IS_NATIONAL = "is_national",
								CITIES = "City", DEPARTMENTS = "Department", REGIONS = "Region",
								IMAGES = "images",
								ZONE_IMAGE = "zone_image", 
								IS_BLACKLISTED = "is_blacklisted";
	
	/**
	 * Cursor column indexes that follow the column order of the create query; adding or moving a
	 * column there means renumbering these and TABLE_COUNT.
	 */
	public static final int NUM_ID = 0, NUM_STATUS = 1,
			NUM_CREATED_AT = 2, NUM_UPDATED_AT = 3,
			NUM_NAME = 4, NUM_DESCRIPTION = 5,
			NUM_START_TIME = 6, NUM_END_TIME = 7,
			NUM_URL = 8,
			NUM_START_AGE = 9, NUM_END_AGE = 10,
			NUM_IS_MALE = 11, NUM_IS_FEMALE = 12, NUM_RESIDENT = 13,
			NUM_ZONE = 14,
			NUM_SERVICE = 15, NUM_SERVICE_ID = 16, NUM_IS_AUTOMATIC = 17,
			NUM_PUBLISHER_NAME = 18, NUM_PHONE = 19,
			NUM_IS_TESTIMONY = 20,
			NUM_ICON = 21,
			NUM_COUNTRY = 22, NUM_IS_NATIONAL = 23,
			NUM_CITIES = 24, NUM_DEPARTMENTS = 25, NUM_REGIONS = 26,
			NUM_IMAGES = 27,
			NUM_ZONE_IMAGE = 28,
			NUM_IS_BLACKLISTED = 29;
	
	/**
	 * Keys of each point object in the zone JSON array, read both when storing the zone and when
	 * building the polygon for the address test.
	 */
	public static final String LATITUDE_KEY = "lat", LONGITUDE_KEY = "lng";
	
	private static Alert instance = null;
	
	/**
	 * Fills the inherited create and drop statements; column names here must match the string
	 * constants above, because inserts address columns by those names.
	 */
	public void initializeQueries(){
		mCreateQuery = 
				"CREATE TABLE Alert (_id INTEGER PRIMARY KEY," +
						"status INTEGER," +
						"created_at DATETIME," +
						"updated_at DATETIME," +
						"name TEXT," +
						"description TEXT," +
						"start_time DATETIME," +
						"end_time DATETIME," +
						"url TEXT," +
						"start_age INTEGER," +
						"end_age INTEGER," +
						"male INTEGER," +
						"female INTEGER," +
						"resident INTEGER," +
						"zone TEXT," +
						"service TEXT," +
						"service_id TEXT," +
						"is_automatic INTEGER," +
						"publisher_name TEXT," +
						"phone TEXT," +
						"is_testimony_enabled INTEGER," +
						"icon TEXT," +
						"country TEXT," +
						"is_national INTEGER," +
						"City TEXT," +
						"Department TEXT," +
						"Region TEXT," +
						"images TEXT," +
						"zone_image TEXT," +
				        "is_blacklisted INTEGER)";
		
		mDropQuery = 
				"DROP TABLE Alert";
	}
	
	/**
	 * Creates the single instance on the first call and returns that same one afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static Alert getInstance(){
		if(instance == null){
			instance = new Alert();
		}
		return instance;
	}
	
	/**
	 * Action codes shared by handleDBRequest, getURL and getParameters; any other value falls
	 * through their switches.
	 */
	public static final int ADD_OR_UPDATE = 0, CHANGE_STATUS = 1, DELETE = 2;

	public static final String URL_ADD_OR_UPDATE = "https://www.civic-notices.example/ws/fr/android/city/%1$s/alert.json?noenc=1";
	public static final String URL_TESTIMONY = "https://www.civic-notices.example/ws/fr/android/alert/testimony.json?noenc=1";
	public static final String URL_USER_NOT_CONCERNED = "https://www.civic-notices.example/ws/fr/android/alert/usernotconcerned.json?noenc=1";
	public static final String URL_SHARE = "https://www.civic-notices.example/ws/fr/android/email/sharer/content.json?noenc=1&id=";
	/**
	 * Delete and status change reuse the add-or-update address, so getURL formats the same
	 * template for all three actions.
	 */
	public static final String URL_DELETE = URL_ADD_OR_UPDATE;
	public static final String URL_STATUS_CHANGE = URL_ADD_OR_UPDATE;
	
	private Alert(){
		super(TABLE_NAME);
	}

	@Override
	public boolean bulkInsert(JSONArray data) {
		// True whenever the batch committed, including an empty array or a batch where every alert
		// was filtered out.
		return (bulkInsertAndGetIDs(data)==null)?false:true;
	}
	
	/**
	 * Sets the national flag on the first element in place before inserting, so for an FR alert
	 * the French filter keeps it without city, zone, department or region matching; an empty array
	 * makes get(0) throw and the result is false.
	 */
	public boolean bulkInsertFirstAsNational(JSONArray data) {
		try {
			((JSONObject) data.get(0)).put(IS_NATIONAL, true);
			return (bulkInsertAndGetIDs(data)==null)?false:true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the ids of the rows written, in input order; alerts rejected by getDataToInsert are
	 * skipped and do not appear in the list. An insert failure or any exception ends the
	 * transaction without marking it successful, so every row written so far in the batch is
	 * rolled back and null is returned.
	 */
	public List<String> bulkInsertAndGetIDs(JSONArray data) {
		List<String> res = new ArrayList<String>();
		
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		
		db.beginTransaction();

		try {
			JSONObject item = null;
			for(int i=0;i<data.length();i++){
				item = data.getJSONObject(i);
				// -1 means no address is linked, which makes the outside-France filter accept
				// without any checks.
				ContentValues contentValue = getDataToInsert(item, -1);
				if(contentValue != null){
					if(!insert(db, TABLE_NAME, contentValue)){
						db.endTransaction();
						PzLog.e("Error while bulk inserting Alert number " + i);
						return null;
					}
					res.add(contentValue.getAsString(ID));
				}
			}
		} catch (Exception e) {
			PzLog.e("Error while bulk inserting Alert: "+e.getMessage());
			db.endTransaction();
			return null;
		}
		
		// Must come before endTransaction; without it the whole batch is rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return res;
	}
	
	/**
	 * Works like bulkInsertAndGetIDs, but when the address id is not -1 each stored alert is also
	 * linked to that address through AlertAddress inside the same transaction, so a failed link
	 * rolls back the alert rows too.
	 */
	public List<String> bulkInsert(JSONArray data, int addressID) {
		List<String> res = new ArrayList<String>();
		
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		
		db.beginTransaction();
		
		try {
			JSONObject item = null;
			for(int i=0;i<data.length();i++){
				item = data.getJSONObject(i);
				ContentValues contentValue = getDataToInsert(item, addressID);
				if(contentValue != null){
					if(!insert(db, TABLE_NAME, contentValue)){
						db.endTransaction();
						PzLog.e("Error while bulk inserting Alert " + contentValue.getAsInteger(ID));
						return null;
					}else if(addressID != -1){
						// The link insert reports failure as -1.
						if(AlertAddress.getInstance().insert(contentValue.getAsInteger(ID), addressID) == -1){
							db.endTransaction();
							PzLog.e("Error while bulk inserting Alert number " + contentValue.getAsInteger(ID) + ": cannot link alert to address");
							return null;
						}
					}
					res.add(contentValue.getAsString(ID));
				}
			}
		} catch (Exception e) {
			PzLog.e("Error while bulk inserting Alert: "+e.getMessage());
			db.endTransaction();
			return null;
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return res;
	}

	@Override
	public boolean bulkDelete(JSONArray data) {
		// Always false; deletion goes through the list-of-ids overload instead.
		return false;
	}
	
	/**
	 * Deletes every id in one transaction. An id with no row deletes nothing and is not an error,
	 * while an SQLite exception rolls back all deletes in the batch and returns false.
	 */
	public boolean bulkDelete(List<String> idList) {
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		
		db.beginTransaction();
		
		for(String id : idList){
	        try
	        {
	        	db.delete(TABLE_NAME, ID + "=?", new String[]{id});
	        }
	        catch(SQLiteConstraintException excep)
	        {
	        	PzLog.e("Error while removing " + id + " from alert: "+excep.getMessage());
				db.endTransaction();
				return false;
	        }
	        catch(SQLiteException excep){
				PzLog.e("Error while removing " + id + " from alert: "+excep.getMessage());
				db.endTransaction();
				return false;
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		return true;
	}

	@Override
	public boolean bulkStatusChange(JSONArray data) {
		return false;
	}

	@Override
	public boolean insert(JSONObject data) {
		
		ContentValues contentValue = getDataToInsert(data, -1);
		if(contentValue == null)
			return false;
		// A single insert runs outside any transaction and is written at once.
		return insert(QueryManager.getInstance().getDB(), TABLE_NAME, contentValue);
	}
	
	@Override
	protected boolean insert(SQLiteDatabase db, String tableName, ContentValues contentValue){

		boolean res = false;
		
		if(contentValue == null){
			
			PzLog.e("Error while inserting "+tableName+": error in json parsing");
		}else{
	        try 
	        {
	        	// Throws a constraint exception when the primary key already exists, which turns
	        	// this call into an update of that row.
	        	db.insertOrThrow(tableName, null, contentValue);
	        	PzLog.e("Alert inserted " + contentValue.getAsString(ID));
	        } 
	        catch(SQLiteConstraintException excep)
	        {
	        	try
	        	{
	        		// Keep the local blacklist flag when the alert already exists
	        		contentValue.remove(IS_BLACKLISTED);
	        		// Removing the key also changes the caller's ContentValues, but the id key
	        		// stays, so the bulk methods can still read it afterwards.
	        		db.update(tableName, contentValue, ID+"="+contentValue.getAsString(ID), null);
	        		PzLog.e("Alert updated " + contentValue.getAsString(ID));
	        	}
	        	catch(SQLiteException excep2){
					PzLog.e("Error while updating "+tableName+": "+excep2.getMessage());
					return res;
				}
	        }
	        catch(SQLiteException excep){
				PzLog.e("Error while inserting "+tableName+": "+excep.getMessage());
				return res;
			}
	        
    		// Reached after either a fresh insert or a successful update.
    		res = true;
		}
		return res;
	}

	@Override
	public boolean delete(JSONObject data) {
		return false;
	}

	@Override
	public boolean statusChange(JSONObject data) {
		return false;
	}
	
	/**
	 * Returns an empty Bundle for every action, since no case adds anything.
	 */
	public Bundle getParameters(int action) {
		Bundle bundle = new Bundle();
		
		switch(action){
			case ADD_OR_UPDATE: break;
			case CHANGE_STATUS: break;
			case DELETE: break;
		}
		
		return bundle;
	}

	@Override
	public boolean handleDBRequest(int action, JSONArray dataArray) {
		// An unknown action returns false; in this array form CHANGE_STATUS and DELETE also return
		// false, because those bulk overloads only return false.
		boolean rtn = false;
		switch (action) {

		case ADD_OR_UPDATE:
			rtn = bulkInsert(dataArray);
			break;
			
		case CHANGE_STATUS:
			rtn = bulkStatusChange(dataArray);
			break;
			
		case DELETE:
			rtn = bulkDelete(dataArray);
			break;
		}
		return rtn;
	}

	@Override
	public boolean handleDBRequest(int action, JSONObject dataObject) {
		// Single-object counterpart, where only ADD_OR_UPDATE can return true.
		boolean rtn = false;
		switch (action) {

		case ADD_OR_UPDATE:
			rtn = insert(dataObject);
			break;
			
		case CHANGE_STATUS:
			rtn = statusChange(dataObject);
			break;
			
		case DELETE:
			rtn = delete(dataObject);
			break;
		}
		return rtn;
	}

	@Override
	public String getURL(int action, Object... args) {
		// The first argument fills the %1$s path slot, so a call with no arguments makes
		// String.format throw; an unknown action returns null.
		String rtn = null;
		switch (action) {

		case ADD_OR_UPDATE:
			rtn = String.format(URL_ADD_OR_UPDATE, args);
			break;
			
		case CHANGE_STATUS:
			rtn = String.format(URL_STATUS_CHANGE, args);
			break;
			
		case DELETE:
			rtn = String.format(URL_DELETE, args);
			break;
		}
		return rtn;
	}
	
	/**
	 * Returns null when the alert is inconsistent, fits none of the user's addresses, or cannot be
	 * read after the filters (the error is logged).
	 */
	protected ContentValues getDataToInsert(JSONObject jsonObject, int addressID){
		// The checks run first: consistency, then a country-based fit test; only an alert that
		// passes both is converted.
		ContentValues contentValue = new ContentValues();
		String country = jsonObject.optString(COUNTRY, null);
		if(!isAlertConsistant(jsonObject)){
			contentValue = null;
		}else{
			// Only an exact "FR" goes to the per-address French filter; any other value, including
			// a missing country, goes to the one-address filter.
			if("FR".equals(country)){
				if(!alertsInFranceFits(jsonObject, addressID))
					return null;
			}
			else{
				if(!alertsOutsideFranceFits(jsonObject, addressID))
					return null;
			}
			
			try{
				// A missing id gives an empty string from optString, so parseInt throws and the
				// outer catch returns null, which skips the alert.
				contentValue.put(ID, Integer.parseInt(jsonObject.optString("id")));
				// Every fresh row gets status 1 and is not blacklisted; for an existing id, insert
				// drops the blacklist value before updating.
				contentValue.put(STATUS, 1);
				contentValue.put(NAME, jsonObject.optString(NAME, null));
				contentValue.put(DESCRIPTION, jsonObject.optString(DESCRIPTION, null));
				contentValue.put(START_TIME, jsonObject.optString(START_TIME, null));
				contentValue.put(END_TIME, jsonObject.optString(END_TIME, null));
				contentValue.put(URL, jsonObject.optString(URL, null));
				// Missing ages default to the range 0 to 99 in the stored row.
				contentValue.put(START_AGE, jsonObject.optInt(START_AGE, 0));
				contentValue.put(END_AGE, jsonObject.optInt(END_AGE, 99));
				contentValue.put(IS_MALE, jsonObject.optBoolean(IS_MALE, false));
				contentValue.put(IS_FEMALE, jsonObject.optBoolean(IS_FEMALE, false));
				contentValue.put(IS_RESIDENT, jsonObject.optBoolean(IS_RESIDENT, false));
				contentValue.put(IS_BLACKLISTED, 0);

				// Zone stored as "lat,lng;" pairs
				JSONArray zone = jsonObject.optJSONArray(Alert.ZONE);
				if(zone != null){
					StringBuilder builder = new StringBuilder();
					for(int i=0;i<zone.length();i++){
						JSONObject latLot = zone.getJSONObject(i);
						builder.append(latLot.getString(Alert.LATITUDE_KEY)).append(",").append(latLot.getString(Alert.LONGITUDE_KEY)).append(";");
					}
					contentValue.put(Alert.ZONE, builder.toString());
				}
				contentValue.put(SERVICE, jsonObject.optString(SERVICE, null));
				contentValue.put(SERVICE_ID, jsonObject.optString(SERVICE_ID, null));
				contentValue.put(IS_AUTOMATIC, jsonObject.optBoolean(IS_AUTOMATIC, false));
				contentValue.put(PUBLISHER_NAME, jsonObject.optString(PUBLISHER_NAME, null));
				contentValue.put(PHONE, jsonObject.optString(PHONE, null));
				contentValue.put(IS_TESTIMONY, jsonObject.optBoolean(IS_TESTIMONY, false));
				contentValue.put(ICON, jsonObject.optString(ICON, null));
				contentValue.put(COUNTRY, jsonObject.optString(COUNTRY, null));
				contentValue.put(IS_NATIONAL, jsonObject.optString(IS_NATIONAL, null));
				// Each list is joined with ";" after every item, and its column is left unset when
				// the helper finds no array under that key.
				String buffer = getItemsArrayInString(jsonObject, CITIES);
				if(!PzString.isEmptyOrNullOrStringNull(buffer)){
					contentValue.put(CITIES, buffer);
				}
				buffer = getItemsArrayInString(jsonObject, DEPARTMENTS);
				if(!PzString.isEmptyOrNullOrStringNull(buffer)){
					contentValue.put(DEPARTMENTS, buffer);
				}
				buffer = getItemsArrayInString(jsonObject, REGIONS);
				if(!PzString.isEmptyOrNullOrStringNull(buffer)){
					contentValue.put(REGIONS, buffer);
				}
				buffer = getItemsArrayInString(jsonObject, IMAGES);
				if(!PzString.isEmptyOrNullOrStringNull(buffer)){
					contentValue.put(IMAGES, buffer);
				}
				// A failure here is logged and the row is still returned, without the zone image.
				try{
					contentValue.put(ZONE_IMAGE, jsonObject.optString(ZONE_IMAGE, null));
				}catch(Exception e){
					PzLog.e(e.getMessage() + "\nContinue");
				}
			}catch(Exception e){
				PzLog.e(e.getMessage());
				return null;
			}
		}
		
		return contentValue;
	}
	
	/**
	 * Appends each array element followed by ";", so ["A","B"] becomes "A;B;"; an empty array
	 * gives "", and a missing or non-array key gives null.
	 */
	private String getItemsArrayInString(JSONObject jsonObject, String jsonKey){
		try {
			JSONArray items = jsonObject.optJSONArray(jsonKey);
			if(items != null){
				StringBuilder builder = new StringBuilder();
				for(int i=0;i<items.length();i++){
					builder.append(items.getString(i)).append(";");
				}
				return builder.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A non-FR alert must have empty region, department, city and zone lists, since those targets
	 * only apply in France. A missing list counts as empty, and an alert without a country as non-FR.
	 */
	private boolean isAlertConsistant(JSONObject jsonObject){
		boolean res = true;
		JSONArray cities = jsonObject.optJSONArray(CITIES);
		JSONArray zone = jsonObject.optJSONArray(ZONE);
		JSONArray departments = jsonObject.optJSONArray(DEPARTMENTS);
		JSONArray regions = jsonObject.optJSONArray(REGIONS);
		
		String country = jsonObject.optString(COUNTRY, null);
		if(!"FR".equals(country)){
			if((regions != null && regions.length() != 0) || (departments != null && departments.length() != 0)
					|| (cities != null && cities.length() != 0) || (zone != null && zone.length() != 0)){
				res = false;
				PzLog.e("Alert " + jsonObject.optString("id") + " is not consistant");
			}
		}
		return res;
	}

	/**
	 * Accepts the alert when some French address matches a target. The trip-date, user and expiry
	 * checks return false at the first address that fails them, without trying later addresses.
	 * Targets are tried in the order national, city, zone, department, region, and only the first
	 * non-empty list is used. No French address at all gives false.
	 */
	private boolean alertsInFranceFits(JSONObject jsonObject, int addressID){
		boolean res = true;
		String endDate = jsonObject.optString(END_TIME, null);
		String startDate = jsonObject.optString(START_TIME, null);
		boolean isNational = jsonObject.optBoolean(IS_NATIONAL, false);
		JSONArray cities = jsonObject.optJSONArray(CITIES);
		JSONArray zone = jsonObject.optJSONArray(ZONE);
		JSONArray departments = jsonObject.optJSONArray(DEPARTMENTS);
		JSONArray regions = jsonObject.optJSONArray(REGIONS);
		
		Cursor addressCursor = QueryManager.getInstance().getAllAddressInFrance();
		boolean isAddressTravel = false;
		String addressStartTime=null, addressEndDate=null;
		if(!addressCursor.moveToFirst()){
			addressCursor.close();
			return false;
		}
		do{
			try{
				String cityID = addressCursor.getString(Address.NUM_CITY_ID);
				// Any non-zero value marks a trip address, whose start and end dates are then
				// compared with the alert dates.
				isAddressTravel = (addressCursor.getInt(Address.NUM_IS_TRAVEL) == 0)?false:true;
				if(isAddressTravel){
					addressStartTime = addressCursor.getString(Address.NUM_START_DATE);
					addressEndDate = addressCursor.getString(Address.NUM_END_DATE);
				}
				// The address's city row supplies the department and region ids compared further
				// down.
				Cursor cityCursor = QueryManager.getInstance().getCity(cityID);
				cityCursor.moveToFirst();
				String departementID = cityCursor.getString(City.NUM_DEPARTMENT_ID);
				String regionID = cityCursor.getString(City.NUM_REGION_ID);
				cityCursor.close();
				// PointD takes longitude first, then latitude, matching how the zone points are
				// built below.
				PointD addressCoordinates = new PointD(addressCursor.getDouble(Address.NUM_LONGITUDE), addressCursor.getDouble(Address.NUM_LATITUDE));
				
				// Plain string comparison orders dates only when both sides share one fixed-width
				// format. The alert is kept only if the trip overlaps it, with trip start <= alert
				// end and trip end >= alert start. A missing alert date leaves that side open.
				if(isAddressTravel && ((endDate != null && addressStartTime.compareTo(endDate) > 0) || (startDate != null && addressEndDate.compareTo(startDate) < 0))){
					PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert removed due to trip dates not in range");
					addressCursor.close();
					return false;
				}else if(!isUserConcerned(jsonObject)){
					PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert removed due to user not concerned");
					addressCursor.close();
					return false;
				}else if(PzDate.isInThePast(endDate)){
					PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert removed due to dates in the past");
					addressCursor.close();
					return false;
				}else if(isNational){
					PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because is national");
					addressCursor.close();
					return true;
				}else if(cities!=null && cities.length()>0){
					String city = null;
					for(int i=0;i<cities.length();i++){
						city = cities.getString(i);
						if(addressCursor.getString(Address.NUM_CITY_ID).equals(city)){
							if(zone != null && zone.length()>0){
								List<PointD> polygon = new ArrayList<PointD>();
								for(int j=0;j<zone.length();j++){
									JSONObject point = zone.getJSONObject(j);
									PointD pointInPolygon = new PointD(Double.parseDouble(point.getString("lng")), Double.parseDouble(point.getString("lat")));
									polygon.add(pointInPolygon);
								}
								if(PzMath.isPointInsidePolygon(polygon, addressCoordinates)){
									PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because in polygon");
									addressCursor.close();
									return true;
								}else{
									continue;
								}
							}else{
								PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because in good city and no zone");
								addressCursor.close();
								return true;
							}
						}
					}
				}else if(zone!=null && zone.length()>0){
					if(zone != null && zone.length()>0){
						List<PointD> polygon = new ArrayList<PointD>();
						for(int i=0;i<zone.length();i++){
							JSONObject point = zone.getJSONObject(i);
							PointD pointInPolygon = new PointD(Double.parseDouble(point.getString("lng")), Double.parseDouble(point.getString("lat")));
							polygon.add(pointInPolygon);
						}
						if(PzMath.isPointInsidePolygon(polygon, addressCoordinates)){
							PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because in polygon with no city");
							addressCursor.close();
							return true;
						}
					}
				}else if(departments!=null && departments.length()>0){
					String department = null;
					for(int i=0;i<departments.length();i++){
						department = departments.getString(i);
						if(departementID.equals(department)){
							PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because in good departement with no city");
							addressCursor.close();
							return true;
						}
					}
				}else if(regions!=null && regions.length()>0){
					String region = null;
					for(int i=0;i<regions.length();i++){
						region = regions.getString(i);
						if(regionID.equals(region)){
							PzLog.w("Alert ID " + jsonObject.getString("id") + "/Address ID " + addressCursor.getString(Address.NUM_ID) + ": Alert kept because in good region with no city and no department");
							addressCursor.close();
							return true;
						}
					}
				}
			}
			catch(JSONException e){
				PzLog.e("Error while filtering alerts: "+e.getMessage());
			}
		}while(addressCursor.moveToNext());
		addressCursor.close();
		PzLog.w("Not in test");
		// Reached when no address matched any target.
		res = false;
		return res;
	}
	
	/**
	 * With addressID -1, every alert passes. Otherwise the address must exist, the user must be
	 * concerned, and the alert dates must overlap the address dates (a missing alert date leaves
	 * that side open).
	 */
	private boolean alertsOutsideFranceFits(JSONObject jsonObject, int addressID){
		boolean res = true;
		
		// -1 skips every check; bulkInsertAndGetIDs always passes -1.
		if(addressID != -1){
			Cursor addressCursor = QueryManager.getInstance().getAddress(addressID);
			
			if(addressCursor != null && addressCursor.moveToFirst()){
				String addressStartTime = addressCursor.getString(Address.NUM_START_DATE), addressEndDate = addressCursor.getString(Address.NUM_END_DATE), endDate = jsonObject.optString(END_TIME, null), startDate = jsonObject.optString(START_TIME, null);
				if(!isUserConcerned(jsonObject)){
					res = false;
				}else if((endDate != null && addressStartTime.compareTo(endDate) > 0) || (startDate != null && addressEndDate.compareTo(startDate) < 0)){
					res = false;
				}
			}else{
				res = false;
			}
			if(addressCursor != null){
				addressCursor.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Reads the first user row. Column 2 holds the gender, where 0 (a woman, as the profile
	 * screens write it) selects the "female" flag and anything else "male". Column 3 holds the birth year. A missing JSON key throws and the
	 * result is false.
	 */
	private boolean isUserConcerned(JSONObject jsonObject){
		boolean res = false;
		Cursor userCursor = QueryManager.getInstance().getUser();
		if(userCursor != null){
			userCursor.moveToFirst();
			try {
				// Both columns are read as text and parsed; a non-numeric value raises
				// NumberFormatException, which is not caught here and reaches the caller.
				int gender = Integer.parseInt(userCursor.getString(User.NUM_GENDER)), birthYear = Integer.parseInt(userCursor.getString(User.NUM_BIRTH_YEAR));
				userCursor.close();
				if(gender==0?jsonObject.getBoolean("female"):jsonObject.getBoolean("male")){
					Calendar savedDate=GregorianCalendar.getInstance();
			        savedDate.setTime(new Date());
					// Age is the difference in calendar years and ignores the birthday; with a
					// birth year 30 years back, age is 30, and the alert is kept when start_age <=
					// 30 <= end_age, with both bounds inclusive.
					int userAge = savedDate.get(Calendar.YEAR) - birthYear;
					if(userAge >= jsonObject.getInt("start_age")){
						if(jsonObject.getInt("end_age") >= userAge){
							res = true;
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Sets the flag on the row with this id and returns true only if such a row existed; later
	 * downloads of the same alert keep the flag, because the update path in insert drops that key.
	 */
	public boolean blackListAlert(int alertID){
		SQLiteDatabase db = QueryManager.getInstance().getDB();
		ContentValues values = new ContentValues();
		values.put(IS_BLACKLISTED, 1);
		return db.update(TABLE_NAME, values, ID+"="+alertID, null) > 0;
	}
}
