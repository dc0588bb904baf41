/*
 * Edits one dental note: either a new note for a patient and tooth given as int extras, or an
 * existing note passed as a serialized extra. Pressing back saves. The checked radio button
 * becomes the severity and the trimmed text becomes the content, and a new note with empty text is
 * discarded. severityToCheck and checkToSeverity map severity codes 1 to 8 to and from radio
 * button ids, so the two switches must stay exact inverses. The creation flag decides whether the
 * remove menu entry is offered.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import org.calretro.common.AlertDialog;
import org.calretro.dentist.model.Note;
import org.calretro.dentist.view.BaseActivity;

public class NoteActivity extends BaseActivity {
	private static final int MENU_REMOVE = Menu.FIRST;

	public static final String NoteParam = "Note";

	public static final String PatientId = "PatientId";

	public static final String ToothId = "ToothId";

	private Note note;

	private int patientId;

	private int toothId;

	private boolean creation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		// Creation mode needs both ids; a note extra alone means editing an existing note.
		if (intent.hasExtra(PatientId) && intent.hasExtra(ToothId)) {
			patientId = intent.getIntExtra(PatientId, 0);
			toothId = intent.getIntExtra(ToothId, 0);
			creation = true;

			log("view", "note1");
		} else if (intent.hasExtra(NoteParam)) {
			note = (Note) intent.getSerializableExtra(NoteParam);
			loadNote();

			log("view", "note2");
		} else {
			// With neither kind of extra, the activity still creates a note, but patientId and
			// toothId stay at their default of 0.
			log("view", "note0");
			creation = true;
		}
	}

	@Override
	public void onBackPressed() {
		// onSave already calls finish, and the superclass back handling then runs on the finishing
		// activity.
		onSave();
		super.onBackPressed();
	}

	private void loadNote() {
		setCtrlText(R.id.content, note.getContent());
		RadioGroup group = (RadioGroup) findViewById(R.id.severity);
		group.check(severityToCheck(note.getSeverity()));
		log("severity", "" + note.getSeverity());
	}

	private int severityToCheck(int severity) {
		// Gray is the fallback for severity 0 and for any value outside 1 to 8.
		int checkId = R.id.gray;
		switch (severity) {
		case 1:
			checkId = R.id.yellow;
			break;
		case 2:
			checkId = R.id.red;
			break;
		case 3:
			checkId = R.id.green;
			break;
		case 4:
			checkId = R.id.blue;
			break;
		case 5:
			checkId = R.id.orange;
			break;
		case 6:
			checkId = R.id.marine;
			break;
		case 7:
			checkId = R.id.pink;
			break;
		case 8:
			checkId = R.id.purple;
			break;
		}
		return checkId;
	}

	private int checkToSeverity(int checkedId) {
		// When no button is checked, getCheckedRadioButtonId returns -1, which matches no case and
		// gives severity 0 (gray).
		int severity = 0;
		switch (checkedId) {
		case R.id.yellow:
			severity = 1;
			break;
		case R.id.red:
			severity = 2;
			break;
		case R.id.green:
			severity = 3;
			break;
		case R.id.blue:
			severity = 4;
			break;
		case R.id.orange:
			severity = 5;
			break;
		case R.id.marine:
			severity = 6;
			break;
		case R.id.pink:
			severity = 7;
			break;
		case R.id.purple:
			severity = 8;
			break;
		}
		return severity;
	}

	private void onSave() {
		RadioGroup group = (RadioGroup) findViewById(R.id.severity);
		int severity = checkToSeverity(group.getCheckedRadioButtonId());
		String content = getCtrlText(R.id.content).trim();

		// note is null only in the two creation paths, because only the edit path assigns it.
		if (note == null) {
			// an empty new note is not stored
			if (content.length() != 0)
				getNotesDB().createNote(
						new Note(patientId, toothId, severity, content));
		} else {
			// An existing note is updated even when its content is now empty; only new notes are
			// dropped for being empty.
			note.setContent(content);
			note.setSeverity(severity);

			getNotesDB().updateNote(note);
		}
		finish();
	}

	private void onRemove() {
		log("click", "del-note");
		AlertDialog.show(this, getString(R.string.notes_delete_confirm),
				getString(R.string.notes_delete_confirm_title),
				getString(R.string.notes_delete_ok),
				getString(R.string.notes_delete_cancel), new AlertDialog.Handler() {

					@Override
					public void onOK() {
						log("click", "del-note-ok");
						// Reachable only when creation is false, which is when note was loaded
						// from the intent and is non-null.
						getNotesDB().deleteNote(note);
						finish();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!creation) {
			MenuItem item = menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE,
					R.string.note_remove);
			item.setIcon(R.drawable.icon_remove);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REMOVE:
			onRemove();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
