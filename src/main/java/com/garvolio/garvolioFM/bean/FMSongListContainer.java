/*
 * Holds one process-wide map from string keys to FMSongListInfo, created on the first call to
 * instance(). The getter returns the live map, and setfMSongListMap replaces it for all later
 * callers.
 */
package com.garvolio.garvolioFM.bean;

import java.util.HashMap;
import java.util.Map;

public class FMSongListContainer {
	private static FMSongListContainer fMSongListContainer = null;
	private Map<String, FMSongListInfo> fMSongListMap = new HashMap<String, FMSongListInfo>();
	
	private FMSongListContainer() {
	}
	
	public static FMSongListContainer instance() {
		if(fMSongListContainer == null) {
			fMSongListContainer = new FMSongListContainer();
		}
		return fMSongListContainer;
	}

	public Map<String, FMSongListInfo> getfMSongListMap() {
		return fMSongListMap;
	}

	public void setfMSongListMap(Map<String, FMSongListInfo> fMSongListMap) {
		this.fMSongListMap = fMSongListMap;
	}
}
