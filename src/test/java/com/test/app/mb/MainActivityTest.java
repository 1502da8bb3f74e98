/*
 * Robolectric tests of the torrent list screen. It is started with seltype for New Movies or
 * Search Movies, or with mname for a named movie. The tests check the rows read from the site, the
 * copy of the top page kept in dfmhd/mov.txt, fallback through mirrors recorded in pathlist,
 * search over a dropped connection, and the Rate, report, menu and label actions.
 * assertHomeBroughtBack is shared with DetailsActivityTest for the actions that return to the home
 * screen.
 */
package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SiteTest {

	static MainActivity start(String extra, String value) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(extra, value)).setup().get();
		idle();
		return main;
	}

	static List<String> names(MainActivity main) {
		return rows((ListView) main.findViewById(R.id.listView1), R.id.title);
	}

	@Test
	public void newMoviesListsTheTopPageKeepsItAndShowsItFirstNextTime() throws Exception {
		MainActivity main = start("seltype", "New Movies");
		List<String> names = names(main);
		assertEquals(72, names.size());
		assertEquals("The Frozen Meadow (2005) 720p BluRay x264", names.get(0));
		assertEquals("Size :  734 MB, ", rows((ListView) main.findViewById(R.id.listView1), R.id.artist).get(0));
		File kept = new File(main.getFilesDir(), "dfmhd/mov.txt");
		// The kept file must hold one line per row, 72 in all.
		assertEquals(72, Files.readAllLines(kept.toPath()).size());

		site.down("proxy-host.example");
		// Only create runs and the looper is never drained, so the list is read before any posted
		// load result could land; with the main host down as well, it must still match the earlier
		// rows.
		MainActivity next = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("seltype", "New Movies")).create().get();
		assertEquals(names, names(next));
	}

	@Test
	public void searchAsksForANameAndListsOnlyWhatMatches() throws Exception {
		MainActivity main = start("seltype", "Search Movies");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Confirming an empty name shows a toast instead of searching.
		assertEquals("Enter Movie Name...", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.textView2).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("savage COMET");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("The Savage Comet (2012) 720p BluRay x264", "The Savage Comet (2012) 1080p WEB-DL x265"),
				names(main));
		assertEquals("Search Result : savage COMET", text(main, R.id.textView1));

		// a page whose connection drops halfway ends the search with the rows read before the cut
		site.cut("proxy-host.example");
		// A real worker thread replaces the inline executor so that the cut connection's blocking
		// read runs off the main thread. awaitTermination waits up to 20 seconds for it, and idle
		// then delivers the result.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		main.findViewById(R.id.textView2).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("savage");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		worker.shutdown();
		assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
		idle();
		assertFalse(names(main).isEmpty());
		assertTrue(names(main).stream().allMatch(name -> name.startsWith("The Savage ")));
	}

	@Test
	public void aMovieByNameListsItsTorrents() {
		MainActivity main = start("mname", "The Burning Signal (2011)");
		assertEquals(Arrays.asList("The Burning Signal (2011) 720p BluRay x264", "The Burning Signal (2011) 1080p WEB-DL x265"),
				names(main));
	}

	@Test
	public void aDownSiteTriesTheMirrorsThenShowsTheStoredList() {
		// With the main host and both mirrors down, the screen must try each one in order and
		// record its URL, then show the toast and 12 stored rows.
		for (String host : new String[] { "proxy-host.example", "mirror1.example", "mirror2.example" })
			site.down(host);
		MainActivity main = start("seltype", "New Movies");
		assertEquals(Arrays.asList("http://proxy-host.example/pirateproxy.sx/top/201", "http://mirror1.example/top/201",
				"http://mirror2.example/top/201"), main.pathlist);
		assertTrue(ShadowToast.showedToast("PirateBay is currently down. Please try again after sometime."));
		assertEquals(12, names(main).size());
		assertTrue(new File(main.getFilesDir(), "dfmhd/mov.txt").exists());

		main.findViewById(R.id.textView2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Search is refused while the site is down, and the negative button leads to the report
		// dialog instead.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Search feature is not available"));
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		idle();
		String report = chosen(main).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String page : main.pathlist)
			assertTrue(report.contains(page));
		assertTrue(report.startsWith("Search "));
	}

	@Test
	public void rateOffersTheStoreTheFeedbackMailAndTheReportOfThePagesVisited() {
		MainActivity main = start("mname", "The Burning Signal (2011)");
		clickMenu(main, R.id.menu_rate);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		press(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.test.app.mb", shadowOf(main).getNextStartedActivity().getDataString());
		press(rate, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Download HD Movies - Feedback V1.0", chosen(main).getStringExtra(Intent.EXTRA_SUBJECT));
		// On this screen the negative button sends a report of the visited pages straight away,
		// unlike the home screen's FAQ dialog.
		press(rate, AlertDialog.BUTTON_NEGATIVE);
		String report = chosen(main).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The name sits in the search URL with its spaces encoded as %20.
		assertTrue(report.contains("http://proxy-host.example/pirateproxy.sx/search/The%20Burning%20Signal%20(2011)/0/7/200"));
		assertTrue(report.contains("The Burning Signal (2011) 1080p WEB-DL x265"));
	}

	@Test
	public void theMenuAndLabelsOpenTheStoreAndBringHomeBack() {
		MainActivity main = start("seltype", "New Movies");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		install("com.android.vending", "market");
		clickMenu(main, R.id.menu_torrent);
		assertEquals("market://details?id=com.utorrent.client", shadowOf(main).getNextStartedActivity().getDataString());
		clickMenu(main, R.id.menu_exit);
		assertHomeBroughtBack(main);
		MainActivity other = start("seltype", "New Movies");
		other.findViewById(R.id.textView3).performClick();
		assertHomeBroughtBack(other);
	}

	static void assertHomeBroughtBack(android.app.Activity activity) {
		assertTrue(activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Comparing the whole flag set means REORDER_TO_FRONT must be the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
	}

	@Test
	public void aWorkingMirrorStandsInForADownSite() {
		site.down("proxy-host.example");
		MainActivity main = start("seltype", "New Movies");
		assertEquals(72, names(main).size());
		// path keeps the base address of the host that answered, here the first mirror.
		assertEquals("http://mirror1.example", main.path);
		assertFalse(ShadowToast.showedToast("PirateBay is currently down. Please try again after sometime."));
	}

	@Test
	public void offlineAsksToCheckTheConnection() {
		offline();
		start("seltype", "New Movies");
		assertEquals("Please Check your Internet Connection!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
