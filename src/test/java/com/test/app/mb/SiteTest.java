package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSite;

/** Starts the stand-in site for each test and runs the app's AsyncTasks in place. */
public abstract class SiteTest {

	StandInSite site;

	@Before
	public void startSite() throws Exception {
		site = StandInSite.start();
		// Each task's background work runs at once on the calling thread; its result still waits
		// for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopSite() throws Exception {
		site.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the app with no active network. */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The texts of one view in each row that the list holds. */
	static List<String> rows(ListView list, int id) {
		List<String> rows = new ArrayList<String>();
		// Every adapter position is built with no view to recycle, so rows off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return rows;
	}

	/** Presses a button of the dialog and lets its answer run. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Selects an item of the options menu that the activity inflates. */
	static void clickMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills the menu itself, so findItem finds the ids its menu resource
		// declares.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** The intent that the activity last handed to a chooser. */
	static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the intent the app built; that inner one is returned.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Installs an app in Robolectric's package manager that views links of the scheme. */
	static void install(String packageName, String scheme) {
		ComponentName app = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		// The activity must be known before a filter can be added to it; a second install of the
		// same package adds no second activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}
}
