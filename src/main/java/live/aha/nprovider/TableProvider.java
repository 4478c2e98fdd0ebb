package live.aha.nprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import data.DbSchema;

/**
 * A provider over one per-account table of DbSchema. URI shapes: code 1 is the table (the content
 * URI), code 2 one row ("/#", by _id) and code 3, where the subclass names a key column, the rows
 * with one value of it ("/column/value"). Values from the URI go in as selection arguments.
 */
abstract class TableProvider extends ContentProvider {
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final Uri contentUri;
	private final String keyColumn;
	private final String defaultOrder;

	TableProvider(Uri contentUri, String keyColumn, String defaultOrder) {
		this.contentUri = contentUri;
		this.keyColumn = keyColumn;
		this.defaultOrder = defaultOrder;
		final String authority = contentUri.getAuthority();
		final String path = contentUri.getPath().substring(1);
		uriMatcher.addURI(authority, path, 1);
		uriMatcher.addURI(authority, path + "/#", 2);
		if (keyColumn != null) {
			uriMatcher.addURI(authority, path + "/" + keyColumn + "/*", 3);
		}
	}

	/** The table of the current account. */
	abstract String table();

	/** The column the URI narrows to, or null for the whole table. */
	private String column(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return null;
		case 2:
			return "_id";
		case 3:
			return keyColumn;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String where(String column, String selection) {
		if (column == null) return selection;
		return TextUtils.isEmpty(selection) ? column + "=?" : column + "=? AND (" + selection + ')';
	}

	private static String[] whereArgs(String column, Uri uri, String[] selectionArgs) {
		if (column == null) return selectionArgs;
		final int n = selectionArgs == null ? 0 : selectionArgs.length;
		final String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	private SQLiteDatabase db() {
		return DbSchema.getHelper(getContext()).getWritableDatabase();
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int code = uriMatcher.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "vnd.android.cursor." + (code == 2 ? "item" : "dir") + "/vnd." + contentUri.getAuthority();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		final String column = column(uri);
		final Cursor c = db().query(table(), projection, where(column, selection),
				whereArgs(column, uri, selectionArgs), null, null,
				TextUtils.isEmpty(sortOrder) ? defaultOrder : sortOrder);
		// Watching the table URI with its descendants, so a change notified on any row reaches
		// the cursor, whichever shape it was queried with.
		c.setNotificationUri(getContext().getContentResolver(), contentUri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		final long rowId = db().insert(table(), null, values);
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		final Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
		notifyChange(rowUri);
		return rowUri;
	}

	/** All rows in one transaction and one notification. */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		final SQLiteDatabase db = db();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (db.insert(table(), null, v) != -1) count++;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final String column = column(uri);
		final int count = db().update(table(), values, where(column, selection),
				whereArgs(column, uri, selectionArgs));
		if (count > 0) notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final String column = column(uri);
		final int count = db().delete(table(), where(column, selection),
				whereArgs(column, uri, selectionArgs));
		if (count > 0) notifyChange(uri);
		return count;
	}
}
