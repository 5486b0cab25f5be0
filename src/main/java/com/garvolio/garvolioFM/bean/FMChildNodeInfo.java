/*
 * Holds one child entry of a node: its node type and id, both strings left null until set.
 * FMNodeInfo keeps a list of these in fMChildList.
 */
package com.garvolio.garvolioFM.bean;

/**
 * 类描述：条目子列表，用户根据此列表下钻数据
 */
public class FMChildNodeInfo {
	/** 子列表节点类型 */
	private String fmNodeType;
	/** 子条目节点Id */
	private String fmNodeId;

	public String getFmNodeType() {
		return fmNodeType;
	}

	public void setFmNodeType(String fmNodeType) {
		this.fmNodeType = fmNodeType;
	}

	public String getFmNodeId() {
		return fmNodeId;
	}

	public void setFmNodeId(String fmNodeId) {
		this.fmNodeId = fmNodeId;
	}

}
