/*
 * Drives the dental chart, the note list, the note editor and printing through real screens for
 * one patient created by Robo.patientScreen. Each test reaches a screen by clicking, then starts
 * the intent that screen launched with Robo.next, so the screens chain much as on a device.
 * Results are read back from the app's NotesDB, from pixels drawn by the chart, or from the print
 * job recorded by the Robo.PrintService shadow. Severity is chosen through radio ids; the stored
 * numbers are checked only where a test asserts them.
 */
package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.calretro.dentist.model.Note;
import org.calretro.dentist.model.NotesDB;
import org.calretro.dentist.model.Patient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Robo.PrintService.class)
public class NotesTest {

	/**
	 * The patient screen every test starts from; chart() clicks through it to the dentition
	 * screen.
	 */
	private ActivityController<PatientActivity> patient;

	/**
	 * The same notes store the screens use, so notes can be seeded or checked without going
	 * through the UI.
	 */
	private NotesDB notes;

	/**
	 * The patient's id, taken from the intent that opened the patient screen; notes are stored and
	 * looked up under it.
	 */
	private int id;

	@Before
	public void start() {
		// job is static and outlives a test, so it is cleared; anEmptyListIsNotPrinted relies on
		// it being null unless this test printed.
		Robo.PrintService.job = null;
		patient = Robo.patientScreen("Ann Lee");
		notes = ((DentistApp) patient.get().getApplication()).getNotesDB();
		// The Patient comes back from the intent as a Serializable, so it must be cast before its
		// id can be read.
		id = ((Patient) patient.get().getIntent().getSerializableExtra(PatientActivity.PatientParam)).getId();
	}

	private ActivityController<DentitionActivity> chart() {
		// Clicking the notes title on the patient screen must start the dentition screen, or
		// Robo.next fails its class check.
		patient.get().findViewById(R.id.notesTitle).performClick();
		return Robo.next(patient.get(), DentitionActivity.class);
	}

	/** Column and row of a tooth on the chart: 18..11 21..28 above, 48..41 31..38 below. */
	private float[] place(View chart, int tooth) {
		// Tooth 11 gives quadrant 1 and n 1, so column 8 - 1 = 7 in the top row. Tooth 36 gives
		// quadrant 3 and n 6, so column 7 + 6 = 13 in the bottom row.
		int quadrant = tooth / 10, n = tooth % 10;
		int column = quadrant == 1 || quadrant == 4 ? 8 - n : 7 + n;
		// Sixteen columns wide, with x at the centre of the column. Quadrants 1 and 2 sit a
		// quarter of the way down and 3 and 4 three quarters down, so tooth 11 lands at (7.5 *
		// width / 16, 0.25 * height).
		return new float[] { (column + 0.5f) * chart.getWidth() / 16, (quadrant <= 2 ? 0.25f : 0.75f) * chart.getHeight() };
	}

	private void tap(View chart, int tooth) {
		float[] at = place(chart, tooth);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap; the chart must treat the pair as
		// a touch on that tooth.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	private int colourOf(View chart, int tooth) {
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the chart into an offscreen bitmap. Real pixels come out because the class runs in
		// native graphics mode.
		chart.draw(new Canvas(bitmap));
		float[] at = place(chart, tooth);
		// The pixel at the tooth's centre stands for the tooth's colour, so a tooth's mark must
		// cover the point place() gives.
		return bitmap.getPixel((int) at[0], (int) at[1]);
	}

	private int colour(int id) {
		return patient.get().getResources().getColor(id, null);
	}

	/** Writes a note in the editor that the list has just opened, then leaves it with back. */
	private void write(ActivityController<NotesActivity> list, String text, int severity) {
		// The list must have just started the editor; Robo.next takes that pending intent and
		// fails if another screen was started.
		NoteActivity editor = Robo.next(list.get(), NoteActivity.class).get();
		((EditText) editor.findViewById(R.id.content)).setText(text);
		((RadioGroup) editor.findViewById(R.id.severity)).check(severity);
		// Back alone must store the note and close the editor; isFinishing confirms it closed.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		// Cycling the list through pause and resume gives it the resume call it gets on a device
		// after the editor closes.
		list.pause().resume();
	}

	@Test
	public void chartColoursEachToothByItsLastNote() {
		ActivityController<DentitionActivity> dentition = chart();
		View chart = dentition.get().findViewById(R.id.dentition);
		// Opaque white is how a tooth with no notes is drawn.
		assertEquals(0xFFFFFFFF, colourOf(chart, 11));

		tap(chart, 11);
		ActivityController<NotesActivity> list = Robo.next(dentition.get(), NotesActivity.class);
		write(list, "caries", R.id.red);
		// Adds a second note to tooth 11, so the tooth has red then green and the later note must
		// win.
		list.get().onClickAdd(null);
		write(list, "filled", R.id.green);
		tap(chart, 36);
		write(Robo.next(dentition.get(), NotesActivity.class), "check", R.id.yellow);

		// Resuming the chart makes it reload its colours, which happens off the main thread.
		dentition.pause().resume();
		// Waits only on tooth 11; the checks that follow assume the same reload has finished by
		// then.
		Robo.waitUntil(() -> colourOf(chart, 11) == colour(R.color.severity_green));
		assertEquals(colour(R.color.severity_yellow), colourOf(chart, 36));
		assertEquals(0xFFFFFFFF, colourOf(chart, 21));
		patient.pause().resume();
		// Three notes in all: two on tooth 11 and one on tooth 36. The patient screen shows that
		// count in brackets after its title.
		assertEquals(patient.get().getString(R.string.basic_patient_dentition) + " (3)",
				((TextView) patient.get().findViewById(R.id.notesTitle)).getText().toString());
	}

	@Test
	public void listShowsAllNotesAndOpensOneToEdit() {
		notes.createNote(new Note(id, 11, 2, "caries"));
		notes.createNote(new Note(id, 36, 1, "check"));
		ActivityController<DentitionActivity> dentition = chart();
		// Clicks the options item whose id is Menu.FIRST; on the chart it opens the list of all
		// the patient's notes, not one tooth's.
		shadowOf(dentition.get()).clickMenuItem(Menu.FIRST);
		ActivityController<NotesActivity> list = Robo.next(dentition.get(), NotesActivity.class);
		ListView rows = (ListView) list.get().findViewById(R.id.listNotes);
		// Both seeded notes appear although they are on different teeth.
		assertEquals(2, rows.getCount());

		// Position 1 is the second note seeded, "check" on tooth 36.
		rows.performItemClick(null, 1, 0);
		NoteActivity editor = Robo.next(list.get(), NoteActivity.class).get();
		assertEquals("check", ((TextView) editor.findViewById(R.id.content)).getText().toString());
		((EditText) editor.findViewById(R.id.content)).setText("check again");
		// The home arrow must save the edit just as back does.
		shadowOf(editor).clickMenuItem(android.R.id.home);
		list.pause().resume();

		assertEquals("check again", ((Note) rows.getAdapter().getItem(1)).getContent());
		// Severity stays 1 because only the text was changed.
		assertEquals(1, ((Note) rows.getAdapter().getItem(1)).getSeverity());
	}

	@Test
	public void noteIsWrittenEditedAndRemoved() {
		notes.createNote(new Note(id, 11, 2, "caries"));
		// Starts the editor directly with the stored note in its intent, without going through the
		// chart or list.
		NoteActivity editor = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra(NoteActivity.NoteParam, notes.getNotes(id).get(0))).setup().get();
		// Stored severity 2 shows as the red button being checked.
		assertEquals(R.id.red, ((RadioGroup) editor.findViewById(R.id.severity)).getCheckedRadioButtonId());
		((RadioGroup) editor.findViewById(R.id.severity)).check(R.id.purple);
		editor.onBackPressed();
		// Choosing purple and leaving with back stores severity 8 for the note.
		assertEquals(8, notes.getNotes(id, 11).get(0).getSeverity());

		editor = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra(NoteActivity.NoteParam, notes.getNotes(id).get(0))).setup().get();
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		// Answering no to the remove question must leave the note stored.
		Robo.answer(false);
		assertEquals(1, notes.getNotes(id).size());
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		Robo.answer(true);
		// Answering yes deletes the note and closes the editor.
		assertTrue(editor.isFinishing());
		assertEquals(0, notes.getNotes(id).size());
	}

	@Test
	public void aNewNoteOfOnlySpacesIsNotStored() {
		ActivityController<DentitionActivity> dentition = chart();
		tap(dentition.get().findViewById(R.id.dentition), 11);
		// Text of only spaces counts as empty, so leaving the editor with back stores nothing.
		write(Robo.next(dentition.get(), NotesActivity.class), "   ", R.id.red);

		assertEquals(0, notes.getNotes(id).size());
	}

	@Test
	public void printsTheListAsOneJob() {
		notes.createNote(new Note(id, 11, 2, "caries"));
		ActivityController<DentitionActivity> dentition = chart();
		tap(dentition.get().findViewById(R.id.dentition), 11);
		NotesActivity list = Robo.next(dentition.get(), NotesActivity.class).get();

		shadowOf(list).clickMenuItem(Menu.FIRST);

		// The job is named from the patient id, an underscore and the tooth, so id 1 gives "1_11".
		assertEquals(id + "_11", Robo.PrintService.job);
		// One note fits on a single page.
		assertEquals(1, Robo.PrintService.pages());
	}

	@Test
	public void anEmptyListIsNotPrinted() {
		ActivityController<DentitionActivity> dentition = chart();
		tap(dentition.get().findViewById(R.id.dentition), 11);
		NotesActivity list = Robo.next(dentition.get(), NotesActivity.class).get();

		shadowOf(list).clickMenuItem(Menu.FIRST);

		// No job reaches the print service; a toast gives the error instead.
		assertNull(Robo.PrintService.job);
		assertEquals(list.getString(R.string.notes_print_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printsEveryRowWithTheDividersBetween() throws Exception {
		notes.createNote(new Note(id, 11, 2, "caries"));
		notes.createNote(new Note(id, 11, 3, "filling"));
		ActivityController<DentitionActivity> dentition = chart();
		tap(dentition.get().findViewById(R.id.dentition), 11);
		NotesActivity list = Robo.next(dentition.get(), NotesActivity.class).get();

		shadowOf(list).clickMenuItem(Menu.FIRST);

		// Reads the ListView that the print adapter holds, whose rows were filled from the two
		// notes.
		ListView printed = (ListView) field("val$view");
		assertTrue(printed.getDividerHeight() > 0);
		// The height the adapter holds must equal the laid out height of that list, so the page
		// matches the list it draws.
		assertEquals(printed.getHeight(), field("val$height"));
	}

	/** A value that the print job's adapter holds. */
	private Object field(String name) throws Exception {
		// The field is looked up on the adapter's runtime class, so this works only while that
		// class declares a field of this name.
		java.lang.reflect.Field field = Robo.PrintService.adapter.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(Robo.PrintService.adapter);
	}
}
