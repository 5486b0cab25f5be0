/*
 * Keeps search results in one shared, process-wide map from string keys to result records, reached
 * through Instance(). Each record bundles a total count, the list of found stations and a version
 * string, all stored exactly as passed in.
 */
package com.garvolio.garvolioFM.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FMSongSearchContainer {

	/**
	 * Public and replaceable through setMaps, so code still holding the previous map reference
	 * will not see writes made after a swap.
	 */
	public Map<String,FMSearchResultStru> maps = new HashMap<String, FMSongSearchContainer.FMSearchResultStru>();
	
	public static FMSongSearchContainer fmsongcontainer = new FMSongSearchContainer();
	
	public static final String FMSONGSEARCH = "fmsongsearch";
	
	/**
	 * The private constructor plus the eagerly created static instance mean only one container
	 * exists.
	 */
	private FMSongSearchContainer(){ }
	
	public void setMaps(Map<String,FMSearchResultStru> maps){
		this.maps = maps;
	}
	
	public Map<String,FMSearchResultStru> getMaps(){
		return maps;
	}
	
	public static FMSongSearchContainer Instance(){
		return fmsongcontainer;
	}
	
	public static class FMSearchResultStru{
		String totalCount;
		List<FMListDetailInfo> searchedRadioList;
		
		String version;

		public FMSearchResultStru(String totalCount,List<FMListDetailInfo> searchedRadioList,String version) {
			this.totalCount = totalCount;
			this.searchedRadioList = searchedRadioList;
			this.version = version;
		}
		
		public String getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(String totalCount) {
			this.totalCount = totalCount;
		}

		public List<FMListDetailInfo> getSearchedRadioList() {
			return searchedRadioList;
		}

		public void setSearchedRadioList(List<FMListDetailInfo> searchedRadioList) {
			this.searchedRadioList = searchedRadioList;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
