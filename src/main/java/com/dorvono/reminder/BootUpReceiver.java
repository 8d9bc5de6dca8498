package com.dorvono.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.AlarmHelper;

/**
 * Boot-up receiver; sets the reminder and daily alarms again, since a reboot clears them.
 */
public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmHelper.getInstance().scheduleAlarms(context, "");
	}
}
