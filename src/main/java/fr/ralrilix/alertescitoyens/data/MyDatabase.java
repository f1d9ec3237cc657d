/*
 * Declares the data models for the application's SQLite database, turns off the prepopulated
 * database, and performs no migration on upgrade.
 */
package fr.ralrilix.alertescitoyens.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralrilix.framework.data.PzNewDatabase;

public class MyDatabase extends PzNewDatabase {


	@Override
	public void initModels() {

		 mDataModels.add(User.getInstance());
		 mDataModels.add(Address.getInstance());
		 mDataModels.add(City.getInstance());
		 mDataModels.add(Alert.getInstance());
		 mDataModels.add(AlertAddress.getInstance());
		 usePrepopulatedDB = false;
	 }

	/**
	 * The body is empty, so a version change runs no schema or data migration.
	 */
	@Override
	public void onDBUpgrade(Context context, SQLiteDatabase database,
                            int oldVersion, int newVersion) {

	}

}
