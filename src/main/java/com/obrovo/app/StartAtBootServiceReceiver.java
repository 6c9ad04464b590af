/*
 * Declares a broadcast receiver whose onReceive takes no action.
 */
package com.obrovo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartAtBootServiceReceiver extends BroadcastReceiver {
 
     public void onReceive(Context context, Intent intent) {
     }
}
