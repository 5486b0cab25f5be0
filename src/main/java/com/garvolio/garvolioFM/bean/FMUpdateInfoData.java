/*
 * Holds four update-related strings in a single shared object. Each starts as a single space
 * rather than null, so reads made before any setter runs still return a non-null value.
 */
package com.garvolio.garvolioFM.bean;

public class FMUpdateInfoData {
	private static FMUpdateInfoData udp = new FMUpdateInfoData();
	
	private String fce = " ";
	private String url = " ";
	private String des = " ";
	private String ver = " ";
	
	private FMUpdateInfoData(){}
	
	/**
	 * Returns the instance created when the class loads.
	 */
	public static FMUpdateInfoData instance(){
		if(udp == null)
			udp = new FMUpdateInfoData();
		return udp;
	}

	public String getFce() {
		return fce;
	}

	public void setFce(String fce) {
		this.fce = fce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

}
