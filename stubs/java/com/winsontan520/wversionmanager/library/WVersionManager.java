/*
 * Stand-in for the update-check library, which no registry here serves: a small working replacement
 * with the members the app calls.
 *
 * The version file at the content URL is plain text: its first line is the newest versionCode, the
 * lines after it say what is new. When that code is above this app's versionCode and no reminder is
 * pending, a dialog offers Update (the app's Play Store page) and Remind Me Later (no dialog again
 * for the reminder's minutes, kept in SharedPreferences).
 */
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class WVersionManager {

	static final String PREFS = "wversionmanager";
	static final String REMIND_AT = "remind_at";

	final Activity activity;
	String contentUrl;
	int reminderMinutes;
	Drawable icon;

	public WVersionManager(Activity activity) {
		this.activity = activity;
	}

	public void setVersionContentUrl(String url) {
		contentUrl = url;
	}

	public void setReminderTimer(int minutes) {
		reminderMinutes = minutes;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/** Reads the version file; call it off the UI thread. The dialog itself shows on the UI thread. */
	public void checkVersion() throws Exception {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
		// With no reminder saved the stored time is 0, so the check goes on.
		if (System.currentTimeMillis() < prefs.getLong(REMIND_AT, 0))
			return;
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(contentUrl).openStream()));
		int newest = Integer.parseInt(in.readLine().trim());
		StringBuilder news = new StringBuilder();
		for (String line = in.readLine(); line != null; line = in.readLine())
			news.append(line).append('\n');
		in.close();
		int mine = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		if (newest <= mine)
			return;
		final String message = news.toString().trim();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setIcon(icon)
						.setTitle("New Update Available")
						.setMessage(message)
						.setPositiveButton("Update", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=" + activity.getPackageName())));
							}
						})
						.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 60000L keeps the product long; with no timer set (0 minutes) the
								// dialog may show at the next check.
								prefs.edit().putLong(REMIND_AT, System.currentTimeMillis()
										+ reminderMinutes * 60000L).commit();
							}
						})
						.show();
			}
		});
	}
}
