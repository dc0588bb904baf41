/*
 * Shows and edits one patient that arrives as a serialized intent extra. onResume fills the
 * on-screen layout from that object through loadPatient, and onPause reads the editable fields
 * back with savePatient, writes the whole object to the patients database and stamps a per-patient
 * time in settings. The date picker and picture dialog listeners change the shared patient field
 * directly, so their changes are stored only by the next savePatient. Printing inflates a second
 * copy of the layout, fills it with the same loadPatient, sizes it to A4 proportions and hands it
 * to PatientPrinter.
 */
package org.calretro.dentist;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.calretro.common.AlertDialog;
import org.calretro.dentist.model.Patient;
import org.calretro.dentist.util.PatientPrinter;
import org.calretro.dentist.util.Version;
import org.calretro.dentist.view.BaseActivity;

public class PatientActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which callers must put the Patient; every method here dereferences
	 * the patient read from it.
	 */
	public final static String PatientParam = "Patient";
	
	private final static int MENU_PRINT = Menu.FIRST; 
	
	private Patient patient;
	
	/**
	 * Called when the user confirms a date. It changes only year, month and day of the stored
	 * birth date, so the other fields of the existing Date are kept. The picker's zero-based month
	 * maps straight onto Calendar.MONTH.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {

        	Calendar c = Calendar.getInstance();
        	c.setTime(patient.getDateOfBirth());
        	c.set(Calendar.YEAR, year);
        	c.set(Calendar.MONTH, monthOfYear);
        	c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            patient.setDateOfBirth(c.getTime());
            
            // The view is updated at once because loadPatient runs again only on the next resume.
            setCtrlText(R.id.patientDOB, fmtDay.format(c.getTime()));
        }
    };

    /**
     * Only the picture is copied from the dialog's new Patient; its name is ignored because the
     * dialog hides the name field in change-image mode.
     */
    private PatientDialog.Listener pictureListener = new PatientDialog.Listener() {

		@Override
		public void onCreate(Patient p) {
			patient.setPicture(p.getPicture());

			ImageView img = (ImageView) findViewById(R.id.patientIcon);
			// Picture 1 shows the male icon; any other value shows the female one.
			img.setImageResource(patient.getPicture() == 1 ? R.drawable.user_male : R.drawable.user_female);
		}
		
	};	
    
	/**
	 * The pattern and locale are fixed, so 5 March 1990 always shows as "05/03/90".
	 */
	private SimpleDateFormat fmtDay = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The print action is offered only from KitKat up.
		if (Version.isAboveOrEqual(Build.VERSION_CODES.KITKAT)) {
			MenuItem item = menu.add(Menu.NONE, MENU_PRINT, Menu.NONE, R.string.patient_print_file);
			item.setIcon(R.drawable.icon_print);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
		
		// The superclass still sees every item, including print, after it is handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The object is the deserialized copy, so edits reach storage only through savePatient.
		patient = (Patient) getIntent().getSerializableExtra(PatientParam);
		
		log("view", "patient");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The first child of the content frame is the root inflated from activity_patient.
		// Reloading on each resume refreshes the notes, photos and billing counts after returning
		// from those screens.
		View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		loadPatient(parent);
	}
	
	@Override
	protected void onPause() {
		// Saving before super.onPause keeps the form's edits even when the activity is leaving.
		savePatient();
		super.onPause();
	}
	
	private void onClickPrint() {
		log("click", "print-patient");
		
		PatientPrinter printer = new PatientPrinter();

		// A separate, unattached copy is printed so the on-screen layout is not changed.
		View child = getLayoutInflater().inflate(R.layout.activity_patient, null);
		
		// In the copy the action buttons are hidden and the extra section is shown, so the
		// printout has every field.
		child.findViewById(R.id.actions).setVisibility(View.GONE);
		child.findViewById(R.id.moreContainer).setVisibility(View.VISIBLE);
		
		loadPatient(child);
		
		View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		int width = parent.getMeasuredWidth();

		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// The live view's width is measured first with unlimited height to get the copy's natural
		// height.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		
		// Re-measure with A4 page proportions
		widthSpec = View.MeasureSpec.makeMeasureSpec((int) (child.getMeasuredHeight() * 210.0 / 297.0), View.MeasureSpec.EXACTLY);
		// The width is then derived from that height. For a natural height of 2970 px, the width
		// is 2970 × 210 / 297 = 2100 px.
		heightSpec = View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
		
		// The copy is never attached to a window, so it must be laid out by hand before it can be
		// drawn.
		child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		
		printer.print(child, patient.getName());
	}

	@Override
	public void onBackPressed()
	{
		Rect scrollBounds = new Rect();
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.getHitRect(scrollBounds);
		// getLocalVisibleRect overwrites the rectangle and reports whether any part of the
		// show-more button is on screen. Back leaves the screen only then; otherwise it toggles
		// the extra section.
		if (findViewById(R.id.showMore).getLocalVisibleRect(scrollBounds)) {
			super.onBackPressed();
		} else {
			onClickShowMoreLess(null);
		}
	}
	
    public void onClickRemove(final View view)
    {
		log("click", "del-patient");
		
		// Deletion happens only after the user confirms in the dialog, and the activity then
		// closes.
		AlertDialog.show(this
				, getString(R.string.basic_patient_remove_confirm_text)
				, getString(R.string.basic_patient_remove_confirm_title)
				, getString(R.string.basic_patient_remove_yes)
				, getString(R.string.basic_patient_remove_cancel)
				, new AlertDialog.Handler() {
					@Override
					public void onOK()
					{
						log("click", "del-ok");

						getPatientsDB().removePatient(patient);
						
						finish();
					}
				});		
	}

    public void onClickPatientPregnant(View view)
    {
    	CheckBox check = (CheckBox) findViewById(R.id.patientPregnant);
    	// Only the box's state changes here; the value reaches the patient in savePatient.
    	check.toggle();
    }
    
    public void onClickPatientUnderMedicalTreatment(View view)
    {
    	CheckBox check = (CheckBox) findViewById(R.id.patientUnderTreatment);
    	check.toggle();
    }
	
    public void onClickShowMoreLess(View view)
    {
    	log("click", "more-less");
    	
    	View moreInfo = findViewById(R.id.moreContainer);
    	// Both the new visibility and the icon come from the state before the change. An expanded
    	// section becomes GONE and gets the expand icon.
    	int visibility = moreInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
    	int icon = moreInfo.getVisibility() == View.VISIBLE ? R.drawable.icon_expand : R.drawable.icon_collapse;
    	
    	findViewById(R.id.showMore).setBackgroundResource(icon);
    	// The remove button is shown only while the extra section is expanded.
    	findViewById(R.id.remove_button).setVisibility(visibility);
		findViewById(R.id.moreContainer).setVisibility(visibility);
    }
	
    public void onClickPatientDOB(View view)
    {
    	Calendar c = Calendar.getInstance();
    	
    	// A birth date of 0 ms means unset, so the picker then opens on today's date.
    	if (patient.getDateOfBirth().getTime() != 0) c.setTime(patient.getDateOfBirth());
    	
    	new DatePickerDialog(this
    			, DatePickerDialog.THEME_HOLO_LIGHT
    			, dateSetListener
    			, c.get(Calendar.YEAR)
    			, c.get(Calendar.MONTH)
    			, c.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    public void onClickPatientIcon(View view)
    {
    	// Passing the current picture, which is greater than zero for an existing patient, opens
    	// the dialog in change-image mode.
    	PatientDialog dialog = new PatientDialog(this, patient.getPicture());
    	dialog.setListener(pictureListener);
    	dialog.show();
    }
	
	public void onClickDentalNotes(View view)
	{
	    Intent intent = new Intent(this, DentitionActivity.class);
	    intent.putExtra("Patient", patient);
	    startActivity(intent);
	}

	public void onClickPhotoGallery(View view)
	{
	    Intent intent = new Intent(this, PhotosActivity.class);
	    intent.putExtra("Patient", patient);
	    startActivity(intent);
	}

	public void onClickBilling(View view)
	{
	    Intent intent = new Intent(this, PaymentsActivity.class);
	    // Billing receives only the id, not the patient object.
	    intent.putExtra("PatientId", patient.getId());
	    startActivity(intent);
	}
	
	/**
	 * The root view is a parameter so this fills either the live layout or the print copy.
	 */
	private void loadPatient(View view) {
		ImageView img = (ImageView) view.findViewById(R.id.patientIcon);
		img.setImageResource(patient.getPicture() == 1 ? R.drawable.user_male : R.drawable.user_female);
		
	    setCtrlText(view, R.id.patientName, patient.getName());
	    // An unset birth date (0 ms) leaves the field as the layout defines it.
	    if (patient.getDateOfBirth().getTime() != 0)
	    {
	    	setCtrlText(view, R.id.patientDOB, fmtDay.format(patient.getDateOfBirth()));
	    }
	    setCtrlText(view, R.id.patientAddress, patient.getAddress());
	    setCtrlText(view, R.id.patientOccupation, patient.getOccupation());
	    setCtrlText(view, R.id.patientPhone, patient.getPhone());
	    setCtrlText(view, R.id.patientParentOrTutor, patient.getParentOrTutor());
	    setCtrlText(view, R.id.patientTreatment, patient.getTreatment());
	    setCtrlText(view, R.id.patientPrescriptionDrugs, patient.getPrescriptionDrugs());
	    setCtrlText(view, R.id.patientAlergies, patient.getAlergies());
	    setCtrlText(view, R.id.patientDiseases, patient.getDiseases());
	    
	    setCheck(view, R.id.patientPregnant, patient.isPregnant());
	    setCheck(view, R.id.patientUnderTreatment, patient.isUnderMedicalTreadment());
	    
	    // Each section title gets a count appended, such as "label (3)". For billing the value is
	    // the payments total, which %d requires to be an integer type.
	    setCtrlText(view, R.id.notesTitle, String.format("%s (%d)", getString(R.string.basic_patient_dentition), getNotesDB().getNotes(patient.getId()).size()));
	    setCtrlText(view, R.id.photosTitle, String.format("%s (%d)", getString(R.string.basic_patient_photos), getPhotosDB().getPhotos(patient.getId()).size()));
	    setCtrlText(view, R.id.billingTitle, String.format("%s (%d)", getString(R.string.basic_patient_billing), getPaymentsDB().getTotal(patient.getId())));
	    
	}

	/**
	 * Fields are read from the activity's own views, so this reflects only the live layout.
	 */
	private void savePatient() {
	    patient.setName(getCtrlText(R.id.patientName));
	    patient.setAddress(getCtrlText(R.id.patientAddress));
	    patient.setOccupation(getCtrlText(R.id.patientOccupation));
	    patient.setPhone(getCtrlText(R.id.patientPhone));
	    patient.setParentOrTutor(getCtrlText(R.id.patientParentOrTutor));
	    patient.setTreatment(getCtrlText(R.id.patientTreatment));
	    patient.setPrescriptionDrugs(getCtrlText(R.id.patientPrescriptionDrugs));
	    patient.setAlergies(getCtrlText(R.id.patientAlergies));
	    patient.setDiseases(getCtrlText(R.id.patientDiseases));

	    patient.setPregnant(getCheck(R.id.patientPregnant));
	    patient.setUnderMedicalTreadment(getCheck(R.id.patientUnderTreatment));
	    
	    getPatientsDB().updatePatient(patient);
	    
	    // For patient id 7 the key is "patient.time7"; PatientsFragment seeds the same key.
	    settings.setLong("patient.time" + patient.getId(), System.currentTimeMillis());
	}
	
}
