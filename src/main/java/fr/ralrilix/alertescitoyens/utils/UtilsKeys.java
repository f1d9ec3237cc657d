/*
 * Names the keys used to read server JSON and local cursor columns for status, alerts, cities,
 * city autocompletion, user profiles, result data, weather and flood data, bulletins and
 * coordinates. Each constant is only a string, and lookups by these keys are case-sensitive and
 * exact. Several constants in different groups share one value, such as "id", "name", "status",
 * "created_at", "updated_at", "latitude" and "longitude", so changing one constant's value does
 * not change the others. UtilFacebook reads KEY_ALERT_ICON, KEY_GLOBAL_NAME, KEY_ALERT_DESCRIPTION
 * and KEY_ALERT_END_TIME as cursor column names to build shares.
 */
package fr.ralrilix.alertescitoyens.utils;

public class UtilsKeys {

	/*
	 * Global tags
	 */
	public static final String	KEY_STATUS		= "status";

	/*
	 * Global tags
	 */
	public static final String	KEY_ID	= "id";

	/*
	 * Alerts tags
	 */
	public static final String	KEY_ALERT_IMAGES						= "images";
	public static final String	KEY_ALERT_IS_AUTOMATIC					= "is_automatic";
	public static final String	KEY_ALERT_PHONE							= "phone";
	public static final String	KEY_ALERT_RESIDENT						= "resident";
	public static final String	KEY_ALERT_START_TIME					= "start_time";
	public static final String	KEY_ALERT_URL							= "url";
	public static final String	KEY_ALERT_FEMALE						= "female";
	/**
	 * These three values start with a capital letter, unlike the other alert keys, and must stay
	 * that way to match exactly.
	 */
	public static final String	KEY_ALERT_CITY							= "City";
	public static final String	KEY_ALERT_START_AGE						= "start_age";
	public static final String	KEY_ALERT_DEPARTMENT					= "Department";
	public static final String	KEY_ALERT_COUNTRY						= "country";
	public static final String	KEY_ALERT_MALE							= "male";
	public static final String	KEY_ALERT_CREATED_AT					= "created_at";
	public static final String	KEY_ALERT_ZONE_IMAGE					= "zone_image";
	public static final String	KEY_ALERT_REGION						= "Region";
	public static final String	KEY_ALERT_IS_NATIONAL					= "is_national";
	public static final String	KEY_ALERT_PUBLISHER_NAME				= "publisher_name";
	public static final String	KEY_ALERT_END_AGE						= "end_age";
	public static final String	KEY_ALERT_ZONE							= "zone";
	public static final String	KEY_ALERT_DESCRIPTION					= "description";
	public static final String	KEY_ALERT_IS_TESTIMONY_ENABLED			= "is_testimony_enabled";
	public static final String	KEY_ALERT_IS_BLACKLISTED				= "is_blacklisted";
	public static final String	KEY_ALERT_SERVICE_ID					= "service_id";
	/**
	 * UtilFacebook reads this column; a non-empty value adds a validity sentence with the date
	 * reformatted as dd/MM/yyyy HH:mm.
	 */
	public static final String	KEY_ALERT_END_TIME						= "end_time";
	public static final String	KEY_ALERT_TESTIMONY_DEVICE_ID			= "device_id";
	public static final String	KEY_ALERT_TESTIMONY_ALERT_ID			= "alert_id";
	/**
	 * Holds the same string as KEY_ALERT_DESCRIPTION, so both constants read the same field
	 * wherever they are used.
	 */
	public static final String	KEY_ALERT_TESTIMONY_DESCRIPTION			= "description";
	public static final String	KEY_ALERT_UPDATED_AT					= "updated_at";
	public static final String	KEY_ALERT_SERVICE						= "service";
	/**
	 * The value under this key may be an absolute http/https URL or a relative path; UtilFacebook
	 * prefixes relative ones with PzWebService.DOMAIN.
	 */
	public static final String	KEY_ALERT_ICON							= "icon";

	/*
	 * Cities tags
	 */
	public static final String	KEY_CITY_DEPARTMENT_ID	= "department_id";
	public static final String	KEY_CITY_DENSITY		= "density";
	public static final String	KEY_CITY_AREA			= "area";
	public static final String	KEY_CITY_IS_CHEFLIEU	= "is_cheflieu";
	public static final String	KEY_CITY_NAME_UP		= "name_up";
	public static final String	KEY_CITY_COMPLETION_LONGITUDE		= "longitude";
	public static final String	KEY_CITY_COMPLETION_LATITUDE		= "latitude";
	/**
	 * Autocompletion entries carry their id under "value" and their display name under "caption",
	 * unlike the "name" key used for city records.
	 */
	public static final String	KEY_CITY_COMPLETION_ID				= "value";
	public static final String	KEY_CITY_COMPLETION_NAME			= "caption";
	/**
	 * "city" differs from KEY_ALERT_CITY, "City", only by case, so the two are distinct keys.
	 */
	public static final String	KEY_CITY_COMPLETION					= "city";
	public static final String	KEY_CITY_ALTITUDE		= "altitude";
	public static final String	KEY_CITY_POPULATION		= "population";
	public static final String	KEY_CITY_ZIP			= "zip";
	public static final String	KEY_CITY_REGION_ID		= "region_id";
	public static final String	KEY_CITY_NAME			= "name";
	public static final String	KEY_CITY_ARTICLE		= "article";


	/*
	 * Profile tags
	 */
	public static final String	KEY_PROFILE_APPLICATION_VERSION				= "version";
	public static final String	KEY_PROFILE_TOKEN							= "token";
	public static final String	KEY_PROFILE_UDID							= "udid";
	/**
	 * The profile start and end dates are read from "start_trip" and "end_trip", not from the
	 * alert keys "start_time" and "end_time".
	 */
	public static final String	KEY_PROFILE_START_DATE						= "start_trip";
	public static final String	KEY_PROFILE_COUNTRY							= "country";
	public static final String	KEY_PROFILE_LATITUDE						= "latitude";
	public static final String	KEY_PROFILE_NAME							= "name";
	public static final String	KEY_PROFILE_END_DATE						= "end_trip";
	public static final String	KEY_PROFILE_ADDRESS							= "address";
	public static final String	KEY_PROFILE_DEVICE_ID						= "device_id";
	public static final String	KEY_PROFILE_CITY_ID							= "city_id";
	public static final String	KEY_PROFILE_IS_DEFAULT						= "is_default";
	public static final String	KEY_PROFILE_LONGITUDE						= "longitude";
	/**
	 * Capitalised unlike the other profile keys, and must match exactly.
	 */
	public static final String	KEY_PROFILE_DEVICE_ADDRESS					= "DeviceAddress";
	public static final String	KEY_PROFILE_TYPE							= "type";
	public static final String	KEY_PROFILE_CITY_NAME						= "city_name";
	public static final String	KEY_PROFILE_BIRTHYEAR						= "birthyear";
	public static final String	KEY_PROFILE_LANG							= "lang";
	public static final String	KEY_PROFILE_GENDER							= "gender";
	public static final String	KEY_PROFILE_CONTENT							= "content";

	/*
	 * Data tags
	 */
	public static final String	KEY_GLOBAL_DATA							= "data";
	public static final String	KEY_GLOBAL_NBRESULTS					= "nb_results";
	/**
	 * UtilFacebook uses this value as the share title. It is the same string as KEY_CITY_NAME,
	 * KEY_PROFILE_NAME and the flood zone and river name keys.
	 */
	public static final String	KEY_GLOBAL_NAME							= "name";
	
	/*
	 * Meteo
	 */
	public static final String	KEY_METEO_VIGILANCE			= "weather";
	/**
	 * The spelling "departements" is the exact key that is looked up.
	 */
	public static final String	KEY_METEO_DEPARTEMENTS		= "departements";
	public static final String	KEY_METEO_DEPARTEMENT_MAPY	= "map_y";
	public static final String	KEY_METEO_DEPARTEMENT_RISK_ID	= "risk_id";
	public static final String	KEY_METEO_DEPARTEMENT_CREATED	= "created_at";
	public static final String	KEY_METEO_DEPARTEMENT_UPDATED	= "updated_at";
	public static final String	KEY_METEO_DEPARTEMENT_MAPX	= "map_x";
	public static final String	KEY_METEO_DEPARTEMENT_ID	= "id";
	public static final String	KEY_METEO_DEPARTEMENT_STATUS	= "status";
	/**
	 * Same string as KEY_METEO_BULLETIN_URL.
	 */
	public static final String	KEY_METEO_DEPARTEMENT_URL	= "bulletin_url";

	/**
	 * KEY_CRUE_NATIONAL and KEY_CRUE_FORECAST hold the same two strings, "national" and
	 * "forecast".
	 */
	public static final String	KEY_METEO_NATIONAL			= "national";
	public static final String	KEY_METEO_FORECAST			= "forecast";
	/*
	 * Meteo bulletin
	 */
	public static final String	KEY_METEO_BULLETIN_URL				= "bulletin_url";
	public static final String	KEY_METEO_BULLETIN_ID				= "id";
	public static final String	KEY_METEO_BULLETIN_NEXT_DATE		= "next_date";
	public static final String	KEY_METEO_BULLETIN_DATE				= "date";
	public static final String	KEY_METEO_BULLETIN_ADVICE			= "advice";
	public static final String	KEY_METEO_BULLETIN_COMMENT			= "comment";
	
	/*
	 * Crues
	 */
	public static final String	KEY_CRUE_VIGILANCE		= "vigilance-crues";
	public static final String	KEY_CRUE_ZONES			= "zones";
	public static final String	KEY_CRUE_NATIONAL		= "national";
	public static final String	KEY_CRUE_FORECAST		= "forecast";
	
	/*
	 * Crues zone
	 */
	public static final String	KEY_CRUE_ZONE_ID			= "id";
	public static final String	KEY_CRUE_ZONE_NAME			= "name";
	public static final String	KEY_CRUE_ZONE_MAP			= "map";
	public static final String	KEY_CRUE_ZONE_BULLETIN		= "bulletin";
	public static final String	KEY_CRUE_ZONE_RIVERS		= "rivers";
	public static final String	KEY_CRUE_ZONE_CREATED_AT	= "created_at";
	public static final String	KEY_CRUE_ZONE_UPDATED_AT	= "updated_at";
	public static final String	KEY_CRUE_ZONE_IMAGE			= "image";
	
	/*
	 * Crues zone rivers
	 */
	
	public static final String	KEY_CRUE_RIVER_ID			= "id";
	public static final String	KEY_CRUE_RIVER_NAME			= "name";
	public static final String	KEY_CRUE_RIVER_STATUS		= "status";
	public static final String	KEY_CRUE_RIVER_TEXT			= "text";
	public static final String	KEY_CRUE_RIVER_CREATED_AT	= "created_at";
	public static final String	KEY_CRUE_RIVER_UPDATED_AT	= "updated_at";
	
	/*
	 * Crue bulletin
	 */
	public static final String	KEY_CRUE_BULLETIN_ORIGIN	= "origine";
	public static final String	KEY_CRUE_BULLETIN_TEXT	= "text";
	public static final String	KEY_CRUE_BULLETIN_ID	= "id";
	public static final String	KEY_CRUE_BULLETIN_NEXT_DATE	= "next_date";
	public static final String	KEY_CRUE_BULLETIN_DATE	= "date";
	public static final String	KEY_CRUE_BULLETIN_STATUS	= "status";
	
	/*
	 * Localisation
	 */
	public static final String	KEY_LONGITUDE	= "longitude";
	public static final String	KEY_LATITUDE	= "latitude";
}
