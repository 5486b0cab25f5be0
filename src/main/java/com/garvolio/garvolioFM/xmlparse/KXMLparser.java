package com.garvolio.garvolioFM.xmlparse;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.Stack;

/**
 * 把服务器返回的数据解析成 XML 节点树（平台的 XmlPullParser）。
 */
public class KXMLparser {

	/**
	 * @param data the reply as UTF-8 bytes
	 * @return the root element, or null when the data is missing or not well-formed
	 */
	public static XML parser(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new ByteArrayInputStream(data), "UTF-8");
			Stack<XML> open = new Stack<XML>();
			XML root = null;
			for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				if (type == XmlPullParser.START_TAG) {
					XML node = new XML(xpp.getName());
					if (open.isEmpty()) {
						root = node;
					} else {
						open.peek().addChild(node);
					}
					open.push(node);
				} else if (type == XmlPullParser.END_TAG) {
					// Each end tag closes the element opened last.
					open.pop();
				} else if (type == XmlPullParser.TEXT && !open.isEmpty()) {
					// Text outside any element is dropped; whitespace between child tags is kept,
					// so a parent's text may hold line breaks.
					open.peek().appendText(xpp.getText());
				}
			}
			return root;
		} catch (Exception e) {
			// Any parse or read error gives null, as missing data does.
			return null;
		}
	}
}
