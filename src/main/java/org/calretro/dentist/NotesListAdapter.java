/*
 * Adapter over a list of Note objects that setNotes replaces whole. In each row, the severity
 * indexes the severity_colors array for the colour swatch. The tooth number goes through the
 * notes_tooth format string, and the timestamp is shown in the device's short date format.
 */
package org.calretro.dentist;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calretro.dentist.model.Note;

/**
 * Rows of notes: the severity colour, the tooth number, the content and the date.
 */
public class NotesListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts empty, so the list shows no rows until setNotes is called.
	 */
	private List<Note> notes = new ArrayList<Note>();

	public NotesListAdapter(Context context) {
		this.context = context;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the note's stored id, so an id stays tied to the same note across setNotes calls.
		return notes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_note, parent, false);
		Note note = notes.get(position);

		// The colour array is read again on every row bind. The severity is used directly as its
		// index, and 0 (transparent) is the fallback when the entry holds no colour.
		TypedArray colors = context.getResources().obtainTypedArray(R.array.severity_colors);
		row.findViewById(R.id.color).setBackgroundColor(colors.getColor(note.getSeverity(), 0));
		// The TypedArray must be recycled after use so the resources can reuse it.
		colors.recycle();
		((TextView) row.findViewById(R.id.tooth)).setText(context.getString(R.string.notes_tooth, note.getToothId()));
		((TextView) row.findViewById(R.id.title)).setText(note.getContent());
		((TextView) row.findViewById(R.id.date)).setText(DateFormat.getDateFormat(context).format(note.getTimestamp()));
		return row;
	}
}
