package com.garvolio.garvolioFM.db;

import android.net.Uri;

/**
 * Schema and provider URI of the recent radios, stored per user name. ListDataResolver reads the
 * columns by position: _id, radio id, name, description, icon URL, parent id, user name.
 */
public class RecentListenRadioStru {
	public static final String TABLE = "recent_listen_radio";

	public static final String key_radioId = "radioId";
	public static final String key_radioName = "radioName";
	public static final String key_radioParentId = "radioParentId";
	public static final String key_userName = "userName";

	/**
	 * The authority must match the one the content provider is declared with, or the URI resolves
	 * to nothing.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.garvolio.garvolioFM.db/" + TABLE);

	/**
	 * Readers index columns by position, so new columns belong at the end only; radioDesc and
	 * radioIconUrl have no key constant.
	 */
	public static final String DATABASE_CREATE = "create table " + TABLE
			+ " (_id INTEGER primary key autoincrement, " + key_radioId + " TEXT, "
			+ key_radioName + " TEXT, radioDesc TEXT, radioIconUrl TEXT, "
			+ key_radioParentId + " TEXT, " + key_userName + " TEXT);";

	private RecentListenRadioStru() {
	}
}
