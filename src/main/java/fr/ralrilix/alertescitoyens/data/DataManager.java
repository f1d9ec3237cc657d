/*
 * Holds the latest loaded data sets for the whole process in one lazily created instance:
 * BuldairData entries keyed by integer and BisonFuteData entries keyed by string, each with an
 * update date, plus one VigiCrueData and one VigiMeteoData. Every field stays null until its
 * setter is called, so readers must handle null before the first load. Setters keep the references
 * they receive, and getters hand back those same objects.
 */
package fr.ralrilix.alertescitoyens.data;

import java.util.HashMap;

public class DataManager {
	private static DataManager instance;
	private HashMap<Integer,BuldairData> buldairs = null;
	private	String buldairUpdateDate = null;
	private HashMap<String,BisonFuteData> bisonFuteHashMap = null; 
	private String bisonFuteUpdateDate = null;
	private VigiCrueData vigicrue = null;
	private VigiMeteoData vigimeteo = null;

	private DataManager() {
	}
	
	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it show up in later reads.
	 */
	public HashMap<Integer,BuldairData> getBuldairs() {
		return buldairs;
	}


	public void setBuldair(HashMap<Integer,BuldairData> buldairs) {
		this.buldairs = buldairs;
	}
	
	public String getBuldairUpdateDate() {
		return buldairUpdateDate;
	}

	public void setBuldairUpdateDate(String buldairUpdateDate) {
		this.buldairUpdateDate = buldairUpdateDate;
	}
	
	public void setVigiCrue(VigiCrueData vigiCrueData) {
		this.vigicrue = vigiCrueData;
	}
	
	public VigiCrueData getVigiCrue() {
		return this.vigicrue;
	}
	
	public String getBisonFuteUpdateDate() {
		return bisonFuteUpdateDate;
	}
	

	public HashMap<String,BisonFuteData> getBisonFuteHashMap() {
		return bisonFuteHashMap;
	}
	
	public void setBisonFuteHashMap(HashMap<String,BisonFuteData> bisonFuteHashMap) {
		this.bisonFuteHashMap = bisonFuteHashMap;
	}
	
	public void setVigiMeteo(VigiMeteoData vigiMeteoData) {
		this.vigimeteo = vigiMeteoData;
	}
	
	public VigiMeteoData getVigiMeteo() {
		return this.vigimeteo;
	}
}
