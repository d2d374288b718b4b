/*
 * The start command's runner (README): starts the stand-in server, then the app's start activity
 * under Robolectric (the host), follows the start to the home page and prints what each screen
 * shows. Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.hxzts;
import com.elmevia.hxzts.view.Guide;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start(80, 8000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
			show("start", start);
			run(start::isFinishing);
			Intent next = shadowOf(start).getNextStartedActivity();
			if (Guide.class.getName().equals(next.getComponent().getClassName())) {
				Guide guide = Robolectric.buildActivity(Guide.class, next).setup().get();
				System.out.println("== guide: two pages, swiped");
				for (int i = 0; i < 2; i++) {
					guide.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0),
							MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0), -1000, 0);
				}
				next = shadowOf(guide).getNextStartedActivity().putExtra("tag", "HomePage");
			}
			ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class, next).setup().get();
			Activity home = navi.getLocalActivityManager().getActivity("HomePage");
			ListView list = home.findViewById(R.id.HomePageList);
			run(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
			run(() -> ((TextView) home.findViewById(R.id.home_notice)).getText().length() > 0);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2400);
			show("home page", home);
		} finally {
			server.stop();
		}
	}

	private static void run(BooleanSupplier until) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void show(String screen, Activity activity) {
		System.out.println("== " + screen);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
