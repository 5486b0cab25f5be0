/*
 * Serves three SQLite tables (users, recent_listen_radio, love_song_radio) through the
 * ContentProvider interface, addressed by content URIs under AUTHORITY. onCreate opens one
 * writable database through the nested helper, which creates the tables on first open and drops
 * and recreates them on an upgrade; every CRUD method then works on that shared mGarvolioDB
 * handle. Each call maps its URI to a table with uriMatcher, and a numeric last segment on
 * love_song_radio narrows work to one userid. update, delete and inserts made through
 * insertValuesToDb notify the ContentResolver, so cursors that query registered with
 * setNotificationUri are told to reload.
 */
package com.garvolio.garvolioFM.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.UserStru;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GarvolioDataProvider extends ContentProvider {

    private GarvolioDatabaseHelper mDBHelper;
	
	public static final String AUTHORITY = "com.garvolio.garvolioFM.db";

	public static final String DATABASE_NAME = SystemConfig.custom + "duomifmandroid.db";
    // Database version
    static final int DATABASE_VERSION = 8;
    
    private static final int USER=1;
    private static final int RECENT_LISTEN_RADIO=2;//最近收听电台
    private static final int LOVE_LISTEN_RADIO=3;//我喜欢的电台列
    private static final int LOVE_LISTEN_RADIO_BY_UID=4;//我喜欢收听电台
    private static final String TAG = "GarvolioDataProvider";
    private static final UriMatcher uriMatcher; 
    static {
    	// NO_MATCH makes match return -1 for unknown URIs, which falls into each switch's default;
    	// the # wildcard matches only a numeric segment, so love_song_radio/42 yields code 4 while
    	// love_song_radio/abc matches nothing.
    	uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI(AUTHORITY, UserStru.TABLE, USER);
    	uriMatcher.addURI(AUTHORITY, "recent_listen_radio",RECENT_LISTEN_RADIO );
    	uriMatcher.addURI(AUTHORITY, "love_song_radio",LOVE_LISTEN_RADIO );//我喜欢电台列表
    	uriMatcher.addURI(AUTHORITY, "love_song_radio/#",LOVE_LISTEN_RADIO_BY_UID );//我收听电台
    }
	
    @Override 
	public String getType(Uri uri) { 
    	// URIs the matcher does not know give null; only the numeric love_song_radio form reports
    	// an item type, the other three report a directory type.
    	String type = null; 
        switch (uriMatcher.match(uri)) { 
        case USER: 
        	type = UserStru.CONTENT_TYPE; 
             break; 
        case RECENT_LISTEN_RADIO: 
        	type = "vnd.android.cursor.dir/vnd.garvolio.recent_listen_radio"; 
        	 break; 
        case LOVE_LISTEN_RADIO: 
        	type = "vnd.android.cursor.dir/vnd.garvolio.love_song_radio"; 
        	 break; 
        case LOVE_LISTEN_RADIO_BY_UID: 
        	type = "vnd.android.cursor.item/vnd.garvolio.love_song_radio"; 
        	 break; 
        default: 
        } 
        return type; 
    } 
    
    /**初始化数据库连接*/
	@Override 
	public boolean onCreate(){
		// SQLiteOpenHelper runs the helper's onCreate or onUpgrade inside getWritableDatabase
		// below, so raising DATABASE_VERSION from 8 makes onUpgrade drop and recreate all three
		// tables.
		mDBHelper= new GarvolioDatabaseHelper(getContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
		// If opening throws, the exception is only logged and mGarvolioDB stays null, so onCreate
		// returns false to the framework.
		try {
			mGarvolioDB = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mGarvolioDB != null;
	}

	/**查询数据库*/
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String orderBy = null;
		String limit = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
        case USER:
            qb.setTables(UserStru.TABLE);
            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sortOrder)) {
                // The default here is ascending _id, not UserStru.DEFAULT_SORT_ORDER, which is _id
                // DESC.
                orderBy = UserStru.KEY_ID;
            } else {
                orderBy = sortOrder;
            }
            break;
        case RECENT_LISTEN_RADIO:
            qb.setTables("recent_listen_radio");
            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            break;
        // orderBy is never set in either love_song_radio case, so the caller's sortOrder is not
        // applied to them.
        case LOVE_LISTEN_RADIO:
            qb.setTables("love_song_radio");
            break;
        case LOVE_LISTEN_RADIO_BY_UID:
            qb.setTables("love_song_radio");
            
            // The caller's selection and selectionArgs are replaced: for a URI ending
            // love_song_radio/42 the path segments are love_song_radio and 42, so the query runs
            // with userid like '42'.
            selection="userid like ?";
            selectionArgs=new String[]{uri.getPathSegments().get(1)};
            
            break;
        default:
            break;
        }

		// Using SQLiteQueryBuilder instead of query() method
		Cursor c = qb.query(mGarvolioDB, projection, selection,
				selectionArgs, null, null, orderBy, limit);
		// Make sure that potential listeners are getting notified
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor is registered on uri, so a later notifyChange on that uri, as update and
		// delete send, tells its observers to requery.
		return c;
	}

	/*
	 * UPDATE [OR action] table_name SET column_name = new_value,column_name =
	 * new_value, ..... [ WHERE <expression> ]
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		

		switch (uriMatcher.match(uri)) {
		case USER:
			count = mGarvolioDB.update(UserStru.TABLE, values, where, whereArgs);
			 break;
		case RECENT_LISTEN_RADIO:
			count = mGarvolioDB.update("recent_listen_radio", values, where, whereArgs);
			 break;
		case LOVE_LISTEN_RADIO:
			count = mGarvolioDB.update("love_song_radio", values, where, whereArgs);
			break;
		case LOVE_LISTEN_RADIO_BY_UID:
			
			String table = "love_song_radio";
			// For the per-user URI the caller's where string is ignored and whereArgs[0] is taken
			// as the songid, so update with whereArgs {"s9"} on love_song_radio/42 matches userid
			// like '42' and songid like 's9'.
			String idField="userid like ? and songid like ?";
			String[] dynWhere = whereArgs;
			if(whereArgs!=null){
				dynWhere = new String[]{uri.getPathSegments().get(1),whereArgs[0]};
			}
			count = mGarvolioDB.update(table, values, idField, dynWhere);
			break;
		default:
			/*
			 * No need to handle sub-columns here as it is vital for the DEBUG to
			 * break/fail if we are trying to query unknown URI
			 */
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The change is announced on the request uri even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	/**
	 * Helper method for updating each row with new field values
	 */
	private int updateContentValuesById(Uri uri, ContentValues values,
			String where, String[] whereArgs, String tableName, String idFieldName) {
		int count;
		// The row id from path segment 1 is appended straight into the SQL: with idFieldName _id,
		// rowId 5 and where "a=?", the clause becomes _id=5 AND (a=?), and whereArgs bind only the
		// placeholders in where.
		String rowId = uri.getPathSegments().get(1);
		count = mGarvolioDB.update(tableName, values, idFieldName + "=" + rowId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);
		return count;
	}
	
	/**删除一行*/
	private int deleteValuesById(Uri uri,String where,String[] whereArgs,String tableName,String idFieldName){
		int count;
		// Builds the same clause as updateContentValuesById, but for delete; with an empty where
		// the clause is just idFieldName=rowId.
		String rowId = uri.getPathSegments().get(1);
		count = mGarvolioDB.delete(tableName, idFieldName + "=" + rowId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// SQLiteDatabase.delete returns an int, so holding it in a long and casting back on return
		// loses nothing.
		long count = 0;
		switch (uriMatcher.match(uri)) {
		case USER:
			count = mGarvolioDB.delete(UserStru.TABLE, where,
					whereArgs);
			break;
		case RECENT_LISTEN_RADIO:
			count = mGarvolioDB.delete("recent_listen_radio", where,
					whereArgs);
			break;
		case LOVE_LISTEN_RADIO:
			count = mGarvolioDB.delete("love_song_radio", where,
					whereArgs);
			break;
		case LOVE_LISTEN_RADIO_BY_UID:
            {
			String table = "love_song_radio";
			String idField="userid like ? and songid like ?";
			String[] dynWhere = whereArgs;
			// whereArgs must be non-null with the songid first; a null array throws
			// NullPointerException here before anything is deleted, and the caller's where string
			// is not used.
			String songid=whereArgs[0];
                dynWhere = new String[]{uri.getPathSegments().get(1),songid};
			count = mGarvolioDB.delete(table, idField,dynWhere);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return (int)count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		switch (uriMatcher.match(uri)) {
		case USER:
			resultUri = insertValuesToDb(values, UserStru.TABLE, UserStru.CONTENT_URI);
			break;
		case RECENT_LISTEN_RADIO:
			resultUri = insertValuesToDb(values, "recent_listen_radio", RecentListenRadioStru.CONTENT_URI);
			break;
		case LOVE_LISTEN_RADIO:
			// Unlike the other two cases, this one goes straight to the database and sends no
			// change notification.
			mGarvolioDB.insert("love_song_radio", null, values);
			resultUri= Uri.parse("http://www.q");
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// If record is added successfully
		if (resultUri == null) {
			// A null result means insertValuesToDb got null values or the database did not return
			// a positive row id, and it is reported as an SQLException.
			throw new SQLException("Failed to insert row into " + uri);
		}
		return resultUri;
	}

    /**
     * Null values skip the insert and leave rowID at 0; SQLiteDatabase.insert returns -1 on
     * failure and autoincrement ids start at 1, so only rowID > 0 yields a Uri, e.g. row 5 under
     * UserStru.CONTENT_URI gives a URI ending duomiusers/5, on which the change is announced.
     */
    private Uri insertValuesToDb(ContentValues values,String tableStr,Uri uriStr) {
        Uri uri=null;
        long rowID=0;
        if(values!=null){
            rowID = mGarvolioDB.insert(tableStr, null, values);	
        }
		// If record is added successfully
		if (rowID > 0) {
			uri = ContentUris.withAppendedId(uriStr, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
		}
        return uri;
    }

    /**
     * The one handle set in onCreate and shared by query, insert, update, delete and bulkInsert;
     * it stays null if opening failed.
     */
    private SQLiteDatabase mGarvolioDB;
	
	
	/**声明一个帮助对象，进行创建表，删除表等操作。*/
	@SuppressWarnings("deprecation")
	private static class GarvolioDatabaseHelper extends SQLiteOpenHelper {
		private final static String DB_PATH = "";
		private final static String DB_NAME = "";
		private Context mContext;
		public GarvolioDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			mContext = context;
		}
	 
		public void createDataBase() throws IOException {
			boolean dbExist = checkDataBase();
			if (!dbExist) {
				this.getReadableDatabase();
				try {
					copyDataBase();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		}
	 
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			try {
	 
				String myPath = DB_PATH + DB_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
	 
				// database does't exist yet.
	 
			}
			if (checkDB != null) {
				checkDB.close();
			}
			return checkDB != null ? true : false;
		}
	 
		private void copyDataBase() throws IOException {
			InputStream myInput = new FileInputStream(DB_PATH + DB_NAME);
			String outFileName = "";
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
	 
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this only when the database file is new, i.e. its stored
			// version is 0.
			createAllTables(db);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: whatever oldVersion was, every table is dropped and
			// rebuilt from the current schema.
			dropAllTables(db);
			onCreate(db);
	 
		}
		private void dropAllTables(SQLiteDatabase db) {
			
			// IF EXISTS lets this run even when a table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + UserStru.TABLE);
			db.execSQL("DROP TABLE IF EXISTS recent_listen_radio");
			db.execSQL("DROP TABLE IF EXISTS love_song_radio");
			

		}
		private void createAllTables(SQLiteDatabase db) {
			db.execSQL(UserStru.DATABASE_CREATE);
			db.execSQL(RecentListenRadioStru.DATABASE_CREATE);
			// love_song_radio has no unique constraint, so inserting the same userid and songid
			// twice stores two rows; key_sync holds 'n' unless a value is supplied.
			db.execSQL("create table love_song_radio(_id INTEGER primary key autoincrement,userid text,songid text,key_sync text default 'n',songname text,songsinger text,songauditionurl text,songlauditionurl text,songduration text,songalbumid text,songsingerid text);");
			

		}

	 
	}

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
    	StringBuffer sqlBuf =new StringBuffer();
		int count = 0;
    	switch (uriMatcher.match(uri)) {
        case RECENT_LISTEN_RADIO:
        	
        	if(sqlBuf== null){
    			sqlBuf= new StringBuffer();
    		}else{
    			sqlBuf.delete(0, sqlBuf.length());
    		}
        	// The recent table is created here if absent, with _id, the columns named by
        	// RecentListenRadioStru and radioDesc and radioIconUrl, before the batch goes in.
        	sqlBuf.append("create table if not exists ").append("recent_listen_radio").append(" (")
			.append("_id").append("  INTEGER primary key autoincrement,")
			.append(RecentListenRadioStru.key_radioId).append(" TEXT,").
			append(RecentListenRadioStru.key_radioName).append(" TEXT,").
			append("radioDesc").append(" TEXT,").
			append("radioIconUrl").append(" TEXT,").
			append(RecentListenRadioStru.key_radioParentId).append(" TEXT,").
			append(RecentListenRadioStru.key_userName).append(" TEXT)");

			mGarvolioDB.execSQL(sqlBuf.toString());
        	
        	mGarvolioDB.beginTransaction();
            try{
                for (ContentValues contentValues : values) {
                	// All rows share one transaction; a row whose insert throws is logged and
                	// skipped, and the remaining rows still commit.
                	try{
						mGarvolioDB.insert("recent_listen_radio", "", contentValues);
						count++;
					}catch (Exception e) {
						e.printStackTrace();
					}
                }
                mGarvolioDB.setTransactionSuccessful();
            }
            finally {
            	mGarvolioDB.endTransaction();
            }
            return count;
        case LOVE_LISTEN_RADIO:
        	// An exception here ends the loop before setTransactionSuccessful, so endTransaction
        	// rolls back every row of the batch.
        	try {
        		mGarvolioDB.beginTransaction();
            	
	    		for( int i = 0; i < values.length; i++ ){
	    			mGarvolioDB.insert("love_song_radio", null, values[i]);
	    			count++;
	    		}
	    		mGarvolioDB.setTransactionSuccessful();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}finally{
        		mGarvolioDB.endTransaction();
        	}
        	return count;
		
    	default:
            // Other URIs go row by row through insert inside one transaction, so each USER row is
            // announced by insertValuesToDb, and a row that insert rejects, such as any URI it
            // does not support, is logged and not counted.
            mGarvolioDB.beginTransaction();
            try{
                for (ContentValues contentValues : values) {
                	try{
                		insert(uri, contentValues);
						count++;
            		}catch (Exception e) {
						e.printStackTrace();
					}
                }
                mGarvolioDB.setTransactionSuccessful();
            }
            finally {
            	mGarvolioDB.endTransaction();
            }
            return count;
    	}
    }
}
