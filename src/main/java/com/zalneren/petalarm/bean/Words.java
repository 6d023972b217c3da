/*
 * Holds one keyword-reply entry; actionid and responseid are stored as decimal strings but taken
 * and returned as ints, so each getter parses the string back.
 */
package com.zalneren.petalarm.bean;

import com.zalneren.petalarm.util.LogHelper;

/**
 * 聊天 消息
 */
public class Words {

	private int wordid;// 关键词id
	private String word;// 关键词描述
	/**
	 * Null until a constructor or setter sets it; getActionid and getResponseid then throw
	 * NumberFormatException.
	 */
	private String actionid;// 对应的操作id
	private String responseid;// 对应的响应id
	private String response;// 对应 的回复语

	public Words() {
	}

	public Words(int wordid, String word, int actionid, int responseid, String response) {
		super();
		this.wordid = wordid;
		this.word = word;
		this.actionid = actionid + "";
		this.responseid = responseid + "";
		this.response = response;
	}

	public int getWordid() {
		return wordid;
	}

	public void setWordid(int wordid) {
		this.wordid = wordid;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getActionid() {
		// The log line itself parses actionid, so a non-numeric value throws before the return is
		// reached.
		LogHelper.d("servicespeech", "actionid = " + actionid + " ; Integer.Integer.parseInt(actionid)="
				+ Integer.parseInt(actionid) + "; Integer.valueOf(actionid) = " + Integer.valueOf("0"));
		return Integer.parseInt(actionid);
	}

	public void setActionid(int actionid) {
		this.actionid = actionid + "";
	}

	public int getResponseid() {
		// The Integer from valueOf is unboxed to int; parsing follows the same rules as
		// getActionid.
		return Integer.valueOf(responseid);
	}

	public void setResponseid(int responseid) {
		this.responseid = responseid + "";
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "Words [wordid=" + wordid + ", word=" + word + ", actionid=" + actionid + ", responseid=" + responseid
				+ ", response=" + response + "]";
	}

}
