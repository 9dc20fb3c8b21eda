/*
 * Shows a bundled local HTML page in a WebView as the app's main screen, with a loading overlay,
 * an options menu and a banner ad. onCreate counts launches in shared preferences, sets the page
 * address through initApp and config, and sets up the WebView with JavaScript and a bridge object
 * named "Android". It then loads the page, starts a background keyboard-hider thread and requests
 * an ad. A WebViewClient with its own inited flag shows the overlay only until the first page
 * finishes, and the launch count decides which overlay controls appear. Menu selections go through
 * menuChoice, which maps item ids to a package and class that intentActivity launches.
 */
package com.dormero.integrals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dormero.plotter.inter.DefaultKeyBoardHider;
import com.dormero.plotter.inter.WebAppInterface;

import java.lang.reflect.Method;
import java.util.Locale;

public class IntegratorActivity extends Activity {
	
	private WebView mWebView;
	private WebAppInterface webAppInterface;
	
	private String trackerName;
	private String uriFile;

	private AdView adView;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	/**
	 * Time window in milliseconds within which a second back press closes the activity.
	 */
	final private static int PERIOD=500;
	

	final String PREFS_NAME = "MyPrefsFile";
	private boolean expirated = false;
	/**
	 * The starting value 3 is always replaced in onCreate by the stored launch count plus one.
	 */
	private int Times = 3;
	private String appPackage = null;
	
	// Enables file URL access on WebSettings implementations that support it
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void pachAndroid6(WebSettings webSettings) {
		// The check matches by name only, through methodExists, so a WebSettings class without
		// these setters is left unchanged rather than failing.
		if (methodExists("setAllowFileAccessFromFileURLs",webSettings)){
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		if (methodExists("setAllowUniversalAccessFromFileURLs",webSettings)){
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
    }
	
	private long lastPressedTime;
	
	@Override
	public void onBackPressed() {
		// Leave only when back is pressed twice within PERIOD milliseconds
		if (System.currentTimeMillis() - lastPressedTime < PERIOD) {
            super.onBackPressed();
        }

        lastPressedTime = System.currentTimeMillis();
        // Runs on every press, including the press that closes the activity.
        webAppInterface.hideCustomKeyboard();
        
	}


	private void createMenu(Menu menu) {
		
		// The item ids 0, 1, 2, 3, 4 and 6 given here are the values that menuChoice switches on.
		MenuItem mi1 = menu.add(Menu.NONE, 0, Menu.NONE, "Simplex Algorithm");
			mi1.setAlphabeticShortcut('a');
			mi1.setIcon(R.drawable.simplex);
		MenuItem mi2 = menu.add(Menu.NONE, 1, Menu.NONE, "3D Functions");
			mi2.setAlphabeticShortcut('b');
			mi2.setIcon(R.drawable.d3);	
		MenuItem mi3 = menu.add(Menu.NONE, 2, Menu.NONE, "Matrix Studio");
			mi3.setAlphabeticShortcut('c');
			mi3.setIcon(R.drawable.matrix);
		MenuItem mi4 = menu.add(Menu.NONE, 3, Menu.NONE, "Runge Kutta Methods");
			mi4.setAlphabeticShortcut('d');
			mi4.setIcon(R.drawable.rk);
			
		MenuItem mi5 = menu.add(Menu.NONE, 4, Menu.NONE, "Rate this App");
			mi5.setAlphabeticShortcut('d');
			mi5.setIcon(R.drawable.check);

		MenuItem mi7 = menu.add(Menu.NONE, 6, Menu.NONE, "www.calcsite.example");
			mi7.setAlphabeticShortcut('e');
			mi7.setIcon(R.drawable.dormero1);

	}

	
	
	@Override
			public boolean onCreateOptionsMenu(Menu menu){
				super.onCreateOptionsMenu(menu);
				createMenu(menu);
				return true;
			}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuChoice(item);
	}

	
	private void navigateTo(String url){
		// Opens the given URL with whatever app handles ACTION_VIEW for it, usually a browser or
		// the store app.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	private boolean menuChoice(MenuItem item) {

		// Any item not handled below opens the Runge Kutta app
		String packageString = "com.dormero.rungekutta";
		String appString = "com.dormero.rungekutta.RungeKuttaActivity";
		String pName = "Runge Kutta Methods";

		// Cases 4 and 6 open a web page and return at once. Id 3 matches no case and keeps the
		// defaults set above.
		switch (item.getItemId()) {
			case 0:
				packageString = "com.dormero.simplex";
				appString = "com.dormero.simplex.SimplexAlgorithmActivity";
				pName="Simplex Algorithm";
				break;
			case 1:
				packageString = "com.dormero.grapher3d";
				appString = "com.dormero.grapher3d.MainActivity";
				pName="Functions 3D plotter";
				break;
			case 2:
				packageString = "com.dormero.matrix";
				appString = "com.dormero.matrix.MatrixStudioActivity";
				pName="Matrix Studio";
				break;
			case 4:
				navigateTo("https://play.google.com/store/apps/details?id=com.dormero.integrals");
				return true;
			case 5:
				Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
			    startActivity(intent);
				return true;
			case 6:
				navigateTo("http://www.calcsite.example");
				return true;
		}
		

		intentActivity(packageString,appString,pName);
		return true;
	}

	/**
	 * packageString is final because the anonymous dialog listener below reads it.
	 */
	private void intentActivity(final String packageString, String appString,String pName){
		try {
			    Intent i = new Intent();
			    // An explicit package and class name targets one exact activity in another app. If
			    // that app is not installed, startActivity throws ActivityNotFoundException.
			    i.setClassName(packageString, appString );
			    startActivity(i);
		} catch (ActivityNotFoundException e) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("App "+pName+" is not instaled yet. Install it now?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Sends the user to the store page of the app that failed to launch,
							// built from its package name.
							navigateTo("https://play.google.com/store/apps/details?id="+packageString);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Launch counter kept across runs. The first launch reads 0 and stores 1, the second
		// stores 2 and the third stores 3.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		Times = settings.getInt("times", 0);
		Times+=1;
		settings.edit().putInt("times", Times).commit();
		
		// Must run before loadUrl below, because config is what sets uriFile.
		initApp();
		
		setContentView(R.layout.main);
        
        mWebView = findViewById(R.id.webview);
        
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webAppInterface =  new WebAppInterface(this);
        // Page JavaScript reaches the WebAppInterface methods through the global name "Android".
        mWebView.addJavascriptInterface(webAppInterface, "Android");
        
        pachAndroid6(webSettings);
        

        mWebView.setWebViewClient(new WebViewClient() {
        	
        	// Stays false until the first onPageFinished, so the overlay is shown and hidden only
        	// around the first page load.
        	private boolean inited = false;

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon){
        		super.onPageStarted(view, url, favicon);
        		if( !inited )
        		{
        			findViewById(R.id.imageLoading2).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.textLoading1).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.textLoading2).setVisibility(View.VISIBLE);
    	        	// For the first two launches, Times is 1 or 2: the third loading text shows
    	        	// and the two buttons stay hidden. From the third launch on, the buttons show
    	        	// instead.
    	        	if (Times<=2){
        	        	findViewById(R.id.textLoading3).setVisibility(View.VISIBLE);
        	        	findViewById(R.id.button1).setVisibility(View.GONE);
        	        	findViewById(R.id.button_contact).setVisibility(View.GONE);
        	        } else {
        	        	findViewById(R.id.textLoading3).setVisibility(View.GONE);
        	        	findViewById(R.id.button1).setVisibility(View.VISIBLE);
        	        	findViewById(R.id.button_contact).setVisibility(View.VISIBLE);
        	        }
        	        
    	        	
        		}
        		
            }
        	
        	
        	
            @Override
            public void onPageFinished(WebView view, String url) {
            	
            	RelativeLayout r = findViewById(R.id.main_Layout);
                // The layout background stops covering the page once any page has finished.
                r.setBackgroundColor(Color.TRANSPARENT);
                if (!inited){
        	        findViewById(R.id.imageLoading2).setVisibility(View.GONE);
        	        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        	        findViewById(R.id.textLoading1).setVisibility(View.GONE);
        	        findViewById(R.id.textLoading3).setVisibility(View.GONE);
        	        findViewById(R.id.textLoading2).setVisibility(View.GONE);
        	        findViewById(R.id.button1).setVisibility(View.GONE);
        	        findViewById(R.id.button_contact).setVisibility(View.GONE);
                }
                // Looks the WebView up again by id; this is the same view held in mWebView.
                findViewById(R.id.webview).setVisibility(View.VISIBLE);
                inited=true;
            }
            
        });
        


        mWebView.loadUrl(uriFile);
    
        // DefaultKeyBoardHider receives this activity and runs on its own thread, off the UI
        // thread.
        Thread th = new Thread(new DefaultKeyBoardHider(this));
        th.start();
    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()); 
    	// adView is only assigned on this path. If Play Services is unavailable it stays null, and
    	// the lifecycle methods below check for that.
    	if( status == ConnectionResult.SUCCESS )
        {
    		try
    		{
    		    adView = this.findViewById(R.id.adView);
    	        AdRequest adRequest = new AdRequest.Builder()
    	        	.build();
    	        
    	        adView.loadAd(adRequest);
    		}
    		catch(Exception e)
    		{
    		    // A failure while loading the ad is printed and ignored, so the page still works
    		    // without an ad.
    		    e.printStackTrace();
    		}
        }
    	
	}
	




	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView!= null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	
	public void initApp(){
		config();
	}
	
	/**
	 * Click handler with a View parameter, in the form Android uses for handlers set in a layout.
	 */
	public void navigateRate(View v) {
		navigateTo("https://play.google.com/store/apps/details?id=com.dormero.integrals");
    }
	
	public void contactForm(View v) {
		Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
	    startActivity(intent);
    }
	
	public void showHelp(View view) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  LayoutInflater inflater = this.getLayoutInflater();
	      View dialogView = inflater.inflate(R.layout.dialog, null);
		  builder.setView(dialogView).setTitle("Help on keyboard").setIcon(android.R.drawable.ic_dialog_info)
		  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which)
		     {
		        
		     }
		  }).create().show();
		  
		}
	
	public void showMenu(View view) {
		openOptionsMenu();
	}

	
	public void config(){
		// Sets the page that onCreate loads, a file under the app's assets/www folder.
		trackerName = "IntegratorAndroid";
		uriFile = "file:///android_asset/www/index.html"; 
	}
	
	
	public String getIdiom(){
		// Locale.toString gives values such as "es_ES" or "en_US". Any string containing "es"
		// gives "es", and all others give "en"; "en_US" gives "en".
		String idiom =  Locale.getDefault().toString();
		if (idiom!=null){
			if (idiom.indexOf("es")>=0){
				return "es";
			}	
			else {
				return "en";
			}	
		} else {
			return "en";
		}
	}
	
	public boolean methodExists(String methodName, WebSettings webSettings){
    	
    	boolean exists = false;
    	Class<? extends WebSettings> class1 = webSettings.getClass();
    	// getMethods returns public methods only, including inherited ones, so overloads with any
    	// parameters match by name.
    	Method [] methods = class1.getMethods();
    	for (Method m: methods){
		    if (m.getName().equals(methodName)) {
		    	exists = true;
		    	break;
		    }
    	}
    	return exists;
	}
	
	public synchronized void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, so each step is checked before
		// hiding the keyboard.
		if (imm!=null && this.getCurrentFocus()!= null && this.getCurrentFocus().getWindowToken()!=null){
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	
	
	
	public WebView getmWebView() {
		return mWebView;
	}

	public WebAppInterface getWebAppInterface() {
		return webAppInterface;
	}

	public void setWebAppInterface(WebAppInterface webAppInterface) {
		this.webAppInterface = webAppInterface;
	}
	
}
