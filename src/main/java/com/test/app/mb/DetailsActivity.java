/*
 * Shows the details of one torrent listing and lets the user hand its link to an installed torrent
 * client or player app. onCreate reads the intent extras, adds a banner ad, wires the buttons, and
 * starts GetTask1 with the "open" page URL. On the worker thread, getlist fetches that page, scans
 * it line by line for fixed HTML markers and stores the text it finds in instance fields, plus a
 * downloaded bitmap. Then updatelist runs on the UI thread and formats those fields into the
 * views. The fields are shared by both threads; the AsyncTask order (doInBackground, then
 * onPostExecute) is what makes them complete before they are read.
 */
package com.test.app.mb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DetailsActivity extends Activity {

	URL page;
	int counter = 1;
	ProgressDialog mDialog;
	WebView webview;

	/**
	 * imageflag becomes 1 only when getlist meets the picture marker, and only then is an image
	 * download tried.
	 */
	int searchflag = 0,imageflag=0;
	/**
	 * getlist fills these fields and updatelist reads them; Desc is appended to, so it starts
	 * empty, and a field whose marker never appears keeps its empty default.
	 */
	String link,Desc="",size="" ,lang="",date="",imdb="",seed="",leech="",image="";
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Whenever a configuration change is delivered here, the screen is locked back to
		// portrait.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	String path;
	int temp;
	String temp1,title="";
	HttpURLConnection conn = null;
	InputStreamReader in = null;
	BufferedReader buff = null;

	/**
	 * These lists are cleared at the start of each getlist call.
	 */
	final ArrayList<String> namelist = new ArrayList<String>();
	final ArrayList<String> linklist = new ArrayList<String>();
	final ArrayList<String> sizelist = new ArrayList<String>();
	

	private com.google.android.gms.ads.AdView mAdView;
	LinearLayout adLinearLayout;
	ViewGroup adHome;
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.text);

		Intent intent = getIntent();
		title = intent.getStringExtra("name");
		size = intent.getStringExtra("size");
		link = intent.getStringExtra("link");

		path = intent.getStringExtra("open");

		Log.i("link", link);
				
		// Any exception during banner setup is swallowed, so the details page still loads, just
		// without an ad.
		try
		{
		
		// Create an ad.
	    mAdView = new com.google.android.gms.ads.AdView(this);
	    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    mAdView.setAdSize(AdSize.BANNER);

	    // Add the AdView to the view hierarchy.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    layout.addView(mAdView, params);

	    AdRequest adRequest = new AdRequest.Builder()
	       .build();
	    

	    // Start loading the ad in the background.
	    mAdView.loadAd(adRequest);
		}
		catch(Exception e)
		{
			
		}
		
		

		SharedPreferences prefs = getSharedPreferences("com.test.app.mb", MODE_PRIVATE);
	

		
		TextView textview2 = (TextView) findViewById(R.id.textView2);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		TextView textview1 = (TextView) findViewById(R.id.textView1);
		TextView textgenre = (TextView) findViewById(R.id.textView3);
		TextView download = (TextView) findViewById(R.id.download);

		textview1.setText(title);

		TextView sizedate = (TextView) findViewById(R.id.sizedate);

		// Shows the size extra from index 8 onward; updatelist later appends the upload date to
		// this same view.
		sizedate.setText(size.substring(8));

		textgenre.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();

			}
		});
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

			    // Item index 0 is the download action and index 1 is the play action, matching the
			    // switch cases below.
			    final CharSequence[] items = {"Download Movie", "Play (BETA Version, May not work!!!)"};
			   
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);
			    builder.setTitle("Choose Action");
			    
				// For download, the same link is offered to four client packages in a fixed order.
				// startActivity throws when the target package cannot handle the intent, which
				// falls through to the next package. Only when all four fail does a dialog offer
				// that client's store page. The toast appears only after a launch succeeds.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						switch(item)
						{
						case 0:
				
						try{
				
							Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							localIntent.setPackage("hu.tagsoft.ttorrent.lite");
							startActivity(localIntent);
							
							Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to tTorrent Download List.", Toast.LENGTH_LONG).show();
							
						}
							catch (Exception e1)
							{try{
				
								Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								localIntent.setPackage("com.utorrent.client.pro");
								startActivity(localIntent);
								
								Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to UTorrent Download List.", Toast.LENGTH_LONG).show();
								
							}
								catch (Exception e2)
								{
									try{
										
										Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
										localIntent.setPackage("com.utorrent.client");
										startActivity(localIntent);
										
										Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to UTorrent Download List.", Toast.LENGTH_LONG).show();
										
									}
										catch (Exception e3)
										{
											try{
												
												Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
												localIntent.setPackage("hu.tagsoft.ttorrent.pro");
												startActivity(localIntent);
												
												Toast.makeText(getBaseContext(), "Wait, You will be prompted to add movie to tTorrent Download List.", Toast.LENGTH_LONG).show();
												
											}
												catch (Exception e4)
												{
											
												AlertDialog.Builder alert = new AlertDialog.Builder(DetailsActivity.this);

												  alert.setTitle("Torrent Client not Found"); 
												  
												  alert.setMessage("Need Torrent Client to Download Movies. Do you want to install it from Play Store? (It will take just 2 mins)");
												  alert.setPositiveButton("Install", new DialogInterface.OnClickListener()

												  
												  {
												  public void onClick(DialogInterface arg0, int arg1) {

													  Intent marketlink = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=hu.tagsoft.ttorrent.lite"));
													  startActivity(marketlink);
												  }
												  });
												  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												  public void onClick(DialogInterface arg0, int arg1) {
												  }
												  });
												  alert.show();
											}
									}
								}
							
						}
						
						break;
						
							// For play, only one player package is tried; if its launch throws, a
							// dialog offers its store page instead.
							case 1:
								try{
						
									Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
									localIntent.setPackage("com.mobilityflow.tvp");
									startActivity(localIntent);
									
								}
									catch (Exception e1)
									{
									
										AlertDialog.Builder alert = new AlertDialog.Builder(DetailsActivity.this);

										  alert.setTitle("Torrent Player not Found"); 
										  
										  alert.setMessage("Need Torrent Video Player to Stream Movies. Do you want to install it from Play Store? (It will take just 2 mins)");
										  alert.setPositiveButton("Install", new DialogInterface.OnClickListener()

										  
										  {
										  public void onClick(DialogInterface arg0, int arg1) {

											  Intent marketlink = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.mobilityflow.tvp"));
											  startActivity(marketlink);
										  }
										  });
										  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface arg0, int arg1) {
										  }
										  });
										  alert.show();
								}
							break;
	
						}
					}
				});
				builder.show();
					
				}
			
		
		});
		
		
		// Closes this screen and brings the existing HomeActivity to the front instead of stacking
		// a new one.
		textview2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
				Intent openHomeActivity = new Intent(DetailsActivity.this,
						HomeActivity.class);
				openHomeActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(openHomeActivity);

			}
		});

		

		
		
		// The "open" extra is the detail page that gets scraped, while the "link" extra is what
		// the client apps receive.
		GetTask1 g1 = new GetTask1();

		g1.execute(path);

	}

	class GetTask1 extends AsyncTask<Object, Void, String> {

		Context context;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog lives in the activity field so onPostExecute can dismiss it; cancelling
			// it only hides it and does not stop the task.
			mDialog = new ProgressDialog(DetailsActivity.this);
			mDialog.setMessage("Loading...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();

		}

		@Override
		protected String doInBackground(Object... params) {

			// getlist leaves its results in the activity's fields, so the returned string is
			// always null and goes unused.
			getlist(params[0].toString());
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			
                // This runs on the UI thread after getlist has returned, so every scraped field is
                // already set.
                updatelist();
			
		

			// Any exception from dismissing the dialog is swallowed.
			try {
				
				if (mDialog.isShowing()) {
					
					mDialog.dismiss();
				}
			} catch (Exception e) {
				
			}

		}

	}

	/**
	 * Fetches the page with 10-second connect and read timeouts. When a line holds a known label,
	 * the next line is read and stored with its "<dd>" removed. Any exception ends the scan, keeps
	 * whatever was stored so far, and still reaches the image step below.
	 */
	public void getlist(String url1) {

		try {

			page = new URL(url1);

			namelist.clear();
			linklist.clear();
			sizelist.clear();

			Log.i("url-detail", "" + url1);

			conn = (HttpURLConnection) page.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			// A failed connect is logged and retried once; a second failure goes to the outer
			// catch.
			try {
				conn.connect();
			} catch (Exception e) {
				Log.e("Conn Error", e.getMessage());
				conn.connect();
			}

			in = new InputStreamReader((InputStream) conn.getContent());

			buff = new BufferedReader(in, 8192);
			String line = "-";

			// The first line is logged and consumed, so it is never matched against the markers.
			Log.i("html", "" + buff.readLine());
			

			while (line != null) {
				line = buff.readLine();
				if (line == null)
					break;
				// The whole link line is kept for updatelist. The line after it goes into lang,
				// which a later spoken-language label will overwrite.
				if (line.contains("<dd><a href=\"http://www.imdb.com/title/")) {
					imdb = line;
					Log.i("imdb", "" + imdb);
					
					lang = buff.readLine();
				} else if (line.contains("<dt>Spoken language(s):</dt>")) {
					line = buff.readLine();

					lang = line.replace("<dd>", "");

				} else if (line.contains("<div class=\"torpicture\">")) {
					line = buff.readLine();

					image = line.replace("<dd>", "");
					
					imageflag=1;

				} else if (line.contains("<dt>Seeders:</dt>")) {
					line = buff.readLine();

					seed = line.replace("<dd>", "");

				} else if (line.contains("<dt>Leechers:</dt>")) {
					line = buff.readLine();

					leech = line.replace("<dd>", "");

				} else if (line.contains("<dt>Uploaded:</dt>")) {
					line = buff.readLine();

					date = line.replace("<dd>", "");

				}
				
				// This check runs on the current line, which may be a value line a branch above
				// just read. A block that opens and closes on one line is added once. Otherwise
				// lines are added until one contains "</pre>"; that closing line is not added, and
				// the scan resumes after it. Each added line gets "<BR>" so Html.fromHtml keeps
				// the line breaks.
				if (line.contains("<pre>")) {
					if(line.contains("</pre>"))
					{
						Desc += line+ "<BR>";
					}
					else
					{
					while (!line.contains("</pre>")) {

						Desc += line+ "<BR>";
						line = buff.readLine();

					}
					}
				}
				

			}
			
			conn.disconnect();

		} catch (Exception e) {
			
			Log.d("error",e.toString());
			conn.disconnect();
		}
		

		try
		{
		if(imageflag==1)
		{
			
		
		bmp=getImage("http://"+image.substring(image.indexOf("//")+2,image.indexOf(".jpg")+4));
		
		}}
		catch(Exception e)
		{
			Log.d("imageerror",e.toString());
		}

	}

	/**
	 * getlist sets this on the worker thread, and updatelist shows it only when it is non-null.
	 */
	Bitmap bmp=null;
	public void updatelist() {

		// Each view is filled in its own try, so a field that does not fit the expected format
		// leaves only that view unchanged.
		try{		
			
        TextView text1 = (TextView) findViewById(R.id.text1);
      
        text1.setMovementMethod(LinkMovementMethod.getInstance());
        text1.setText(Html.fromHtml("<b>Description: </b><BR>"+Desc));
		}
		catch(Exception e)
		{
			
		}
		
		try{		
			
        TextView imdb_lang = (TextView) findViewById(R.id.imdblang);
      
        imdb_lang.setMovementMethod(LinkMovementMethod.getInstance());
        // Keeps the link line up to "Spoken". If that word is absent, indexOf returns -1 and
        // substring throws, so this view stays as it is.
        imdb_lang.setText(Html.fromHtml(lang.trim()+" , "+imdb.substring(0,imdb.indexOf("Spoken")).trim()));
		}
		catch(Exception e)
		{
			
		}
		
		
		try{	
			TextView seed_txt = (TextView) findViewById(R.id.seed);
			// Drops 6 leading and 5 trailing characters; a 13-character value gives substring(6,
			// 8), which is 2 characters.
			seed_txt.setText("S: "+seed.substring(6, seed.length()-5));
			
		}
		catch(Exception e)
		{
			
		}
		try{	
			TextView leech_txt = (TextView) findViewById(R.id.leech);
			leech_txt.setText("L: "+leech.substring(6, leech.length()-5));
			
		}
		catch(Exception e)
		{
			
		}
		try{	
			TextView genre_txt = (TextView) findViewById(R.id.sizedate);
			// Appends the 10 characters at indices 6 to 15 of the date line to the size text set
			// in onCreate.
			genre_txt.setText(genre_txt.getText()+" , "+date.substring(6,16));
			
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			if(bmp!=null)
			{
				ImageView image = (ImageView) findViewById(R.id.imageView1);
				image.setImageBitmap(bmp);
			}
		
		}
		catch(Exception e)
		{
			Log.d("imageerror",e.toString());
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	switch(item.getItemId()) { 

    	case R.id.menu_rate:
    	    Intent marketlink = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.test.app.mb"));
    	    startActivity(marketlink);
            return true;
    	case R.id.menu_torrent:
    		
    		try{
    		
    			// A bare magnet URI opens whichever app handles magnet links. If none does,
    			// startActivity throws and the store page is opened instead.
    			Intent startnewActivity = new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?"));
                
                startActivity(startnewActivity); 
    			
    		}
    		catch(Exception e)
    		{
    			Toast.makeText(getBaseContext(), "No Default Torrent Application found, Opening Play Store...", Toast.LENGTH_LONG).show();
    			
    			  Intent marketlink1 = new Intent(Intent.ACTION_VIEW,
                          Uri.parse("market://details?id=com.utorrent.client"));
    			  startActivity(marketlink1); 
    		}
            return true;
    	    
    	case R.id.menu_exit:
            finish();
    		
			// Does the same as the textview2 listener: closes this screen and reorders the
			// existing home activity to the front.
			Intent openHomeActivity = new Intent(DetailsActivity.this,HomeActivity.class);
    		
    		openHomeActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		
			startActivity(openHomeActivity);
            
            return true;
    
        default:
            return super.onOptionsItemSelected(item);
    	}
    }

    /**
     * Decodes percent-escapes in the URL, then streams and decodes the image. Any exception is
     * logged and null is returned; BitmapFactory also returns null for data it cannot decode.
     */
    public Bitmap getImage(String url) {
		Bitmap mIcon11 = null;
		String urldisplay = Uri.decode(url);

		try {
			InputStream in = new java.net.URL(urldisplay).openStream();
			mIcon11 = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.e("Error", e.getMessage()+url);
			
		}
		return mIcon11;
	}
}
