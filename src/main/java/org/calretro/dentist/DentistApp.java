/*
 * Keeps one instance each of the patient, photo, note, appointment and payment database helpers
 * for the life of the application object. onCreate opens all five with the application as context,
 * and onTerminate closes them in the reverse order. The getters always return these same
 * instances, so every caller shares one open helper per database.
 */
package org.calretro.dentist;

import android.app.Application;

import org.calretro.dentist.model.AppointmentsDB;
import org.calretro.dentist.model.NotesDB;
import org.calretro.dentist.model.PatientsDB;
import org.calretro.dentist.model.PaymentsDB;
import org.calretro.dentist.model.PhotosDB;

public class DentistApp extends Application {

	private PatientsDB patientsDB = new PatientsDB();

	private PhotosDB photosDB = new PhotosDB();

	private NotesDB notesDB = new NotesDB();

	private AppointmentsDB appointmentsDB = new AppointmentsDB();

	private PaymentsDB paymentsDB = new PaymentsDB();

	@Override
	public void onCreate() {
		super.onCreate();

		// Each helper is opened with the Application context rather than an Activity, so it is not
		// tied to any single screen's lifetime.
		patientsDB.openDatabase(this);
		photosDB.openDatabase(this);
		notesDB.openDatabase(this);
		appointmentsDB.openDatabase(this);
		paymentsDB.openDatabase(this);
	}

	@Override
	public void onTerminate() {
		// Closed in exactly the reverse of the opening order above, patients last, before the
		// superclass is told the application is ending.
		paymentsDB.closeDatabase();
		appointmentsDB.closeDatabase();
		notesDB.closeDatabase();
		photosDB.closeDatabase();
		patientsDB.closeDatabase();

		super.onTerminate();
	}

	public PatientsDB getPatientsDB() {
		return patientsDB;
	}

	public PhotosDB getPhotosDB() {
		return photosDB;
	}

	public NotesDB getNotesDB() {
		return notesDB;
	}

	public AppointmentsDB getAppointmentsDB() {
		return appointmentsDB;
	}

	public PaymentsDB getPaymentsDB() {
		return paymentsDB;
	}
}
