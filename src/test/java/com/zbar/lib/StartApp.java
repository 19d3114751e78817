/*
 * Opens the app's launcher activity the way the system would, prints its visible text views to
 * standard output, then tries to draw the window into a PNG under target. The view dump always
 * runs; any failure while drawing or writing the image is printed instead of failing the run.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shopstub.ShopServer;

/**
 * The start (not a test; surefire's default run skips it): starts the shop server stand-in, opens
 * the launcher activity as Android would, prints the screen's views and saves it as a PNG.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		// The launch intent comes from the manifest's launcher entry, and its class is loaded by
		// name, so no screen class is named in this code.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zbar.lib");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Opened " + cls.getSimpleName() + ":");
		View root = activity.getWindow().getDecorView();
		print(root);
		// Catches Throwable so any drawing error, including createBitmap's exception for a
		// zero-size root, only prints "No PNG".
		try {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start-screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved target/start-screen.png");
		} catch (Throwable e) {
			System.out.println("No PNG: " + e);
		}
	}

	private static void print(View view) {
		// Skips views that are not VISIBLE, together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views without an id (View.NO_ID, -1) print an empty name instead of going to the
			// resource lookup.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
					+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			// Children are visited in index order, so the output follows the layout's nesting.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
