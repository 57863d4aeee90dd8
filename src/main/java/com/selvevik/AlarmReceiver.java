/*
 * Builds and posts one notification from the extras of the alarm intent it receives: tickerText,
 * contentTitle, contentText and the sound flag. The tap intent names only the launcher category
 * and this package, so it opens whichever activity the app declares as its launcher.
 */
package com.selvevik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification of an alarm that LocalNotification set. A tap removes it and opens the
 * app's launch activity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose intent is refreshed each time. Since all of them carry the same
		// launch intent, they all open the same activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context)
			.setTicker(intent.getStringExtra("tickerText"))
			.setContentTitle(intent.getStringExtra("contentTitle"))
			.setContentText(intent.getStringExtra("contentText"))
			.setSmallIcon(context.getApplicationInfo().icon)
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		// When the extra is absent or false, no defaults are set and the notification posts
		// without sound.
		if (intent.getBooleanExtra("sound", false))
			builder.setDefaults(Notification.DEFAULT_SOUND);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each alarm gets its own id, so it does not replace the notification of an earlier one.
		nm.notify((int)System.currentTimeMillis(), builder.build());
	}
}
