/*
 * Holds a single Activity reference, with no other members or behaviour.
 */
package com.zalneren.petalarm.xunfei;

import android.app.Activity;

public class RemindEvent {

    private Activity mActivity;

}
