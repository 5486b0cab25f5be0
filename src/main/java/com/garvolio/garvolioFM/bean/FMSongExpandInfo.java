/*
 * Serializable holder for album and singer details: names, descriptions and images, six strings in
 * all, each null until set.
 */
package com.garvolio.garvolioFM.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding
 * or changing members makes earlier serialized copies fail to read back.
 */
public class FMSongExpandInfo implements Serializable {
	private String albumname;//专辑名称
	private String albumdescription;//专辑介绍
	private String albumimg;//专辑图片
	private String singername;//专辑歌手
	private String singerdescription;//专辑歌手介绍
	private String singerimg;//专辑歌手图片
	public String getAlbumname() {
		return albumname;
	}
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}
	public String getAlbumdescription() {
		return albumdescription;
	}
	public void setAlbumdescription(String albumdescription) {
		this.albumdescription = albumdescription;
	}
	public String getAlbumimg() {
		return albumimg;
	}
	public void setAlbumimg(String albumimg) {
		this.albumimg = albumimg;
	}
	public String getSingername() {
		return singername;
	}
	public void setSingername(String singername) {
		this.singername = singername;
	}
	public String getSingerdescription() {
		return singerdescription;
	}
	public void setSingerdescription(String singerdescription) {
		this.singerdescription = singerdescription;
	}
	public String getSingerimg() {
		return singerimg;
	}
	public void setSingerimg(String singerimg) {
		this.singerimg = singerimg;
	}
	/**
	 * Only the album and singer names appear, each joined directly to its label. Album name "A"
	 * and singer name "B" give "albumnameA;singernameB", and an unset name prints as null.
	 */
	@Override
	public String toString() {
		return "albumname" + albumname+";singername"+singername;
	}
	
	
}
