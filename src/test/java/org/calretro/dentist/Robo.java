package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: waiting for background jobs, answering dialogs, and playing the print service.
 */
public class Robo {

	/**
	 * Runs the main looper until the condition holds; the app's jobs work on another thread.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		// At most 500 rounds with 10 ms of sleep each, about 5 seconds, before the wait fails.
		for (int i = 0; i < 500; i++) {
			// Runs main-thread work posted by background jobs before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				// Sleeps so the other thread can finish its work between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Answers the latest yes/no question with yes (true) or no.
	 */
	public static void answer(boolean yes) {
		// The latest dialog must be an AlertDialog; otherwise the cast throws.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted, such as a delete or a finish, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Starts the screen that the given one has just started, with its intent.
	 */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Takes the next pending started intent, so each started screen can be picked up once. If
		// nothing was started, the call on the null intent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the screen started is the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the screen with that same intent so it sees the extras its caller passed.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Adds a patient through the Patients tab's add button and dialog.
	 */
	public static void addPatient(MainActivity main, String name, int type) {
		main.findViewById(R.id.add_button).performClick();
		// The add button must have shown the patient dialog, as that dialog is taken to be the
		// latest.
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.patientName)).setText(name);
		((RadioGroup) dialog.findViewById(R.id.patientType)).check(type);
		dialog.findViewById(R.id.patientOk).performClick();
	}

	/**
	 * Adds a patient from the launcher and opens its screen, as a user would.
	 */
	public static ActivityController<PatientActivity> patientScreen(String name) {
		// Sets up a new main screen for every call.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		addPatient(main, name, R.id.patientMale);
		((ListView) main.findViewById(R.id.listPatients)).performItemClick(null, 0, 0);
		return next(main, PatientActivity.class);
	}

	/**
	 * Plays the print service: records the job that the app hands to PrintManager.
	 */
	@Implements(PrintManager.class)
	public static class PrintService {

		/**
		 * Name of the last print job; static, so it must be reset between tests.
		 */
		public static String job;

		/**
		 * Adapter of the last print job; pages() lays it out.
		 */
		public static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			job = name;
			adapter = documentAdapter;
			return null;
		}

		/** Asks the job's adapter for its layout, as the service does, and returns its page count. */
		public static int pages() {
			// A one-element array lets the anonymous callback hand back the count.
			final int[] pages = new int[1];
			// There is no old attributes object to pass, so null goes there. The count is read
			// only if the adapter calls onLayoutFinished before onLayout returns; otherwise
			// pages() returns 0.
			adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
				@Override
				public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
					pages[0] = info.getPageCount();
				}
			}, null);
			return pages[0];
		}
	}

	/**
	 * Plays the system's media provider, which Android asks to scan a file that the camera is to
	 * write (apps targeting SDK 29 or lower): it answers with the file's own Uri.
	 */
	public static class MediaProvider extends ContentProvider {

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The other provider operations return empty answers.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
