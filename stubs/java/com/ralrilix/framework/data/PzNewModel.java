// Stand-in for the maker's framework class PzNewModel: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/** One table: its name, its create/drop queries and its JSON-driven operations. */
public abstract class PzNewModel {

	protected String mTableName;
	protected String mCreateQuery;
	protected String mDropQuery;

	public PzNewModel(String tableName) {
		mTableName = tableName;
	}

	/** Fills mCreateQuery and mDropQuery. */
	public abstract void initializeQueries();

	public abstract boolean bulkInsert(JSONArray data);

	public abstract boolean bulkDelete(JSONArray data);

	public abstract boolean bulkStatusChange(JSONArray data);

	public abstract boolean insert(JSONObject data);

	public abstract boolean delete(JSONObject data);

	public abstract boolean statusChange(JSONObject data);

	public abstract Bundle getParameters(int action);

	public abstract boolean handleDBRequest(int action, JSONArray dataArray);

	public abstract boolean handleDBRequest(int action, JSONObject dataObject);

	public abstract String getURL(int action, Object... params);

	/** Insert-or-replace of one row; false on any failure or with no values. */
	protected boolean insert(SQLiteDatabase db, String tableName, ContentValues values) {
		if (db == null || values == null || values.size() == 0) {
			return false;
		}
		try {
			return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			return false;
		}
	}
}
