/*
 * Accepts whatever broadcast reaches it and returns at once, changing no state and starting
 * nothing.
 */
package com.dorvono.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot-up receiver; currently does nothing.
 */
public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
