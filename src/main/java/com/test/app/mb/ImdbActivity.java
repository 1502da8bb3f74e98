/*
 * Shows a scrollable list of movie titles and posters scraped from IMDb pages: the top 250 chart,
 * a genre list sorted by vote count, or a year list picked in a dialog. onCreate reads the "Genre"
 * intent extra to pick the mode and starts a GetTask. Each GetTask calls getlist on a background
 * thread, which parses the HTML line by line into namelist and sizelist, then rebuilds the adapter
 * through updatelist on the UI thread. EndlessScrollListener starts the next page's GetTask with
 * the start offset raised by 50 when the user nears the bottom. Tapping a row opens MainActivity
 * with that title.
 */
package com.test.app.mb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class ImdbActivity extends Activity {

	URL page;
	String search, Genre;
	WebView webview;
	TextView textview1;
	ProgressBar spinner1;
	Button button1;
	int temp;
	String temp1;
	int counter= 1, searchflag=0, pathflag=1, firstload=1,isdown=0,updateflag=1;
	int searchflagnotfound=0;
	
	String htmlcode = "";
	HttpURLConnection conn = null;
	InputStreamReader in = null;
	BufferedReader buff = null;
	
	/**
	 * namelist and sizelist are parallel: entry i of each is one movie's title and poster URL.
	 * getlist appends to them on background threads, and updatelist and the click listener read
	 * them on the UI thread.
	 */
	final ArrayList <String> namelist = new ArrayList <String> ();
	final ArrayList <String> linklist = new ArrayList <String> ();
	final ArrayList <String> sizelist = new ArrayList <String> ();
	final ArrayList <String> openlist = new ArrayList <String> ();
	
	ArrayList<String> namelist1 = new ArrayList<String>();
	ArrayList<String> linklist1 = new ArrayList <String> ();
	ArrayList<String> sizelist1 = new ArrayList <String> ();
	ArrayList<String> openlist1 = new ArrayList <String> ();
	ListView listview;
	private RelativeLayout layout;
	int adflag=0;
	ProgressDialog mDialog;
	
	/**
	 * "gggg" becomes the genre in lower case with hyphens turned to underscores, and the start
	 * offset is appended; "Sci-Fi" on the second page gives genres=sci_fi and start=51.
	 */
	String path = "http://imdb.com/search/title?at=0&genres=gggg&sort=num_votes,desc&start=";
	String pathimdb = "http://imdb.com/chart/top?ref_=nv_ch_250_4";
	/**
	 * "yyyy" becomes the year shown on button1, followed by the start offset.
	 */
	String pathyear = "http://imdb.com/search/title?at=0&sort=num_votes,desc&year=yyyy&start=";
	
	private AdView mAdView;
	ViewGroup adHome;
	
	/**
	 * Start offset for the genre and year lists, beginning at 1 and growing by 50 per page (1, 51,
	 * 101…); GetTask shows its blocking dialog only while it is 1.
	 */
	int page1 = 1;
	String urlvalue;
	/**
	 * Holds distinct requested URLs; getlist adds while the size is 0 to 4, so at most five are
	 * kept until selectyear clears it.
	 */
	ArrayList<String> pathlist = new ArrayList<String>();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Pins the screen to portrait whenever a configuration change reaches the activity.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imdb);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Any failure while building or loading the banner is swallowed so the list still loads.
		try
		{
		    mAdView = new AdView(this);
		    mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    mAdView.setAdSize(AdSize.BANNER);
		    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(mAdView, params);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		}
		catch (Exception e1)
		{
		}
		SharedPreferences prefs = getSharedPreferences("com.test.app.mb", MODE_PRIVATE);
        // The only use of this value shown here is the urlvalue.contains("--") flag that
        // updatelist passes to GridAdapter1.
        urlvalue = prefs.getString("url", "http://pirateproxy.sx");
		textview1 = (TextView) findViewById(R.id.textView1);
		TextView textview3 = (TextView) findViewById(R.id.textView3);
		spinner1 = (ProgressBar) findViewById(R.id.progressBar1);
		spinner1.setVisibility(ProgressBar.GONE);
		listview = (ListView) findViewById(R.id.listView1);
		button1 = (Button) findViewById(R.id.button1);
		button1.setVisibility(View.GONE);
		// Genre must be present in the intent: equals is called on it directly, and the scroll
		// listener and getlist test it again later.
		Genre = getIntent().getStringExtra("Genre");
		
		if(Genre.equals("By Year"))
        {
			selectyear();
        }
		else if (Genre.equals("IMDB Top 250")){
		
		GetTask g1 = new GetTask();
		g1.execute(pathimdb);
		textview1.setText("Top 250 Movies");
		
		}
		else
		{	GetTask g1 = new GetTask();
			// First genre page; page1 is still 1 here, so the loading dialog is shown.
			g1.execute(path.replace("gggg",Genre.toLowerCase().replace("-", "_"))+page1);
			textview1.setText("Top "+Genre+" Movies");}
        
		listview.setOnScrollListener(new EndlessScrollListener());

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					Intent myIntent = new Intent(ImdbActivity.this, MainActivity.class);
					// The row position indexes namelist directly, which holds because updatelist
					// builds the adapter from the same list in the same order.
					myIntent.putExtra("mname", namelist.get(position));
					ImdbActivity.this.startActivity(myIntent);

				} catch (Exception e)
				{
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		textview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ImdbActivity.this.finish();
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				selectyear();
			}
		});
	}

	
	
	/**
	 * Runs on GetTask's background thread and only appends to namelist and sizelist, so successive
	 * pages build on each other. Any exception is logged and ends parsing early, keeping whatever
	 * entries were already added.
	 */
	public void getlist(String url)
	{			
		if(!pathlist.contains(url) && pathlist.size()<=4)
			pathlist.add(url);
		try
		{	String name="";
			page = new URL(url);
			conn = (HttpURLConnection) page.openConnection();
			// If the first connect throws, it is attempted once more; a second failure falls
			// through to the outer catch.
			try
			{conn.connect();}
			catch(Exception e)
			{conn.connect();}
			in = new InputStreamReader((InputStream) conn.getContent());
			buff = new BufferedReader(in);
			String line = "-";
			
			do
			{
				line = buff.readLine();
				if(line!=null){
				// On the chart page the line after a "ref_=chttp_tt" link holds either the poster
				// or the title. The title is completed with the year in parentheses taken from the
				// line that follows it.
				if (Genre.equals("IMDB Top 250")){
					
					// the line after a chart link holds either the poster or the title
					if(line.contains("ref_=chttp_tt")){
						
						line = buff.readLine();
						
						if(line.contains("<img src="))
						{
							// The offset of 10 skips `<img src="`, and stopping 2 characters
							// before "width=" drops the closing quote and the space.
							sizelist.add(line.substring(line.indexOf("<img src=")+10, line.indexOf("width=")-2));
						
						}
						else if(line.contains("title=")){
							
							name = line.substring(line.indexOf(">")+1, line.indexOf("</a>"));
							line = buff.readLine();
							// A title "Heat" followed by a line holding "(1995)" becomes "Heat
							// (1995)".
							name = name + " "+line.substring(line.indexOf("("), line.indexOf(")")+1);
							namelist.add(name);
						}
										
					}		
				}
				else{
				// Genre and year pages: only title links that also carry a poster image count. The
				// name is read from 7 characters past "title=", which skips `title="`, through the
				// first ")", so it keeps the year in parentheses.
				if(line.contains("<a href=\"/title/")){
				if (line.contains("<img src="))
				{
					String temp1 = line.substring(line.indexOf("title="));
					String temp2 = line.substring(line.indexOf("<img src="));
					String temp3 = temp1.substring(7, temp1.indexOf(")")+1);
					// Titles containing an HTML entity or "TV Series" are dropped together with
					// their poster, so the two lists stay aligned.
					if(!temp3.contains("&#") && !temp3.contains("TV Series"))
					{
						namelist.add(temp3);
						sizelist.add(temp2.substring(10, temp2.indexOf("height")-2));
					}
				}
				}
			}}}
			while (line != null);
			conn.disconnect();
		} catch (Exception e)
		{
			conn.disconnect();
			Log.d("error",e.toString());
		}
}
	
	/**
	 * Ignores its parameters and reads the namelist and sizelist fields. It copies them into
	 * arrays and sets a new adapter each time, then restores the first visible row so that
	 * appending a page does not jump the list back to the top.
	 */
	public void updatelist(ArrayList<String> namelist1, ArrayList<String> sizelist1)
	{
		try{
		String[] namearray=new String[namelist.size()];
	    String []namearray1=namelist.toArray(namearray);
	    String[] sizearray=new String[sizelist.size()];
	    String []sizearray1=sizelist.toArray(sizearray);
	    final ListAdapter adapter = new GridAdapter1(namearray1,sizearray1, urlvalue.contains("--"),this);
		final int firstPosition = listview.getFirstVisiblePosition();
		listview.setAdapter(adapter);
		listview.setSelection(firstPosition);
		
		}
		catch(Exception e)
		{
			Log.d("errr", e.toString());
		}
	}

	/**
	 * Reports only whether an active network exists, not whether the fetch succeeded.
	 */
	private boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
		{
			return false;
		} 
		else 
		return true;
	}
	
	public class EndlessScrollListener implements AbsListView.OnScrollListener
	{

		// variables
		private int visibleThreshold = 10;
		/**
		 * Counts the page arrivals detected in onScroll; reaching 2 sets adflag to 1.
		 */
		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first onScroll with a changed item count only records that count and
		 * requests nothing.
		 */
		private boolean loading = true;

		// constructors
		public EndlessScrollListener()
		{
		}

		public EndlessScrollListener(int visibleThreshold)
		{
			this.visibleThreshold = visibleThreshold;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			if (loading == true)
			{
				// A changed item count means the last page arrived, or a newly picked year's list
				// replaced a longer one, which reopens loading and counts another page.
				if (totalItemCount != previousTotal)
				{
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (loading == false)
			{
				// Fires when the rows below the first visible one, minus the visible ones, are
				// within visibleThreshold of the end; with 50 rows and 8 visible, it fires once
				// the first visible row is 32 or later.
				if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
				{
		
						// The offset is raised before the request, so a page that fails to load is
						// skipped instead of retried.
						page1 = page1+50;
						if(Genre.equals("By Year"))
							new GetTask().execute(pathyear.replace("yyyy", button1.getText())+page1);
						else
							new GetTask().execute(path.replace("gggg",Genre.toLowerCase().replace("-", "_"))+page1);
						// Blocks further requests until totalItemCount differs from previousTotal.
						loading = true;
						
				}
			}
			if (currentPage == 2){
				if(adflag==0){
					adflag=1; 
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
	}

	/**
	 * Each instance can run only once, so every page request and every chosen year creates a new
	 * GetTask.
	 */
	class GetTask extends AsyncTask<Object, Void, String>
	{
		Context context;
		boolean clearlists;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDialog = new ProgressDialog(ImdbActivity.this);
			mDialog.setMessage("Please Wait, Loading Movie List...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(true);
			// Later pages show only the small progress bar, so scrolling is not blocked.
			if(page1==1){
				mDialog.show();
			}
			spinner1.setVisibility(ProgressBar.VISIBLE);

		}
		@Override
		protected String doInBackground(Object... params)
		{
			// A new year's list is emptied here, after any earlier page task has finished adding to it.
			if(clearlists){
				namelist.clear();
				sizelist.clear();
			}
			getlist(params[0].toString());
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				spinner1.setVisibility(ProgressBar.GONE);
				// Connectivity is checked after the fetch, and the list is rebuilt either way with
				// whatever was parsed.
				if (!isNetworkConnected())
				{
					try
					{
						AlertDialog.Builder builder1 = new AlertDialog.Builder(ImdbActivity.this);
						builder1.setMessage("Please Check your Internet Connection!!!");
						builder1.setCancelable(true);
						builder1.setPositiveButton(" Ok ", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert11 = builder1.create();
						alert11.show();
					}
					catch(Exception e)
					{
						Toast.makeText(getBaseContext(), "Please Check your Internet Connection!!!", Toast.LENGTH_LONG).show();
						
					}
				}
				updatelist(namelist,sizelist);
				if(mDialog.isShowing())
				mDialog.dismiss();
			}
			catch(Exception e)
			{
				// Any exception during the UI update, such as the activity's views no longer being
				// usable, falls back to this toast.
				Toast.makeText(getBaseContext(), "Please Check your Internet Connection!!!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Offers one year per entry, from the current year down to 1940 inclusive, hence the length of
	 * current year minus 1940 plus 1. Choosing Ok starts a fresh year list.
	 */
	public void selectyear()
	{
		// Created before the dialog opens because the Ok handler captures it; every call to
		// selectyear makes a new task.
		final GetTask g1 = new GetTask();
		final Spinner input = new Spinner(this);

		int arrlength = Calendar.getInstance().get(Calendar.YEAR) - 1940 + 1;
		String array_spinner[]=new String[arrlength];
		int tempyr=0;
		for(int yr =Calendar.getInstance().get(Calendar.YEAR);yr>=1940;yr--){
			array_spinner[tempyr]=String.valueOf(yr);
			tempyr++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		input.setAdapter(adapter);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final AlertDialog alertd = alert.create();
		
		alert.setTitle("Year");
		alert.setMessage("Select Year...");
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int whichButton) {
			// Choosing a year starts over: its task clears the results when it runs, and the
			// remembered URLs and the page offset are reset before the first request.
			g1.clearlists=true;
			pathlist.clear();
			page1=1;
			listview.setSelection(0);
			g1.execute(pathyear.replace("yyyy", input.getSelectedItem().toString())+page1);
			textview1.setText("Top Movies : ");
			// button1's text carries the chosen year for the scroll listener's later page
			// requests, and tapping it reopens this picker.
			button1.setText(input.getSelectedItem().toString());
			button1.setVisibility(View.VISIBLE);
			
		  }
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(alertd.isShowing())
					alertd.dismiss();
				
			}			
		});
		alert.show();
		
	}
}
