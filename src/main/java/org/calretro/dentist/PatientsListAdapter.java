/*
 * Keeps the full patient list plus a filtered copy. Any change to the list or to the filter text
 * rebuilds the copy, and every adapter call reads only the copy. The last-change date comes from
 * Settings for each patient rather than from the Patient object, and the picture code picks one of
 * two drawables.
 */
package org.calretro.dentist;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.calretro.common.Settings;
import org.calretro.dentist.model.Patient;

/**
 * Rows of patients: picture, name and the date of the last change, kept in the "patient.time" + id
 * setting. The search filter keeps the patients whose name contains the text.
 */
public class PatientsListAdapter extends BaseAdapter {

	private Context context;

	private Settings settings;

	private List<Patient> patients = new ArrayList<Patient>();

	/**
	 * The rows actually displayed. Positions and ids given to the ListView refer to this list, not
	 * to patients.
	 */
	private List<Patient> shown = new ArrayList<Patient>();

	/**
	 * Remembered so that setPatients reapplies the current search to fresh data.
	 */
	private String filter = "";

	public PatientsListAdapter(Context context) {
		this.context = context;
		this.settings = new Settings(context);
	}

	public void setPatients(List<Patient> patients) {
		this.patients = patients;
		filter(filter);
	}

	/**
	 * The text arrives in lower case. An empty text shows every patient.
	 */
	public void filter(String text) {
		filter = text;
		shown = new ArrayList<Patient>();
		for (Patient patient : patients) {
			// Only the name is lowered, using the device locale. For example, filter "lee" keeps
			// "Ann Lee", but "Lee" keeps nothing because "ann lee" does not contain it.
			if (patient.getName().toLowerCase(Locale.getDefault()).contains(text)) shown.add(patient);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the patient's stored id, so a click listener receives the database id directly.
		return shown.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_patient, parent, false);
		// Picture code 1 shows the male icon. Every other value, such as 2 or 0, shows the female
		// icon.
		Patient patient = shown.get(position);

		((ImageView) row.findViewById(R.id.picture)).setImageResource(patient.getPicture() == 1 ? R.drawable.user_male : R.drawable.user_female);
		((TextView) row.findViewById(R.id.title)).setText(patient.getName());
		// A patient with no stored time reads 0, which formats as the start of the epoch in the
		// device's time zone.
		long time = settings.getLong("patient.time" + patient.getId());
		((TextView) row.findViewById(R.id.date)).setText(DateFormat.getDateFormat(context).format(time));
		return row;
	}
}
