/*
 * Wraps the app's SQLite database behind one shared instance, running raw SQL against the User,
 * Address, Alert_Address, Alert and City tables and returning cursors, id lists or a City object.
 * init must run first with a Context so that a MyDatabase exists. Most query methods call testBase
 * first, which reopens the database if it was closed. Methods that return a Cursor leave closing
 * it to the caller, while methods that return ids, lists or a City read their cursor and close it
 * themselves. Inserts are handed to the User, City and Address model singletons, which write
 * through getDB.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class QueryManager {
	/**
	 * private attributes
	 */
	protected Context ctx;
	protected ListView dataReceiver;
	/**
	 * Created eagerly when the class loads. The database inside it stays null until init is
	 * called.
	 */
	private static QueryManager instance = new QueryManager();
	private MyDatabase mDatabase;
	
	/**************************************************************************/
	/** QUERIES ***************************************************************/
	/**************************************************************************/
	
	private final static String VAR_KEY = "var_key";
	/**
	 * The Alert row whose _id equals this value is always left out of getAllAlerts.
	 */
	private final static String ALERT_HACK_ID = "31233";
	/**
	 * The placeholders VAR_KEY, $search$ and $addressID$ are replaced with String.replace before
	 * the query runs; getCity and getAlertIDsWithAddressID bind a "?" argument. The travel queries
	 * compare start_trip and end_trip with SQLite date('now'), a YYYY-MM-DD text date, so those
	 * columns must hold dates in that form to compare correctly.
	 */
	private final String getUser = "select * from User",
				getDefaultAddress = "select * from Address where is_default = 1",
				getAllAddress = "select * from Address",
				getAllAddressOutsideFrance = "select * from Address where country != 'FR'",
				getAllAddressInFrance = "select * from Address where country = 'FR'",
				getAllCityID = "select city_id from Address",
				getAllCountryID = "select country from Address",
				getAllAddressWithoutTravels = "select * from Address where is_travel=0",
				getAddressIDWithAlertID = "select address_id from Alert_Address where alert_id = "+VAR_KEY,
				getAlertIDsWithAddressID = "select alert_id from Alert_Address where address_id = ?",
				getAllAlerts = "select * from Alert where (is_blacklisted=0 and _id <> "+ALERT_HACK_ID+") order by start_time desc",
				getAlertInfo = "select * from Alert where _id = '$search$'",
				getPastTravels = "select * from Address where end_trip < date('now') and is_travel=1",
				getCurrentTravels = "select * from Address where start_trip <= date('now')"
						       		+ " and end_trip >= date('now') and is_travel=1",
				getComingTravels = "select * from Address where start_trip > date('now') and is_travel=1",
				getAddress = "select * from Address where _id = $addressID$",
				getCity = "select * from City where _id = ?",
				getCityFromAddressId = "select * from City where _id in (select city_id from Address where _id = '$addressID$')";
	
	/**
	 * Private so that getInstance is the only way to reach the object.
	 */
	private QueryManager() {
	}
	
	/**
	 * Singleton getter
	 */
	static public QueryManager getInstance() {
		return instance;
	}
	
	/**
	 * Init attributes
	 */
	public void init(Context ctx) {
		// ctx is kept so that testBase can call init again later.
		this.ctx = ctx;
		// The database is created with the application context, which lives as long as the
		// process, rather than with the caller's Context.
		mDatabase = new MyDatabase();
		mDatabase.create(ctx.getApplicationContext());
	}

	/**************************************************************************/
	/** UTILS FUNCTIONS *******************************************************/
	/**************************************************************************/
	
	/**
     * Open the database
     */
	public void open() {
		mDatabase.open();
	}
	
	/**
     * close the database
     */
	public void close() {
		// The null check lets close be called safely before init has ever run.
		if (mDatabase != null) {
			mDatabase.close();
		}
	}
	
	/**
     * Verify if the database is open or not
     */
	public void testBase() {
		if (mDatabase == null) {
			init(ctx);
		}
		// A database that was shut with close() is reopened here, so query methods keep working
		// after a close.
		if (! mDatabase.getBDD().isOpen()) {
			mDatabase.open();
		}
	}
	
	/**
     * This method allows us to retrieve our database
     */
    public SQLiteDatabase getDB() {
        // Returns the handle without checking that it is open; the insertNew* methods call
        // testBase before the model classes write through this handle.
        return mDatabase.getBDD();
    }
	
	/**************************************************************************/
	/** USER Table ************************************************************/
	/**************************************************************************/
	
    /**
     * Insert new User in its table
     */
	public boolean insertNewUser(JSONObject jsonObject) {
		testBase();
		return User.getInstance().insert(jsonObject);
	}
	
	/**
	 * Get user in the table
	 */
	public Cursor getUser() {
		testBase();
		return mDatabase.getBDD().rawQuery(getUser, null);
	}
	
	/**
	 * Return user Id
	 */
	public int getUserId() {
		testBase();
		// -1 is returned when the User table is empty; otherwise the _id of the first row is
		// returned.
		int res = -1;
		Cursor c = mDatabase.getBDD().rawQuery(getUser, null);
		if (c != null && c.moveToFirst()) {
			res = c.getInt(c.getColumnIndex(User.ID));
		}
		if (c != null) {
			c.close();
		}
		return res;
	}
	
	/**************************************************************************/
	/** CITY Table ************************************************************/
	/**************************************************************************/
	
    /**
     * Insert new City in its table
     */
	public boolean insertNewCity(JSONObject jsonObject) {
		testBase();
		return City.getInstance().insert(jsonObject);
	}
	
	/**************************************************************************/
	/** ADDRESS Table *********************************************************/
	/**************************************************************************/
	
	public Cursor getDefaultAddress() {
		testBase();
		return mDatabase.getBDD().rawQuery(getDefaultAddress, null);
	}
	
	public Cursor getAllAddress() {
		testBase();
		return mDatabase.getBDD().rawQuery(getAllAddress, null);
	}
	
	public Cursor getAllAddressOutsideFrance() {
		testBase();
		return mDatabase.getBDD().rawQuery(getAllAddressOutsideFrance, null);
	}
	
	public Cursor getAllAddressInFrance() {
		testBase();
		return mDatabase.getBDD().rawQuery(getAllAddressInFrance, null);
	}
	
	public ArrayList<String> getAllCityIDs(){
		testBase();
		// Stays null, not an empty list, when Address has no rows. If every city_id is null, the
		// result is an empty list.
		ArrayList<String> res = null;
		Cursor c = mDatabase.getBDD().rawQuery(getAllCityID, null);
		if (c != null && c.moveToFirst()) {
			res = new ArrayList<String>();
			do {
				String id = c.getString(0);
				if (id != null) {
					res.add(id);
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return res;
	}
	
	public ArrayList<String> getAllCountryIDs() {
		testBase();
		// Every country except "FR" is lowercased and kept, duplicates included, so two Belgian
		// addresses stored as "BE" give ["be", "be"]. The result is null when the table is empty.
		ArrayList<String> res = null;
		Cursor c = mDatabase.getBDD().rawQuery(getAllCountryID, null);
		if (c != null && c.moveToFirst()) {
			res = new ArrayList<String>();
			do {
				String id = c.getString(0);
				// If the id is FR we do not add it in the list
				if (id != null && !id.equals("FR")) { 
					res.add(id.toLowerCase());
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return res;
	}
	
	public Cursor getAllAddressesWithoutTravels() {
		return mDatabase.getBDD().rawQuery(getAllAddressWithoutTravels, null);
	}
	
	public Cursor getAddressWithAlertID(int alertID) {
		testBase();
		Cursor res = null;
		// The alert id is spliced into the SQL text. Only the first linked address is followed,
		// through getAddress, and null is returned when no link row exists.
		Cursor addressCuror = mDatabase.getBDD().rawQuery(getAddressIDWithAlertID.replace(VAR_KEY,alertID+""), null);
		if (addressCuror != null && addressCuror.moveToFirst()) {
			res = QueryManager.getInstance().getAddress(addressCuror.getInt(0));
		}
		addressCuror.close();
		return res;
	}
	
	/**
	 * Ids of the alerts linked to this address, as the "_id" strings of the Alert table.
	 */
	public ArrayList<String> getAlertIDsWithAddressID(String addressID) {
		testBase();
		ArrayList<String> res = new ArrayList<String>();
		// The id is bound as a "?" argument. The result is an empty list, never null, when the
		// address has no alerts.
		Cursor c = mDatabase.getBDD().rawQuery(getAlertIDsWithAddressID, new String[] { addressID });
		while (c.moveToNext()) {
			res.add(c.getString(0));
		}
		c.close();
		return res;
	}
	
	/**************************************************************************/
	/** ALERT Table ***********************************************************/
	/**************************************************************************/
	
	/**
	 * get alerts for the table
	 */
	public Cursor getAlerts() {
		testBase();
		// Blacklisted alerts are excluded, and the newest start_time comes first.
		return mDatabase.getBDD().rawQuery(getAllAlerts, null);
	}
	
	/**
	 * get alert info for different fragment (news, city, etc)
	 * @param id
	 */
	public Cursor getAlertInfo(int id) {
		testBase();
		// The id is quoted in the SQL, so _id is compared with a text value.
		return mDatabase.getBDD().rawQuery(getAlertInfo.replace("$search$", id+""), null);
	}
	
	/**************************************************************************/
	/** TRAVEL Table **********************************************************/
	/**************************************************************************/
	
	public void insertNewAddress(JSONObject jsonObject, boolean isTravel) {
		testBase();
		Address.getInstance().insert(jsonObject, isTravel);
	}
	
	/**
	 * The three travel queries split trips against today: past if end_trip is before today,
	 * current if today lies between start_trip and end_trip inclusive, coming if start_trip is
	 * after today. A trip that ends today therefore counts as current, not past.
	 */
	public Cursor getPastTravels() {
		testBase();
		return mDatabase.getBDD().rawQuery(getPastTravels, null);
	}
	
	public Cursor getCurrentTravels() {
		testBase();
		return mDatabase.getBDD().rawQuery(getCurrentTravels, null);
	}
	
	public Cursor getComingTravels() {
		testBase();
		return mDatabase.getBDD().rawQuery(getComingTravels, null);
	}
	
	public Cursor getAddress(int addressID) {
		testBase();
		return mDatabase.getBDD().rawQuery(getAddress.replace("$addressID$", String.valueOf(addressID)), null);
	}
	
	public boolean removeAddress(int addressID) {
		testBase();
		// Returns true only when at least one row was deleted; an unknown id gives false.
		return mDatabase.getBDD().delete("Address", "_id="+String.valueOf(addressID), null) > 0;
	}
	
	/**************************************************************************/
	/*** TOOLS QUERY **********************************************************/
	/**************************************************************************/
	
	public Cursor getCity(String cityID) {
		testBase();
		return mDatabase.getBDD().rawQuery(getCity, new String[] { cityID });
	}

	public fr.ralrilix.alertescitoyens.ui.activities.profile.City getCityObject(int addressID) {
		// The subquery resolves the address's city_id. The columns are then read by position
		// through the City.NUM_* constants, so the City table's column order must match those
		// constants. Null is returned when the address or its city is not found.
		Cursor c = mDatabase.getBDD().rawQuery(getCityFromAddressId.replace("$addressID$", String.valueOf(addressID)), null);
		fr.ralrilix.alertescitoyens.ui.activities.profile.City result = null;
		if (c != null && c.moveToFirst()) {
			String id = c.getString(City.NUM_ID);
			String name = c.getString(City.NUM_NAME);
			double latitude = c.getDouble(City.NUM_LATITUDE);
			double longitude = c.getDouble(City.NUM_LONGITUDE);
			result = new fr.ralrilix.alertescitoyens.ui.activities.profile.City(id, name, latitude, longitude);
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

}
