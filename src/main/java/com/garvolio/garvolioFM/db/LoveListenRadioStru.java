/*
 * Column names, the table name, the content URI, the MIME types and the create statement for the
 * love_song_radio table used by LoveListResolver. The IDX constants give the positions of the
 * first four columns in that create statement.
 */
package com.garvolio.garvolioFM.db;

public class LoveListenRadioStru {
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_SONG_ID = "songid";
    
    /**
     * Holds "y" or "n"; the create statement defaults it to 'n', so a row inserted without it
     * counts as unsynced for isNeedSync.
     */
    public static final String KEY_SYNC = "key_sync";
    
    public static final String KEY_SONG_NAME = "songname";
    public static final String KEY_SONG_SINGER = "songsinger";
    public static final String KEY_SONG_AUDITIONURL = "songauditionurl";
    public static final String KEY_SONG_LAUDITIONURL = "songlauditionurl";
    public static final String KEY_SONG_DURATIONTIME = "songduration";
    public static final String KEY_SONG_ALBUMID = "songalbumid";
    public static final String KEY_SONG_SINGERID = "songsingerid";
    

    public static final String TABLE = "love_song_radio" ;
    public static final String CONTENT_URL = "content://com.garvolio.garvolioFM.db/"+TABLE;
    /**
     * The Android MIME type for a result with many rows; CONTENT_ITEM_TYPE below is for a single
     * row.
     */
    public static final String CONTENT_TYPE="vnd.android.cursor.dir/vnd.garvolio.love_song_radio";
    public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/vnd.garvolio.love_song_radio";
    
    /**
     * These positions match the order of the first four columns in TABLE_CREATE, which is _id,
     * userid, songid, then key_sync.
     */
    public static final int IDX_KEY_ID = 0;
    public static final int IDX_KEY_USER_ID = 1;
    public static final int IDX_KEY_SONG_ID = 2;
    public static final int IDX_KEY_SYNC = 3;
    
    
    /**
     * The AUTOINCREMENT primary key is the only constraint; nothing stops duplicate userid and
     * songid pairs.
     */
    public static final String TABLE_CREATE = "create table " + TABLE + "(" +
            KEY_ID + " INTEGER primary key autoincrement," +
            KEY_USER_ID + " text," +
            KEY_SONG_ID + " text," +
            KEY_SYNC + " text default 'n'," +
            KEY_SONG_NAME + " text," +
            KEY_SONG_SINGER + " text," +
            KEY_SONG_AUDITIONURL + " text," +
            KEY_SONG_LAUDITIONURL + " text," +
            KEY_SONG_DURATIONTIME + " text," +
            KEY_SONG_ALBUMID + " text," +
            KEY_SONG_SINGERID + " text" +
            ");";
}
