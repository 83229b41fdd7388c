/*
 * Launches CryptScroll under Robolectric with an intent built from system properties, then prints
 * its view tree and saves a rendered PNG of it. When a file is given, the media info and the
 * player-creation listener are registered before the activity is built, so any player the activity
 * creates picks them up. After setup, the main looper is drained, print walks the decor view
 * recursively, and the same view is drawn into a bitmap.
 */
package com.teldafen.cryptscroll;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app on Robolectric, its host here, as another app would:
 * {@code mvn -q test -Dtest=Start -Dfile=/path/to/file [-Daction=android.intent.action.GET_CONTENT]}.
 * Prints the screen (each view's class, id, visibility and text, and the HTML in the preview's web
 * view) and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// With no -Daction the property is null, so the intent carries no action.
		Intent intent = new Intent(System.getProperty("action"));
		// The empty default means no data URI is set and no media info is registered.
		String path = System.getProperty("file", "");
		if (!path.isEmpty()) {
			// The same absolute path feeds both the file URI and the media-info key below, with a
			// 60000 ms duration and no preparation delay.
			File file = new File(path).getAbsoluteFile();
			intent.setData(Uri.fromFile(file));
			// The host's part: the media info that a device reads from the file, and a player that
			// refuses calls in the wrong state as a device's does
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
			ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		}
		// setup() runs the activity through create, start, resume and visible.
		CryptScroll activity = Robolectric.buildActivity(CryptScroll.class, intent).setup().get();
		// Runs tasks queued during setup, so the printed tree shows their effects.
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		print(screen, "");

		// NATIVE graphics mode makes the draw produce real pixels at the decor view's laid-out
		// size.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
		// Anything neither VISIBLE nor GONE is INVISIBLE.
		String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + " " + visibility + text);
		// MyWebView is tested before ViewGroup because a web view is also a ViewGroup; its
		// children are not walked, and the last HTML passed to loadDataWithBaseURL is printed
		// instead.
		if (view instanceof MyWebView) {
			System.out.println(indent + "  html: " + shadowOf((MyWebView) view).getLastLoadDataWithBaseURL().data);
		} else if (view instanceof ViewGroup) {
			// Depth-first, each level indented two more spaces.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
