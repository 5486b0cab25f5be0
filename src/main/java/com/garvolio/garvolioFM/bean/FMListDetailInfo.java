/*
 * Plain data holder for one detail entry: id, name, summary, icon URL and parent list id, all
 * strings.
 */
package com.garvolio.garvolioFM.bean;

/**
 * The fields have no access modifier, so classes in the same package can read and write them
 * without the accessors.
 */
public class FMListDetailInfo {
	/** 任务详情ID */
	String FMDetailId;
	/** 任务详情名称 */
	String FMDetailName;
	/** 任务详情简介 */
	String FMDetailSummy;
	/** 任务详情图标 */
	String FMDetailIconUrl;
	/** 任务父条目ID */
	String FMParentListId;
	
	/**
	 * Leaves every field null.
	 */
	public FMListDetailInfo(){
	
	}
	
	/**
	 * Arguments follow the field order: id, name, summary, icon URL, parent list id.
	 */
	public FMListDetailInfo(String fMDetailId, String fMDetailName,
			String fMDetailSummy, String fMDetailIconUrl, String fMParentListId) {
		super();
		FMDetailId = fMDetailId;
		FMDetailName = fMDetailName;
		FMDetailSummy = fMDetailSummy;
		FMDetailIconUrl = fMDetailIconUrl;
		FMParentListId = fMParentListId;
	}
	public String getFMDetailId() {
		return FMDetailId;
	}
	public void setFMDetailId(String fMDetailId) {
		FMDetailId = fMDetailId;
	}
	public String getFMDetailName() {
		return FMDetailName;
	}
	public void setFMDetailName(String fMDetailName) {
		FMDetailName = fMDetailName;
	}
	public String getFMDetailSummy() {
		return FMDetailSummy;
	}
	public void setFMDetailSummy(String fMDetailSummy) {
		FMDetailSummy = fMDetailSummy;
	}
	public String getFMDetailIconUrl() {
		return FMDetailIconUrl;
	}
	public void setFMDetailIconUrl(String fMDetailIconUrl) {
		FMDetailIconUrl = fMDetailIconUrl;
	}
	public String getFMParentListId() {
		return FMParentListId;
	}
	public void setFMParentListId(String fMParentListId) {
		FMParentListId = fMParentListId;
	}
}
