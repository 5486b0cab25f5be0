/*
 * Holds one process-wide map from string keys to FMNodeInfo, created on the first call to
 * instance(). The map starts empty, and the getter returns it live.
 */
package com.garvolio.garvolioFM.bean;

import java.util.HashMap;
import java.util.Map;

public class FMNodeInfoContainer {
	private static FMNodeInfoContainer fMNodeInfoContainer = null;
	private Map<String, FMNodeInfo> fMNodeInfoMap = null;

	private FMNodeInfoContainer() {
		if (fMNodeInfoMap == null) {
			fMNodeInfoMap = new HashMap<String, FMNodeInfo>();
		}
	}

	public static FMNodeInfoContainer instance() {
		if (fMNodeInfoContainer == null) {
			fMNodeInfoContainer = new FMNodeInfoContainer();
		}
		return fMNodeInfoContainer;
	}

	public Map<String, FMNodeInfo> getfMNodeInfoMap() {
		return fMNodeInfoMap;
	}

	/**
	 * Replaces the map outright; passing null makes the getter return null afterwards.
	 */
	public void setfMNodeInfoMap(Map<String, FMNodeInfo> fMNodeInfoMap) {
		this.fMNodeInfoMap = fMNodeInfoMap;
	}
}
