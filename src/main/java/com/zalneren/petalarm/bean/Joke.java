/*
 * Plain holder for one joke, made of an id string and its text, with getters and setters and no
 * other logic.
 */
package com.zalneren.petalarm.bean;

/**
 * 笑话
 */
public class Joke {

	private String jokeid;// 笑话id
	private String joke;// 笑话内容

	public Joke() {
	}

	public Joke(String jokeid, String joke) {
		super();
		this.jokeid = jokeid;
		this.joke = joke;
	}

	public String getJokeid() {
		return jokeid;
	}

	public void setJokeid(String jokeid) {
		this.jokeid = jokeid;
	}

	public String getJoke() {
		return joke;
	}

	public void setJoke(String joke) {
		this.joke = joke;
	}

}
