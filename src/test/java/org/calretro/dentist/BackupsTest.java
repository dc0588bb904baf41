/*
 * Robolectric tests for the Backups tab. Each test starts MainActivity and seeds two patients,
 * plus one payment, one appointment and one photo record (with an empty file) for the first of
 * them, then switches to the Backups tab. Helpers export through the add button, tap a backup row
 * and pick a popup action, and unwrap the mail chooser. The tests cover export, listing, import,
 * removal and mailing, and the error toasts for a missing backup or an unreadable or unwritable
 * photo.
 */
package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.calretro.dentist.model.Appointment;
import org.calretro.dentist.model.Note;
import org.calretro.dentist.model.Patient;
import org.calretro.dentist.model.Payment;
import org.calretro.dentist.model.Photo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

	private MainActivity main;

	private DentistApp app;

	private File photo;

	private File zip;

	@Before
	public void start() throws Exception {
		// setupActivity takes MainActivity through create, start and resume, so the Patients tab
		// is already showing.
		main = Robolectric.setupActivity(MainActivity.class);
		app = (DentistApp) main.getApplication();
		app.getPatientsDB().createPatient(new Patient("Ann Lee", 1));
		app.getPatientsDB().createPatient(new Patient("Bea Ruiz", 2));
		// Index 0 of getPatients, whose order the store decides. The payment, appointment and
		// photo all belong to this patient.
		int id = app.getPatientsDB().getPatients().get(0).getId();
		app.getPaymentsDB().createPayment(new Payment(id, 120, "cleaning"));
		app.getAppointmentsDB().createAppointment(new Appointment(id, new Date(1000), new Date(2000)));
		photo = new File(Environment.getExternalStorageDirectory(), "dentist/photo_1.jpg");
		photo.getParentFile().mkdirs();
		// The photo file is created empty. anUnreadablePhotoFailsTheExport and the import tests
		// delete it or replace it with a folder.
		new FileOutputStream(photo).close();
		app.getPhotosDB().addPhoto(new Photo(photo.getPath(), id));
		// Expected backup path: dentistmanager/dentist_ plus the run day's date as ddMMyy, for
		// example dentist_010120.zip.
		zip = new File(Environment.getExternalStorageDirectory(),
				"dentistmanager/dentist_" + new SimpleDateFormat("ddMMyy", Locale.getDefault()).format(new Date()) + ".zip");

		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		// Idling the main looper runs the tab's fragment transaction before any test looks for its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView entries() {
		return (ListView) main.findViewById(R.id.entries);
	}

	/** Exports from the Backups tab and waits for the offer to e-mail the file. */
	private void export() {
		main.findViewById(R.id.add_button).performClick();
		// Waits until both the latest dialog is an AlertDialog and the list shows one file, since
		// the export finishes in the background.
		Robo.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && entries().getCount() == 1);
	}

	/** Taps a backup row and picks an action in its popup. */
	private void choose(int row, int action) {
		// Advances the main looper clock 100 ms before the tap. getChildAt reads a laid-out child
		// row, so the row must be on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		entries().performItemClick(entries().getChildAt(row), row, 0);
		// Runs the action through the latest popup's menu, as if its item had been picked.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(action, 0);
	}

	private Intent mail() {
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The mail is offered through a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void exportsAZipAndOffersToMailIt() {
		export();

		assertTrue(zip.exists());
		assertEquals(main.getString(R.string.export_message_success_text, zip.getPath()),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// Answering yes to the export dialog is expected to start the chooser that mail() reads
		// next.
		Robo.answer(true);
		assertEquals(Uri.fromFile(zip), mail().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void listsTheBackupsFoundOnExternalStorage() throws Exception {
		export();
		// A second backup in another folder, with notes.zip beside it. Only two entries are
		// expected, so notes.zip must not be listed.
		File other = new File(Environment.getExternalStorageDirectory(), "Download/old/dentist_010120.zip");
		other.getParentFile().mkdirs();
		new FileOutputStream(other).close();
		new FileOutputStream(new File(other.getParentFile(), "notes.zip")).close();

		// Leaving and reselecting the tab rebuilds its view, which must pick up the new files.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		Robo.waitUntil(() -> entries().getCount() == 2);
	}

	@Test
	public void importBringsTheDataBack() {
		export();
		Robo.answer(false);
		// Removes the second patient, the first patient's payment and the photo file, so the
		// import has something to restore in each place.
		app.getPatientsDB().removePatient(app.getPatientsDB().getPatients().get(1));
		int id = app.getPatientsDB().getPatients().get(0).getId();
		app.getPaymentsDB().deletePayment(app.getPaymentsDB().getPayments(id).get(0));
		photo.delete();

		choose(0, R.id.restore_import);
		Robo.answer(true);
		// The import counts as done once the latest dialog is no longer showing.
		Robo.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals(2, app.getPatientsDB().getPatients().size());
		// 120 is the setup's only payment, so this total shows the payment came back.
		assertEquals(120, app.getPaymentsDB().getTotal(id));
		assertEquals(1, app.getAppointmentsDB().getAppointments(id).size());
		assertTrue(photo.exists());
		main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The Patients tab's list must show both patients once it is displayed again.
		assertEquals(2, ((ListView) main.findViewById(R.id.listPatients)).getCount());
	}

	@Test
	public void removesABackupOnlyAfterConfirming() {
		export();
		Robo.answer(false);

		choose(0, R.id.restore_remove);
		// Declining the confirmation must leave the file in place.
		Robo.answer(false);
		assertTrue(zip.exists());
		choose(0, R.id.restore_remove);
		// A confirmed removal deletes the file and empties the list.
		Robo.answer(true);

		assertFalse(zip.exists());
		Robo.waitUntil(() -> entries().getCount() == 0);
	}

	@Test
	public void mailsABackup() {
		export();
		Robo.answer(false);

		choose(0, R.id.restore_email);

		Intent send = mail();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.export_mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.export_mail_body), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aMissingBackupIsNotImported() {
		export();
		Robo.answer(false);
		// The listed backup is gone from disk by the time import is chosen.
		zip.delete();

		choose(0, R.id.restore_import);
		Robo.answer(true);
		Robo.waitUntil(() -> main.getString(R.string.restore_error).equals(ShadowToast.getTextOfLatestToast()));

		// After the failed import, both seeded patients are still there.
		assertEquals(2, app.getPatientsDB().getPatients().size());
	}

	@Test
	public void anUnreadablePhotoFailsTheExport() {
		// Deleted before any export, so the export has no photo file to read.
		photo.delete();

		main.findViewById(R.id.add_button).performClick();
		Robo.waitUntil(() -> main.getString(R.string.export_message_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPhotoThatCannotBeWrittenFailsTheImport() {
		export();
		Robo.answer(false);
		photo.delete();
		// A folder at the photo's path makes writing the restored photo file impossible.
		photo.mkdir();

		choose(0, R.id.restore_import);
		Robo.answer(true);
		Robo.waitUntil(() -> main.getString(R.string.restore_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPhotoWhoseNameEndsAnotherKeepsItsOwnFile() throws Exception {
		// old_photo_1.jpg ends with photo_1.jpg. After import, photo_1.jpg must still be restored
		// as its own file.
		File other = new File(photo.getParentFile(), "old_photo_1.jpg");
		new FileOutputStream(other).close();
		app.getPhotosDB().addPhoto(new Photo(other.getPath(), 1));
		export();
		Robo.answer(false);
		photo.delete();

		choose(0, R.id.restore_import);
		Robo.answer(true);
		Robo.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertTrue(photo.exists());
	}

	@Test
	public void aBackupWithOnlyPatientsLeavesTheOtherDatabasesOpen() throws Exception {
		// A hand-made backup holding a single entry, "dentist", copied from the patients database
		// file.
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
				FileInputStream in = new FileInputStream(app.getPatientsDB().getPath())) {
			out.putNextEntry(new ZipEntry("dentist"));
			in.transferTo(out);
		}
		// Switching tabs away and back makes the list pick up the hand-made zip.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));

		choose(0, R.id.restore_import);
		Robo.answer(true);
		Robo.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Writing and reading a note after the import shows the notes store still works.
		app.getNotesDB().createNote(new Note(1, 11, 2, "caries"));
		assertEquals(1, app.getNotesDB().getNotes(1).size());
	}
}
