/*
 * Scrapes torrent listings from HTML pages of a configurable site and shows each row's name and
 * size in a ListView; tapping a row opens DetailsActivity. onCreate picks a start URL from the
 * launch extras: a name search or the top listing. GetTask then runs getlist on that URL and
 * afterwards getlist1, which falls back to base URLs read from a remote text list and, for the top
 * listing, to a remote pipe-delimited file. The background step fills namelist, linklist, sizelist
 * and openlist. When updateflag is 1 and a network is up, onPostExecute calls updatelist, which
 * copies those lists into the ...1 lists behind the ListView and caches large results in
 * dfmhd/mov.txt. Integer flags shared by the UI thread and the task decide which fallback runs and
 * which messages appear.
 */
package com.test.app.mb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends Activity {
	int a=1;
	WebView webview;
	/**
	 * Set to 1 once the user submits a search; getlist1 then retries other base URLs with the
	 * search path, and an empty result counts as "not found" rather than "site down".
	 */
	int searchflag=0;
	String searchstring;
	/**
	 * Set to 0 when getlist1 had to try the base URL list, and to 1 when the first fetch already
	 * had rows; starting at 1 means no down state can be reported before a fallback runs.
	 */
	int pathflag=1;
	/**
	 * Set to 1 when the cached list could not be read in onCreate; only then does getlist1
	 * download the remote list file after every base URL fails.
	 */
	int firstload=0;
	/**
	 * Set to 1 when every base URL returned nothing for a non-search listing; nothing resets it,
	 * so search() keeps showing the unavailable dialog while this activity lives.
	 */
	int isdown=0;
	/**
	 * onPostExecute refreshes the list only when this is 1; getlist1 clears it when all base URLs
	 * fail and sets it again if the remote fallback file was tried.
	 */
	int updateflag=1;
	/**
	 * Cleared at the start of each getlist1 run and set to 1 when a search found no rows on any
	 * base URL tried.
	 */
	int searchflagnotfound=0;
	int cutmoviename=0;
	URL page;
	int temp;
	String temp1;
	/**
	 * Base URL of the site. It starts from the "url" preference, and getlist1 overwrites it with
	 * each base URL it tries, so later searches, detail links and the report page use the last one
	 * tried.
	 */
	String path;
	String search;
	String mname;
	String seltype;
	ListView listview;
	String htmlcode="";
	HttpURLConnection conn=null;
	InputStreamReader in=null;
	BufferedReader buff=null;
	ProgressDialog mDialog;
	/**
	 * Working lists filled by getlist on the background thread, parallel by index: name, magnet
	 * link, size text and details page URL.
	 */
	final ArrayList<String> namelist = new ArrayList<String>();
	final ArrayList<String> linklist = new ArrayList<String>();
	final ArrayList<String> sizelist = new ArrayList<String>();
	final ArrayList<String> openlist = new ArrayList<String>();
	/**
	 * Distinct URLs fetched by getlist, at most five, replayed by sendreport.
	 */
	ArrayList<String> pathlist = new ArrayList<String>();
	/**
	 * Snapshot behind the ListView; the item click handler reads these by position, so they must
	 * stay in the same order as the adapter rows.
	 */
	ArrayList<String> namelist1 = new ArrayList<String>();
	ArrayList<String> linklist1 = new ArrayList<String>();
	ArrayList<String> sizelist1 = new ArrayList<String>();
	ArrayList<String> openlist1 = new ArrayList<String>();
	String version=null;
	ViewGroup adHome;
	private AdView mAdView;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     // Pins the screen to portrait after any configuration change.
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public void onResume() 
	{
		super.onResume();		
		SharedPreferences pref = getSharedPreferences("com.test.app.mb", MODE_PRIVATE);
	    // The "search" preference acts as a one-shot request to open the search dialog.
	    String searchvalue=pref.getString("search", "0");
    	if(!searchvalue.equals("0"))
    	{
    		// Reset to "0" before opening the dialog so that the next resume does not open it
    		// again.
    		pref.edit().putString("search","0").commit();
	    	search();
    	}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);	
		Intent intent = getIntent();
		// A non-null mname is used as the search term; otherwise seltype chooses between the
		// search dialog and the top listing.
		mname=intent.getStringExtra("mname");
		seltype=intent.getStringExtra("seltype");

		// Ad setup failures are swallowed so that the list still loads.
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

		try 
		{
			// The "V"-prefixed version name goes into feedback subjects and report separators; it
			// stays null if the lookup fails.
			version="V"+getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		} 
		catch (PackageManager.NameNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		
		setTitle("HD Movies");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);            
		
		listview=(ListView)findViewById(R.id.listView1);
        final TextView textview1=(TextView)findViewById(R.id.textView1);
        final TextView textview2=(TextView)findViewById(R.id.textView2);
        final TextView textview3=(TextView)findViewById(R.id.textView3);
        
        SharedPreferences pref = getSharedPreferences("com.test.app.mb", MODE_PRIVATE);
        String urlvalue=pref.getString("url", "http://proxy-host.example/pirateproxy.sx");  	        
        Log.i("url",urlvalue);
        path=urlvalue;
		// GetTask must be built after setContentView, because its spinner field calls findViewById
		// when the task object is created.
		GetTask g1=new GetTask();
        // A name takes precedence over seltype; a seltype other than the two handled starts no
        // fetch.
        if(mname!=null)
        {    
        	updateflag=1;
        	// URL shape is path/search/<encoded name>/0/7/200, e.g. " Inception " becomes
        	// path/search/Inception/0/7/200.
        	g1.execute(path+"/search/"+Uri.encode(mname.trim())+"/0/7/200");
        	textview1.setText(mname);
        }
        else if(seltype!=null)
        {   
        	
        	if(seltype.equals("Search Movies"))
        	{
        		search();
        		ProgressBar spinner1 = (ProgressBar) findViewById(R.id.progressBar1);
        		spinner1.setVisibility(View.GONE);
        		textview1.setText("Search Movies");
        	}
        	else if(seltype.equals("New Movies"))
        	{
        		// Show the cached list first; the fresh list is fetched below
        		try
			 	{
			 		// Each cached line is name|link|size|open; the pipe is escaped because split
			 		// takes a regex, and a line with fewer than four fields throws and is handled
			 		// like a missing cache.
			 		BufferedReader buff1 = new BufferedReader(new FileReader(new File(getFilesDir(), "dfmhd/mov.txt")), 8192);
			 		String temp="-";
			 		while(temp!=null)
			 		{
			 			temp=buff1.readLine();
			 			if(temp==null)
			 				break;
			 			String[] array1=temp.split("\\|");
			 			namelist1.add(array1[0]);
			 			linklist1.add(array1[1]);
			 			sizelist1.add(array1[2]);
			 			openlist1.add(array1[3]);
			 		}
	       		    buff1.close();	    	    
			 		// toArray fills the presized array and returns it, giving the String[] that
			 		// GridAdapter takes.
			 		String[] namearray=new String[namelist1.size()];
		       		String[] namearray1=namelist1.toArray(namearray);
	       		    String[] sizearray=new String[sizelist1.size()];
		       		String[] sizearray1=sizelist1.toArray(sizearray);
		       		ListAdapter adapter=new GridAdapter(namearray1,sizearray1,this);
		   			listview.setAdapter(adapter);
			 		// 0 means a cached list is on screen, so getlist1 skips the remote fallback
			 		// file.
			 		firstload=0;
			 	}
			 	catch(Exception e)
			 	{
			 		// No readable cache: getlist1 may download the remote list file if every base
			 		// URL fails.
			 		firstload=1;
			 	}
        		// The top listing is fetched even after the cache is shown, so fresh rows replace
        		// the cached ones.
        		g1.execute(path+"/top/201");
        	}
        }
        
        textview3.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View arg0) 
            {
            	// Closes this screen and brings an existing HomeActivity to the front instead of
            	// stacking a new one.
            	finish();
				Intent openHomeActivity= new Intent(MainActivity.this, HomeActivity.class);
				openHomeActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MainActivity.this.startActivity(openHomeActivity);
            }	
        });
        
        textview2.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View arg0) 
            {
            	// Ensures the next task's results reach the list even if an earlier failure
            	// cleared updateflag.
            	updateflag=1;
            	search();
            }	
        });      
          
          listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		   		// Exceptions, such as a position past the end of the ...1 lists, are swallowed so
		   		// that a tap does nothing.
		   		try
		   		{
		   			Intent myIntent = new Intent(MainActivity.this, DetailsActivity.class);
		   			myIntent.putExtra("name",namelist1.get(position));
		   			myIntent.putExtra("link",linklist1.get(position));
		   			myIntent.putExtra("size",sizelist1.get(position));
		   			myIntent.putExtra("open",openlist1.get(position));
		           	startActivity(myIntent);		
		   		}
		   		catch(Exception e)
		   		{
		   		}
		   	}						
		}); 		
	} 
	/**
	 * Runs one list load: a progress dialog and spinner before, the fetch and fallbacks on the
	 * worker thread, then list refresh and status messages on the UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String>
	{
		Context context;
		ProgressBar spinner1 = (ProgressBar) findViewById(R.id.progressBar1);
	    protected void onPreExecute() 
	    {
	    	super.onPreExecute();
	    	mDialog = new ProgressDialog(MainActivity.this);
			mDialog.setMessage("Please Wait, Loading Movie List...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
  			mDialog.setCancelable(true);
  			mDialog.show();
  			spinner1.setVisibility(View.VISIBLE);
	    }
		@Override
		protected String doInBackground(Object... params) 		
		{
			// getlist tries the given URL first; getlist1 only fetches more when that left
			// namelist empty.
			getlist(params[0].toString());
			getlist1();
			// The result is unused; all outcomes travel through the activity's fields and lists.
			return null;
		}
	    protected void onPostExecute(String result) 
	    {
	    	super.onPostExecute(result);     

	        final TextView textview1=(TextView)findViewById(R.id.textView1);
	        final TextView textview2=(TextView)findViewById(R.id.textView2);
	        
	    	// Gives the title text the same height as the search button beside it.
	    	textview1.setHeight(textview2.getHeight());
           	spinner1.setVisibility(View.GONE);  
           	if(isdown==1)
           	{
           		Toast.makeText(getBaseContext(), "PirateBay is currently down. Please try again after sometime.", Toast.LENGTH_LONG).show();
           		Toast.makeText(getBaseContext(), "If you are facing this issue for more than 1 day, Please Report.", Toast.LENGTH_LONG).show();

           	}
           	// A failed fallback clears updateflag, so the list on screen (for example the cached
           	// one) is kept.
           	if(updateflag==1 && isNetworkConnected())
	    	{
	    		updatelist(namelist,sizelist); 	
	    	}     
	    	if(searchflagnotfound==1)
	    	{
	    		Toast.makeText(getBaseContext(), "Movie Not Found, Please Enter correct movie name.", Toast.LENGTH_LONG).show();
	    	}      	
	    	// The dialog may already have been dismissed by getlist1, hence the check.
	    	if (mDialog.isShowing()) 
  				mDialog.dismiss();
	    	// Offline: show an alert, falling back to a Toast if the dialog cannot be shown.
	    	if (!isNetworkConnected()) 
 			{
	    		try
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
		    			builder1.setMessage("Please Check your Internet Connection!!!");
		    			builder1.setCancelable(true);
		    			builder1.setPositiveButton(" Ok ",new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int id) 
		    				{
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
	    }
	}

public void getlist1()
{
	searchflagnotfound=0;
		// Fallback base URLs are only tried when the first fetch produced no rows.
		if(namelist.size()==0)
		{
		boolean internet=isNetworkConnected();
		if(internet == true)
		{
			Log.e("tpb",path);
			URL page1=null;
			// pathflag 0 marks that the fallback was attempted, which the down check below
			// requires.
			pathflag=0;
			try 
			{
				BufferedReader in;
				try
				{
					// Primary list of base URLs; if opening it throws, the secondary list is
					// opened instead.
					page1 = new URL("http://files.example/tpb/link7.txt");
					in = new BufferedReader(new InputStreamReader(page1.openStream()), 8192);
				}
				catch (Exception e)
				{
					// Primary list unreachable, fall back to the secondary one
					Log.e("dropbox", page1.toString());
					URL page2 = new URL("http://files.example/tpb/link1.txt");
					in = new BufferedReader(new InputStreamReader(page2.openStream()), 8192);
				}
				String temp1="-";
				String path2="/top/201";
				// Each line is a base URL; once one yields rows, the remaining lines are read but
				// skipped.
				while(temp1!=null)
				{
					temp1=in.readLine();
					if(temp1==null)
						break;
					if(namelist.size()==0)
					{
						// path is replaced for good, so detail links and later searches use this
						// base URL.
						path=temp1;
						Log.e("tpb_try",path+"/top/201");
						if(mname!=null)
				        {  
							// Names of three or more words search by the last three words only:
							// "The Dark Knight Rises" becomes
							// /search/Dark%20Knight%20Rises/0/7/200.
							String[] array1=mname.split(" ");
							if(array1.length>=3)
							{
								path2="/search/"+Uri.encode(array1[array1.length-3]+" "+array1[array1.length-2]+" "+array1[array1.length-1])+"/0/7/200";
				        		Log.i("path",path+"/search/"+Uri.encode(array1[array1.length-3]+" "+array1[array1.length-2]+" "+array1[array1.length-1])+"/0/7/200");
							}
							else
				        		path2="/search/"+Uri.encode(mname.trim())+"/0/7/200";
				        }
						else if(seltype!=null)
				        {    
				        	if(seltype.equals("New Movies"))					       		
								path2="/top/201";
				        }
						// A user search overrides the path chosen from the launch extras.
						if(searchflag==1)
							path2="/search/"+searchstring+"/0/7/200";
						getlist(path+path2);
					}
				}
				in.close();
				
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			
		}
		}
		else
		{
			// The first fetch had rows, so no fallback and no down state.
			pathflag=1;
		}
		 if (mDialog.isShowing()) 
 				mDialog.dismiss();
		 // Every base URL returned nothing for a non-search listing: mark the site down and
		 // suppress the list refresh.
		 if(pathflag==0 && namelist.size()==0 && searchflag==0)
		 {
			 isdown=1;
			 updateflag=0;
			 // Only when no cache was loaded, download the remote list, write it as the new cache
			 // and fill the working lists; updateflag goes back to 1 so that onPostExecute shows
			 // them.
			 if(firstload==1)
			 {
				updateflag=1;
				try 
			    {
			    	 URL page1 = new URL("http://files.example/tpb/mov.txt");
					 BufferedReader in = new BufferedReader(new InputStreamReader(page1.openStream()), 8192);	
					 File f=new File(getFilesDir(), "dfmhd");
					 f.mkdirs();
					 BufferedWriter buff1 =new BufferedWriter(new FileWriter(new File(f, "mov.txt")), 8192);
					 String temp1="-";
					 while(temp1!=null)
					 {
					 	temp1=in.readLine();
					 	if(temp1==null)
					 		break;
					 	buff1.write(temp1+"\n");
					 	String[] array1=temp1.split("\\|");
					 	namelist.add(array1[0]);
					 	linklist.add(array1[1]);
					 	sizelist.add(array1[2]);
					 	openlist.add(array1[3]);
					 }
					 buff1.close();
					 in.close();
				 }  
				 catch (Exception e2) 
			     {
				 
			     }
			 }
         }
		 else if(pathflag==0 && namelist.size()==0)
			 searchflagnotfound=1;
}
	public void getlist(String path1) 
	{
		// The check runs before the add, so pathlist can reach five entries.
		if(!pathlist.contains(path1) && pathlist.size()<=4)
		pathlist.add(path1);
		try 
		{
			page = new URL(path1);
			// Lists are cleared before connecting so that any failure leaves them empty, which
			// getlist1 reads as "no rows".
			namelist.clear();
			linklist.clear();
			sizelist.clear();
			openlist.clear();
			Log.i("0html",page.getHost()+"");

			 conn= (HttpURLConnection)page.openConnection();
			 try
			 {
				 conn.connect();
			
			 }
			 catch(Exception e)
			 {
				 // A failed connect is retried once; a second failure goes to the outer catch.
				 conn.connect();
			 }
			  in = new InputStreamReader((InputStream)conn.getContent());			 
			  buff = new BufferedReader(in,8192);
			  String line = "-";	
			  StringBuilder builder = new StringBuilder("");
			  String Allline=null;
			  // Lines are joined with no separators so that each row's markers can be searched in
			  // one string.
			  while(line!=null)
			  {
				  try
				  {
				      line=buff.readLine();
				  	  builder.append(line);					      
				  }
				  catch(Exception pp)
				  {
					  line=null;
				  }

			  }
			  Allline=builder.toString();
				// Parse at most 100 result rows, a whole top page
				int pos1=0,i=1;
				String SearchStr="<div class=\"detName\">";
				// Parses at most 100 rows.
				while (pos1!=-1 && i<=100)
				{
					// Every field of a row is found by searching forward from the end of the
					// detName marker; a missing marker gives -1, substring throws, and the outer
					// catch ends parsing with the rows added so far kept.
					pos1=Allline.indexOf(SearchStr, pos1);
					if(pos1!=-1)
					{
						pos1=pos1+SearchStr.length();
						temp1=Allline.substring(Allline.indexOf("Size ", pos1),Allline.indexOf("ULed by", pos1));
						try
						{
						// For example "Size 1.4&nbsp;GiB, " becomes "Size :  1.4 GB, " after the
						// three replacements.
						temp1=temp1.replace("&nbsp;", " ");
						temp1=temp1.replace("iB", "B");
						temp1=temp1.replace("Size", "Size : ");
						}
						catch(Exception p)
						{
							
						}
						namelist.add(Allline.substring(Allline.indexOf("\">", pos1)+2,Allline.indexOf("</a>", pos1)));
						// The details link is relative, so the current base URL is prepended.
						openlist.add(path+Allline.substring(Allline.indexOf("/torrent/", pos1),Allline.indexOf("\" class", pos1)));
						linklist.add(Allline.substring(Allline.indexOf("magnet:?", pos1),Allline.indexOf("\" title=\"Download this torrent using magnet", pos1)));
						sizelist.add(temp1);
						// Moves past the marker so that the next indexOf finds the following row.
						pos1=pos1+SearchStr.length();
						i++;
					}
					else
					{
						// pos1 is -1 here, so the loop ends after this log.
						Log.i("else", "not found detname");
					}
				}				 
			  conn.disconnect();
		} 
		catch (Exception e) 
		{
			  Log.d("error", e.toString()+" ");
		}        	    
	}
	
	public void updatelist(ArrayList<String> namelist2,ArrayList<String> sizelist2) 
	{	
		// Copies decouple the list on screen from the working lists, which the next background
		// fetch clears.
		namelist1=new ArrayList<String>(namelist);
		linklist1=new ArrayList<String>(linklist);
		sizelist1=new ArrayList<String>(sizelist);
		openlist1=new ArrayList<String>(openlist);
		// Results with fewer than 50 rows never overwrite the cache, so a short result leaves the
		// cached list in place.
		if(namelist.size()>=50)
		{
			try
			{
				File f=new File(getFilesDir(), "dfmhd");
				f.mkdirs();
		       	BufferedWriter buff1 =new BufferedWriter(new FileWriter(new File(f, "mov.txt")), 8192);
				for(int i=0;i<namelist.size();i++)
				{
		       		buff1.write(namelist.get(i)+"|"+linklist.get(i)+"|"+sizelist.get(i)+"|"+openlist.get(i)+"\n");
				}
		       	buff1.close();	    	    
			}
			catch(Exception e)
			{
				Log.e("File",e.toString());
			}
		
		}
		try
		{
			
			String[] namearray=new String[namelist.size()];
	       	String[] namearray1=namelist.toArray(namearray);
       		String[] sizearray=new String[sizelist.size()];
	       	String[] sizearray1=sizelist.toArray(sizearray);
			// The adapter only shows names and sizes; links are read from the ...1 lists when a
			// row is tapped.
			ListAdapter adapter=new GridAdapter(namearray1,sizearray1,this);
			listview.setAdapter(adapter);
		}
		catch(Exception e)
		{
			
		}
		
}
	private boolean isNetworkConnected() 
	{
		  // Returns true whenever an active network exists, without checking that the site is
		  // reachable.
		  ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  if (ni == null) 
		  {
		   // There are no active networks.
			  return false;
		  }
		  else 
			  return true;
	} 
	public void search()
	{
		// Once the site is marked down, searching is replaced by a notice with a report option.
		if(isdown==1)
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Search feature is not available for now Because PirateBay is currently down. Please try again after sometime. (If you are facing this issue continuously for more than 1 day, Please Report..)");
			builder1.setCancelable(true);
			builder1.setPositiveButton(" Ok ", new DialogInterface.OnClickListener()
			 {
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					} 
			 });
			builder1.setNegativeButton("Report",new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int arg1) 
				{
					final Dialog dialog1 = new Dialog(MainActivity.this);
					  LayoutInflater vi = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					  View vi1 = vi.inflate(R.layout.webviewinflater, null,false);
					  
					  dialog1.setContentView(vi1);
					  dialog1.setTitle("Loading... Download site");
					  dialog1.setCancelable(true); 
					  WebView wb=(WebView)vi1.findViewById(R.id.webView1);
					  // Shows the current base URL's top listing so the user sees what the site
					  // returns.
					  wb.loadUrl(path+"/top/201");
					  dialog1.show(); 
					  Button button1 = (Button) vi1.findViewById(R.id.button1);
					  Button button2 = (Button) vi1.findViewById(R.id.button2);
					  button1.setOnClickListener(new View.OnClickListener() 
					  {
				            public void onClick(View arg0) 
				            {
								sendreport s=new sendreport();
				    			// The "Search " tag starts the report text, so it tells where the
				    			// report came from.
				    			s.execute("Search ");
				            }	
				      });
					  button2.setOnClickListener(new View.OnClickListener() 
					  {
				            public void onClick(View arg0) 
				            {
				            	dialog1.cancel();
				            }	
				      });
					dialog.cancel();
				} 
			 });
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		else
		{
        	 // Normal case: ask for a search term.
        	 final EditText input = new EditText(this);
        	 input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	 final AlertDialog alertd=alert.create();
        	 alert.setTitle("Search");
        	 alert.setMessage("Search Movies..");
        	 alert.setView(input);
        	 alert.setPositiveButton("Search", new DialogInterface.OnClickListener() 
        	 {
        		 public void onClick(DialogInterface arg0, int arg1) 
        		 {
        			 // Blank input only shows a hint; no search is started.
        			 if(input.getText().toString().trim().length()==0)
        				 Toast.makeText(getBaseContext(), "Enter Movie Name...", Toast.LENGTH_SHORT).show();
        			 else
        			 {
        			 // searchflag makes getlist1 retry other base URLs with this search path.
        			 searchflag=1;
        			 // Encoded once and kept, because getlist1 rebuilds the search path from
        			 // searchstring.
        			 searchstring=Uri.encode(input.getText().toString().trim());
        			 GetTask g1=new GetTask();
 				 	g1.execute(path+"/search/"+searchstring+"/0/7/200");
 				 	final TextView textview1=(TextView)findViewById(R.id.textView1);
 				 	final TextView textview2=(TextView)findViewById(R.id.textView2);
 				 	textview1.setText("Search Result : "+input.getText().toString().trim());
 				 	textview1.setHeight(textview2.getHeight());
 				 	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        			 arg0.cancel();
        			 if(alertd.isShowing())
        				 alertd.dismiss();
        			 }
        		 }
        	 });
        	 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        	 {
        		 public void onClick(DialogInterface arg0, int arg1) 
        		 {
        			 arg0.cancel();
        			 if(alertd.isShowing())
        				 alertd.dismiss();
        		 }
        	 });	  
        	 alert.show();
		}	
	}
	 public void rate()
		{
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
  	   		alert1.setTitle("Rate It");
	     	alert1.setMessage("Rate Application");
	     	alert1.setPositiveButton("I Like It!!!", new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface arg0, int arg1) 
	    		{
	    			// A market: URI opens this package's store page.
	    			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.test.app.mb")));
	    		}
	    	});
	     	alert1.setNeutralButton("Needs Improvement", new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface arg0, int arg1) 
	    		{
	    			Intent i = new Intent(Intent.ACTION_SEND);
	          	  	i.setType("message/rfc822");
	                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
	                // The version string lets feedback be matched to a build.
	                i.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Feedback "+version);
	                try 
	                {
	                    startActivity(Intent.createChooser(i, "Send mail..."));
	                } 
	                catch (android.content.ActivityNotFoundException ex) 
	                {
	                    Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	                }
	    		}
	    	});
	     	alert1.setNegativeButton("Report Error", new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface arg0, int arg1) 
	    		{
	    			sendreport s=new sendreport();
	    			s.execute("Menu");
	    		}
	    	});
            alert1.show();
		}
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.layout.menu, menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
	    	switch(item.getItemId())
	    	{
	    		case R.id.menu_torrent:
	    			try
	    			{
	    				// A bare magnet URI launches whatever app handles magnet links; without
	    				// one, startActivity throws and the store page of a torrent client opens
	    				// instead.
	    				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("magnet:?")));
	    			}
	    			catch(Exception p)
	    			{
	    				Toast.makeText(getBaseContext(), "No Default Torrent Application found, Opening Play Store...", Toast.LENGTH_LONG).show();
	    				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.utorrent.client")));

	    			}
	    			break;
	    		case R.id.menu_rate:
	    			rate();
	    			break;
	    		case R.id.menu_exit:
	    			finish();
					Intent openHomeActivity= new Intent(MainActivity.this, HomeActivity.class);
					openHomeActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainActivity.this.startActivity(openHomeActivity);
	    			break;
	    		default:
	    			return super.onOptionsItemSelected(item);
	    	}
	    	return true;    	
		}
		
		   /**
		    * Builds an error report from the tag passed to execute plus the first 200 lines of
		    * every URL in pathlist, then hands it to a mail chooser.
		    */
		   class sendreport extends AsyncTask<Object, Void, String>
		   {
			    Context context;
			    ProgressDialog mDialog1;
			    protected void onPreExecute() 
			    {
			    	super.onPreExecute();
			    	mDialog1 = new ProgressDialog(MainActivity.this);
					mDialog1.setMessage("Collecting Error Log...");
					mDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mDialog1.setCanceledOnTouchOutside(false);
					mDialog1.setCancelable(true);
					mDialog1.show();
			    }
				@Override
				protected String doInBackground(Object... params) 		
				{
					// htmlcode is a shared field, reset to the tag at the start of each report.
					htmlcode=params[0].toString();
					for(int i1=0;i1<pathlist.size();i1++)
					{
						 try
	 					 {
							 URL page1= new URL(pathlist.get(i1));
						 
							 // <URL> markers separate each page's source address from its content.
							 htmlcode=htmlcode+"<URL> "+page1.toString()+" <URL>";
							 HttpURLConnection conn1= (HttpURLConnection)page1.openConnection();
							 try
							 {
							    conn1.connect();
							
							 }
							 catch(Exception e)
							 {
							    conn1.connect();
							 }
							 InputStreamReader in1 = new InputStreamReader((InputStream)conn1.getContent());			 
							 BufferedReader buff1 = new BufferedReader(in1,8192);
							 String temp3="-";
							 int i2=0;
							 // Include at most 200 lines of each page
							 while(temp3!=null)
							 {
								 // The counter also counts the final null read, so at most 200
								 // lines are appended per page.
								 i2=i2+1;
								 temp3=buff1.readLine();																							
								 if(temp3!=null)
									 htmlcode=htmlcode+temp3+"\n";
								 if(i2==200)
								 {
									 break;
								 }
							 }
	 					 }
	 					 catch (Exception e)
	 					 {
	 						// A page that fails to load puts the exception text in the report
	 						// instead.
	 						htmlcode=htmlcode+"<Exception>"+e+"<Exception>";
	 					 }
						 // The version and a rule line close each page section.
						 htmlcode=htmlcode+version+"_____________________________________________\n";
					}
					Intent i = new Intent(Intent.ACTION_SEND);
			  	  	i.setType("message/rfc822");
			        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
			        i.putExtra(Intent.EXTRA_SUBJECT, "Download HD Movies - Report");
			        // Html.fromHtml turns the collected page markup into styled text for the mail
			        // body.
			        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlcode));
			        try 
			        {
			            startActivity(Intent.createChooser(i, "Send mail..."));
			        } 
			        catch (android.content.ActivityNotFoundException ex) 
			        {
			            Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			        }
					return null;
				}
			    protected void onPostExecute(String result) 
			    {
			    	super.onPostExecute(result);
			    	// The dialog may already be gone if the user cancelled it.
			    	if (mDialog1.isShowing()) 
		 				mDialog1.dismiss();
			    }
		   }	
}
