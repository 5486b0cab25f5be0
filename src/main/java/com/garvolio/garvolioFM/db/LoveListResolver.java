/*
 * Static helpers that read and write a user's song rows in the love_song_radio table through the
 * ContentResolver at LoveListenRadioStru.CONTENT_URL. Rows added one at a time by insert carry
 * sync flag "n" and rows written by SYNC_DB carry "y". isNeedSync reports whether any "n" row
 * exists for a user. The query methods map columns by name into FMSongDetailInfo objects.
 * queryPlayableSongsByUid and querySongInfoWrong split a user's rows by tests on URL and song id.
 */
package com.garvolio.garvolioFM.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.util.DMUtil;

import java.util.ArrayList;
import java.util.Vector;

public class LoveListResolver {

	/**
	 * Returns every row for the user id, or an empty list when there are none.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks one of the named
	 * columns.
	 */
	public static ArrayList<FMSongDetailInfo> querySongInfoByUid(Context context, String id) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_USER_ID + "=? "
				, new String[] { id }, null);
		ArrayList<FMSongDetailInfo> list = new ArrayList<FMSongDetailInfo>();
		while (cur.moveToNext()) {
			FMSongDetailInfo info_of_radio = new FMSongDetailInfo();
			info_of_radio.setFMSongId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_ID)));
			info_of_radio.setFMSongAlbumId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_ALBUMID)));
			info_of_radio.setFMSongAuditionUrl(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_AUDITIONURL)));
			info_of_radio.setFMSongDurationTime(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_DURATIONTIME)));
			info_of_radio.setFMSongLQAuditionUrl(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_LAUDITIONURL)));
			info_of_radio.setFMSongName(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_NAME)));
			info_of_radio.setFMSongSinger(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_SINGER)));
			info_of_radio.setFMSongSingerId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_SINGERID)));
			list.add(info_of_radio);
		}
		cur.close();
		return list;
	}

	/**
	 * An empty uid gives false; otherwise true when at least one of that user's rows still has
	 * key_sync 'n'.
	 */
	public static boolean isNeedSync(Context context, String uid) {
		if (DMUtil.isEmpty(uid)) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_USER_ID + "=?  and "+LoveListenRadioStru.KEY_SYNC+"='n' "
				, new String[] { uid }, null);
		if(cur!=null && cur.getCount()>0){
			cur.close();
			return true;
		}
		if (cur != null) {
			cur.close();
		}
		return false;
	}

	/**
	 * Builds one row per song, each stamped with SystemConfig.getUserId(context) rather than a
	 * per-song user and marked "y", then returns the row count reported by bulkInsert. Existing
	 * rows are not removed first.
	 */
	public static int SYNC_DB(Context context, ArrayList<FMSongDetailInfo> local_info) {
		ContentValues[] cv = new ContentValues[local_info.size()];
		if (local_info != null) {
			int SIZE = local_info.size();
			for (int i = 0; i < SIZE; i++) {
				cv[i] = new ContentValues();
				cv[i].put(LoveListenRadioStru.KEY_SONG_ALBUMID, local_info.get(i).getFMSongAlbumId());
				cv[i].put(LoveListenRadioStru.KEY_SONG_AUDITIONURL, local_info.get(i).getFMSongAuditionUrl());
				cv[i].put(LoveListenRadioStru.KEY_SONG_DURATIONTIME, local_info.get(i).getFMSongDurationTime());
				cv[i].put(LoveListenRadioStru.KEY_SONG_ID, local_info.get(i).getFMSongId());
				cv[i].put(LoveListenRadioStru.KEY_SONG_LAUDITIONURL, local_info.get(i).getFMSongLQAuditionUrl());
				cv[i].put(LoveListenRadioStru.KEY_SONG_NAME, local_info.get(i).getFMSongName());
				cv[i].put(LoveListenRadioStru.KEY_SONG_SINGER, local_info.get(i).getFMSongSinger());
				cv[i].put(LoveListenRadioStru.KEY_SONG_SINGERID, local_info.get(i).getFMSongSingerId());
				cv[i].put(LoveListenRadioStru.KEY_USER_ID, SystemConfig.getUserId(context));
				cv[i].put(LoveListenRadioStru.KEY_SYNC, "y");
			}
		}
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(LoveListenRadioStru.CONTENT_URL);
		return resolver.bulkInsert(url, cv);
	}

	/**
	 * False for an empty user or song id; otherwise true when at least one matching row exists.
	 */
	public static boolean existSong(Context context, String id, String sid) {
		if (DMUtil.isEmpty(id)) {
			return false;
		}
		if (DMUtil.isEmpty(sid)) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_USER_ID + "=?  and "+LoveListenRadioStru.KEY_SONG_ID +"=? "
				, new String[] { id ,sid }, null);
		boolean exist = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		return exist;

	}

	/**
	 * Returns true whenever delete reports 0 or more rows, so it is also true when no row matched;
	 * it returns false only for an empty user or song id.
	 */
	public static boolean deleteSong(Context context, String id, String sid) {
		boolean FLAG = false;
		if (DMUtil.isEmpty(id)) {
			return false;
		}
		if (DMUtil.isEmpty(sid)) {
			return false;
		}

		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(LoveListenRadioStru.CONTENT_URL);
		int deleteCount = resolver.delete(url, LoveListenRadioStru.KEY_USER_ID + "=?  and "+LoveListenRadioStru.KEY_SONG_ID +"=? "
				, new String[] { id ,sid });
		if (deleteCount >= 0)
			FLAG = true;
		return FLAG;
	}

	/**
	 * Returns -1 for an empty id or a null cursor, and 0 when the user simply has no rows.
	 */
	public static int getCount(Context context, String id) {
		if (DMUtil.isEmpty(id)) {
			return -1;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_USER_ID + "=? "
				, new String[] { id }, null);
		int count = cur != null ? cur.getCount() : -1;
		if (cur != null) {
			cur.close();
		}
		return count;
	}

	/**
	 * The userName is stored in the userid column, and the row gets sync flag "n" from
	 * generateOneSongValue.
	 */
	public static void insert(Context context, FMSongDetailInfo one, String userName) {
		if (DMUtil.isEmpty(userName) || one == null) {
			return;
		}

		ContentValues values = generateOneSongValue(one, userName);
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(LoveListenRadioStru.CONTENT_URL);
		resolver.insert(url, values);

	}

	/**
	 * A null info yields empty ContentValues. The "n" flag is what makes isNeedSync report the
	 * user as needing a sync.
	 */
	private static ContentValues generateOneSongValue(FMSongDetailInfo info, String user_id) {

		ContentValues values = new ContentValues();
		if (info != null) {
			values.put(LoveListenRadioStru.KEY_SONG_ALBUMID, info.getFMSongAlbumId());
			values.put(LoveListenRadioStru.KEY_SONG_AUDITIONURL, info.getFMSongAuditionUrl());
			values.put(LoveListenRadioStru.KEY_SONG_DURATIONTIME, info.getFMSongDurationTime());
			values.put(LoveListenRadioStru.KEY_SONG_ID, info.getFMSongId());
			values.put(LoveListenRadioStru.KEY_SONG_LAUDITIONURL, info.getFMSongLQAuditionUrl());
			values.put(LoveListenRadioStru.KEY_SONG_NAME, info.getFMSongName());
			values.put(LoveListenRadioStru.KEY_SONG_SINGER, info.getFMSongSinger());
			values.put(LoveListenRadioStru.KEY_SONG_SINGERID, info.getFMSongSingerId());
			values.put(LoveListenRadioStru.KEY_USER_ID, user_id);
			values.put(LoveListenRadioStru.KEY_SYNC, "n");
		}

		return values;
	}

	/**
	 * Filters by user id: it returns only that user's songs with both
	 * audition URLs set (neither empty nor the text "null") and a song id not starting with "R".
	 */
	public static ArrayList<FMSongDetailInfo> queryPlayableSongsByUid(Context context, String id) {
		// A URL column holding SQL NULL makes its not-like test unknown, so such rows are excluded
		// as well. Under SQLite's LIKE rules ASCII case is ignored, so ids starting with a
		// lowercase "r" are dropped too.
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_SONG_AUDITIONURL + " not like 'null' and "
													+LoveListenRadioStru.KEY_SONG_LAUDITIONURL + " not like 'null' and "
													+LoveListenRadioStru.KEY_SONG_AUDITIONURL + " not like '' and "
													+LoveListenRadioStru.KEY_SONG_LAUDITIONURL + " not like '' and "
													+LoveListenRadioStru.KEY_USER_ID + " =?  and "
													+LoveListenRadioStru.KEY_SONG_ID + " not like 'R%'"
				, new String[] { id }, null);
		ArrayList<FMSongDetailInfo> list = new ArrayList<FMSongDetailInfo>();
		while (cur.moveToNext()) {
			FMSongDetailInfo info_of_radio = new FMSongDetailInfo();
			info_of_radio.setFMSongId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_ID)));
			info_of_radio.setFMSongAlbumId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_ALBUMID)));
			info_of_radio.setFMSongAuditionUrl(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_AUDITIONURL)));
			info_of_radio.setFMSongDurationTime(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_DURATIONTIME)));
			info_of_radio.setFMSongLQAuditionUrl(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_LAUDITIONURL)));
			info_of_radio.setFMSongName(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_NAME)));
			info_of_radio.setFMSongSinger(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_SINGER)));
			info_of_radio.setFMSongSingerId(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_SINGERID)));
			list.add(info_of_radio);
		}
		cur.close();
		return list;
	}

	/**
	 * The complement of queryPlayableSongsByUid: it returns the song ids of that user's rows that have
	 * a missing or "null" URL or an id starting with "R". The user match uses like, so '%' and '_'
	 * in the id act as wildcards.
	 */
	public static Vector<String> querySongInfoWrong(Context context, String id) {
		// String.valueOf turns a null id into the text "null". A URL holding SQL NULL makes its
		// like test unknown, so such a row is returned only when another test in the parentheses
		// is true.
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Uri.parse(LoveListenRadioStru.CONTENT_URL), null, LoveListenRadioStru.KEY_USER_ID + " like ? and ("
				+LoveListenRadioStru.KEY_SONG_AUDITIONURL + " like 'null' or "
				+LoveListenRadioStru.KEY_SONG_LAUDITIONURL + " like 'null' or "
				+LoveListenRadioStru.KEY_SONG_AUDITIONURL + " like '' or "
				+LoveListenRadioStru.KEY_SONG_LAUDITIONURL + " like '' or "
				+LoveListenRadioStru.KEY_SONG_ID + " like 'R%'"
				+")"
				, new String[] { String.valueOf(id) }, null);
		Vector<String> list = new Vector<String>();
		while (cur.moveToNext()) {
			list.add(cur.getString(cur
					.getColumnIndexOrThrow(LoveListenRadioStru.KEY_SONG_ID)));
		}
		cur.close();
		return list;
	}

}
