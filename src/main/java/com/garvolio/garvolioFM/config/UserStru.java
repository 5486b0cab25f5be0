package com.garvolio.garvolioFM.config;

import android.net.Uri;

/**
 * Schema and URI constants for the duomiusers table. The IDX_ values are column positions in
 * DATABASE_CREATE's order: _id 0, userid 1, loginname 2.
 */
public class UserStru {
	
	/*IDX*/
	public final static int IDX_KEY_ID = 0;
	public final static int IDX_KEY_USER_ID = 1;
	public final static int IDX_LOGIN_NAME = 2;
	
	public static String USERDATA_PREFERENCES = "USERDATA_PREFERENCES";
	
	public final static String KEY_ID = "_id";
	public final static String KEY_USER_ID = "userid";
	public final static String KEY_LOGIN_NAME = "loginname";


	/**
	 * Sorts newest rows first, but the provider's query falls back to KEY_ID ascending when no
	 * order is given.
	 */
	public final static String DEFAULT_SORT_ORDER = KEY_ID + " DESC";
	
	
	public final static String TABLE = "duomiusers";
	
	/**
     * The MIME type of {@link #CONTENT_URI} providing a directory of recent
     * garvolioFM.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.garvolio.duomiusers";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single garvolio
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.garvolio.duomiusers";
	
	/**
	 * The authority must equal GarvolioDataProvider.AUTHORITY and the path must equal TABLE, or
	 * the provider's UriMatcher will not route it.
	 */
	public static final Uri CONTENT_URI = Uri
	.parse("content://com.garvolio.garvolioFM.db/duomiusers");

	public static final String DATABASE_CREATE = "create table duomiusers (_id INTEGER primary key autoincrement,"
		+ "userid TEXT, loginname TEXT);";

	private UserStru(){};
}
