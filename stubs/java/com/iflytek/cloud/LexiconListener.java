// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

/**
 * Told when a lexicon upload ends; error is null on success.
 */
public interface LexiconListener {
	void onLexiconUpdated(String lexiconId, SpeechError error);
}
