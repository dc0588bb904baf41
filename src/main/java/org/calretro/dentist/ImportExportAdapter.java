/*
 * List adapter over backup file paths. setFiles swaps the list whole and redraws. Each row
 * inflates row_import once, reuses it afterwards, and shows only the last segment of its path.
 */
package org.calretro.dentist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of backup files, each showing the file's name in its title.
 */
public class ImportExportAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts empty, so getCount is 0 before setFiles is called.
	 */
	private List<String> files = new ArrayList<String>();

	public ImportExportAdapter(Context context) {
		this.context = context;
	}

	public void setFiles(List<String> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a file once setFiles reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views and only gets a new title. For
		// "dentistmanager/dentist_010120.zip" the row shows "dentist_010120.zip".
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_import, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(new File(files.get(position)).getName());
		return row;
	}
}
