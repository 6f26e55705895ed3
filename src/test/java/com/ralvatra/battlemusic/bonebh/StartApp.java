/*
 * Runs SearchActivity against MusicServiceStub, runs the search only when the query property is
 * set and not empty, and draws the window's decor view into an ARGB bitmap. The bitmap is saved as
 * a PNG under target. NATIVE graphics mode lets the draw produce real pixels. The qualifiers fix
 * the screen at 411 by 731 dp at xhdpi, a density of 2, which makes an 822 by 1462 pixel picture.
 */
package com.ralvatra.battlemusic.bonebh;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import musicservice.MusicServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the launcher in Robolectric, its host here, with the music service stand-in,
 * optionally searches -Dquery=..., and saves a picture of the search screen.
 * mvn -q test -Dtest=StartApp [-Dquery=battle]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		MusicServiceStub stub = MusicServiceStub.start();
		try {
			SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
			String query = System.getProperty("query");
			if (query != null && !query.isEmpty()) {
				activity.searchInput.setText(query);
				activity.findViewById(R.id.SearchBtn).performClick();
				// Waits up to 10 seconds for the search task, so the rows exist before the looper
				// is idled and the screen is drawn.
				activity.searchTask.get(10, TimeUnit.SECONDS);
			}
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File("target/search-screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 does not change the output.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Search screen saved to " + file);
		} finally {
			// Stops MusicServiceStub even when the activity, the search or the file write throws.
			stub.stop();
		}
	}
}
