/*
 * Serves the phonebook table through a content provider under the PhonebookPad authority. A notes
 * URI addresses the whole table and notes/<id> addresses a single row. Every call fetches its
 * database from DbSchema's helper when it runs, so onCreate does no setup. Row-level delete,
 * update and query pin the row with an _id clause built from the URI's second path segment. Delete
 * and update notify the request URI, which is the same URI that query registers its cursors on.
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
import app.provider.ChatListProvider;

public class PhonebookProvider extends ContentProvider{
	public static String table_name =  "phonebook";
	/**
	 * Match codes are 1 for the notes collection and 2 for notes followed by a numeric id.
	 * Anything else gives NO_MATCH, and every method then throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each of the eight exposed columns to itself. The query builder rejects a requested
	 * column that is missing here, and a null projection selects all eight.
	 */
	private static HashMap<String,String> phonebookProjectionMap;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("live.aha.nprovider.PhonebookPad", "notes", 1);
		uriMatcher.addURI("live.aha.nprovider.PhonebookPad", "notes/#", 2);
		phonebookProjectionMap = new HashMap<String,String>();
		phonebookProjectionMap.put("_id", "_id");
	    phonebookProjectionMap.put("type", "type");
	    phonebookProjectionMap.put("txt", "txt");
	    phonebookProjectionMap.put("dis", "dis");
	    phonebookProjectionMap.put("ns", "ns");
	    phonebookProjectionMap.put("lu", "lu");
	    phonebookProjectionMap.put("ls", "ls");
	    phonebookProjectionMap.put("created", "created");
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
			// Path segments are notes and then the id, so index 1 is the numeric id the matcher
			// accepted.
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
		// Observers of the request URI, including cursors from query, are told of the change even
		// when zero rows matched.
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
        // SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException. On
        // success the new row id is appended to ChatListProvider.CONTENT_URI, and that URI, not
        // the request URI, is notified and returned.
        long rowId=sqLiteDatabase.insert(table_name, null, values);
        if (rowId != -1) {
            Uri contentUri = ContentUris.withAppendedId(ChatListProvider.CONTENT_URI, rowId);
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
			sqLiteQueryBuilder.setProjectionMap(phonebookProjectionMap);
	        break;

	    case 2:
			sqLiteQueryBuilder.setTables(table_name);
	        sqLiteQueryBuilder.setProjectionMap(phonebookProjectionMap);
	        // Restricts a single-row query to the id from the URI, and the builder ANDs this with
	        // the caller's selection.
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
	    // Registers the cursor on the request URI, so notifyChange from delete or update on that
	    // URI tells it to requery.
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
