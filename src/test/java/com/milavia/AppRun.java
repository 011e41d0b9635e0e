/*
 * Runs the app once and saves a PNG of the screen the start leaves on top. MainActivity is built
 * first. HomeActivity and then StatusActivity are started as tab children with their parents set,
 * and the status tab is made current. The login intent that MainActivity asked for is then built,
 * shown and drawn into a 480 by 800 bitmap.
 */
package com.milavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.milavia.provider.R;
import com.milavia.provider.activities.HomeActivity;
import com.milavia.provider.activities.LoginActivity;
import com.milavia.provider.activities.MainActivity;
import com.milavia.provider.activities.StatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The run driver (README): starts the app from MainActivity, does the host's part of starting the
 * current tabs' activities with their parents, and saves a picture of the screen on top to
 * -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun
{
	@Test
	public void run() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Once the Home tab child runs, MainActivity records its request for the login screen,
		// which is read below.
		HomeActivity home = AppTestBase.startChild(HomeActivity.class, main);
		AppTestBase.startChild(StatusActivity.class, home);
		// Switched only after StatusActivity is already running as the tab's child, because the
		// TabHost here does not start it.
		home.getTabHost().setCurrentTabByTag(home.getString(R.string.tab_status));
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();

		View root = screen.getWindow().getDecorView();
		// The view tree is measured and laid out by hand at exactly the bitmap's size, so the draw
		// fills all 480 by 800 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path comes from the screenshot system property, or target/screen.png if it is unset.
		// The stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png")))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
