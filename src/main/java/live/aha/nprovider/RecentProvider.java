/*
 * Serves the recents table through a content provider under the RecentPad authority, with notes
 * addressing the whole table and notes/<id> a single row. The database comes from DbSchema's
 * helper on every call, so creation needs no setup. Single-row operations add an _id clause taken
 * from the URI's second path segment. Delete and update notify the request URI that query
 * registers its cursors on.
 */
package live.aha.nprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import data.DbSchema;
import app.provider.StatusProvider;

public class RecentProvider extends ContentProvider {
	public static String table_name =  "recents";
	/**
	 * Match codes are 1 for the notes collection and 2 for notes with a numeric id. Any other URI
	 * yields NO_MATCH, and the methods throw IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps the three exposed columns to themselves. The query builder rejects requested columns
	 * not listed here, and a null projection selects all three.
	 */
	private static HashMap<String,String> recentProjectionMap;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("live.aha.nprovider.RecentPad", "notes", 1);
		uriMatcher.addURI("live.aha.nprovider.RecentPad", "notes/#", 2);
		recentProjectionMap = new HashMap<String,String>();
		recentProjectionMap.put("_id", "_id");
		recentProjectionMap.put("myself", "myself");
		recentProjectionMap.put("created", "created");
	}
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		String where;
		SQLiteDatabase sqLiteDatabase=DbSchema.getHelper(getContext()).getWritableDatabase();
    	int count=0;
    	switch (uriMatcher.match(uri)) {
		case 1:
			count=sqLiteDatabase.delete(table_name, selection, selectionArgs);
			break;
		case 2:
			// Segment 0 is notes and segment 1 is the numeric id.
			String id=uri.getPathSegments().get(1);
			where = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
                where = where + " AND (" + selection + ')';
            }
			count=sqLiteDatabase.delete(table_name, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The request URI is notified unconditionally, even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public final String getType(Uri uri) {
		 switch (uriMatcher.match(uri)) {
	        case 1:
	            return "vnd.android.cursor.dir/vnd.google.note";
	        case 2:
	            return "vnd.android.cursor.item/vnd.google.note";
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	}
	@Override
	public final Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } 
        else {
            values = new ContentValues();
        }
        SQLiteDatabase sqLiteDatabase=DbSchema.getHelper(getContext()).getWritableDatabase();
        // A row id of -1 signals failure and becomes an SQLException. Otherwise the id is appended
        // to StatusProvider.CONTENT_URI, and that URI is notified and returned instead of the
        // request URI.
        long rowId=sqLiteDatabase.insert(table_name, null, values);
        if (rowId != -1) {
            Uri contentUri = ContentUris.withAppendedId(StatusProvider.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(contentUri, null);
            return contentUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public final boolean onCreate() {
		return true;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder= new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			sqLiteQueryBuilder.setTables(table_name);
			sqLiteQueryBuilder.setProjectionMap(recentProjectionMap);
	        break;

	    case 2:
			sqLiteQueryBuilder.setTables(table_name);
	        sqLiteQueryBuilder.setProjectionMap(recentProjectionMap);
	        // Limits a single-row query to the URI's id, and the builder combines this with any
	        // caller selection.
	        sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
	        break;
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
		}
	    // If no sort order is specified, use the default
	    String orderBy;
	    if (TextUtils.isEmpty(sortOrder)) {
	    	orderBy = "created DESC";
	    }
	    else{
	        orderBy = sortOrder;
	    }
	    SQLiteDatabase db = DbSchema.getHelper(getContext()).getReadableDatabase();
	    Cursor c = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs,null /* no group */, null /* no filter */, orderBy);
	    // Cursors watch the request URI, so delete and update on that URI prompt them to requery.
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase sqLiteDatabase = DbSchema.getHelper(getContext()).getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
	     case 1:
	    	 count = sqLiteDatabase.update(table_name, values, where, whereArgs);
	         break;
	     case 2:
	    	String id = uri.getPathSegments().get(1);
	    	String myWhere = "_id=" + id;
		    if (!TextUtils.isEmpty(where)) myWhere +=  " AND (" + where + ')';
		    count=sqLiteDatabase.update(table_name, values, myWhere, whereArgs);
	        break;
	     default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
