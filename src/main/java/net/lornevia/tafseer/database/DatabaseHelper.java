package net.lornevia.tafseer.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database. It is built on the first start from assets/tafseer.sql (schema and data);
 * later starts open it as it is, with the user's bookmarks, notes and excerpts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "tafseer.db";
	private static final String SQL_FILE = "tafseer.sql";
	// The folder the database lives in, ending with '/'. Imported books are unpacked here too.
	public String DB_PATH;
	private Context myContext;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (SQLException e) {
			throw new IOException("Unable to create database", e);
		}
	}

	/**
	 * Runs tafseer.sql statement by statement. A statement ends with ';' at the end of a line; lines
	 * starting with "--" are comments. This runs inside the transaction of getWritableDatabase(),
	 * so after a failure nothing is kept and the next start builds the database again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open(SQL_FILE), "UTF-8"));
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("--"))
					continue;
				statement.append(line).append('\n');
				if (line.endsWith(";")) {
					db.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new SQLException("Unable to read " + SQL_FILE, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
