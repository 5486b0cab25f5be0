package com.garvolio.garvolioFM.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that start with the given prefix and end with the given postfix. 
 */
class PrePostfixFileFilter implements FilenameFilter{
	/**
	 * Matching is case-sensitive. An empty prefix or postfix matches any name.
	 */
	private String prefix, postfix;

	PrePostfixFileFilter(String prefix, String postFix){
		this.prefix = prefix;
		this.postfix = postFix;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.startsWith(prefix) && name.endsWith(postfix);
	}
}
