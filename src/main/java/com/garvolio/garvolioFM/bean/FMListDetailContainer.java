/*
 * Holds one process-wide map from string keys to FMListDetailInfo, created on the first call to
 * instance(). The getter returns the live map, so entries put through it are seen by every later
 * caller.
 */
package com.garvolio.garvolioFM.bean;

import java.util.HashMap;
import java.util.Map;

public class FMListDetailContainer {
	private static FMListDetailContainer fMListDetailInfoContainer = null;
	
	private Map<String, FMListDetailInfo> fMListDetailInfoMap = new HashMap<String, FMListDetailInfo>();
	
	private FMListDetailContainer() {
	}
	
	public static FMListDetailContainer instance() {
		if(fMListDetailInfoContainer == null) {
			fMListDetailInfoContainer = new FMListDetailContainer();
		}
		return fMListDetailInfoContainer;
	}

	public Map<String, FMListDetailInfo> getfMListDetailInfoMap() {
		return fMListDetailInfoMap;
	}

	/**
	 * Replaces the whole map; code still holding the map from an earlier getter call keeps the old
	 * one.
	 */
	public void setfMListDetailInfoMap(
			Map<String, FMListDetailInfo> fMListDetailInfoMap) {
		this.fMListDetailInfoMap = fMListDetailInfoMap;
	}
}
