/*
 * Lists a patient's notes, either all of them or only one tooth's, and opens NoteActivity to edit
 * a tapped note or to add a new one. The list is reloaded from the database on every resume, so
 * changes made in NoteActivity show on return. On KitKat and later, a print action inflates a
 * second copy of the layout. It gives that copy's list a height that fits every row, lays it out
 * off screen at the current width, and passes it to PatientPrinter.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.calretro.dentist.model.Note;
import org.calretro.dentist.util.PatientPrinter;
import org.calretro.dentist.util.Version;
import org.calretro.dentist.view.BaseActivity;

public class NotesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final int MENU_PRINT = Menu.FIRST;

	public static final String PatientId = "PatientId";

	public static final String ToothId = "ToothId";

	private int patientid = 0;

	private int toothid = 0;

	private NotesListAdapter adapter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The print entry is added only on API 19 (KitKat) or later; on older devices MENU_PRINT
		// is never shown.
		if (Version.isAboveOrEqual(Build.VERSION_CODES.KITKAT)) {
			MenuItem printItem = menu.add(Menu.NONE, MENU_PRINT, Menu.NONE,
					R.string.notes_print);
			printItem.setIcon(R.drawable.icon_print);
			printItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PRINT:
			onClickPrint();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// sizes the list to show all its rows and returns the summed row height
	public int getTotalHeightofListView(final ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		// Every row is built afresh, with no recycled view, and measured without constraints. The
		// result is each row's natural height, independent of the screen.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers. For 3 rows of 100 px and a 2 px divider, the list is given a
		// height of 304, but the method returns 300.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		return totalHeight;
	}

	private void onClickPrint() {
		log("click", "notes-print");

		PatientPrinter printer = new PatientPrinter();

		View content = getLayoutInflater().inflate(R.layout.activity_notes,
				null);

		ListView listNotes = (ListView) content.findViewById(R.id.listNotes);
		// The print copy shares the adapter with the on-screen list, so it shows exactly the rows
		// currently loaded.
		listNotes.setAdapter(adapter);

		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		// The print copy is measured at the width of the visible content view, so the printed rows
		// wrap the same way they do on screen.
		int width = parent.getChildAt(0).getMeasuredWidth();
		int listheight = getTotalHeightofListView(listNotes);
		content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(listheight, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, content.getMeasuredWidth(),
				content.getMeasuredHeight());

		// A summed row height of 0 means no row had any height, for example an empty list, so
		// nothing is printed and a toast is shown instead.
		if (listheight > 0) {
			// The name is the patient and tooth id joined by an underscore, e.g. "12_3", or "12_0"
			// when no tooth filter is set.
			// Printed at the list's laid-out height, which holds the dividers that listheight leaves out.
			printer.printView(this, patientid + "_" + toothid, listNotes,
					listNotes.getWidth(), listNotes.getHeight());
		} else {
			Toast.makeText(this, R.string.notes_print_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		patientid = getIntent().getIntExtra(PatientId, 0);
		// Without a ToothId extra, toothid stays 0, which getNotes treats as "all teeth".
		if (getIntent().hasExtra(ToothId)) {
			toothid = getIntent().getIntExtra(ToothId, 0);
		}

		adapter = new NotesListAdapter(this);
		ListView listNotes = (ListView) findViewById(R.id.listNotes);
		listNotes.setAdapter(adapter);
		listNotes.setOnItemClickListener(this);
		listNotes.setEmptyView(findViewById(R.id.listNotesEmpty));

		// A patient or tooth with no notes goes straight to the add-note screen. The view argument
		// is not used, so passing null is fine.
		if (getNotes().size() == 0)
			onClickAdd(null);

		log("view", "notes");
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshNotesList();
	}

	public void onClickAdd(View view) {
		log("click", "add-note");
		Intent intent = new Intent(this, NoteActivity.class);
		intent.putExtra(NoteActivity.PatientId, patientid);
		intent.putExtra(NoteActivity.ToothId, toothid);
		startActivity(intent);
	}

	private List<Note> getNotes() {
		List<Note> notes;
		// A toothid of 0 selects every note of the patient; any other value filters to that tooth.
		if (toothid == 0) {
			notes = getNotesDB().getNotes(patientid);
		} else {
			notes = getNotesDB().getNotes(patientid, toothid);
		}
		return notes;
	}

	private void refreshNotesList() {
		adapter.setNotes(getNotes());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Note note = (Note) adapter.getItem(position);

		Intent intent = new Intent(this, NoteActivity.class);
		// The note travels as a serializable extra, which puts NoteActivity into its edit mode,
		// with a remove option.
		intent.putExtra(NoteActivity.NoteParam, note);
		startActivity(intent);
	}

}
