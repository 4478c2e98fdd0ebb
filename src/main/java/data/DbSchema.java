package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import live.aha.nprovider.BlockProvider;
import live.aha.nprovider.BuddyProvider;
import live.aha.nprovider.ChatProvider;
import live.aha.nprovider.MatchHistoryProvider;
import live.aha.nprovider.PhonebookProvider;
import live.aha.nprovider.RecentProvider;

/**
 * The one database behind every provider. Each account has its own set of tables, named by the
 * providers' static table fields (TrackingInstant.switchAccount sets them).
 */
public final class DbSchema {
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	private DbSchema() {
	}

	/**
	 * One helper per application; a new application (a new process, or a new test) gets a new one.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Context context) {
		final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (helper == null || helperContext != app) {
			helperContext = app;
			helper = new SQLiteOpenHelper(app, "data.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					createTables(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper;
	}

	/**
	 * Creates the current account's tables; tables that exist are kept.
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ChatProvider.noteTable
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title INTEGER, note TEXT, myself INTEGER,"
				+ " created INTEGER, tm TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + ChatProvider.noteTable + "_title ON "
				+ ChatProvider.noteTable + " (title, created)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BuddyProvider.buddyTable
				+ " (_id INTEGER PRIMARY KEY, hino TEXT, name TEXT, gender INTEGER, img TEXT, status TEXT,"
				+ " ls INTEGER, nn INTEGER, ut INTEGER, pt INTEGER, c TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PhonebookProvider.table_name
				+ " (_id INTEGER PRIMARY KEY, type INTEGER, txt TEXT, dis INTEGER, ns INTEGER, lu INTEGER,"
				+ " ls INTEGER, created INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentProvider.table_name
				+ " (_id INTEGER PRIMARY KEY, myself INTEGER, created INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MatchHistoryProvider.matchTable
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hino TEXT, name TEXT, created INTEGER, title TEXT,"
				+ " l INTEGER, r INTEGER, img TEXT, gender INTEGER, dur INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BlockProvider.blockTable
				+ " (_id INTEGER PRIMARY KEY, created INTEGER)");
	}
}
