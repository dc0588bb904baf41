/*
 * Lists a patient's stored photos in a grid of square thumbnails taken from FastCache. New photos
 * are added by handing the camera app a fresh file path under the external "dentist" folder. That
 * path is kept in pendingPath, saved across recreation, and stored only when the camera reports
 * success. Deleting asks first, then removes both the record and the file and reloads the grid.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.calretro.common.AlertDialog;
import org.calretro.dentist.model.Patient;
import org.calretro.dentist.model.Photo;
import org.calretro.dentist.util.FastCache;
import org.calretro.dentist.view.BaseActivity;

/**
 * A patient's photos as thumbnails. The camera takes new ones into the folder that Data backs up,
 * and a tap on a photo offers to remove it.
 */
public class PhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key. The screen expects a serialized Patient under it and reads its id for
	 * every query.
	 */
	public static final String PatientParam = "Patient";

	/**
	 * Request code that identifies the camera's answer in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;

	private Patient patient;

	private FastCache cache;

	private ArrayAdapter<Photo> adapter;

	/**
	 * The file the camera was asked to write, kept until its answer arrives.
	 */
	private String pendingPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		patient = (Patient) getIntent().getSerializableExtra(PatientParam);
		// This activity may be destroyed while the camera runs. Restoring the path lets
		// onActivityResult store the right file.
		if (savedInstanceState != null) pendingPath = savedInstanceState.getString("pendingPath");
		cache = new FastCache(this);

		// Side of each thumbnail cell: 100 dp converted to pixels, for example 300 px at density
		// 3.0.
		final int size = (int) (100 * getResources().getDisplayMetrics().density);
		// Resource id 0 because getView builds ImageViews itself and never inflates a layout.
		adapter = new ArrayAdapter<Photo>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The thumbnail is fetched or made while binding the cell. A null bitmap leaves
				// the cell empty.
				image.setImageBitmap(cache.get(getItem(position).getPath()));
				return image;
			}
		};
		GridView grid = (GridView) findViewById(R.id.photos);
		grid.setAdapter(adapter);
		grid.setEmptyView(findViewById(R.id.photosEmpty));
		grid.setOnItemClickListener(this);

		refreshPhotos();

		log("view", "photos");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingPath", pendingPath);
	}

	private void refreshPhotos() {
		adapter.clear();
		// Cleared first, so after each change the grid matches the store exactly.
		adapter.addAll(getPhotosDB().getPhotos(patient.getId()));
	}

	/**
	 * The file's name holds none of the words that Data.importFromFile sorts zip entries by.
	 */
	public void onClickAdd(View view) {
		log("click", "add-photo");

		File folder = new File(Environment.getExternalStorageDirectory(), "dentist");
		// mkdirs returns false when the folder already exists, and the code goes on either way.
		folder.mkdirs();
		// The millisecond clock gives a new name on each tap, in the form photo_<millis>.jpg.
		File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
		pendingPath = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it
		// in the result intent. That is why data is never read below.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera stores nothing.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// Relies on pendingPath, which onClickAdd set or onCreate restored from the saved
			// state.
			getPhotosDB().addPhoto(new Photo(pendingPath, patient.getId()));
			refreshPhotos();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Final so that the dialog's handler, which runs later, acts on the photo tapped now.
		final Photo photo = adapter.getItem(position);

		AlertDialog.show(this, getString(R.string.photos_delete_confirm), getString(R.string.photos_delete_confirm_title),
				getString(R.string.photos_delete_ok), getString(R.string.photos_delete_cancel), new AlertDialog.Handler() {
					@Override
					public void onOK() {
						log("click", "del-photo-ok");

						// The store row and then the file are removed, and the grid is rebuilt
						// from the store.
						getPhotosDB().deletePhoto(photo);
						new File(photo.getPath()).delete();
						refreshPhotos();
					}
				});
	}
}
