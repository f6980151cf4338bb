/*
 * Wraps a book database file that already exists under the given name, with its path resolved
 * through getDatabasePath. The empty onCreate and onUpgrade at version 1 mean this helper never
 * builds or changes the schema.
 */
package net.lornevia.tafseer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a book database that was already unpacked into the app's databases folder.
 */
public class DatabaseHelperImport extends SQLiteOpenHelper {

	private File databaseFile;

	public DatabaseHelperImport(Context context, String databaseName) {
		super(context, databaseName, null, 1);
		databaseFile = context.getDatabasePath(databaseName);
	}

	/**
	 * Call this before opening: opening a missing file through SQLiteOpenHelper would create an
	 * empty database instead.
	 */
	public void createDataBase() throws IOException {
		if (!databaseFile.exists())
			throw new FileNotFoundException(databaseFile.getPath());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
