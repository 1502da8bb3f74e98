/*
 * Robolectric tests of the home screen's expandable menu. They cover its group labels, the genres
 * under By Category, the refresh of the stored site address, the update offer, and the Rate,
 * Report, torrent and Exit actions. Most tests start the activity through start, which runs setup
 * and then drains the main looper so that loads posted at creation finish first. clickGroup and
 * updateDialog find rows and dialogs by their visible text, so renaming a label or title breaks
 * them.
 */
package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends SiteTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithItsGroupsAndCategoryExpandsToGenres() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandableListView1);
		List<String> shown = new ArrayList<String>();
		// Only rows laid out on screen are counted, so all eight groups must be on screen at once.
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(text(list.getChildAt(i), R.id.lblListHeader));
		assertEquals(Arrays.asList("New Movies", "Search Movies", "By Category", "By Year", "IMDB Top 250",
				"Rate App", "Report Error", "Exit"), shown);

		// Flat position 2 equals group 2 while nothing is expanded, and the click expands By
		// Category.
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isGroupExpanded(2));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> genres = new ArrayList<String>();
		// Children are counted from the adapter rather than the screen, so all 20 genres are read
		// even when only some rows are laid out.
		for (int i = 0; i < adapter.getChildrenCount(2); i++)
			genres.add(text(adapter.getChildView(2, i, false, null, list), R.id.lblListItem));
		assertEquals(20, genres.size());
		assertEquals("Action", genres.get(0));
		assertEquals("Sci-Fi", genres.get(15));
		assertEquals("Western", genres.get(19));
		List<String> visible = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.lblListItem) != null)
				visible.add(text(list.getChildAt(i), R.id.lblListItem));
		assertTrue(visible.contains("Comedy"));
		// The on-screen genres must form one contiguous, in-order run of the adapter's list,
		// starting wherever the first visible genre sits.
		assertEquals(genres.subList(genres.indexOf(visible.get(0)), genres.indexOf(visible.get(0)) + visible.size()), visible);
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. As the asserts below show, this is the same file whose url entry
		// the activity rewrites.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.test.app.mb", 0);
	}

	@Test
	public void theSiteAddressIsReadFromTheFilesHost() {
		// Seeding an old address shows that a start overwrites it with the one fetched from the
		// files host.
		prefs().edit().putString("url", "http://old.example").commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		assertEquals("http://proxy-host.example/pirateproxy.sx", prefs().getString("url", null));

		prefs().edit().putString("url", "http://old.example").commit();
		// With the files host unreachable, the stored address must survive unchanged.
		site.down("files.example");
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		assertEquals("http://old.example", prefs().getString("url", null));
	}

	static HomeActivity start() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	static void clickGroup(HomeActivity home, String label) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandableListView1);
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.lblListHeader).equals(label))
				list.performItemClick(list.getChildAt(i), i, i);
		idle();
	}

	static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless the latest dialog is both showing and titled as the update offer, so
		// tests can assert that it is absent.
		return dialog != null && dialog.isShowing() && "New Update Available".equals(shadowOf(dialog).getTitle().toString())
				? dialog : null;
	}

	// Instrumented, the update check reads Robolectric's clock, which the test moves on.
	@Test
	@Config(instrumentedPackages = "com.winsontan520.wversionmanager")
	public void aNewerVersionOffersTheUpdateUntilRemindedLater() {
		HomeActivity home = start();
		AlertDialog dialog = updateDialog();
		assertEquals("New Update Available", shadowOf(dialog).getTitle());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.test.app.mb", shadowOf(home).getNextStartedActivity().getDataString());

		start();
		// Negative is the remind-later answer. The reset drops that dialog so the next check sees
		// only what the new start shows.
		press(updateDialog(), AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		start();
		assertNull(updateDialog());
		// 10081 minutes is one minute past seven days (7 × 24 × 60 = 10080), and after that the
		// offer must show again.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10081));
		start();
		assertNotNull(updateDialog());
	}

	@Test
	public void thisAppsOwnVersionOffersNoUpdate() {
		// The package manager's record is changed in place before start, so the activity's version
		// check reads this code.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.test.app.mb").versionCode = 11;
		start();
		assertNull(updateDialog());
	}

	@Test
	public void rateOffersTheStoreTheFeedbackMailAndTheReport() {
		HomeActivity home = start();
		clickGroup(home, "Rate App");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate It", shadowOf(rate).getTitle());
		// Of the three buttons, positive opens the app's store page, neutral opens a feedback mail
		// through a chooser, and negative opens the FAQ-loading dialog.
		press(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.test.app.mb", shadowOf(home).getNextStartedActivity().getDataString());
		press(rate, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Download HD Movies - Feedback V1.0", chosen(home).getStringExtra(Intent.EXTRA_SUBJECT));
		press(rate, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Loading...FAQs", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void reportSendsTheFirstLinesOfTheSitesTopPageAndCloses() {
		HomeActivity home = start();
		clickGroup(home, "Report Error");
		Dialog faq = ShadowDialog.getLatestDialog();
		assertEquals("Loading...FAQs", shadowOf(faq).getTitle());
		// button1 sends the report, and idle lets the page load and the chooser start.
		faq.findViewById(R.id.button1).performClick();
		idle();
		Intent mail = chosen(home);
		assertEquals("Download HD Movies - Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// One title is expected in the report and another is not, which bounds how much of the
		// page it copies.
		assertTrue(report.contains("The Frozen Meadow (2005) 720p BluRay x264"));
		assertFalse(report.contains("The Distant Orchard (1998) 720p BluRay x264"));
		assertTrue(report.startsWith("Home http://"));
		// A second send must give identical text, so the report does not grow across presses.
		faq.findViewById(R.id.button1).performClick();
		idle();
		assertEquals(report, chosen(home).getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		faq.findViewById(R.id.button2).performClick();
		idle();
		assertFalse(faq.isShowing());
	}

	@Test
	public void theTorrentMenuOpensAMagnetAppOrTheStore() {
		HomeActivity home = start();
		// With activity checking on and only the store installed, the torrent item must fall back
		// to a client's store page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		install("com.android.vending", "market");
		clickMenu(home, R.id.menu_torrent);
		assertEquals("market://details?id=com.utorrent.client", shadowOf(home).getNextStartedActivity().getDataString());
		install("com.utorrent.client", "magnet");
		clickMenu(home, R.id.menu_torrent);
		assertEquals("magnet:?", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitFinishesTheHomeScreen() {
		HomeActivity home = start();
		clickGroup(home, "Exit");
		assertTrue(home.isFinishing());
		HomeActivity other = start();
		clickMenu(other, R.id.menu_exit);
		// The Exit group and the exit menu item are each checked on a fresh instance, and both
		// must finish it.
		assertTrue(other.isFinishing());
	}
}
