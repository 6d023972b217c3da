/*
 * Lazily creates one shared instance and caches the Vibrator service from the first context
 * passed; later contexts are ignored.
 */
package com.zalneren.petalarm.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
	
	public static VibratorHelper myInstance = null;
	private static Vibrator vib;

	public static VibratorHelper getInstance(Context activity)
	{
		if(myInstance == null)
		{
			myInstance = new VibratorHelper();
			vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return myInstance;
	}
	
	public void Vibrate(long milliseconds)
	{
		vib.vibrate(milliseconds);
	}
	
	public void Vibrate(long[] pattern, boolean isRepeat)
	{
		// With isRepeat true the pattern repeats from index 1; false plays it once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
	
	public void cancelVibrate()
	{
		vib.cancel();
	}
	

}
