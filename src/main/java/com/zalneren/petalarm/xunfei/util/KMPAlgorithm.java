/*
 * Decides whether a pattern occurs in a text using the Knuth–Morris–Pratt method. getNext builds
 * the border table once, and matchString then walks the text a single time, falling back through
 * that table on a mismatch instead of re-reading text characters.
 */
package com.zalneren.petalarm.xunfei.util;

/**
 * KMP 字符串匹配
 */
public class KMPAlgorithm {

	/**
	 * text 中是否含有 pattern
	 */
	public static boolean matchString(String text, String pattern) {
		// An empty pattern counts as found in any text, even an empty one, and this return also
		// keeps the loop from reading pattern.charAt(0).
		if (pattern.length() == 0) {
			return true;
		}
		int[] next = getNext(pattern);
		int j = 0;
		for (int i = 0; i < text.length(); i++) {
			while (j > 0 && text.charAt(i) != pattern.charAt(j)) {
				j = next[j - 1];
			}
			if (text.charAt(i) == pattern.charAt(j)) {
				j++;
			}
			if (j == pattern.length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * next[i]：pattern 前 i+1 个字符中相等的最长前后缀长度
	 */
	private static int[] getNext(String pattern) {
		int[] next = new int[pattern.length()];
		int k = 0;
		for (int i = 1; i < pattern.length(); i++) {
			while (k > 0 && pattern.charAt(i) != pattern.charAt(k)) {
				k = next[k - 1];
			}
			if (pattern.charAt(i) == pattern.charAt(k)) {
				k++;
			}
			next[i] = k;
		}
		return next;
	}
}
