package net.lornevia.tafseer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tafseerstub.TafseerStub;

/**
 * Starts the app as its launcher would: the stand-in service, then Splash, followed to the
 * activity it starts. Each test gets a fresh app data folder, so a first start builds the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static TafseerStub stub;

	@Before
	public void pointAtStub() throws Exception {
		if (stub == null)
			stub = TafseerStub.start(0);
		System.setProperty("tafseer.server", "http://127.0.0.1:" + stub.port());
		// A new process starts with the menu closed.
		MainActivity.menuOpend = false;
	}

	/** Points the app at a port where nothing answers, as with the service stopped. */
	static void offline() {
		System.setProperty("tafseer.server", "http://127.0.0.1:1");
	}

	static MainActivity startApp() {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		return main;
	}

	/** Runs the main looper, with background tasks, until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Lets the background tasks and the work they post finish: quiet on five looks in a row, since
	 * a task just handed to the pool is not yet counted as active.
	 */
	static void idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			boolean now = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = now ? quiet[0] + 1 : 0;
			return quiet[0] == 5;
		});
	}
}
