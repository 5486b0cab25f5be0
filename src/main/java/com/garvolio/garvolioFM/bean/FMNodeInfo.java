/*
 * Describes one node in a tree of entries: its id, name, icon URL, description, type, parent id
 * and child count, plus its child entries as FMChildNodeInfo objects. Every field is null until
 * set.
 */
package com.garvolio.garvolioFM.bean;

import java.util.ArrayList;

public class FMNodeInfo {
	/** 节点id */
	private String fMNodeId;
	/** 节点名称 */
	private String fMNodeName;
	/** 节点图片url */
	private String fMNodeIconUrl;
	/** 节点描述 */
	private String fmNodeDesc;
	/** 节点类型 */
	private String fmNodeType;
	/** 子项数量 */
	private String fMChildTotalCount;
	/** 父节点 */
	private String fmParentId;
	/** 子条目 */
	ArrayList<FMChildNodeInfo> fMChildList;

	public String getfMNodeId() {
		return fMNodeId;
	}

	public void setfMNodeId(String fMNodeId) {
		this.fMNodeId = fMNodeId;
	}

	public String getfMNodeName() {
		return fMNodeName;
	}

	public void setfMNodeName(String fMNodeName) {
		this.fMNodeName = fMNodeName;
	}

	public String getfMNodeIconUrl() {
		return fMNodeIconUrl;
	}

	public void setfMNodeIconUrl(String fMNodeIconUrl) {
		this.fMNodeIconUrl = fMNodeIconUrl;
	}

	public String getFmNodeDesc() {
		return fmNodeDesc;
	}

	public void setFmNodeDesc(String fmNodeDesc) {
		this.fmNodeDesc = fmNodeDesc;
	}

	public String getFmNodeType() {
		return fmNodeType;
	}

	public void setFmNodeType(String fmNodeType) {
		this.fmNodeType = fmNodeType;
	}

	/**
	 * The count is kept as a String, so arithmetic on it needs parsing first. It is not checked
	 * against the size of fMChildList.
	 */
	public String getfMChildTotalCount() {
		return fMChildTotalCount;
	}

	public void setfMChildTotalCount(String fMChildTotalCount) {
		this.fMChildTotalCount = fMChildTotalCount;
	}

	/**
	 * Returns the stored list itself, or null if none was set, so changes to the returned list
	 * change this node.
	 */
	public ArrayList<FMChildNodeInfo> getfMChildList() {
		return fMChildList;
	}

	public void setfMChildList(ArrayList<FMChildNodeInfo> fMChildList) {
		this.fMChildList = fMChildList;
	}

	public String getFmParentId() {
		return fmParentId;
	}

	public void setFmParentId(String fmParentId) {
		this.fmParentId = fmParentId;
	}
}
