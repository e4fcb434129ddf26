/*
 * Runs the app once under Robolectric without asserting anything and prints what a user would see.
 * It starts StandIns from stubs/servers and sets the JVM HTTP proxy properties to its port, so the
 * app's plain HTTP calls reach those servers. It then grants permissions, launches the package's
 * launcher activity, and prints the activity class, the scrolling text, every button label and the
 * first activity the launch started.
 */
package com.rallaria.nettaxix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallaria.nettaxix000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standins.StandIns;

/**
 * Starts the app on the phone's stand-in, its hosts pointed at the stand-ins in stubs/servers: the
 * phone's part only, then prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIns servers = StandIns.start(0, new File("stubs/servers"));
		System.setProperty("http.proxyHost", "localhost");
		// http.proxyHost and http.proxyPort are the standard JVM properties that HttpURLConnection
		// reads, so they must be set before the activity makes its first request.
		System.setProperty("http.proxyPort", Integer.toString(servers.port()));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives create, start, post-create, resume and visible, so the layout and any
		// start-up work posted during them exist before the views are read.
		FActivity a = Robolectric.buildActivity(FActivity.class, launcher).setup().get();
		System.out.println("== screen: " + a.getClass().getSimpleName());
		System.out.println(((TextView) a.findViewById(R.id.textScroll)).getText());
		print((ViewGroup) a.findViewById(R.id.fullscreen_content_controls));
		// Takes only the first queued started intent; null means the launch opened no other
		// screen, for example no settings prompt.
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("== opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		servers.stop();
	}

	/**
	 * Depth-first walk in child order that prints each Button's label in brackets and descends
	 * into nested groups; any other leaf view is skipped.
	 */
	static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button) System.out.println("[" + ((Button) v).getText() + "]");
			else if (v instanceof ViewGroup) print((ViewGroup) v);
		}
	}
}
