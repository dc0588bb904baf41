/*
 * Gives dentist fragments the same five store getters as the activity base. Each getter looks up
 * DentistApp through the host activity on every call rather than caching it.
 */
package org.calretro.dentist.view;

import org.calretro.dentist.DentistApp;
import org.calretro.dentist.model.AppointmentsDB;
import org.calretro.dentist.model.NotesDB;
import org.calretro.dentist.model.PatientsDB;
import org.calretro.dentist.model.PaymentsDB;
import org.calretro.dentist.model.PhotosDB;

public class BaseFragment extends org.calretro.common.BaseFragment {

	protected PatientsDB getPatientsDB() {
		// getActivity() returns null while the fragment is detached, so these getters work only
		// while it is attached. The cast also throws if the application is not a DentistApp.
		DentistApp app = (DentistApp)getActivity().getApplication();
		return app.getPatientsDB();
	}
	
	protected NotesDB getNotesDB() {
		DentistApp app = (DentistApp)getActivity().getApplication();
		return app.getNotesDB();
	}
	
	protected PhotosDB getPhotosDB() {
		DentistApp app = (DentistApp)getActivity().getApplication();
		return app.getPhotosDB();
	}
	
	protected AppointmentsDB getAppointmentsDB() {
		DentistApp app = (DentistApp)getActivity().getApplication();
		return app.getAppointmentsDB();
	}

	protected PaymentsDB getPaymentsDB() {
		DentistApp app = (DentistApp)getActivity().getApplication();
		return app.getPaymentsDB();
	}

}
