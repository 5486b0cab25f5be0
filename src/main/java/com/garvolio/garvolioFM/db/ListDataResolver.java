/*
 * Keeps one shared helper for the per-user recent-radio rows behind
 * RecentListenRadioStru.CONTENT_URI, and also builds image URLs. The icon methods turn a screen
 * width into a pixel size and pass it to productPicUrl, which puts the base URL from
 * getModleTransUrl for the IPX mode in front of the path. Both insert methods first delete rows
 * with the same radio id for that user. They then delete rows from the start of the user's query
 * result, in the provider's default order, until the new rows fit under
 * RECENT_RADIO_LIST_MAX_SIZE, and only then insert. queryAllRecentRadioByUserName reads that same
 * result from the last row backwards.
 */
package com.garvolio.garvolioFM.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.util.DMUtil;

import java.util.ArrayList;

public class ListDataResolver {
    private static final String TAG = "ListDataResolver";
    
    private Context mContext;
    private ContentResolver contentResolver;
    
    /**
     * The single shared instance, created on the first call to instance.
     */
    private static ListDataResolver listDataResolver = null;
    
    private ListDataResolver(Context cxt){
        mContext = cxt;
        contentResolver = cxt.getContentResolver();
    }

    /**
     * Runs under the class lock, so only one instance is ever created; the Context from the first
     * call is kept and later arguments are ignored.
     */
    public static synchronized ListDataResolver  instance(Context cxt){
        if(listDataResolver==null){
            listDataResolver = new ListDataResolver(cxt);
        }
        return listDataResolver;
    }
    
    /**
     * The per-user cap on recent-radio rows used by both insert methods, for example 20 stored
     * plus 1 new gives one row to delete.
     */
    private static int RECENT_RADIO_LIST_MAX_SIZE = 20;
    
    /**
     * Returns the preset from Preferences.TARANMODLE_PREURL when that entry is non-empty.
     * Otherwise it maps the transfer-mode index to its Preferences.MODLES slot and reads the "url"
     * value from the helper for that name. The array is indexed before the switch, so the
     * exception below is only reached for an in-range index whose preset is empty.
     */
    public String getModleTransUrl(int transModleIndex){
    	
    	String transModleUrl = null;
    	if(Preferences.TARANMODLE_PREURL[transModleIndex].length()>0){
    		transModleUrl = Preferences.TARANMODLE_PREURL[transModleIndex];
    	}else {
    		final String colName = "url" ;
    		
    		// index into Preferences.MODLES for the selected transfer mode
    		int fmModle = -1;
    		switch (transModleIndex) {
    		
    		case Preferences.TRANS_MODLES_UPL:
				fmModle = Preferences.UPL;
				break;
			case Preferences.TRANS_MODLES_DSC:
				fmModle = Preferences.DSC;
				break;
			case Preferences.TRANS_MODLES_DSL:
				fmModle = Preferences.DSL;
				break;
			case Preferences.TRANS_MODLES_ESU:
				fmModle = Preferences.ESU;
				break;
			case Preferences.TRANS_MODLES_IPX:
				fmModle = Preferences.IPX;
				break;
			case Preferences.TRANS_MODLES_MUP:
				fmModle = Preferences.MUP;
				break;
			default:
				throw new IllegalStateException(" music setting not surpport the setting2:"+transModleIndex);

			}
    		SharedPreferencesHelper sh = SharedPreferencesHelper.instance(mContext, Preferences.MODLES[fmModle]);
    		transModleUrl = sh.getValue(colName);
    		 
    	}
    	
    	return transModleUrl;
    	
    }
    
    /**
     * Maps the screen width to a square icon edge: 240 gives 32, 320 gives 48, 480 and any other
     * unlisted width give 82, and 640 is scaled from the 480 size.
     */
    public String getIconUrl(Context context,String iconUrl,int screenWidth){
    	String realIconUrl ;
    	switch (screenWidth) {
		case 320:
			realIconUrl = productSPicUrl(context,iconUrl,48);
			break;
		case 480:
			realIconUrl = productSPicUrl(context,iconUrl,82);
			break;
		case 240:
			realIconUrl = productSPicUrl(context,iconUrl,32);
			break;	
		case 640:
			// Integer arithmetic: 640*82/480 = 52480/480 = 109 after truncation.
			realIconUrl = productSPicUrl(context,iconUrl,screenWidth*82/480);
			break;
		default:
			realIconUrl = productSPicUrl(context,iconUrl,82);
			break;
		}
    	return realIconUrl;
    }
    
    /**
     * Square song-info image edge by width: 240 gives 180, 320 gives 280, and 480 or any other
     * width gives 420.
     */
    public String getSongInfoIconUrl(Context context,String iconUrl,int screenWidth){
    	String realIconUrl ;
    	switch (screenWidth) {
		case 320:
			realIconUrl = productSPicUrl(context,iconUrl,280);
			break;
		case 240:
			realIconUrl = productSPicUrl(context,iconUrl,180);
			break;
		case 480:
			realIconUrl = productSPicUrl(context,iconUrl,420);
			break;
		default:
			realIconUrl = productSPicUrl(context,iconUrl,420);
			break;
		}
    	return realIconUrl;
    }
    
    /**
     * Returns a fixed spacing value for the song-info view: 240 gives 30, 320 gives 110, 480 gives
     * 270 and any other width gives 150.
     */
    public int getSongInfoIconSize(Context context,int screenWidth){
    	int newVerticalSpace = 128;
    	switch (screenWidth) {
		case 320:
			newVerticalSpace = 110;
			break;
		case 240:
			newVerticalSpace = 30;
			break;
		case 480:
			newVerticalSpace = 270;
			break;
		default:
			newVerticalSpace = 150;
			break;
		}
    	
    	return newVerticalSpace;
    }
    
    /**
     * Square player-view image edge: 240 and 800 both give 98, 320 gives 174, and 480 or any other
     * width gives 300.
     */
    public String getPlayerViewIconUrl(Context context,String iconUrl,int screenWidth){
    	String realIconUrl ;
    	switch (screenWidth) {
		case 320:
			realIconUrl = productSPicUrl(context,iconUrl,174);
			break;
		case 480:
			realIconUrl = productSPicUrl(context,iconUrl,300);
			break;
		case 240:
			realIconUrl = productSPicUrl(context,iconUrl,98);
			break;
		case 800:
			realIconUrl = productSPicUrl(context,iconUrl,98);
			break;
		default:
			realIconUrl = productSPicUrl(context,iconUrl,300);
			break;
		}
    	return realIconUrl;
    }
    
    /**
     * Square variant: the same value is used for width and height.
     */
    public String productSPicUrl(Context context,String path,int sizes){
    	return productPicUrl(context, path, sizes, sizes);
    }
    
    /**
     * Appends the path directly after the IPX base URL, then fixed query parameters. For example,
     * path "a.jpg" at 82 becomes base + "a.jpg&w=82&h=82&s=50&c=0&o=0".
     */
    public String productPicUrl(Context context,String path,int width,int height){
    	String fullPath = getModleTransUrl(Preferences.TRANS_MODLES_IPX);
    	StringBuffer c = new StringBuffer().append(fullPath);
    	c.append(path).append("&w=").append(width)
    	.append("&h=").append(height)
    	.append("&s=").append("50")
    	.append("&c=").append("0")
    	.append("&o=").append("0");
    	
    	fullPath = c.toString();
    	return fullPath;
    }
    
    /**
     * An empty user name writes nothing. The recentlistenRadioList must not be null, because its
     * size is read before any check. isReverseOrderInsert is unboxed, so it must not be null
     * either.
     */
    public void insertBulkRecentRadioUnderUserName(ArrayList<FMListDetailInfo> recentlistenRadioList,String userName,Boolean isReverseOrderInsert){
        if(DMUtil.isEmpty(userName)){
            return;
        }
        
        //delete the same order shoulde delete the same one and clear the list beyond
        int listCount = getRecentRadioCountByUserName(userName);
        int bulkCount = recentlistenRadioList.size();
        int deleteCount = 0;
        // With no stored rows for the user, both the duplicate removal and the trim are skipped,
        // so every item is inserted as given.
        if(listCount>0){
            for(int i=0;i<bulkCount;i++){
                FMListDetailInfo tmpOne = recentlistenRadioList.get(i);
                String radioId = tmpOne.getFMDetailId();
                Boolean isExit = queryIfExistUnderUserNameByRadioId(radioId,userName);
                if(isExit){
                    deleteOneRecentRadioUnderUserNameByRadioId(radioId,userName);
                }
            }
            
            // Counts again after the duplicates are removed. Example: 18 stored and 5 incoming, 2
            // of them already stored, leaves 16 rows; 5+16-20 gives 1 row to delete before the
            // insert, so the user ends with 20.
            int newListSize = bulkCount + getRecentRadioCountByUserName(userName);
            deleteCount = newListSize -  RECENT_RADIO_LIST_MAX_SIZE;
            if(deleteCount>0){
                Cursor cur = contentResolver.query(RecentListenRadioStru.CONTENT_URI, 
                        null, RecentListenRadioStru.key_userName + "=? "
                        , new String[] { userName }, null);
                try{
                    if (cur != null   && cur.moveToFirst())
                    {
                        // Deletes from the first cursor row onward by its _id, which are the rows
                        // queryAllRecentRadioByUserName returns last. The loop also stops when the
                        // cursor runs out, even if deleteCount is still positive.
                        do{
                            String keyId = cur.getString(0);// Constant.ID
                            deleteOneRecentRadioUnderUserNameById(keyId,userName);
                            deleteCount--;
                        }while(cur.moveToNext() && deleteCount>0);
                    }
                }finally{
                    if(cur!=null){
                        cur.close();
                        cur = null;
                    }
                }
            }
        }
        
        ContentValues[] valueArray = new ContentValues[recentlistenRadioList.size()];
        int i=0;
        ContentValues values = null;
        // In reverse mode valueArray[0] holds the list's last item, so the list's first item is
        // inserted last.
        if(isReverseOrderInsert){
            for(;i<bulkCount;i++){
                FMListDetailInfo oneSong = recentlistenRadioList.get(bulkCount- i - 1);
                values = generateRadioInfoValue(oneSong, userName);
                valueArray[i] = values;
            }
        }else{
            for(FMListDetailInfo oneSong : recentlistenRadioList){
                values = generateRadioInfoValue(oneSong, userName);
                valueArray[i] = values;
                i++;
            }
        }
        if (contentResolver != null){
            Uri url = RecentListenRadioStru.CONTENT_URI;
            contentResolver.bulkInsert(url, valueArray);
        }
    }
    
    /**
     * Does nothing for a null radio or an empty user name. Example: with 20 stored rows and a new
     * radio id, 20+1-20 gives one row trimmed; if the radio was already stored, its removal leaves
     * 19 and nothing is trimmed.
     */
    public void insertOneRecentRadioUnderUserName(FMListDetailInfo recentlistenRadio,String userName){
        if(recentlistenRadio==null || DMUtil.isEmpty(userName)){
            return ;
        }
        
        ContentValues values = generateRadioInfoValue(recentlistenRadio, userName);
        Uri url = RecentListenRadioStru.CONTENT_URI;
        
        String radioId = recentlistenRadio.getFMDetailId();
        
        //delete the same order shoulde delete the same one and clear the list beyond
        Boolean isExit = queryIfExistUnderUserNameByRadioId(radioId,userName);
        if(isExit){
            deleteOneRecentRadioUnderUserNameByRadioId(radioId, userName);
        }
        
        int listCount = getRecentRadioCountByUserName(userName);
        int deleteCount = listCount+1-RECENT_RADIO_LIST_MAX_SIZE;
        if(deleteCount>0){
            Cursor cur = contentResolver.query(RecentListenRadioStru.CONTENT_URI, 
                    null, RecentListenRadioStru.key_userName + "=? "
                    , new String[] { userName }, null);
            try{
                if (cur != null   && cur.moveToFirst())
                {
                    do{
                        String keyId = cur.getString(0);// Constant.ID
                        deleteOneRecentRadioUnderUserNameById(keyId,userName);
                        deleteCount--;
                    }while(cur.moveToNext() && deleteCount>0);
                }
            }finally{
                if(cur!=null){
                    cur.close();
                    cur = null;
                }
            }
        }
        
        // The insert runs after the trim, so the trim can never remove the row being added.
        contentResolver.insert(url, values);
    }
    
    public void deleteAllRecentRadioByUserName(String userName){
        if(DMUtil.isEmpty(userName)){
            return;
        }
        
        if (contentResolver != null){
            Uri url = RecentListenRadioStru.CONTENT_URI;
            contentResolver.delete(url
                        , RecentListenRadioStru.key_userName + "=? "
                        , new String[] { userName });
        }
    }
    
    /**
     * The where clause needs both _id and user name to match, so an id belonging to another user
     * deletes nothing.
     */
    public void deleteOneRecentRadioUnderUserNameById(String id,String userName){
        
        if (contentResolver != null){
            Uri url = RecentListenRadioStru.CONTENT_URI;
            contentResolver.delete(url
                    , "_id=? and " + RecentListenRadioStru.key_userName + "=? "
                    , new String[] { id , userName});
        }
    }
    
    /**
     * Returns true only when at least one row for that radio id and user was deleted; returns
     * false when nothing matched or there is no resolver.
     */
    public boolean deleteOneRecentRadioUnderUserNameByRadioId(String radioId,String userName){
        
        int deleteCount = 0;
        if (contentResolver != null){
            Uri url = RecentListenRadioStru.CONTENT_URI;
            deleteCount = contentResolver.delete(url
                        , RecentListenRadioStru.key_radioId + "=? and " + RecentListenRadioStru.key_userName + "=? "
                        , new String[] { radioId , userName});
            if(deleteCount>0) return true;
            else return false;
        }
        return false;
    }
    
    /**
     * Returns null both for an empty user name and when the user has no rows, never an empty list.
     * Starting at the last row and stepping back reverses the provider's order, so the rows the
     * trim deletes first come out at the end of the list.
     */
    public ArrayList<FMListDetailInfo> queryAllRecentRadioByUserName(String userName){
        if(DMUtil.isEmpty(userName)){
            return null;
        }
        ArrayList<FMListDetailInfo> recentlistenRadioList = null;
        if (contentResolver != null){
            
            Cursor cur = contentResolver.query(RecentListenRadioStru.CONTENT_URI, 
                     null, RecentListenRadioStru.key_userName + "=? "
                    , new String[] { userName }, null);
            try{
                if (cur != null   && cur.moveToLast())
                {
                    recentlistenRadioList =  new ArrayList<FMListDetailInfo>();
                    do{
                        FMListDetailInfo tmpFMDetailInfo = newAFMListDetailInfo(cur);
                        recentlistenRadioList.add(tmpFMDetailInfo);
                    }while(cur.moveToPrevious());
                }
            }finally{
                if(cur!=null){
                    cur.close();
                    cur = null;
                }
            }
        }
        return recentlistenRadioList;
    }

    /**
     * True as soon as the cursor has a first row; the finally block still closes the cursor before
     * the return completes.
     */
    public Boolean queryIfExistUnderUserNameByRadioId(String radioId,String userName){
        
        if (contentResolver != null){
            Cursor cur = contentResolver.query(
                        RecentListenRadioStru.CONTENT_URI, 
                        null, 
                        RecentListenRadioStru.key_radioId + "=? and " 
                        + RecentListenRadioStru.key_userName + "=? "
                        , new String[] { radioId , userName}
                        , null);
            try{
                if (cur != null   && cur.moveToFirst())
                {
                    return true;
                }
            }finally{
                if(cur!=null){
                    cur.close();
                    cur = null;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the number of rows for the user name, or 0 when there are none or there is no
     * resolver.
     */
    public int getRecentRadioCountByUserName(String userName){

        if (contentResolver != null){
            Cursor cur = contentResolver.query(RecentListenRadioStru.CONTENT_URI, 
                    null, RecentListenRadioStru.key_userName + "=? "
                   , new String[] { userName }, null);
            try{
                if (cur != null   
                    && cur.moveToFirst()
                    )
                {
                    return cur.getCount();
                }
            }finally{
                if(cur!=null){
                    cur.close();
                    cur = null;
                }
            }
        }
        
        return 0;
    }
    
    /**
     * A null item yields a ContentValues with no columns. The description and icon URL use literal
     * column names "radioDesc" and "radioIconUrl".
     */
    private ContentValues generateRadioInfoValue(FMListDetailInfo one, String userName) {
        ContentValues cv = new ContentValues();
        if(one!=null){
            cv.put(RecentListenRadioStru.key_radioId, one.getFMDetailId());
            cv.put(RecentListenRadioStru.key_radioName, one.getFMDetailName());
            cv.put("radioDesc", one.getFMDetailSummy());
            cv.put("radioIconUrl", one.getFMDetailIconUrl());
            cv.put(RecentListenRadioStru.key_radioParentId, one.getFMParentListId());
            cv.put(RecentListenRadioStru.key_userName, userName);
        }
        return cv;
    }
    
    /**
     * Reads by position, so positions 1 to 5 must match the table's column order as returned by
     * the null-projection queries in this class.
     */
    public FMListDetailInfo newAFMListDetailInfo(Cursor cur){
        FMListDetailInfo aFMListDetailInfo = null;
        // column 0 is the row id and is skipped
        String cRadioId = cur.getString(1);
        String cRadioName = cur.getString(2);
        String cRadioDesc = cur.getString(3);
        String cRadioIconUrl = cur.getString(4);
        String cRadioParentId = cur.getString(5);
        aFMListDetailInfo = new FMListDetailInfo(
                cRadioId, 
                cRadioName, 
                cRadioDesc, 
                cRadioIconUrl, 
                cRadioParentId);
        return aFMListDetailInfo;
    }
}
