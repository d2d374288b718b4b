package com.elmevia.hxzts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.database.DaoFactory;
import com.elmevia.hxzts.logic.DataManager;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Starts the stand-in server on loopback for a test class, and lets the app's threads run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		server.start(80, 8000);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetState() {
		// What the app's exit clears (MainFunc's "test" receiver).
		DataManager.getInstance().clearData();
		PlayDataManager.getInstance().resetDate();
		TData.reSetTData();
		// A new process: the reset keeps the online timer, start time and UID of an earlier test.
		if (TData.getInstance().onlineTimer != null) {
			TData.getInstance().onlineTimer.cancel();
		}
		ReflectionHelpers.setStaticField(TData.class, "instance", null);
		// The device has its SD card in: downloads and covers go to Robolectric's storage folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test gets a new data folder from Robolectric: drop the database handles that the
		// app keeps in statics, so that they are opened again there.
		for (String dao : new String[] {"versionDao", "downLoadRecordDao", "favoriteDao",
				"mainListDao", "playListDao", "userDao"}) {
			ReflectionHelpers.setStaticField(DaoFactory.class, dao, null);
		}
		ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
		// IconManager keeps the icon folder of the storage it was made with.
		ReflectionHelpers.setStaticField(IconManager.class, "instance", null);
	}

	/** Runs the steps while the stand-in server is down, then starts it again. */
	static void withServerDown(Runnable steps) throws IOException {
		server.stop();
		try {
			steps.run();
		} finally {
			server.start(80, 8000);
		}
	}

	/** No network at all: no active network, mobile and Wi-Fi disconnected. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
		}
	}

	/** A device without a mobile radio, on Wi-Fi. */
	static void wifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper (and its clock) until the condition holds, or fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
