/*
 * Shows a patient's dentition chart, colouring each tooth by the severity of its latest note. From
 * it the user opens the notes list, either for the whole patient from the menu or for one tooth by
 * tapping it. The patient arrives as a serialized intent extra. The colours are recomputed in a
 * background job on every resume, so returning from note editing redraws the chart.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import org.calretro.common.JobRunner;
import org.calretro.dentist.model.Note;
import org.calretro.dentist.model.Patient;
import org.calretro.dentist.view.BaseActivity;
import org.calretro.dentist.view.DentitionUI;

public class DentitionActivity extends BaseActivity implements
		DentitionUI.Handler {
	private static final int MENU_LIST = Menu.FIRST;

	public static final String PatientParam = "Patient";

	private Patient patient;

	private DentitionUI dentition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dentition);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The patient extra must be present: the colour job and both click handlers call getId on
		// it without a null check.
		patient = (Patient) getIntent().getSerializableExtra(PatientParam);

		dentition = (DentitionUI) findViewById(R.id.dentition);
		dentition.setHandler(this);

		log("view", "dentition");
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshDentitionStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_LIST, Menu.NONE,
				R.string.dentition_menu_list);
		item.setIcon(R.drawable.icon_list);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LIST:
			onMenuList();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void refreshDentitionStatus() {
		execute(new JobRunner.Job() {

			// Filled in doWork and handed to the view in doUIAfter; cleared first so that a rerun
			// of the job starts empty.
			SparseIntArray colors = new SparseIntArray();

			@Override
			public void doWork() {
				colors.clear();
				// All of the patient's notes are fetched only to learn which teeth have any. Each
				// note then triggers a per-tooth query, so three notes on tooth 12 give three
				// lookups, and each put writes the same value for key 12.
				List<Note> notes = getNotesDB().getNotes(patient.getId());
				for (Note note : notes) {
					int toothid = note.getToothId();
					List<Note> toothNotes = getNotesDB().getNotes(
							patient.getId(), toothid);
					// each tooth takes the severity of its last note
					colors.put(toothid, toothNotes.get(toothNotes.size() - 1)
							.getSeverity());
				}
			}

			@Override
			public void doUIAfter() {
				// Runs after doWork, so the view receives the fully built tooth-to-severity map.
				dentition.setColors(colors);
			}
		});

	}

	protected void onMenuList() {
		Intent intent = new Intent(this, NotesActivity.class);
		intent.putExtra(NotesActivity.PatientId, patient.getId());
		startActivity(intent);

		log("click", "list");
	}

	/**
	 * Adding ToothId makes NotesActivity filter to this tooth, whereas the menu path sends only
	 * the patient id.
	 */
	@Override
	public void onToothClicked(int toothNumber) {
		Intent intent = new Intent(this, NotesActivity.class);
		intent.putExtra(NotesActivity.PatientId, patient.getId());
		intent.putExtra(NotesActivity.ToothId, toothNumber);
		startActivity(intent);

		log("click", "tooth");
	}

}
