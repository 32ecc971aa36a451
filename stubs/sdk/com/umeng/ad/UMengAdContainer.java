/*
 * Stand-in for the Umeng ad SDK's ad screen (not served by any registry): the ad service is
 * absent, so the screen shows no ads.
 */
package com.umeng.ad;

import android.app.Activity;

public class UMengAdContainer extends Activity {
}
