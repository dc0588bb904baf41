package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.calretro.dentist.model.Photo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/** Plays the camera: writes a small JPEG where the intent asked, then answers. */
	private File camera(PhotosActivity photos, int result) throws Exception {
		// The add button must start a capture intent for a result; it is taken here and checked.
		photos.onClickAdd(null);
		Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		// EXTRA_OUTPUT holds the Uri the screen wants the picture at; its path is where the file
		// is written.
		File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// On OK a 64 by 48 JPEG is written; a cancel writes nothing, so the screen gets no new
		// file.
		if (result == Activity.RESULT_OK) ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Delivers the result to the screen as the camera would when it finishes.
		shadowOf(photos).receiveResult(intent, result, null);
		return file;
	}

	@Test
	public void takesListsAndRemovesPhotos() throws Exception {
		// Registered before any screen starts, so queries to the media authority reach
		// Robo.MediaProvider.
		Robolectric.setupContentProvider(Robo.MediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<PatientActivity> patient = Robo.patientScreen("Ann Lee");
		patient.get().findViewById(R.id.photosTitle).performClick();
		PhotosActivity photos = Robo.next(patient.get(), PhotosActivity.class).get();
		GridView grid = (GridView) photos.findViewById(R.id.photos);

		File first = camera(photos, Activity.RESULT_OK);
		camera(photos, Activity.RESULT_OK);
		// The cancelled shot adds nothing, so the grid holds two photos.
		camera(photos, Activity.RESULT_CANCELED);
		// Pictures are saved in a "dentist" folder in external storage.
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "dentist"), first.getParentFile());
		assertEquals(2, grid.getCount());
		// The first cell must decode to an image.
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
		patient.pause().resume();
		assertEquals(patient.get().getString(R.string.basic_patient_photos) + " (2)",
				((TextView) patient.get().findViewById(R.id.photosTitle)).getText().toString());

		grid.performItemClick(null, 0, 0);
		// Tapping a photo asks whether to remove it; no keeps both.
		Robo.answer(false);
		assertEquals(2, grid.getCount());
		grid.performItemClick(null, 0, 0);
		Robo.answer(true);

		assertEquals(1, grid.getCount());
		// Removing the photo also deletes its file.
		assertFalse(first.exists());
		Photo left = (Photo) grid.getAdapter().getItem(0);
		// The other photo's file stays on disk.
		assertTrue(new File(left.getPath()).exists());
	}
}
