/*
 * Hosts the server's mobile web pages in a WebView and polls a SOAP service for workflow
 * notifications. Links on the server host stay in the view, while other links and downloads go to
 * external apps. MainActivityId holds a comma-separated list of known activity ids, and every part
 * of the polling path reads and rewrites it. LoadNotification loads stored ids from
 * DatabaseConnector before it starts a five-minute timer, whose tick runs CallWSAsync. CallWSAsync
 * posts new ids as system notifications and saves them, and deletes ids the server has dropped.
 * Tapping a notification reopens this activity with a postUrl extra appended to the start address.
 */
package com.alrito.jklakshmicement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.jklcm.jklcmobileapp.alrito.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends Activity {

	/**
	 * Request code shared by both storage permission requests in this class.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	String TAG = "WorkflowApp";
	WebView mWeb;
	ProgressDialog mProgress;
	/**
	 * External storage root, read once when the activity is built; DownloadAsync writes files here
	 * and showFile opens them from the same path.
	 */
	String root = Environment.getExternalStorageDirectory().toString();
	String folderName = "Workflow";
	/**
	 * Base server address: its host decides which links stay in the WebView, it is the key for the
	 * cookie lookup, and it prefixes the SOAP endpoint.
	 */
	final String srvURL = "http://mobileapps.erp-portal.example:8084";
	/**
	 * Start page; a postUrl is appended as is, so postUrl "task?id=5" loads srvURL +
	 * "/mobile/task?id=5".
	 */
	final String URL = srvURL + "/mobile/";
	final Context myApp = this;
	final String ad_client_id = "1000001";
	final String ComName = "Acme Building Materials";
	/**
	 * Stays null until LoadNotification first finishes; that null check creates at most one
	 * polling timer per activity instance, and onDestroy cancels it.
	 */
	private Timer NotificationAsyncTimer = null;
	/**
	 * Ids joined by commas without spaces, e.g. "11,12,15"; sent to the service on each poll and
	 * rewritten by LoadNotification and CallWS.
	 */
	String MainActivityId = "";
	/**
	 * Taken from the launching intent; stays "" with no extras but becomes null when extras exist
	 * without the "postUrl" key.
	 */
	String postUrl = "";
	HttpContext localContext;

	ImageView splashscreen;
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, wires the WebView clients, then loads the start page or the postUrl
		// target; onPageStarted shows the loading dialog and onPageFinished dismisses it.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		// WebView Code
		mWeb = findViewById(R.id.mWeb);

		splashscreen = findViewById(R.id.splashscreen);

		// The sync manager must exist before sync is called; the timer tick reads the server
		// cookie later.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

		mProgress = new ProgressDialog(this);
		Bundle Extras = getIntent().getExtras();
		if (Extras != null){
			postUrl = Extras.getString("postUrl");
		}
		
		// Restores back-navigation history saved by onSaveInstanceState; the page load further
		// down still runs afterwards.
		if (savedInstanceState != null ) 
			 ((WebView) findViewById(R.id.mWeb)).restoreState(savedInstanceState);
		mWeb.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JavaScriptInterface under the name JSInterface, which works only with
		// JavaScript enabled.
		mWeb.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
		
		//Call Load Notification Method
		if(MainActivityId == "")
			new LoadNotification().execute((Object[]) null);
		
		// The view saves nothing itself; the download address is handed to whichever app handles
		// ACTION_VIEW.
		mWeb.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent,
		                                String contentDisposition, String mimetype,
		                                long contentLength) {
		        //open the download URL in an external app
		        Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
		    }
		});
		
		//Activates clients to be notified on certain events
		mWeb.setWebChromeClient(new MyWebChromeClient(myApp));
		
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url,favicon);
				showLoading();
			}			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in both branches means the WebView never loads a clicked address
				// on its own; server links are loaded explicitly, and any other address goes to an
				// external app.
				Uri target = Uri.parse(url);
				if (isServerUrl(target)) {
					view.loadUrl(url);
					showLoading();
					return true;
				}
				//open other addresses in an external app
				Intent i = new Intent(Intent.ACTION_VIEW, target);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the splash, reveals the view and dismisses the dialog; after an error, the
				// bundled error page's own finish lands here too.
				super.onPageFinished(view, url);
				hideSplashScreen();
				showWebView();
				hideLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with the bundled error page, then shows the dialog
				// until that page finishes.
				loadError();
				showLoading();
			}
			
			// Load Html
				private void loadError() {
					mWeb.loadUrl("file:///android_asset/error.html");
					System.out.println("loaded html");
			}
		});


		// A null postUrl and an empty postUrl both fall back to the start page.
		if(postUrl != null){
			if(postUrl.equals("")){
				mWeb.loadUrl(URL);
			}
			else{
				mWeb.loadUrl(URL+postUrl);
			}
		}
		else{
			mWeb.loadUrl(URL);
		}



		// Storage permissions need a runtime request only from Android 6 (API 23) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			verifyStoragePermissions(this);
		}


	}
	

	/**
	 * Compares the target's host with srvURL's host, ignoring case and also ignoring port and
	 * path; the scheme must be http or https, so a null scheme returns false.
	 */
	private boolean isServerUrl(Uri target) {
		String scheme = target.getScheme();
		String host = Uri.parse(srvURL).getHost();
		return scheme != null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				&& host != null && host.equalsIgnoreCase(target.getHost());
	}

	// Request Runtime Permission
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have read or write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

		// Only write permission decides the prompt, but the request asks for both read and write.
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}


	
	//Stop polling with the activity
		@Override
		protected void onDestroy() {
			// Cancelling stops further scheduled ticks from reaching this activity after it is
			// gone.
			if (NotificationAsyncTimer != null)
				NotificationAsyncTimer.cancel();
			super.onDestroy();
		}

	//Webview View Save Instance State
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Saves WebView history into the bundle that onCreate reads back.
			mWeb.saveState(outState);
		}
		
		//Timer callback
	    private void NotificationTimerMethod()
	    {
	        //This method is called directly by the timer
	        //and runs in the same thread as the timer.

	        //We call the method that will work with the UI
	        //through the runOnUiThread method.
	        this.runOnUiThread(Notification_Tick);
	    }
	    
	    /**
	     * Runs on the UI thread at each tick: it reads the server cookie, takes a user name from
	     * it, and starts one CallWSAsync with the client id, user and known ids. With no cookie
	     * for srvURL, no request is made.
	     */
	    private Runnable Notification_Tick = new Runnable() 
	    {
	        public void run() 
	        {
	            //This method runs in the same thread as the UI.               
	        	CallWSAsync NotificationAsyncTask = new CallWSAsync();

				CookieSyncManager.createInstance(mWeb.getContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				CookieSyncManager.getInstance().sync();
				String cookie = cookieManager.getCookie(srvURL);
				String UserName = "";

				if (cookie != null) {
					// get user name
					String strcookie = URLDecoder.decode(cookie);
					// The name is the text after the last '=' of the decoded cookie, minus its
					// last two characters; e.g. "sid=9; user=jdoe;;" gives "jdoe".
					UserName = strcookie.substring(strcookie.lastIndexOf("=")+1,strcookie.length()-2);
					
					NotificationAsyncTask.setAd_client_id(ad_client_id);
					NotificationAsyncTask.setAUser(UserName);
					NotificationAsyncTask.setActivity_id(MainActivityId);
					
					//Async Task to Retrieve Notification from the Webserver
					NotificationAsyncTask.execute(srvURL);
					
	            }
	        }
	    };
		
		//Handling Backward Start
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back walks WebView history first; only on the first page does the default handling
			// run.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
				mWeb.goBack();
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}
		//Handling Backward End

	//Show PDFFile to User
	public void showFile(String mimetype, String fileName) {
		//Load downlaoded file
		File file = new File(root+"/"+fileName);
		//Open the file with Opener 
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);

		// Same path DownloadAsync writes to: root plus "/" plus fileName.
		Uri uri = Uri.fromFile(file);

		// Pins the intent to one viewer package; if that package is missing,
		// ActivityNotFoundException leads to the dialog offering its store page.
		intent.setPackage("com.adobe.reader");
		intent.setDataAndType(uri, mimetype);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

			AlertDialog.Builder builder =  new AlertDialog.Builder(this);
			builder.setTitle("No Application Found");
			builder.setMessage("Download one from Android Market?");
			builder.setPositiveButton("Yes, Please",
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(
						DialogInterface dialog, int which)
				{
					//using package name of Adobe Reader
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW);
					marketIntent.setData(Uri
							.parse("market://details?id=com.adobe.reader"));
					startActivity(marketIntent);

				}
			});

			builder.setNegativeButton("No, Thanks", null);
			builder.create().show();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public void showSplashScreen(){
		// Toggles only between VISIBLE and INVISIBLE, so a view set to GONE is left as it is; the
		// same holds for the three methods below.
		if(splashscreen.getVisibility() == View.INVISIBLE){
			splashscreen.setVisibility(View.VISIBLE);
		}
	}

	public void hideSplashScreen(){
		if(splashscreen.getVisibility() == View.VISIBLE){
			splashscreen.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showWebView(){
		if(mWeb.getVisibility() == View.INVISIBLE){
			mWeb.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideWebView(){
		if(mWeb.getVisibility() == View.VISIBLE){
			mWeb.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hideLoading(){
		if(mProgress.isShowing())
			mProgress.dismiss();
	}
	
	/**
	 * Title and message are reset on each call; server links call this from both
	 * shouldOverrideUrlLoading and onPageStarted.
	 */
	public void showLoading(){
		mProgress.setTitle("");
		mProgress.setMessage(getString(R.string.strLoading));
		mProgress.show();
	}
	
	//Add Notification to Systray
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void addNotification(CharSequence tickerText, CharSequence contentText, String ID, String postUrl) {
		// The tag is ComName and the id is ID parsed as an int, so a repeated activity id replaces
		// its earlier notification; a non-numeric ID throws NumberFormatException.
		String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    
        CharSequence contentTitle = ComName;
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();

        Intent intent;
        PendingIntent contentIntent;

        intent = new Intent(this, MainActivity.class);
		// A non-empty postUrl makes the tap open URL+postUrl; without it the activity opens the
		// start page.
		if(!postUrl.equals("")){
        	intent.putExtra("postUrl", postUrl);
        }
		
        // Using the activity id as the request code keeps each notification's PendingIntent, and
        // therefore its postUrl extra, separate.
        contentIntent = PendingIntent.getActivity(this, Integer.parseInt(ID), intent, 0);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(icon).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
		// Will display the notification in the notification bar
		Notification notification = builder.setTicker(tickerText).setWhen(when).getNotification();

	    // Red LED blinking one second on and one second off; auto-cancel removes the notification
	    // once it is tapped.
	    notification.ledARGB = Color.RED;
		notification.ledOffMS = 1000; //Off time for the LED to blink, in milliseconds.
		notification.ledOnMS = 1000; //On time for the LED to blink, in milliseconds.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;


		mNotificationManager.notify(ComName, Integer.parseInt(ID), notification);
    }

	/**
	 * Performs one poll: the background step calls the service and records id changes, and the UI
	 * step turns the returned JSON into notifications.
	 */
	public class CallWSAsync extends AsyncTask< String, Long, String> { 
		
		String URL;
		String AUser;
		String activity_id;
		String ad_client_id;
		/**
		 * Appended to the base address given to execute, giving srvURL + this path.
		 */
		final String URLWsName = "/JKLVServices/services/WorkflowNotification?wsdl";
		final String METHOD_NAME = "getNewRecord";
		final String NAMESPACE = "http://webservice.erp-vendor.example";
	    final String SOAP_ACTION = "http://webservice.erp-vendor.example/getNewRecord";
	     
	    @Override
	    protected String doInBackground(String... params) {
	    	// params[0] is the base server address, which Notification_Tick sets to srvURL.
	    	URL = params[0];
	        return (CallWS()); 
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {

				try{

					// Expects JSON with an ACTIVITY array whose objects carry Notification,
					// AD_WF_ACTIVITY_ID and Url.
					if(result != ""){
						JSONObject Obj = new JSONObject(result);
						//Get ACTIVITY JSONArray
						JSONArray jArray = Obj.getJSONArray("ACTIVITY");
						for (int i=0; i<jArray.length();  i++){
							// Each posted runnable captures its own final jObj; the delay is
							// 3000·i ms, so item 0 shows at once and item 2 after 6 s.
							final JSONObject jObj = jArray.getJSONObject(i);
							//Add Notification to Notification Center, one every 3 seconds
							new Handler().postDelayed(new Runnable() {
								public void run() {
									try {
										addNotification(jObj.getString("Notification"),jObj.getString("Notification"), jObj.getString("AD_WF_ACTIVITY_ID"),jObj.getString("Url"));
									}
									catch (Exception e){
									}
								}
							}, 3000L * i);
						}

						String[] msg = result.split(";");
						for(int i=0; i < msg.length;i++){
							//need to split the message
						}

					}
				}
				catch (Exception e){
				}

	    }       
	     
		@Override
		protected void onPreExecute() {       
	    }    
		
		@Override
		protected void onProgressUpdate( final Long... values ){
	    }
		
		/**
		 * Builds a SOAP 1.1 request with username, activity_id and ad_client_id, and expects a
		 * response string holding JSON. pdata is set before any parsing, so if parsing fails later
		 * the raw response is still returned; if the call itself fails, "" is returned.
		 */
		protected String CallWS()
		{
			String pdata = "";
			try
			{
				SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
				
				Request.addProperty("username", AUser);
				Request.addProperty("activity_id",activity_id);
				// Sends the outer activity's client id, not this task's own field.
				Request.addProperty("ad_client_id",MainActivity.this.ad_client_id);
				
				// Create the envelope
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(	SoapEnvelope.VER11);
				// ksoap2's dotNet flag changes how the request body is serialized to suit
				// .NET-style services.
				soapEnvelope.dotNet = true;

				// Add the request to the envelope we've made
				soapEnvelope.setOutputSoapObject(Request);

				// Create an HttpTransport object and pass the URL that contains
				// the service address
				HttpTransportSE transport = new HttpTransportSE(URL+URLWsName);

				// call the service:
				transport.call(SOAP_ACTION, soapEnvelope);

				// Get the results
				SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
				pdata = response.toString();


				//Parse the JSON response to JSONObject
				JSONObject Obj = new JSONObject(response.toString());
				//Get ACTIVITY JSONArray
				JSONArray jArray = Obj.getJSONArray("ACTIVITY");
				for (int i=0; i<jArray.length();  i++){
					JSONObject jObj = jArray.getJSONObject(i);
					
					SaveNotification SaveNotifi = new SaveNotification();
					String ActId = jObj.getString("AD_WF_ACTIVITY_ID");
					// Appends on the background thread, e.g. "11" plus new id 15 gives "11,15".
					if(MainActivityId.equals(""))
						MainActivityId = ActId;
					else
						MainActivityId = MainActivityId+","+ActId;

					// Each new id is stored through SaveNotification.
					SaveNotifi.execute(ActId);
				}
				
				jArray = Obj.getJSONArray("DEL_ACTIVITY");
				for (int i=0; i<jArray.length();  i++){

					String ActIdD = jArray.getString(i);
					DeleteNotification DeleteNotifi = new DeleteNotification();
					//Delete this Record from MainActivityId
					MainActivityId = (","+MainActivityId+",").replace(","+ActIdD+",",",");
					// Strips the added commas; removing the only id turns "," into substring(1,1),
					// i.e. "".
					MainActivityId = MainActivityId.substring(1, Math.max(1, MainActivityId.length()-1));
					
					DeleteNotifi.execute(ActIdD);
				}
				
				
			}
			catch (Exception e)
			{
			}
			return pdata;
		}
	
		public void setAUser(String aUser) {
			AUser = aUser;
		}

		public void setActivity_id(String activity_id) {
			this.activity_id = activity_id;
		}

		public void setAd_client_id(String ad_client_id) {
			this.ad_client_id = ad_client_id;
		}

	}

	/**
	 * Looks the id up in the database in the background, then on the UI thread closes that cursor
	 * and starts a second task that inserts the id; the insert runs whatever the lookup returned.
	 */
	public class SaveNotification extends AsyncTask< String, Object, Cursor>{
		
		DatabaseConnector dbConnector  = new DatabaseConnector(MainActivity.this);
		String Activity_id = "";
		
		@Override
	    protected Cursor doInBackground(String... params) {
			dbConnector.open();	
			Activity_id = params[0];
			return dbConnector.getOneNotificationID(Activity_id); 
	    }
		
		@Override
	    protected void onPostExecute(Cursor result) {
			result.close();
			dbConnector.close();

			AsyncTask<String, Object, Object> saveNotifi =  new AsyncTask<String, Object, Object>() {
				   
				// The insert task uses its own connector, closed again in its onPostExecute.
				DatabaseConnector dbConnector  = new DatabaseConnector(MainActivity.this);

				@Override
			    protected Object doInBackground(String... params) {
					dbConnector.insertNotificationID(params[0]);
					return null;
				}
				
				@Override
			    protected void onPostExecute(Object result) {
					dbConnector.close();
				}
				
			};
			
			//Insert New ID in Database
			saveNotifi.execute(Activity_id);
			
	    }

	}
	
	/**
	 * Deletes one id from the database in the background and closes the connection back on the UI
	 * thread.
	 */
	public class DeleteNotification extends AsyncTask< String, Object, Cursor>{
		
		DatabaseConnector dbConnector  = new DatabaseConnector(MainActivity.this);
		String Activity_id = "";
		
		@Override
	    protected Cursor doInBackground(String... params) {
			dbConnector.open();	
			Activity_id = params[0];
			dbConnector.deleteNotificationID(Activity_id);
			return null; 
	    }
		
		@Override
	    protected void onPostExecute(Cursor result) {
			dbConnector.close();
	    }

	}
	
	/**
	 * Reads every stored id into MainActivityId, then starts the timer, so the first poll already
	 * carries the stored list.
	 */
	public class LoadNotification extends AsyncTask< Object, Object, Cursor>{
		
		DatabaseConnector dbConnector  = new DatabaseConnector(MainActivity.this);
		
		@Override
	    protected Cursor doInBackground(Object... params) {
			dbConnector.open();	
			return dbConnector.getAllNotificationID(); 
	    }
		
		@Override
	    protected void onPostExecute(Cursor result) {
			
			if(result != null){
				while (result.moveToNext()){
					// Joins rows from the Activity_id column, e.g. rows 11 and 12 give "11,12".
					if(MainActivityId == "")
						MainActivityId = result.getString(result.getColumnIndex("Activity_id"));
					else
						MainActivityId = MainActivityId+","+result.getString(result.getColumnIndex("Activity_id"));
				}
				result.close();
			}
			
			//Start Timer Once
			if(NotificationAsyncTimer == null){
				//Timer to poll notifications regularly
				NotificationAsyncTimer = new Timer();
				// No initial delay and a period of 300000 ms (five minutes); the timer thread
				// hands each tick to the UI thread through NotificationTimerMethod.
				NotificationAsyncTimer.schedule(new TimerTask() {
				    @Override     
				    public void run() {
				    	NotificationTimerMethod();
				    }
				    }, 0, 300000);
			}
			
			dbConnector.close();
	    }

	}
	
	//For Downloading For From WebServer start
	public void DownloadFile(final String mimetype, String url, String fileName) {

		// Sets up an HTTP client with a custom redirect rule, then runs DownloadAsync, which saves
		// to root/fileName and opens the file through showFile.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		//Online Redirect URL
		final String FileURL = url;

		// Any response carrying a Location header is treated as a redirect, whatever its status
		// code.
		RedirectHandler handler = new  RedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				Header[] allHeaders = response.getHeaders("Location");
				return (allHeaders != null && allHeaders.length != 0 );
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) {
				URI uri=null;
				String value = null;
				Header[] allHeaders = response.getHeaders("Location");
				if (allHeaders != null && allHeaders.length != 0) {                          
					// Takes the last Location header, drops everything from its last '&' on, and
					// decodes it twice: "/f%252Fdoc.pdf&t=1" becomes "/f%252Fdoc.pdf", then
					// "/f%2Fdoc.pdf", then "/f/doc.pdf". Bad URI syntax returns null.
					value = allHeaders[allHeaders.length-1].getValue();
				}
				try {
					if (value.indexOf('&') >= 0)
						value = value.substring(0, value.lastIndexOf('&'));
					value = Uri.decode(Uri.decode(value));        
					uri = new URI(value);
				} catch (URISyntaxException e) {
				}
				return uri;
			}    
		};      

		httpClient.setRedirectHandler(handler);

		final DownloadAsync fileAsyncTask = new DownloadAsync();
		fileAsyncTask.setMimetype(mimetype);
		fileAsyncTask.setRoot(root);
		fileAsyncTask.setHttpClient(httpClient);
		fileAsyncTask.setFileName(fileName);
		fileAsyncTask.execute(FileURL);
		
		this.runOnUiThread(new Runnable(){
            public void run() {
			}
		});
		
	}
	
	//DownloadFileFrom URL using AsyncTask
	public class DownloadAsync extends AsyncTask<String, Long, Long>{
		final String TAG = "WorkflowApp";
		DefaultHttpClient httpClient;
		String mimetype;
		String root;
		String fileName;
		
		public String getRoot() {
			return root;
		}
		
		public void setRoot(String root) {
			this.root = root;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public DefaultHttpClient getHttpClient() {
			return httpClient;
		}

		public void setHttpClient(DefaultHttpClient httpClient) {
			this.httpClient = httpClient;
		}

		public String getMimetype() {
			return mimetype;
		}

		public void setMimetype(String mimetype) {
			this.mimetype = mimetype;
		}

		/**
		 * The output file is created before the request, so any non-200 response or failure still
		 * leaves a file at root/fileName. Returns the byte total on 200, including 0 for an empty
		 * body, and null otherwise.
		 */
		@Override
		protected Long doInBackground(String... aurl) {
			int len1;
			InputStream inputstream = null;
			BufferedInputStream bi = null;
			FileOutputStream fileOutputStream = null;
		    
			long Total = 0;
		    
		    try {
		    
					fileOutputStream =	new FileOutputStream(new File(root, fileName));
					
					HttpResponse response;
					HttpGet request = new HttpGet(aurl[0]);
		    	    
					response = httpClient.execute(request);
					
					if (response.getStatusLine().getStatusCode() == 200){
						inputstream = response.getEntity().getContent();
			            // 2097152 bytes is a 2 MiB chunk; the loop ends when read returns -1 or 0.
			            byte[] buffer = new byte[2097152]; /* or other buffer size */

			            while ((len1 = inputstream.read(buffer)) > 0) {
			                Total += len1;
			                fileOutputStream.write(buffer, 0, len1);
			            }
			            //Flushing fileoutputstream for making empty buffer 
						fileOutputStream.flush();
						//Closing fileoutputstream
						fileOutputStream.close();
						
						//Notify to the user
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_SHORT).show();
							}
						});
					}
					else{
						// A non-200 body is read into memory and dropped, and null tells
						// onPostExecute not to open anything.
						ByteArrayOutputStream ostream = new ByteArrayOutputStream();
						response.getEntity().writeTo(ostream);
						return null;
					}
				
			} catch (Exception e) {
				return null;
			}
		    
		    finally {
				// closing streams
				try {
					//Closing inputstream
					if(inputstream != null)
						inputstream.close();
					//Closing bufferstream
					if(bi != null)
						bi.close();
					//Closing fileoutputstream
					if(fileOutputStream != null)
						fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		    return Total;
		}

		@Override
		protected void onPostExecute(Long result) {
			//Open the file only when it was downloaded
			if(result != null)
				showFile(mimetype, fileName);
		}
	}
	//For Downloading End

	//Methods exposed to the page JavaScript
	public class JavaScriptInterface {
		/**
		 * Android calls these methods on a WebView background thread, not the UI thread.
		 */
		private Activity activity;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Activity act) {
			activity = act;
		}

		/**
		 * From API 17 on, only methods with this annotation are visible to page scripts.
		 */
		@JavascriptInterface
		public void sLoading() {
			showLoading();
		}

		@JavascriptInterface
		public void hLoading() {
			hideLoading();
		}
		
		@JavascriptInterface
		public void loadweb() {
			// Lets the page return the view to the start address.
			mWeb.loadUrl(URL);
		}
	}

	// Android 6 runtime permission
	public  boolean isStoragePermissionGranted() {
		// Returns true when write permission is held or on versions below Android 6; otherwise it
		// requests permission and returns false at once, and the user's answer arrives later
		// through the activity's permission callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			return true;
		}
	}
}
