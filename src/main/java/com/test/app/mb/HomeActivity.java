/*
 * Builds the app's home screen: an expandable menu of fixed headers, one of which expands into a
 * list of genres, plus a banner ad and an interstitial ad. onCreate starts two background tasks.
 * The first reads one line from a remote text file and stores it as the "url" preference. The
 * second runs a version check. onCreate then fills listDataHeader and listDataChild through
 * prepareListData and hands both to the adapter. Taps are routed by matching the header text,
 * either opening ImdbActivity or MainActivity with the chosen label as an extra, or showing the
 * rate and report dialogs; the report task reads the page at urlvalue (set by firsturl) and
 * version (set by onCreate) and passes the text to a mail chooser.
 */
package com.test.app.mb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Its fields are shared between the UI thread and the inner AsyncTasks, which write urlonline,
 * urlvalue and htmlcode from background threads.
 */
public class HomeActivity extends Activity {

	/**
	 * Ad unit id for the banner AdView that onCreate adds to ad_layout.
	 */
	public static final String admob_id = "YOUR_BANNER_AD_UNIT_ID";
	InterstitialAd interstitialAd;
	public static final String admob_id_interstial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private AdView mAdView;
	private SharedPreferences mPreferences;
	/**
	 * version becomes "V" plus the package versionName, urlonline holds the first line of the
	 * remote file, urlvalue holds the stored address that sendreport fetches, and htmlcode is the
	 * report body that sendreport rebuilds on each run.
	 */
	String urlvalue, htmlcode, version, urlonline;
	ExpandableListView expListView;
	ExpandableListAdapter listAdapter;
	List<String> listDataHeader;
	/**
	 * Only the "By Category" header has an entry here; every other header maps to no child list.
	 */
	HashMap<String, List<String>> listDataChild;

	/**
	 * Runs only for configuration changes the activity declares it handles, and each one requests
	 * portrait again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keep the screen in portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		version = null;
		mPreferences = getSharedPreferences("flashflick.video.downloader", MODE_PRIVATE);
		mPreferences.getBoolean("firstTime", true);
		setContentView(R.layout.home);
		// On current platform versions execute() runs AsyncTasks one at a time, so the version
		// check starts only after firsturl finishes.
		firsturl fu = new firsturl();
		fu.execute();
		new checkversion().execute();
		// Initiate a generic request to load it with an ad
		try {
			// Any failure while building or placing the banner is swallowed by the empty catch, so
			// the menu setup below still runs.
			mAdView = new AdView(this);
			mAdView.setAdUnitId(admob_id);
			mAdView.setAdSize(AdSize.BANNER);

			// Get the Layout Parameters for the AdMob View
			LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Add the AdMob View
			layout.addView(mAdView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The interstitial is loaded up front; onBackPressed and onDestroy show it only if
		// isLoaded reports that loading has finished.
		interstitialAd = new InterstitialAd(HomeActivity.this);
		interstitialAd.setAdUnitId(admob_id_interstial);
		interstitialAd.loadAd(new AdRequest.Builder().build());

		// Every launch writes false, including the first one.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("firstTime", false);
		editor.commit();
		// If the lookup fails, version stays null and later text concatenation shows "null"; for
		// versionName "2.1" the result is "V2.1".
		try {
			version = "V"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		expListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		// Passing null removes the default expand/collapse arrow from each header row.
		expListView.setGroupIndicator(null);
		prepareListData();
		// prepareListData must run first, because the adapter receives the lists that method
		// creates.
		listAdapter = new com.test.app.mb.ExpandableListAdapter(this,
				listDataHeader, listDataChild);

		// setting list adapter
		expListView.setAdapter(listAdapter);

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// "By Category" skips every branch, and returning false lets the list expand it to
				// show the genres; for headers with no children, the default handling has nothing
				// to expand.
				if (!listDataHeader.get(groupPosition).equals("By Category")) {
					if (listDataHeader.get(groupPosition).equals("Rate App"))
						rate();
					else if (listDataHeader.get(groupPosition).equals("Exit"))
						onBackPressed();
					else if (listDataHeader.get(groupPosition).equals(
							"Report Error")) {
						// The dialog shows a web page with two buttons: button1 starts a
						// sendreport task while the dialog stays open, and button2 cancels it.
						final Dialog dialog = new Dialog(HomeActivity.this);
						LayoutInflater inflater = (LayoutInflater) HomeActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View vi = inflater.inflate(R.layout.webviewinflater,
								null);
						dialog.setContentView(vi);
						dialog.setTitle("Loading...FAQs");
						dialog.setCancelable(true);
						WebView wv = (WebView) vi.findViewById(R.id.webView1);
						wv.loadUrl("https://files.example/tpb/faq.html");
						dialog.show();
						Button button1 = (Button) vi.findViewById(R.id.button1);
						Button button2 = (Button) vi.findViewById(R.id.button2);
						button1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								sendreport s = new sendreport();
								s.execute("Home ");
							}
						});
						button2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								dialog.cancel();
							}
						});
					}

					else if (listDataHeader.get(groupPosition).equals("By Year")) {
						// "By Year" and "IMDB Top 250" both send their own header text under the
						// "Genre" key, the same key the genre children use.
						Intent myIntent = new Intent(HomeActivity.this,
								ImdbActivity.class);
						myIntent.putExtra("Genre",
								listDataHeader.get(groupPosition));
						HomeActivity.this.startActivity(myIntent);
					} else if (listDataHeader.get(groupPosition).equals(
							"IMDB Top 250")) {
						Intent myIntent = new Intent(HomeActivity.this,
								ImdbActivity.class);
						myIntent.putExtra("Genre",
								listDataHeader.get(groupPosition));
						HomeActivity.this.startActivity(myIntent);
					} else if (listDataHeader.get(groupPosition).equals("Fix Mp3 Album Covers !!!"))
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.album.cover")));
					else {
						// Of the listed headers, only "New Movies" and "Search Movies" reach this
						// branch, and their text is sent as "seltype".
						Intent myIntent = new Intent(HomeActivity.this,
								MainActivity.class);
						myIntent.putExtra("seltype",
								listDataHeader.get(groupPosition));
						HomeActivity.this.startActivity(myIntent);
					}
				}
				return false;
			}
		});

		// Listview on child click listener
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only group 2 has children, so for example groupPosition 2 and childPosition 0
				// resolve to "Action" through the header-keyed map.
				Intent myIntent = new Intent(HomeActivity.this,
						ImdbActivity.class);
				myIntent.putExtra("Genre",
						listDataChild.get(
								listDataHeader.get(groupPosition)).get(
								childPosition));
				HomeActivity.this.startActivity(myIntent);
				return false;
			}
		});
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// Both collections are replaced rather than cleared, so an adapter built earlier keeps its
		// old lists.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		listDataHeader.add("New Movies");
		listDataHeader.add("Search Movies");
		listDataHeader.add("By Category");
		listDataHeader.add("By Year");
		listDataHeader.add("IMDB Top 250");
		listDataHeader.add("Rate App");
		listDataHeader.add("Report Error");
		listDataHeader.add("Exit");
		// Adding child data
		List<String> Genre = new ArrayList<String>();
		Genre.add("Action");
		Genre.add("Adventure");
		Genre.add("Animation");
		Genre.add("Biography");
		Genre.add("Comedy");
		Genre.add("Crime");
		Genre.add("Drama");
		Genre.add("Family");
		Genre.add("Fantasy");
		Genre.add("Film-Noir");
		Genre.add("History");
		Genre.add("Horror");
		Genre.add("Musical");
		Genre.add("Mystery");
		Genre.add("Romance");
		Genre.add("Sci-Fi");
		Genre.add("Sport");
		Genre.add("Thriller");
		Genre.add("War");
		Genre.add("Western");

		// Index 2 is "By Category"; reordering the headers above changes which header receives the
		// genre list.
		listDataChild.put(listDataHeader.get(2), Genre); // header, child data
	}

	public void rate() {
		// Offers three choices: open the store listing, send feedback mail, or open the same
		// report dialog that the "Report Error" header shows.
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
		alert1.setTitle("Rate It");
		alert1.setMessage("Rate Application");

		alert1.setPositiveButton("I Like It!!!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.test.app.mb")));
			}
		});
		alert1.setNeutralButton("Needs Improvement", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The rfc822 type limits the chooser to apps that handle mail; the subject ends
				// with version, for example "V2.1".
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT,
						"Download HD Movies - Feedback " + version);
				try {
					// Without a matching app, startActivity throws ActivityNotFoundException,
					// which is turned into a short toast.
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(HomeActivity.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert1.setNegativeButton("Report Error", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				final Dialog dialog = new Dialog(HomeActivity.this);
				LayoutInflater inflater = (LayoutInflater) HomeActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vi = inflater.inflate(R.layout.webviewinflater, null);
				dialog.setContentView(vi);
				dialog.setTitle("Loading...FAQs");
				dialog.setCancelable(true);
				WebView wv = (WebView) vi.findViewById(R.id.webView1);
				wv.loadUrl("https://files.example/tpb/faq.html");
				dialog.show();
				Button button1 = (Button) vi.findViewById(R.id.button1);
				Button button2 = (Button) vi.findViewById(R.id.button2);
				button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						sendreport s = new sendreport();
						s.execute("Home ");
					}
				});
				button2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
			}
		});
		alert1.show();
	}

	@Override
	// To Create Options Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = getMenuInflater();
		// The menu definition is inflated from a layout-folder resource id.
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	// Working to implement whenever an item is selected in options menu
	public boolean onOptionsItemSelected(MenuItem item) {
		// Obtains the navigation menu item ids from the menu definition file.
		switch (item.getItemId()) {
		case R.id.menu_torrent:
			try {
				// A bare magnet URI checks whether any app handles magnet links; if none does,
				// startActivity throws, and the catch shows a toast and opens a store listing
				// instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?")));
			} catch (Exception e) {
				Toast.makeText(getBaseContext(),
						"No Default Torrent Application found, Opening Play Store...",
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.utorrent.client")));
			}
			return true;
		case R.id.menu_rate:
			rate();
			return true;
		case R.id.menu_exit:
			// Because this case falls through, the method returns the superclass result instead of
			// true.
			onBackPressed();
			// falls through to the default handling
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The ad is shown after super.onBackPressed and before finish, and only once loading has
		// completed.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * All work runs in doInBackground and the result is always null; checkVersion itself compares
	 * the remote version content and shows any prompt.
	 */
	class checkversion extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog1;
		Context context;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			try {
				WVersionManager versionManager = new WVersionManager(
						HomeActivity.this);
				versionManager
						.setVersionContentUrl("http://files.example/tpb/dfmhd2version.txt"); // update content url
				// 10080 minutes is 7 × 24 × 60, one week.
				versionManager.setReminderTimer(10080); // if user click
														// "Remind Me Later",
														// it will disappear for
														// 10080 minutes
				versionManager.setIcon(getResources().getDrawable(
						R.drawable.update1)); // your app icon
				versionManager.checkVersion();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Refreshes the stored site address from the first line of a remote text file.
	 */
	class firsturl extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog1;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			try {
				URL url = new URL(
						"https://files.example/tpb/firsturl.txt");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				// readLine returns null for an empty file, and a failed fetch leaves urlonline
				// unchanged, so it can still be null.
				urlonline = in.readLine();
				in.close();

			} catch (Exception e) {
			}
			try {
				SharedPreferences prefs;
				prefs = HomeActivity.this.getBaseContext()
						.getSharedPreferences("com.test.app.mb",
								MODE_PRIVATE);
				// urlvalue keeps the value read before the update below, so a newly fetched
				// address reaches sendreport only on a later run. If urlonline is null, equals
				// throws, the empty catch absorbs it, and the stored value stays as it is.
				urlvalue = prefs.getString("url", "http://tpb.unblocked.co");
				if (!urlonline.equals(urlvalue)) {
					prefs.edit().putString("url", urlonline).commit();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Collects up to 200 lines of the site page plus the app version into an HTML body and offers
	 * it through a mail chooser, showing a spinner while it works.
	 */
	class sendreport extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog1;
		Context context;

		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the spinner appears before the network read
			// begins; onPostExecute dismisses it.
			mDialog1 = new ProgressDialog(HomeActivity.this);
			mDialog1.setMessage("Collecting Error Log...");
			mDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog1.setCanceledOnTouchOutside(false);
			mDialog1.setCancelable(true);
			mDialog1.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// params[0] is the caller's tag, "Home " from both report buttons, and it is
				// prefixed to the fetched address; each report starts afresh.
				htmlcode = params[0] + urlvalue + "/top/207";
				URL page1 = new URL(urlvalue + "/top/207");
				HttpURLConnection conn1 = (HttpURLConnection) page1
						.openConnection();
				// If the first connect throws, it is tried once more; a second failure goes to the
				// outer catch.
				try {
					conn1.connect();
				} catch (Exception e) {
					conn1.connect();
				}
				InputStreamReader in1 = new InputStreamReader(
						(InputStream) conn1.getContent());
				BufferedReader buff1 = new BufferedReader(in1, 8192);
				String line = "-";
				int c = 0;
				// c counts reads, and on the 200th the loop stops; a 50-line page ends on read 51
				// when readLine returns null, so at most 200 lines are appended.
				while (line != null) {
					c += 1;
					line = buff1.readLine();
					if (line != null)
						htmlcode += line + "\n";
					if (c == 200)
						line = null;
				}
			} catch (Exception e) {
				// The error text is kept between markers, so a failed fetch still produces a
				// report.
				htmlcode += "<Exception>" + e + "<Exception>";
			}
			// The version and a separator line always end the body, whether or not the fetch
			// succeeded.
			htmlcode += version + "_____________________________________________\n";
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT,
					"Download HD Movies - Report");
			// Html.fromHtml turns the collected markup into styled text, so page tags are
			// interpreted rather than sent as literal text.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlcode));
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(HomeActivity.this,
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The isShowing check avoids dismissing a spinner the user has already cancelled.
			if (mDialog1.isShowing())
				mDialog1.dismiss();
		}
	}
}
