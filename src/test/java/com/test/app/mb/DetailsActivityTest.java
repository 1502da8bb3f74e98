/*
 * Robolectric tests of the torrent details screen, reached by clicking the first row of a name
 * search in MainActivity. Each test opens the screen through openFirstRow and then checks the
 * shown fields, the Download dialog's two actions, or the menu items and labels. The inherited
 * helpers run background tasks inline, press dialog buttons, pick menu items and register apps for
 * URL schemes.
 */
package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends SiteTest {

	/**
	 * The exact link that the first row's torrent is expected to hand to a client or a player.
	 */
	static final String MAGNET = "magnet:?xt=urn:btih:98cd2e58b44aea090ae50439010aef3dd3ef3076&dn=The_Burning_Signal_(2011)_720p_BluRay_x264";

	/** Opens the details of the first torrent listed for a movie, as a click on its row does. */
	static DetailsActivity openFirstRow() {
		MainActivity main = MainActivityTest.start("mname", "The Burning Signal (2011)");
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// The row view is built straight from the adapter, so the click works whether or not the
		// list has laid out rows yet.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
		// The started intent is replayed into a new DetailsActivity, and idle lets its posted
		// loading finish before any checks.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
		idle();
		return details;
	}

	/** Picks an action in the Download dialog and answers the dialog that follows, if any. */
	static Intent choose(DetailsActivity details, int action) {
		// With activity checking on, starting an intent that no app resolves throws. The store
		// package is installed for the market scheme so that the store offers below can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		install("com.android.vending", "market");
		details.findViewById(R.id.download).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(action);
		idle();
		// A different latest dialog means the action found no app and asked about the store, so
		// accepting it yields the store intent that is returned.
		if (ShadowAlertDialog.getLatestAlertDialog() != choice) {
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		}
		return shadowOf(details).getNextStartedActivity();
	}

	@Test
	public void aRowOpensItsDetails() {
		DetailsActivity details = openFirstRow();
		assertEquals("The Burning Signal (2011) 720p BluRay x264", text(details, R.id.title));
		assertEquals("867 MB,  , 2020-10-08", text(details, R.id.sizedate));
		assertEquals("S: 6245", text(details, R.id.seed));
		assertEquals("L: 2073", text(details, R.id.leech));
		assertEquals("German , http://www.imdb.com/title/tt1000037/", text(details, R.id.imdblang).trim());
		assertTrue(text(details, R.id.text1).contains("A story about the burning signal."));
		// A BitmapDrawable shows that the poster was fetched and decoded rather than left empty.
		assertTrue(((ImageView) details.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void downloadHandsTheMagnetToAClientOrOffersOne() {
		DetailsActivity details = openFirstRow();
		// Item 0 is Download. With no magnet handler installed, it leads to the not-found dialog
		// and to a suggested client's store page.
		Intent store = choose(details, 0);
		assertEquals("Torrent Client not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("market://details?id=hu.tagsoft.ttorrent.lite", store.getDataString());

		// Once a package handles the magnet scheme, the intent names that package and carries
		// MAGNET as its data.
		install("com.utorrent.client", "magnet");
		Intent client = choose(details, 0);
		assertEquals("com.utorrent.client", client.getPackage());
		assertEquals(MAGNET, client.getDataString());
	}

	@Test
	public void playHandsTheMagnetToAPlayerOrOffersOne() {
		DetailsActivity details = openFirstRow();
		// Item 1 is Play, which suggests a player instead of a client.
		assertEquals("market://details?id=com.mobilityflow.tvp", choose(details, 1).getDataString());
		assertEquals("Torrent Player not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		install("com.mobilityflow.tvp", "magnet");
		Intent player = choose(details, 1);
		assertEquals("com.mobilityflow.tvp", player.getPackage());
		assertEquals(MAGNET, player.getDataString());
	}

	@Test
	public void theMenuAndLabelsRateOpenATorrentAppAndGoBack() {
		DetailsActivity details = openFirstRow();
		clickMenu(details, R.id.menu_rate);
		assertEquals("market://details?id=com.test.app.mb", shadowOf(details).getNextStartedActivity().getDataString());
		install("com.utorrent.client", "magnet");
		clickMenu(details, R.id.menu_torrent);
		// Unlike Download, this menu item opens a bare magnet link.
		assertEquals("magnet:?", shadowOf(details).getNextStartedActivity().getDataString());
		clickMenu(details, R.id.menu_exit);
		MainActivityTest.assertHomeBroughtBack(details);

		DetailsActivity other = openFirstRow();
		// The two labels differ: textView2 brings the home screen forward as Exit does, while
		// textView3 only finishes.
		other.findViewById(R.id.textView2).performClick();
		MainActivityTest.assertHomeBroughtBack(other);
		DetailsActivity back = openFirstRow();
		back.findViewById(R.id.textView3).performClick();
		assertTrue(back.isFinishing());
	}
}
