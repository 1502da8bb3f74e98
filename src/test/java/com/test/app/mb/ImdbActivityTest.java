/*
 * Robolectric tests of the IMDb-based movie lists. Each test starts with a Genre extra that picks
 * a genre chart, the Top 250 chart, or a year chosen from a spinner dialog. The tests check
 * titles, row counts, paging when the last row is selected, the page URLs kept in pathlist, rows
 * that open MainActivity for a movie name, and the offline message. pickYear turns a year into a
 * spinner position because years are listed newest first.
 */
package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImdbActivityTest extends SiteTest {

	static ImdbActivity start(String genre) {
		ImdbActivity imdb = Robolectric.buildActivity(ImdbActivity.class,
				new Intent().putExtra("Genre", genre)).setup().get();
		idle();
		return imdb;
	}

	static ListView list(ImdbActivity imdb) {
		return (ListView) imdb.findViewById(R.id.listView1);
	}

	@Test
	public void aGenreListsItsMoviesFromTheFirstAndLoadsTheNextPageAtTheEnd() {
		ImdbActivity imdb = start("Drama");
		ListView list = list(imdb);
		assertEquals("Top Drama Movies", text(imdb, R.id.textView1));
		List<String> names = rows(list, R.id.title);
		assertEquals(50, names.size());
		assertEquals("The Last Shadow (2011)", names.get(0));
		assertEquals(0, list.getFirstVisiblePosition());
		// A second drain lets the poster downloads started by the visible rows post their bitmaps.
		idle();
		assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.list_image)).getDrawable() instanceof BitmapDrawable);

		// Selecting the last of the 50 rows loads the next page, whose URL starts at 51. Its 5
		// rows are added after the first 50 rather than replacing them, for 55 in all.
		list.setSelection(49);
		idle();
		names = rows(list, R.id.title);
		assertEquals(55, names.size());
		assertEquals("The Last Shadow (2011)", names.get(0));
		assertTrue(imdb.pathlist.contains("http://imdb.com/search/title?at=0&genres=drama&sort=num_votes,desc&start=51"));
	}

	@Test
	public void topTwoHundredFiftyListsTheChartWithYears() {
		ImdbActivity imdb = start("IMDB Top 250");
		assertEquals("Top 250 Movies", text(imdb, R.id.textView1));
		List<String> names = rows(list(imdb), R.id.title);
		assertEquals(60, names.size());
		assertEquals("The Distant Orchard (1998)", names.get(0));
		assertEquals("The Broken Harbor (2023)", names.get(1));
	}

	@Test
	public void byYearAsksForTheYearAndListsItsMovies() {
		ImdbActivity imdb = start("By Year");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner years = (Spinner) shadowOf(dialog).getView();
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Years run from the current one down to 1940 inclusive, hence the +1. In 2024 that gives
		// 2024 - 1940 + 1 = 85 entries.
		assertEquals(thisYear - 1940 + 1, years.getCount());
		assertEquals(String.valueOf(thisYear), years.getItemAtPosition(0));
		assertEquals("1940", years.getItemAtPosition(years.getCount() - 1));
		// The position is thisYear - year because the list is newest first, so in 2024 the year
		// 2011 sits at 13.
		years.setSelection(thisYear - 2011);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		List<String> names = rows(list(imdb), R.id.title);
		assertEquals(17, names.size());
		assertEquals("The Last Shadow (2011)", names.get(0));
		// After a pick, button1 shows the year and, when clicked, reopens the year dialog.
		assertEquals("2011", text(imdb, R.id.button1));
		assertEquals(View.VISIBLE, imdb.findViewById(R.id.button1).getVisibility());

		imdb.findViewById(R.id.button1).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// 2011's list ended at its 17 rows; 2005's shorter list still asks for its next page at its end
		pickYear(2005);
		assertEquals(9, rows(list(imdb), R.id.title).size());
		assertTrue(imdb.pathlist.contains("http://imdb.com/search/title?at=0&sort=num_votes,desc&year=2005&start=51"));
	}

	@Test
	public void aYearPickedWhileAnotherIsLoadingListsOnlyTheNewYear() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Background work is queued instead of run, so both years' loads are pending together
		// before either finishes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ImdbActivity imdb = start("By Year");
		pickYear(2011);
		imdb.findViewById(R.id.button1).performClick();
		pickYear(2005);
		// The index loop re-reads size on each pass, so work queued while earlier items run is run
		// too.
		for (int i = 0; i < held.size(); i++)
			held.get(i).run();
		idle();
		List<String> names = rows(list(imdb), R.id.title);
		assertEquals(9, names.size());
		// The 2011 load runs first in this order, yet none of its rows may remain.
		assertTrue(names.stream().allMatch(name -> name.endsWith("(2005)")));
	}

	static void pickYear(int year) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) shadowOf(dialog).getView()).setSelection(Calendar.getInstance().get(Calendar.YEAR) - year);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aMovieOpensTheTorrentsForItsName() {
		ImdbActivity imdb = start("Drama");
		ListView list = list(imdb);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent torrents = shadowOf(imdb).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), torrents.getComponent().getClassName());
		// The movie's name travels as the mname extra, the key MainActivityTest uses to list a
		// movie's torrents.
		assertEquals(rows(list, R.id.title).get(1), torrents.getStringExtra("mname"));
	}

	@Test
	public void offlineAsksToCheckTheConnection() {
		// offline clears the active network before start.
		offline();
		start("Drama");
		assertEquals("Please Check your Internet Connection!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
