/*
 * Draws the launcher activity's whole window into a bitmap and saves it as a PNG, using
 * Robolectric's native graphics mode so real pixels are rendered.
 */
package org.calretro.dentist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric and writes its first screen to
 * target/start.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// setupActivity carries the activity through create, start, resume and visible, so the
		// decor view is laid out and sized before it is measured.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		View screen = activity.getWindow().getDecorView();
		// At xhdpi one dp is two pixels, so a 360dp by 640dp screen gives a bitmap of about 720 by
		// 1280.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so target must already exist
		// there.
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The start screen is in " + file);
	}
}
