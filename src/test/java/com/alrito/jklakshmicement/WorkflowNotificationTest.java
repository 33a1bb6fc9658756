/*
 * Runs the app's workflow poll against ErpServer, fed from a temporary data file, and checks what
 * the poll posts, stores and lets a tap open. The signed-in cookie decides whose rows come back,
 * and the ids stored before the poll decide which rows count as new. Other tests check that
 * destroying the activity cancels the poll's timer, and that a missing sign-in or a stopped server
 * leaves nothing posted or stored.
 */
package com.alrito.jklakshmicement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import erp.ErpServer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkflowNotificationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer erp;

	@Before
	public void startErp() throws Exception {
		Path data = folder.newFile().toPath();
		// Each row is id|client|user|text|page; only 101 and 102 belong to alice on client
		// 1000001, so only those two are expected to reach her.
		Files.write(data, List.of(
				"101|1000001|alice|Purchase order PO-1 awaits you|wf?id=101",
				"102|1000001|alice|Leave request awaits you|wf?id=102",
				"103|1000001|bob|For bob|wf?id=103",
				"104|1000002|alice|For another client|wf?id=104",
				// comes back only to a call made without a user name
				"105|1000001||For nobody|wf?id=105"));
		// Port 8084 matches AppHost.SERVER, so the app's SOAP calls reach this server on loopback.
		erp = ErpServer.start(8084, data);
	}

	@After
	public void stopErp() {
		erp.stop(0);
	}

	@Test
	public void pollPostsNewActivitiesAndForgetsStaleOnes() throws Exception {
		// 99 is stored before start and matches no row on the server, so the poll's answer lists
		// it as no longer pending and it leaves the store.
		new DatabaseConnector(RuntimeEnvironment.getApplication()).insertNotificationID("99");
		AppHost.signIn("alice");
		MainActivity activity = AppHost.start(null);
		AppHost.settle();

		assertEquals(List.of("101", "102"), AppHost.stored(activity));
		// MainActivityId holds the kept ids joined by commas, in store order.
		assertEquals("101,102", activity.MainActivityId);
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// one notification every 3 seconds, without holding the UI thread
		assertEquals(1, shadowOf(notifications).size());
		// idleFor advances Robolectric's paused main-looper clock, so the second notification
		// arrives without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, shadowOf(notifications).size());
		// Notifications are keyed by the company name as tag and the activity id as number.
		Notification first = shadowOf(notifications).getNotification(activity.ComName, 101);
		assertEquals(activity.ComName, first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Purchase order PO-1 awaits you", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, first.flags);
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, first.defaults);
		// a tap opens the activity's own page
		Intent tap = shadowOf(shadowOf(notifications).getNotification(activity.ComName, 102).contentIntent).getSavedIntent();
		// The tap's saved intent is replayed into a new activity to check that its postUrl extra,
		// wf?id=102, loads under /mobile/.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertEquals(AppHost.SERVER + "/mobile/wf?id=102", shadowOf(opened.mWeb).getLastLoadedUrl());
	}

	@Test
	public void destroyStopsThePoll() throws Exception {
		MainActivity activity = AppHost.start(null);
		AppHost.settle();
		// The timer field is private, so it is read by reflection; Timer.schedule throws
		// IllegalStateException once a timer is cancelled, which shows that destroy cancelled it.
		Field poll = MainActivity.class.getDeclaredField("NotificationAsyncTimer");
		poll.setAccessible(true);
		AppHost.started.destroy();
		assertThrows(IllegalStateException.class, () -> ((Timer) poll.get(activity)).schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void noCallWithoutSignInAndNoCrashWithServerDown() throws Exception {
		// No cookie is set here, so this first run must post nothing.
		MainActivity activity = AppHost.start(null);
		AppHost.settle();
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(notifications).size());

		// With the server stopped, the signed-in poll cannot connect; the store stays empty and
		// nothing is posted, with no crash reaching the test.
		erp.stop(0);
		AppHost.signIn("alice");
		activity = AppHost.start(null);
		AppHost.settle();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(List.of(), AppHost.stored(activity));
	}
}
