/*
 * Drives MainActivity in Robolectric through AppHost and checks its WebView wiring by calling the
 * WebView's registered client, chrome client, JavaScript interface and download listener directly,
 * because Robolectric's WebView renders nothing and only records loads. The tests cover start-up,
 * the postUrl extra, link routing, the loading dialog and splash, the error page, downloads, the
 * back key, recreation and the storage permission check.
 */
package com.alrito.jklakshmicement;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.jklcm.jklcmobileapp.alrito.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String URL = AppHost.SERVER + "/mobile/";

	@Test
	public void startShowsSplashLoadsPortalAndAsksForStorage() {
		MainActivity activity = AppHost.start(null);
		assertEquals(URL, shadowOf(activity.mWeb).getLastLoadedUrl());
		assertTrue(activity.mWeb.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(activity.mWeb).getJavascriptInterface("JSInterface") instanceof MainActivity.JavaScriptInterface);
		assertEquals(View.VISIBLE, activity.splashscreen.getVisibility());
		assertEquals(View.INVISIBLE, activity.mWeb.getVisibility());
		// The start asks for both storage permissions in one request, read first and then write.
		assertArrayEquals(new String[] { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void postUrlExtraOpensItsPageAndEmptyOneThePortal() {
		// Each AppHost.start builds a new activity, so each assertion sees only its own launch's
		// load; the extra is appended to URL, e.g. wf/activity.jsp?id=7 gives URL +
		// wf/activity.jsp?id=7.
		assertEquals(URL + "wf/activity.jsp?id=7", shadowOf(AppHost.start("wf/activity.jsp?id=7").mWeb).getLastLoadedUrl());
		assertEquals(URL, shadowOf(AppHost.start("").mWeb).getLastLoadedUrl());
	}

	@Test
	public void serverLinksStayInWebViewOthersOpenOutside() {
		MainActivity activity = AppHost.start(null);
		WebView web = activity.mWeb;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true result means the app handled the link itself: a link on the server is loaded into
		// the same WebView and brings up the loading dialog.
		assertTrue(client.shouldOverrideUrlLoading(web, URL + "inbox.jsp"));
		assertEquals(URL + "inbox.jsp", shadowOf(web).getLastLoadedUrl());
		assertTrue(activity.mProgress.isShowing());
		// The same port and path on another host still opens outside, so a matching path and port
		// alone do not keep a link in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com:8084/mobile/"));
		assertOpenedOutside(activity, "http://www.example.com:8084/mobile/");
		shadowOf(activity).clearNextStartedActivities();
		// no app for the address: nothing opens, and no crash
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, the mailto intent throws ActivityNotFoundException in
		// Robolectric, yet the call still returns true, so the exception never reaches the
		// client's caller.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:erp@example.com"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void finishedPageShowsWebViewAndClosesLoadingDialog() {
		MainActivity activity = AppHost.start(null);
		WebView web = activity.mWeb;
		// The callbacks are called by hand in the order a real load makes them; the dialog opens
		// on start and shows the strLoading text.
		shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
		assertTrue(activity.mProgress.isShowing());
		assertEquals(activity.getString(R.string.strLoading), shadowOf(activity.mProgress).getMessage().toString());
		// Finishing the page swaps the splash for the WebView, and the splash becomes INVISIBLE
		// rather than GONE.
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		assertFalse(activity.mProgress.isShowing());
		assertEquals(View.INVISIBLE, activity.splashscreen.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// the chrome client closes the dialog at full progress only
		activity.showLoading();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 80);
		assertTrue(activity.mProgress.isShowing());
		chrome.onProgressChanged(web, Constants.PROGRESS_MAX);
		assertFalse(activity.mProgress.isShowing());
	}

	@Test
	public void loadErrorShowsBundledPageWhoseButtonLoadsPortalAgain() throws Exception {
		MainActivity activity = AppHost.start(null);
		WebView web = activity.mWeb;
		// ERROR_HOST_LOOKUP stands in for an unreachable server; the activity answers by loading
		// the bundled asset page in place of the failed URL.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		// The asset's button calls back into the app through the JSInterface name that the
		// activity registers, so renaming either side breaks the retry.
		assertTrue(new String(activity.getAssets().open("error.html").readAllBytes(), UTF_8).contains("JSInterface.loadweb()"));
		// page JavaScript reaches only the methods marked for it
		for (String method : new String[] { "sLoading", "hLoading", "loadweb" })
			assertTrue(method, MainActivity.JavaScriptInterface.class.getMethod(method).isAnnotationPresent(JavascriptInterface.class));
		MainActivity.JavaScriptInterface js = (MainActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
		// loadweb reloads the portal's base URL, not the page that failed; hLoading and sLoading
		// close and open the same dialog that the WebView clients use.
		js.loadweb();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		js.hLoading();
		assertFalse(activity.mProgress.isShowing());
		js.sLoading();
		assertTrue(activity.mProgress.isShowing());
	}

	@Test
	public void pageDownloadOpensOutside() {
		MainActivity activity = AppHost.start(null);
		// A download started by the page goes to an outside app as a VIEW intent for its URL; the
		// mimetype and size are not checked here.
		shadowOf(activity.mWeb).getDownloadListener().onDownloadStart(URL + "report.pdf", "WebView", "attachment", "application/pdf", 1024);
		assertOpenedOutside(activity, URL + "report.pdf");
	}

	@Test
	public void backGoesBackInWebViewThenLeavesActivity() {
		MainActivity activity = AppHost.start(null);
		// The history holds URL and then inbox.jsp, so the first back steps to URL and the second,
		// with nothing left to go back to, finishes the activity.
		visit(activity.mWeb, URL, URL + "inbox.jsp");
		pressBack(activity);
		assertEquals(URL, activity.mWeb.getUrl());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningKeepsWebViewHistory() {
		// recreate() runs the destroy, save and restore path of a configuration change; the new
		// WebView's back-forward list must still hold inbox.jsp at index 1.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		visit(controller.get().mWeb, URL, URL + "inbox.jsp");
		WebView turned = controller.recreate().get().mWeb;
		assertEquals(URL + "inbox.jsp", turned.copyBackForwardList().getItemAtIndex(1).getUrl());
	}

	@Test
	public void storagePermissionGrantedOrAskedFor() {
		MainActivity activity = AppHost.start(null);
		// Without the permission the check returns false and asks for write alone; after
		// grantPermissions it returns true.
		assertFalse(activity.isStoragePermissionGranted());
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertTrue(activity.isStoragePermissionGranted());
	}

	private static void assertOpenedOutside(MainActivity activity, String url) {
		// getNextStartedActivity removes the oldest started intent, so successive calls check
		// intents in the order they were started.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	// the pages the WebView went through, as its history holds them
	private static void visit(WebView web, String... urls) {
		for (String url : urls)
			shadowOf(web).pushEntryToHistory(url);
	}

	private static void pressBack(MainActivity activity) {
		// Both halves of the key press are sent, as a real press would send them, so a handler on
		// either key-down or key-up sees it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
