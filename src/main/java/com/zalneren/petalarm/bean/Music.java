/*
 * Describes a ringtone or song entry by name, path, artist and a selection flag for lists, and is
 * Serializable so it can be stored or passed as one object.
 */
package com.zalneren.petalarm.bean;

import java.io.Serializable;

/**
 * 铃声 / 歌曲
 */
public class Music implements Serializable {

	private String musicname;// 歌曲名
	private String musicurl;// 路径，内置铃声为 raw 资源 id
	private String artist;// 歌手
	private boolean isSelect;// 列表中是否选中

	/**
	 * The no-argument constructor leaves every String field null and isSelect false.
	 */
	public Music() {
	}

	public Music(String musicname, String musicurl, String artist, boolean isSelect) {
		super();
		this.musicname = musicname;
		this.musicurl = musicurl;
		this.artist = artist;
		this.isSelect = isSelect;
	}

	public String getMusicname() {
		return musicname;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public String getMusicurl() {
		return musicurl;
	}

	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
