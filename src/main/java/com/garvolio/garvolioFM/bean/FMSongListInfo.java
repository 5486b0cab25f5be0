/*
 * Holds the data for one radio station as a mutable bean, with a getter and setter per field and
 * no logic of its own. Counts, positions and popularity are kept as strings, so any caller doing
 * arithmetic must parse them first. The same object carries the station's song list, the
 * related-station results used by search, and two bookkeeping values: a deleted-songs flag that
 * starts at false and a last-song id that starts at null.
 */
package com.garvolio.garvolioFM.bean;

import java.util.ArrayList;

public class FMSongListInfo {
	/*
	 *	1、电台列表中详细电台信息 
	 * 	2、电台详情页面中电台信息
	 * 	3、收藏的电台信息
	 * 	4、最近电台列表信息
	 * 
	 * 共用一套字段结构
	 * */
	
	String FMRadioId;		// 电台Id号
	String FMRadioName;		// 电台名称 
	String FMRadioSummy;	// 电台描述
	String FMRadioPopValue;	// 电台的热度 
	String FMRadioIconUrl;	// 电台图标url
	
	/**
	 * Stored as text, e.g. "2" for the third song when FMSongTotalCount is "10"; nothing here
	 * checks that the position stays below the total.
	 */
	String FMSongCurPosition;	// 电台当前凡电台歌曲中歌曲的位置0、1、2、3...
	String FMSongTotalCount;	// 电台中歌曲的总数目 
	
	/**
	 * Starts null until setFMSongList is called, so readers must handle a missing list.
	 */
	ArrayList<FMSongDetailInfo>	FMSongList;	// 电台歌曲列表
	
	//******************************************************************
	//***电台搜索结果列表中有
	String FMRelevanceTitle;		// 相关度电台结果title
	ArrayList<FMListDetailInfo>	FMRelevanceRadioList;	// 相关度电台列表
	//******************************************************************
	
	//********************************************************************
	//**** 标记电台中的歌曲是否已被删除过，初始化为false
	Boolean isDeletedSomeSongsFlag = false;		// 标志位
	//****
	
	//********************************************************************
	//**** 电台歌曲列表中最后一首歌曲的id
	String FMLastSongIdOfSongList = null;	// 来之电台列表中最后一首歌曲Id 初始为null
	//****

	String FMSourceId;		// 来之于何处的名称标识串
	
	public String getFMRadioId() {
		return FMRadioId;
	}
	public void setFMRadioId(String FMRadioId) {
		this.FMRadioId = FMRadioId;
	}
	public String getFMRadioName() {
		return FMRadioName;
	}
	public void setFMRadioName(String FMRadioName) {
		this.FMRadioName = FMRadioName;
	}
	public String getFMRadioSummy() {
		return FMRadioSummy;
	}
	public void setFMRadioSummy(String FMRadioSummy) {
		this.FMRadioSummy = FMRadioSummy;
	}
	public String getFMRadioPopValue() {
		return FMRadioPopValue;
	}
	public void setFMRadioPopValue(String FMRadioPopValue) {
		this.FMRadioPopValue = FMRadioPopValue;
	}
	public String getFMRadioIconUrl() {
		return FMRadioIconUrl;
	}
	public void setFMRadioIconUrl(String FMRadioIconUrl) {
		this.FMRadioIconUrl = FMRadioIconUrl;
	}
	public String getFMSongCurPosition() {
		return FMSongCurPosition;
	}
	public void setFMSongCurPosition(String FMSongCurPosition) {
		this.FMSongCurPosition = FMSongCurPosition;
	}
	public String getFMSongTotalCount() {
		return FMSongTotalCount;
	}
	public void setFMSongTotalCount(String FMSongTotalCount) {
		this.FMSongTotalCount = FMSongTotalCount;
	}
	/**
	 * Returns the stored list itself, so edits made by the caller change this object's list.
	 */
	public ArrayList<FMSongDetailInfo> getFMSongList() {
		return FMSongList;
	}
	public void setFMSongList(ArrayList<FMSongDetailInfo> FMSongList) {
		this.FMSongList = FMSongList;
	}
	public String getFMRelevanceTitle() {
		return FMRelevanceTitle;
	}
	public void setFMRelevanceTitle(String fMRelevanceTitle) {
		FMRelevanceTitle = fMRelevanceTitle;
	}
	public ArrayList<FMListDetailInfo> getFMRelevanceRadioList() {
		return FMRelevanceRadioList;
	}
	public void setFMRelevanceRadioList(
			ArrayList<FMListDetailInfo> fMRelevanceRadioList) {
		FMRelevanceRadioList = fMRelevanceRadioList;
	}
	public String getFMSourceId() {
		return FMSourceId;
	}
	public void setFMSourceId(String FMSourceId) {
		this.FMSourceId = FMSourceId;
	}
	
	/**
	 * The flag is a boxed Boolean: the setter accepts null, and unboxing a null into a boolean
	 * condition throws NullPointerException.
	 */
	public Boolean getIsDeletedSomeSongsFlag() {
		return isDeletedSomeSongsFlag;
	}
	public void setIsDeletedSomeSongsFlag(Boolean isDeletedSomeSongsFlag) {
		this.isDeletedSomeSongsFlag = isDeletedSomeSongsFlag;
	}
	/**
	 * Stays null until set, which lets callers tell an unset last-song id from a real one.
	 */
	public String getFMLastSongIdOfSongList() {
		return FMLastSongIdOfSongList;
	}
	public void setFMLastSongIdOfSongList(String fMLastSongIdOfSongList) {
		FMLastSongIdOfSongList = fMLastSongIdOfSongList;
	}
}
