/*
 * Calls MainActivity.DownloadFile against a loopback HTTP server that serves a single PDF. A file
 * that is found is saved under activity.root, announced with a toast and sent in a view intent to
 * the reader package. A 404 saves nothing, shows no toast and starts nothing. When no activity can
 * take the view intent, a dialog offers the reader's market page instead. Each test starts the
 * activity through AppHost and runs the background download with AppHost.settle().
 */
package com.alrito.jklakshmicement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

	private static final byte[] PDF = "%PDF-1.4 purchase order".getBytes();
	private HttpServer files;
	private String base;

	@Before
	public void serveFiles() throws Exception {
		// Port 0 has the system pick a free port, and base is built from the port that was
		// actually bound.
		files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/files/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/files/po.pdf");
			// Only /files/po.pdf is found; any other path under /files/ gets a 404 with length -1,
			// which in HttpServer means no response body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? PDF.length : -1);
			exchange.getResponseBody().write(found ? PDF : new byte[0]);
			exchange.close();
		});
		files.start();
		base = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/";
	}

	@After
	public void stopFiles() {
		files.stop(0);
	}

	@Test
	public void downloadSavesFileSaysSoAndOpensItInPdfViewer() throws Exception {
		MainActivity activity = AppHost.start(null);
		activity.DownloadFile("application/pdf", base + "po.pdf", "po.pdf");
		AppHost.settle();
		File saved = new File(activity.root, "po.pdf");
		assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
		assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("com.adobe.reader", view.getPackage());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void missingFileSaysAndOpensNothingAndNoViewerOffersOne() throws Exception {
		MainActivity activity = AppHost.start(null);
		// Drops any intent started during launch, so the null check below sees only what the
		// failed download started.
		shadowOf(activity).clearNextStartedActivities();
		activity.DownloadFile("application/pdf", base + "gone.pdf", "gone.pdf");
		AppHost.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the reader intent fails and the offer dialog appears. The
		// check is turned off before the click so that the market intent gets recorded.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.DownloadFile("application/pdf", base + "po.pdf", "po.pdf");
		AppHost.settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Application Found", shadowOf(offer).getTitle().toString());
		shadowOf(activity.getApplication()).checkActivities(false);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work that the click posts before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.adobe.reader", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
