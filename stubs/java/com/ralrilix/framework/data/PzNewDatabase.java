// Stand-in for the maker's framework class PzNewDatabase: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** SQLite database holding one table per model registered by initModels(). */
public abstract class PzNewDatabase {

	private static final String DB_NAME = "pz_database.db";
	private static final int DB_VERSION = 1;

	protected List<PzNewModel> mDataModels = new ArrayList<PzNewModel>();
	protected boolean usePrepopulatedDB = false;

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public abstract void initModels();

	public abstract void onDBUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion);

	public void create(final Context context) {
		mDataModels.clear();
		initModels();
		for (PzNewModel model : mDataModels) {
			if (model.mCreateQuery == null) {
				model.initializeQueries();
			}
		}
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (PzNewModel model : mDataModels) {
					db.execSQL(model.mCreateQuery);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onDBUpgrade(context, db, oldVersion, newVersion);
			}
		};
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		if (mHelper != null) {
			mHelper.close();
		}
	}

	/** The database, opened on first use; after close() it reports !isOpen() until open() runs again. */
	public SQLiteDatabase getBDD() {
		if (mDb == null) {
			open();
		}
		return mDb;
	}
}
