/*
 * Appends a timestamp line and the given text to speechlog.txt in the app's private files
 * directory; sendSpeechLog has an empty body.
 */
package com.zalneren.petalarm.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class SpeechLog {
	public static void writeSpeechLog(String str,Context mContext)
	{
		OutputStream output;
		try {
			// The true argument opens the file in append mode, so entries build up across calls.
			output = new FileOutputStream(mContext.getFilesDir()
					.getPath()+"/speechlog.txt",true);
			
			PrintWriter pw = new PrintWriter(output);
			
			pw.println(StringUtil.longDate2String2(System.currentTimeMillis()));
			pw.println(str);
			
			// Closing the writer also flushes it; a file that cannot be opened only prints a stack
			// trace.
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
	}
	
	public static void sendSpeechLog(String str,Context mContext)
	{
	}
}
