package com.belvitro.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.stubserver.StubServer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stub server, then the app as Android starts it, under Robolectric: the
 * launcher activity of the manifest, then each screen it opens, the guide passed as a user passes it
 * (its last page, enter), up to the main window. It prints what each tab shows (title and first rows)
 * and saves the first tab as target/start.png. Named so that the test suite leaves it out; run it
 * with mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (!(screen instanceof MainActivity)) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			ViewPager guide = (ViewPager) screen.findViewById(R.id.page);
			if (guide != null) {
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				screen.findViewById(R.id.imageV_enter).performClick();
			}
			final Activity shown = screen;
			ServerCase.await(() -> shown instanceof MainActivity || (shown.isFinishing() && shadowOf(shown).peekNextStartedActivity() != null));
			if (!(screen instanceof MainActivity))
				intent = shadowOf(screen).getNextStartedActivity();
		}
		FragmentTabHost tabs = (FragmentTabHost) screen.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			settle(screen);
			System.out.println("tab " + tabs.getCurrentTabTag() + ": " + ((TextView) screen.findViewById(R.id.main_title)).getText());
			View content = screen.findViewById(R.id.realtabcontent);
			if (!print(content))
				System.out.println("  " + String.join(" | ", texts(content, new ArrayList<String>())));
		}
		tabs.setCurrentTab(0);
		settle(screen);
		View decor = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/** Runs the main looper until the busy overlay is gone, then a second more for the images. */
	private static void settle(Activity main) throws InterruptedException {
		View busy = main.findViewById(R.id.lay_busy);
		ServerCase.await(() -> busy.getVisibility() != View.VISIBLE);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Prints the texts of the first three rows of each list under the view; false if it holds none. */
	private static boolean print(View view) {
		boolean lists = false;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < Math.min(3, list.getCount()); i++)
				System.out.println("  " + String.join(" | ", texts(list.getAdapter().getView(i, null, list), new ArrayList<String>())));
			return true;
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				lists |= print(((ViewGroup) view).getChildAt(i));
		return lists;
	}

	/** The texts of the shown TextViews under the view. */
	private static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
