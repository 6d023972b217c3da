// Stand-in for the Umeng update service SDK (com.umeng.update), which is not served by any registry.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Asks the update service whether a newer version of the app exists. The stand-in has no service
 * to ask and only logs the request.
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check for " + context.getPackageName());
	}
}
