/*
 * Lists stored patients in PatientsListAdapter, narrowed by a search field in the action bar.
 * Tapping a row opens PatientActivity with that patient. The add button opens PatientDialog in
 * creation mode with this fragment as the listener, whose onCreate stores the patient and reloads
 * the list. The list reloads on view creation and each resume, so edits made in PatientActivity
 * appear. Each reload also seeds a "patient.time<id>" timestamp for patients that lack one, the
 * same key PatientActivity refreshes on save.
 */
package org.calretro.dentist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import org.calretro.dentist.model.Patient;
import org.calretro.dentist.view.BaseFragment;

public class PatientsFragment extends BaseFragment
	implements PatientDialog.Listener, AdapterView.OnItemClickListener {

	private PatientsListAdapter lstAdapter;

	private EditText edit;
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged acts; the query is lowercased with the default locale before
			// filtering.
			String text = s.toString().toLowerCase(Locale.getDefault());
			lstAdapter.filter(text);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	public PatientsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag, onCreateOptionsMenu and the search field would not be set up.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_patients, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before updatePatientsList, which hands it the patients.
		lstAdapter = new PatientsListAdapter(getActivity());
		
		ListView listPatients = (ListView) getView().findViewById(R.id.listPatients);
		listPatients.setAdapter(lstAdapter);
		listPatients.setOnItemClickListener(this);
		// The empty view is shown in place of the list whenever the adapter has no rows.
		listPatients.setEmptyView(getView().findViewById(R.id.listPatientsEmpty));
		
		updatePatientsList();
		
		view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuAdd();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updatePatientsList();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), PatientActivity.class);
		// The row object is passed under PatientParam, which PatientActivity reads in onCreate.
		intent.putExtra(PatientActivity.PatientParam, (Patient) lstAdapter.getItem(position));
		startActivity(intent);
	}

	private void onMenuAdd() {
		PatientDialog dialog = new PatientDialog(getActivity());
		dialog.setListener(this);
		dialog.show();
		
		log("click", "add-patient");
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);
		
		// When this fragment's menu is hidden, the search is cleared so a stale filter does not
		// stay applied.
		if (!menuVisible)
		{
			clearEdit();
		}
	}
	
	private void clearEdit()
	{
		// Clear search filter
		if (edit != null) {
			edit.post(new Runnable() {
				
				@Override
				public void run() {
					// The query is logged before it is erased.
					log("search", edit.getText().toString());
					// Setting empty text fires textWatcher, which filters with "" again.
					edit.setText("");
					edit.clearFocus();
					
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					View view = getActivity().getCurrentFocus();
					if (view != null) {
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
				}
			});
		}
	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_patients, menu);
		
		edit = (EditText) menu.findItem(R.id.main_search).getActionView().findViewById(R.id.search);
		// The maximum width lets the field take whatever space the action bar gives it.
		edit.setWidth(Integer.MAX_VALUE);
		edit.addTextChangedListener(textWatcher);
		MenuItem menuSearch = menu.findItem(R.id.main_search);
		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				edit.requestFocus();
				// Focus is requested again after a post so the keyboard is asked for once the
				// expanded view is in place.
				edit.post(new Runnable() {
					@Override
					public void run() {
						edit.requestFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				// Returning true lets the item expand; the collapse handler below does the same
				// for collapsing.
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				clearEdit();
				return true;
			}
		});
	}

	private void updatePatientsList() {
		List<Patient> patients = getPatientsDB().getPatients();
		
		for (Patient patient : patients) {
			String key = "patient.time" + String.valueOf(patient.getId());
			// A stored 0 is treated as missing, and the current time is written. Existing stamps
			// are left unchanged.
			if (settings.getLong(key) == 0) settings.setLong(key, System.currentTimeMillis());
		}
		
		lstAdapter.setPatients(patients);
	}
	
	@Override
	public void onCreate(Patient patient) {
		getPatientsDB().createPatient(patient);	
		updatePatientsList();
	}
	
}
