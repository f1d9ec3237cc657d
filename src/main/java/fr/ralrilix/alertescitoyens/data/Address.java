/*
 * Local model for saved addresses, exposed as one shared instance on top of PzNewModel for the
 * Address table. It supplies the SQL to create and drop the table, maps the ADD and DELETE action
 * codes to handlers and web-service URLs, and converts a server JSON object into a ContentValues
 * row. The overridden JSON handlers all return false (bulkInsert also logs the array), so
 * handleDBRequest returns false for every action. Rows are written through insert(JSONObject,
 * boolean), which uses QueryManager's database.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.ContentValues;
import android.os.Bundle;

import com.ralrilix.framework.data.PzNewModel;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends PzNewModel
{
    public static final String TABLE_NAME = "Address";
    
	public static final String ADDRESS = "address";
	public static final String IS_DEFAULT = "is_default";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String NAME = "name";
	public static final String DEVICE_ID = "device_id";
	public static final String START_DATE = "start_trip";
	public static final String END_DATE = "end_trip";
	public static final String CITY_ID = "city_id";
	public static final String CITY_NAME = "city_name";
	public static final String COUNTRY = "country";
	public static final String IS_TRAVEL = "is_travel";
	
	/**
	 * Column indexes follow the CREATE TABLE order in initializeQueries, from _id at 0 to
	 * is_travel at 12, and TABLE_COUNT is the column count. Reordering either one requires
	 * changing the other.
	 */
	public static final int NUM_ID = 0, NUM_ADDRESS = 1, NUM_IS_DEFAULT = 2,
			NUM_LATITUDE = 3, NUM_LONGITUDE = 4, NUM_NAME = 5, NUM_DEVICE_ID = 6,
			NUM_CITY_ID = 7, NUM_CITY_NAME = 8, NUM_START_DATE = 9, NUM_END_DATE = 10,
			NUM_COUNTRY = 11, NUM_IS_TRAVEL = 12, TABLE_COUNT = 13;

    /**
     * Action codes switched on by handleDBRequest, getParameters and getURL. Any other value
     * matches no case, giving false, an empty Bundle or a null URL.
     */
    public static final int ADD = 0, DELETE = 1;

    public static final String URL_ADD = "https://www.service.example/ws/fr/android/deviceaddress.json?noenc";

    /**
     * The %1$s placeholder is filled with the first argument given to String.format.
     */
    public static final String URL_UPDATE = "https://www.service.example/ws/fr/android/deviceaddress/%1$s.json?noenc";
    
    public static final String URL_DELETE = "https://www.service.example/ws/fr/android/deviceaddress/%1$s.json?noenc";

    public static final String ID = "_id";

    private static Address instance = null;

    /**
     * Created on the first call; the private constructor forces every caller through this
     * accessor.
     */
    public static Address getInstance()
    {
        if (instance == null)
        {
            instance = new Address();
        }

        return instance;
    }

    private Address()
    {
        super(TABLE_NAME);
    }

    @Override
    public void initializeQueries()
    {

        // SQLite accepts DOUBLE, BOOLEAN and DATETIME as type names, giving them REAL, NUMERIC and
        // NUMERIC affinity respectively.
        String requestString = "CREATE TABLE " + TABLE_NAME +
                " (" +
                ID + " INTEGER PRIMARY KEY," +
                ADDRESS + " TEXT," +
                IS_DEFAULT + " BOOLEAN," +
                LATITUDE + " DOUBLE,"+
                LONGITUDE + " DOUBLE," +
                NAME + " TEXT," +
                DEVICE_ID + " INTEGER," +
                CITY_ID + " TEXT," +
                CITY_NAME + " TEXT," +
                START_DATE + " DATETIME," +
                END_DATE + " DATETIME," +
                COUNTRY + " TEXT," +
                IS_TRAVEL + " BOOLEAN" +
                ")";

        // initializeQueries only fills mCreateQuery and mDropQuery; it does not run any SQL
        // itself.
        mCreateQuery = requestString;

        requestString = "DROP TABLE " + TABLE_NAME;

        mDropQuery = requestString;
    }

    @Override
    public boolean bulkInsert(JSONArray data)
    {
        try
        {
            PzLog.e(data.toString(2));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean bulkDelete(JSONArray data)
    {
        return false;
    }

    @Override
    public boolean bulkStatusChange(JSONArray data)
    {
        return false;
    }

    @Override
    public boolean insert(JSONObject data)
    {
        return false;
    }

    @Override
    public boolean delete(JSONObject data)
    {
        return false;
    }

    @Override
    public boolean statusChange(JSONObject data)
    {
        return false;
    }

    @Override
    public Bundle getParameters(int action)
    {
        Bundle bundle = new Bundle();

        // ADD is the only case and it adds nothing, so every action returns an empty Bundle.
        switch (action)
        {
            case ADD:
                break;
        }

        return bundle;
    }

    @Override
    public boolean handleDBRequest(int action, JSONArray dataArray)
    {
        boolean result = false;

        switch (action)
        {
            case ADD:
            {
                result = bulkInsert(dataArray);
                break;
            }
            case DELETE:
            {
                result = bulkDelete(dataArray);
                break;
            }
        }

        return result;
    }

    @Override
    public boolean handleDBRequest(int action, JSONObject dataObject)
    {
        boolean result = false;

        switch (action)
        {
            case ADD:
            {
                result = insert(dataObject);
                break;
            }
            case DELETE:
            {
                result = delete(dataObject);
                break;
            }
        }

        return result;
    }

    @Override
    public String getURL(int action, Object... params)
    {
        String url = null;

        switch (action)
        {
            case ADD:
                url = URL_ADD;
                break;
            case DELETE:
                // The params become format arguments, so the first one must be the address id. For
                // example, getURL(DELETE, 42) puts 42 in place of %1$s.
                url = String.format(URL_DELETE, params);
                break;
        }

        return url;
    }

    protected ContentValues getDataToInsert(JSONObject thisResult, boolean travel)
    {
        ContentValues values = new ContentValues();

        try
        {
            // The required keys are id, device_id, name, is_default and country. If any is
            // missing, getString or getInt throws, and the catch empties the values so no partial
            // row is returned.
            values.put(ID, Integer.parseInt(thisResult.getString("id")));

            values.put(DEVICE_ID, thisResult.getInt("device_id"));

            values.put(NAME, thisResult.getString("name"));

            values.put(IS_DEFAULT, thisResult.getInt("is_default"));

            // Optional keys that are absent or JSON null are left out of the row rather than
            // stored.
            if (!thisResult.isNull("address"))
            	values.put(ADDRESS, thisResult.getString("address"));
            
            if (!thisResult.isNull("city_id"))
            	values.put(CITY_ID, thisResult.getString("city_id"));
            
            if(!thisResult.isNull("city_name"))
            	values.put(CITY_NAME, thisResult.getString("city_name"));
            
            // Coordinates are put as strings; REAL affinity lets SQLite convert numeric text when
            // the row is stored.
            if(!thisResult.isNull("latitude"))
            	values.put(LATITUDE, thisResult.getString("latitude"));
            
            if(!thisResult.isNull("longitude"))
            	values.put(LONGITUDE, thisResult.getString("longitude"));
            
            values.put(COUNTRY, thisResult.getString("country"));
            
            // Trip dates are read only for travel addresses and must then be present. For a normal
            // address they stay unset and is_travel is stored as false.
            if(travel)
            {
            	values.put(START_DATE, thisResult.getString("start_trip"));
            	values.put(END_DATE, thisResult.getString("end_trip"));
            }
            values.put(IS_TRAVEL, travel);
        } catch (Exception e)
        {
            PzLog.e("Error while parsing Address:" + e.getMessage());
            values.clear();
        }

        return values;
    }
    
    public boolean insert(JSONObject data, boolean travel)
    {
        // Builds the row, then passes it to the base class's three-argument insert along with
        // QueryManager's database and the table name.
        ContentValues values = getDataToInsert(data, travel);
        return insert(QueryManager.getInstance().getDB(), TABLE_NAME, values);
    }
}
