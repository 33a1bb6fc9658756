package com.alrito.jklakshmicement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, not a test: Robolectric is the app's host, and this starts MainActivity in it as the launcher
 * does (or a notification tap, with -DpostUrl=PAGE), plays the page coming in, lets the first workflow poll finish
 * and prints what the screen holds. With -Duser=NAME it first signs NAME in to the portal.
 * Start: mvn -q test -Dtest=AppHost [-Duser=NAME] [-DpostUrl=PAGE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	static final String SERVER = "http://mobileapps.erp-portal.example:8084";
	static PausedExecutorService tasks;
	static ActivityController<MainActivity> started;

	/** Signs the user in as the portal does: its cookie holds the name and the two characters that the poll cuts. */
	static void signIn(String user) {
		CookieManager.getInstance().setCookie(SERVER, "erp_user=" + user + "%0D%0A");
	}

	/** Starts the activity with the given extra postUrl (or none); its background tasks wait for settle(). */
	static MainActivity start(String postUrl) {
		ShadowPausedAsyncTask.overrideExecutor(tasks = new PausedExecutorService());
		Intent launch = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		if (postUrl != null)
			launch.putExtra("postUrl", postUrl);
		return (started = Robolectric.buildActivity(MainActivity.class, launch).setup()).get();
	}

	/** Runs background tasks and the main looper until neither has had work for half a second (the poll's timer ticks at once). */
	static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 500; Thread.sleep(10)) {
			if (tasks.runAll() > 0 | !main.isIdle()) {
				main.idle();
				quiet = System.currentTimeMillis();
			}
		}
	}

	@Test
	public void start() throws Exception {
		if (System.getProperty("user") != null)
			signIn(System.getProperty("user"));
		MainActivity activity = start(System.getProperty("postUrl"));
		WebView web = activity.mWeb;
		String url = shadowOf(web).getLastLoadedUrl();
		System.out.println("WebView loads " + url);
		screen(activity);
		// the page comes in: the WebView's callbacks, in the order it makes them
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		settle();
		// the notifications come one every 3 seconds
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		System.out.println("Page finished");
		screen(activity);
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("Notification " + posted.getId() + ": " + n.extras.get(Notification.EXTRA_TITLE) + " | "
					+ n.extras.get(Notification.EXTRA_TEXT) + " | a tap opens postUrl "
					+ shadowOf(n.contentIntent).getSavedIntent().getStringExtra("postUrl"));
		}
		System.out.println("Stored activity ids: " + stored(activity));
	}

	/** The activity ids the app keeps in its store. */
	static List<String> stored(MainActivity activity) {
		DatabaseConnector store = new DatabaseConnector(activity);
		store.open();
		List<String> ids = new ArrayList<>();
		Cursor c = store.getAllNotificationID();
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		store.close();
		return ids;
	}

	private static void screen(MainActivity activity) {
		System.out.println("  splash " + shown(activity.splashscreen) + ", WebView " + shown(activity.mWeb)
				+ ", loading dialog " + (activity.mProgress.isShowing() ? "showing" : "closed")
				+ ", toast " + ShadowToast.getTextOfLatestToast());
	}

	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
	}
}
