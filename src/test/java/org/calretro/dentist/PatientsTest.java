/*
 * Covers the Patients tab of the main screen: adding patients through the add dialog, searching by
 * name, and opening, editing, removing and printing a patient. A fresh MainActivity is set up
 * before each test; patients are added through Robo.addPatient, which clicks the add button and
 * fills the dialog. open() resumes the main screen so its list is current, clicks a row, and
 * starts the patient screen that click launched. Pictures are compared by the drawable resource id
 * they were created from.
 */
package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robo.PrintService.class)
public class PatientsTest {

	private ActivityController<MainActivity> main;

	@Before
	public void start() {
		// setup() runs the screen through create, start and resume, so its list and menu exist.
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private void add(String name, int type) {
		Robo.addPatient(main.get(), name, type);
	}

	private ListView list() {
		return (ListView) main.get().findViewById(R.id.listPatients);
	}

	private int pictureOf(View row, int id) {
		// getCreatedFromResId returns the resource id the drawable was loaded from, which is
		// compared against R.drawable values.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private ActivityController<PatientActivity> open(int position) {
		// Pausing and resuming makes the main screen pick up changes made on other screens before
		// a row is clicked.
		main.pause().resume();
		list().performItemClick(null, position, 0);
		ActivityController<PatientActivity> patient = Robo.next(main.get(), PatientActivity.class);
		// Advances the main looper's clock 100 ms so delayed work on the new patient screen runs
		// before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return patient;
	}

	@Test
	public void addsPatientsWithTheirPictures() {
		add("Bea Ruiz", R.id.patientFemale);
		add("Ann Lee", R.id.patientMale);

		assertEquals(2, list().getCount());
		// Row 0 must be Ann even though she was added second.
		assertEquals("Ann Lee", ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.title)).getText().toString());
		// The male type gives Ann the male picture, while Bea's female type gives her the female
		// one.
		assertEquals(R.drawable.user_male, pictureOf(list().getAdapter().getView(0, null, list()), R.id.picture));
		assertEquals(R.drawable.user_female, pictureOf(list().getAdapter().getView(1, null, list()), R.id.picture));
	}

	@Test
	public void refusesAnEmptyName() {
		add("", R.id.patientMale);

		// An empty name is refused with a toast.
		assertEquals(main.get().getString(R.string.patient_error_no_name), ShadowToast.getTextOfLatestToast());
		// The dialog stays open so the name can be entered.
		assertTrue(Robo.latestDialog().isShowing());
		assertEquals(0, ((DentistApp) main.get().getApplication()).getPatientsDB().getPatients().size());
	}

	@Test
	public void searchesByNameUntilCollapsed() {
		add("Ann Lee", R.id.patientMale);
		add("Bea Ruiz", R.id.patientFemale);

		MenuItem search = shadowOf(main.get()).getOptionsMenu().findItem(R.id.main_search);
		search.expandActionView();
		((EditText) search.getActionView().findViewById(R.id.search)).setText("BEA");
		// "BEA" in capitals still finds "Bea Ruiz", so the search ignores case.
		assertEquals(1, list().getCount());
		assertEquals("Bea Ruiz", ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.title)).getText().toString());

		search.collapseActionView();
		// Runs work that collapsing posted to the main looper before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list().getCount());

		search.expandActionView();
		EditText edit = (EditText) search.getActionView().findViewById(R.id.search);
		edit.setText("bea");
		main.get().getActionBar().selectTab(main.get().getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		// Switching to the other tab clears what was typed in the search.
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void keepsEditsWhenLeft() {
		add("Ann Lee", R.id.patientMale);
		ActivityController<PatientActivity> controller = open(0);
		PatientActivity patient = controller.get();

		((EditText) patient.findViewById(R.id.patientPhone)).setText("555 0101");
		((EditText) patient.findViewById(R.id.patientAddress)).setText("1 Main St");
		patient.findViewById(R.id.patientDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) Robo.latestDialog();
		// Month is zero-based here: (1980, 2, 5) is 5 March 1980, which the screen shows as
		// "05/03/80".
		picker.updateDate(1980, 2, 5);
		// Pressing the picker's positive button stores the date.
		Robo.answer(true);
		patient.findViewById(R.id.patientIcon).performClick();
		Dialog dialog = Robo.latestDialog();
		// When the picture is changed for an existing patient, the dialog hides the name field.
		assertEquals(View.GONE, dialog.findViewById(R.id.patientNameContainer).getVisibility());
		((RadioGroup) dialog.findViewById(R.id.patientType)).check(R.id.patientFemale);
		dialog.findViewById(R.id.patientOk).performClick();
		// Destroying the screen means the values seen after reopening must have come from storage.
		controller.pause().stop().destroy();

		patient = open(0).get();
		assertEquals("555 0101", ((TextView) patient.findViewById(R.id.patientPhone)).getText().toString());
		assertEquals("1 Main St", ((TextView) patient.findViewById(R.id.patientAddress)).getText().toString());
		assertEquals("05/03/80", ((TextView) patient.findViewById(R.id.patientDOB)).getText().toString());
		assertEquals(R.drawable.user_female, pictureOf(patient.getWindow().getDecorView(), R.id.patientIcon));
		// The new picture shows on the patient screen and in the main list row.
		assertEquals(R.drawable.user_female, pictureOf(list().getAdapter().getView(0, null, list()), R.id.picture));
	}

	@Test
	public void showMoreThenBackTogglesThenLeaves() {
		add("Ann Lee", R.id.patientMale);
		PatientActivity patient = open(0).get();

		patient.findViewById(R.id.showMore).performClick();
		// Lets the 100 ms of animation for the expanding section run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, patient.findViewById(R.id.moreContainer).getVisibility());

		// The first back only folds the extra section and keeps the screen open.
		patient.onBackPressed();
		assertEquals(View.GONE, patient.findViewById(R.id.moreContainer).getVisibility());
		assertFalse(patient.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// With the section folded, back leaves the screen.
		patient.onBackPressed();
		assertTrue(patient.isFinishing());
	}

	@Test
	public void removesOnlyAfterConfirming() {
		add("Ann Lee", R.id.patientMale);
		PatientActivity patient = open(0).get();
		// The remove button lives in the extra section, so that section is opened first.
		patient.findViewById(R.id.showMore).performClick();

		patient.findViewById(R.id.remove_button).performClick();
		// No keeps the patient and the screen.
		Robo.answer(false);
		assertFalse(patient.isFinishing());
		patient.findViewById(R.id.remove_button).performClick();
		Robo.answer(true);

		assertTrue(patient.isFinishing());
		// Resuming the main screen makes its list reload, which must now be empty.
		main.pause().resume();
		assertEquals(0, list().getCount());
	}

	@Test
	public void printsOneJobNamedAfterThePatient() {
		add("Ann Lee", R.id.patientMale);
		PatientActivity patient = open(0).get();

		shadowOf(patient).clickMenuItem(Menu.FIRST);

		// The print job takes the patient's name and fits on one page.
		assertEquals("Ann Lee", Robo.PrintService.job);
		assertEquals(1, Robo.PrintService.pages());
	}
}
