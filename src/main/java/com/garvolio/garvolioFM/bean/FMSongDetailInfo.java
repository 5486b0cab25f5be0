/*
 * Song record passed between components as a Parcelable, with eight string fields: ids, name,
 * singer, two audition URLs and duration. writeToParcel and CREATOR.createFromParcel move the
 * fields in one fixed order, and that order alone pairs each read value with its field.
 */
package com.garvolio.garvolioFM.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FMSongDetailInfo implements Parcelable {
	/** 歌曲ID */
	String FMSongId;
	/** 歌曲名称 */
	String FMSongName;
	/** 歌曲歌手 */
	String FMSongSinger;
	/** 歌曲试听地址 */
	String FMSongAuditionUrl;
	/** 低音质歌曲试听地址 */
	String FMSongLQAuditionUrl;
	/** 歌曲时长 */
	String FMSongDurationTime;
	/** 歌曲对应专辑ID */
	String FMSongAlbumId;
	/** 歌曲对应歌手ID */
	String FMSongSingerId;

	public FMSongDetailInfo() {

	}

	public String getFMSongId() {
		return FMSongId;
	}

	public void setFMSongId(String fMSongId) {
		FMSongId = fMSongId;
	}

	public String getFMSongName() {
		return FMSongName;
	}

	public void setFMSongName(String fMSongName) {
		FMSongName = fMSongName;
	}

	public String getFMSongSinger() {
		return FMSongSinger;
	}

	public void setFMSongSinger(String fMSongSinger) {
		FMSongSinger = fMSongSinger;
	}

	public String getFMSongAuditionUrl() {
		return FMSongAuditionUrl;
	}

	public void setFMSongAuditionUrl(String fMSongAuditionUrl) {
		FMSongAuditionUrl = fMSongAuditionUrl;
	}

	public String getFMSongLQAuditionUrl() {
		return FMSongLQAuditionUrl;
	}

	public void setFMSongLQAuditionUrl(String fMSongLQAuditionUrl) {
		FMSongLQAuditionUrl = fMSongLQAuditionUrl;
	}

	public String getFMSongDurationTime() {
		return FMSongDurationTime;
	}

	public void setFMSongDurationTime(String fMSongDurationTime) {
		FMSongDurationTime = fMSongDurationTime;
	}

	public String getFMSongAlbumId() {
		return FMSongAlbumId;
	}

	public void setFMSongAlbumId(String fMSongAlbumId) {
		FMSongAlbumId = fMSongAlbumId;
	}

	public String getFMSongSingerId() {
		return FMSongSingerId;
	}

	public void setFMSongSingerId(String fMSongSingerId) {
		FMSongSingerId = fMSongSingerId;
	}

	/**
	 * 0 declares no special objects such as file descriptors in the parcel; only strings are
	 * written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is id, name, singer, audition URL, low-quality audition URL, duration, album id,
	 * singer id. A new field must go at the same position here and in createFromParcel, or every
	 * later field reads shifted. Null strings are written as null and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FMSongId);
		dest.writeString(FMSongName);
		dest.writeString(FMSongSinger);
		dest.writeString(FMSongAuditionUrl);
		dest.writeString(FMSongLQAuditionUrl);
		dest.writeString(FMSongDurationTime);
		dest.writeString(FMSongAlbumId);
		dest.writeString(FMSongSingerId);

	}

	/**
	 * Android finds this through the public static field named CREATOR when unparceling. It reads
	 * the fields back through the setters in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<FMSongDetailInfo> CREATOR = new Parcelable.Creator<FMSongDetailInfo>() {

		@Override
		public FMSongDetailInfo createFromParcel(Parcel source) {
			FMSongDetailInfo fMSongDetailInfo = new FMSongDetailInfo();
			fMSongDetailInfo.setFMSongId(source.readString());
			fMSongDetailInfo.setFMSongName(source.readString());
			fMSongDetailInfo.setFMSongSinger(source.readString());
			fMSongDetailInfo.setFMSongAuditionUrl(source.readString());
			fMSongDetailInfo.setFMSongLQAuditionUrl(source.readString());
			fMSongDetailInfo.setFMSongDurationTime(source.readString());
			fMSongDetailInfo.setFMSongAlbumId(source.readString());
			fMSongDetailInfo.setFMSongSingerId(source.readString());
			return fMSongDetailInfo;
		}

		// Builds a typed array of the requested size for unparceling arrays; every slot starts
		// null.
		@Override
		public FMSongDetailInfo[] newArray(int size) {
			return new FMSongDetailInfo[size];
		}
	};
}
