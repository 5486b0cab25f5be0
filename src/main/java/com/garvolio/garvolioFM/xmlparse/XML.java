package com.garvolio.garvolioFM.xmlparse;

import java.util.Vector;

/**
 * 服务器返回数据的一个节点：名称、文本和子节点。
 * Lookups by name see the direct children only; parsers walk the tree level by level.
 */
public class XML {

	private String name;
	private StringBuilder text = new StringBuilder();
	private Vector<XML> children = new Vector<XML>();

	public XML() {
	}

	XML(String name) {
		this.name = name;
	}

	void addChild(XML child) {
		children.add(child);
	}

	void appendText(String s) {
		text.append(s);
	}

	public String getName() {
		return name;
	}

	/** Entity- and CDATA-decoded text, "" for an empty element, never null. */
	public String getText() {
		// Joins every text run of this element, including whitespace between its children.
		return text.toString();
	}

	/** The first direct child with this name, or null. */
	public XML find1stByName(String childName) {
		for (XML child : children) {
			// A null childName matches nothing.
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** All direct children with this name, in order; empty when there are none. */
	public Vector<XML> findByName(String childName) {
		// A new Vector each call: changing it leaves the tree as it is.
		Vector<XML> found = new Vector<XML>();
		for (XML child : children) {
			if (child.name.equals(childName)) {
				found.add(child);
			}
		}
		return found;
	}
}
