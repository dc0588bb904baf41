/*
 * Runs a dialog with two modes. With no picture, or a picture of 0, it asks for a name and a sex
 * to create a patient. With a positive picture it hides the name and only changes the image. OK
 * builds a new Patient from the choices, passes it to the Listener and dismisses; a listener must
 * be set before OK is pressed.
 */
package org.calretro.dentist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.calretro.dentist.model.Patient;

public class PatientDialog extends Dialog implements View.OnClickListener {
	
	public interface Listener {
		
		public void onCreate(Patient patient);
		
	}
	
	/**
	 * 0 selects creation mode; 1 preselects male, and any other positive value preselects female.
	 */
	private int patientPicture;
	
	private Listener listener;
	
	public PatientDialog(Context context) {
		super(context, R.style.AppDialog);
	}

	public PatientDialog(Context context, int patientPicture) {
		super(context, R.style.AppDialog);
		this.patientPicture = patientPicture;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_patient);
		
		// This title is replaced below when the dialog is in change-image mode.
		setTitle(R.string.patient_create_patient);
		
		findViewById(R.id.patientCancel).setOnClickListener(this);
		findViewById(R.id.patientOk).setOnClickListener(this);

		if (patientPicture > 0) {
			setTitle(R.string.patient_change_image);
			
			findViewById(R.id.patientNameContainer).setVisibility(View.GONE);
			
			RadioGroup group = (RadioGroup) findViewById(R.id.patientType);
			group.check(patientPicture == 1 ? R.id.patientMale : R.id.patientFemale);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patientCancel:
			dismiss();
			break;
		case R.id.patientOk:
			onCreatePatient();
			break;
		default:
			break;
		}
	}

	private String getCtrlText(int txtId) {
		TextView txt = (TextView) findViewById(txtId);
		// Returns null when the id is not in the dialog's layout.
		return txt != null ? txt.getText().toString() : null;
	}
	
	private void onCreatePatient() {
		String patientName = getCtrlText(R.id.patientName);
		RadioGroup group = (RadioGroup) findViewById(R.id.patientType);

		int radioId = group.getCheckedRadioButtonId();
		// An empty name is rejected only in creation mode, because change-image mode hides the
		// name field.
		if (patientPicture == 0 && patientName.length() == 0) {
			Toast.makeText(getContext().getApplicationContext(), R.string.patient_error_no_name, Toast.LENGTH_SHORT).show();
		} else {
			// The male button gives picture 1; anything else gives 2, including no button checked
			// (-1).
			Patient patient = new Patient(patientName, radioId == R.id.patientMale ? 1 : 2);
			listener.onCreate(patient);
			dismiss();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

}
