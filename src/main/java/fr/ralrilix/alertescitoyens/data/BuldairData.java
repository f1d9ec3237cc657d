package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are read in order from one JSON object. A missing or mistyped key throws, and every field
 * after it keeps its default (0, null or false) while earlier ones stay set.
 */
public class BuldairData {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CITY_ID = "city_id";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String I1 = "i1";
	public static final String I2 = "i2";
	/**
	 * Keys "no", "oz", "so" and "ps" fill mNO2, mO3, mSO2 and mPM10 respectively.
	 */
	public static final String NO =	"no";
	public static final String OZ = "oz";
	public static final String SO = "so";
	public static final String PS = "ps";
	public static final String	DATE	= "date";
	public static final String IMPORTANT_CITY =  "important_city";
	
	private int 		mId;
	private String 	mCityName;
	private String	mCityId;
	private String 	mDate;
	private int 		mI1;
	private int			mI2;
	private int 		mNO2;
	private int 		mO3;
	private int 		mSO2;
	private int 		mPM10;
	private	int 		mLongitude;
	private	int 		mLatitude;
	/**
	 * The scaled doubles are kept, but only the int copies have getters.
	 */
	private Double	lng;
	private Double lat;
	
	private boolean 	mImportantCity;
	
	/**
	 * A null response leaves every field at its default.
	 */
	public BuldairData(JSONObject response) {
		if (response != null) {
			try {
				mId						= response.getInt(ID);
				mCityName				= response.getString(NAME);
				mCityId					= response.getString(CITY_ID);
				mDate					= response.getString(DATE);
				mImportantCity			= response.getBoolean(IMPORTANT_CITY);
				mI1						= response.getInt(I1);
				mI2						= response.getInt(I2);
				mNO2					= response.getInt(NO);
				mO3						= response.getInt(OZ);
				mSO2					= response.getInt(SO);
				mPM10					= response.getInt(PS);
				
				// Coordinates stored as integer micro-degrees
				this.lng 				= response.getDouble(LONGITUDE) * Math.pow(10, 6);
				this.lat 				= response.getDouble(LATITUDE) * Math.pow(10, 6);
				// intValue truncates toward zero: 1.4442097 * 10^6 = 1444209.7 becomes 1444209.
				// ±180 degrees scales to ±180000000, well inside int range.
				mLongitude 				= lng.intValue();
				mLatitude				= lat.intValue();
			} catch (JSONException e) {
				PzLog.e("Erreur PARSING JSON BULDAIR");
			}
		}
	}
	
	/**
	 * @return the mId
	 */
	public int getId() {
		return mId;
	}
	/**
	 * @param mId the mId to set
	 */
	public void setId(int mId) {
		this.mId = mId;
	}
	
	/**
	 * @return the mCityName
	 */
	public String getCityName() {
		return mCityName;
	}
	/**
	 * @param name the mCityName to set
	 */
	public void setCityName(String name) {
		this.mCityName = name;
	}

	/**
	 * @return the mDate
	 */
	public String getDate() {
		return mDate;
	}
	/**
	 * @param date the mDate to set
	 */
	public void setDate(String date) {
		this.mDate = date;
	}
	
	/**
	 * @return the mCityId
	 */
	public String getCityId() {
		return mCityId;
	}
	/**
	 * @param id the mCityId to set
	 */
	public void setCityId(String id) {
		this.mCityId = id;
	}
	
	/**
	 * @return the mLongitude
	 */
	public int getLongitude() {
		return mLongitude;
	}
	/**
	 * @param mLongitude the mLongitude to set
	 */
	public void setLongitude(int mLongitude) {
		this.mLongitude = mLongitude;
	}
	/**
	 * @return the mLatitude
	 */
	public int getLatitude() {
		return mLatitude;
	}
	/**
	 * @param mLatitude the mLatitude to set
	 */
	public void setLatitude(int mLatitude) {
		this.mLatitude = mLatitude;
	}
	
	/**
	 * @return the mI1
	 */
	public int getI1() {
		return mI1;
	}
	/**
	 * @param mI1 the mI1 to set
	 */
	public void setI1(int mI1) {
		this.mI1 = mI1;
	}
	/**
	 * @return the mI2
	 */
	public int getI2() {
		return mI2;
	}
	/**
	 * @param mI2 the mI2 to set
	 */
	public void setI2(int mI2) {
		this.mI2 = mI2;
	}
	/**
	 * @return the mNO2
	 */
	public int getNO2() {
		return mNO2;
	}
	/**
	 * @param mNO2 the mNO2 to set
	 */
	public void setNO2(int mNO2) {
		this.mNO2 = mNO2;
	}
	/**
	 * @return the mO3
	 */
	public int getO3() {
		return mO3;
	}
	/**
	 * @param mO3 the mO3 to set
	 */
	public void setO3(int mO3) {
		this.mO3 = mO3;
	}
	
	/**
	 * @return the mSO2
	 */
	public int getSO2() {
		return mSO2;
	}
	/**
	 * @param mSO2 the mSO2 to set
	 */
	public void setSO2(int mSO2) {
		this.mSO2 = mSO2;
	}
	/**
	 * @return the mPM10
	 */
	public int getPM10() {
		return mPM10;
	}
	/**
	 * @param mPM10 the mPM10 to set
	 */
	public void setPM10(int mPM10) {
		this.mPM10 = mPM10;
	}
	/**
	 * @return the mImportantCity
	 */
	public boolean isImportantCity() {
		return mImportantCity;
	}
	/**
	 * @param mImportantCity the mImportantCity to set
	 */
	public void setImportantCity(boolean mImportantCity) {
		this.mImportantCity = mImportantCity;
	}
	
}
