/*
 * Gives dentist screens a shared base that stores the application object, cast to DentistApp, in
 * onCreate and hands out its notes, patients, photos, appointments and payments stores. It also
 * runs a "dentist" logger from onCreate until onDestroy. Every getter reads the cached app, so
 * each needs onCreate to have run first.
 */
package org.calretro.dentist.view;

import android.os.Bundle;

import org.calretro.common.Logger;
import org.calretro.dentist.DentistApp;
import org.calretro.dentist.model.AppointmentsDB;
import org.calretro.dentist.model.NotesDB;
import org.calretro.dentist.model.PatientsDB;
import org.calretro.dentist.model.PaymentsDB;
import org.calretro.dentist.model.PhotosDB;

public class BaseActivity extends org.calretro.common.BaseActivity {
	protected Logger logger;
	private DentistApp app;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	app = (DentistApp)getApplication();
    	logger = new Logger("dentist", settings);
    	logger.start();
    }
    
    @Override
    protected void onDestroy() {
    	// The logger stops before the parent's teardown, the reverse of the start order in
    	// onCreate.
    	logger.stop();
		super.onDestroy();
    }
    
    /**
     * logger is null before onCreate, so earlier calls throw NullPointerException.
     */
    protected void log(String event, String data) {
    	logger.log(event, data);
    }
    
	protected NotesDB getNotesDB() {
		return app.getNotesDB();
	}

	protected PatientsDB getPatientsDB() {
		return app.getPatientsDB();
	}
	
	protected PhotosDB getPhotosDB() {
		return app.getPhotosDB();
	}
	
	protected AppointmentsDB getAppointmentsDB() {
		return app.getAppointmentsDB();
	}

	/**
	 * Unlike the other getters this one is public, so code holding the activity can reach the
	 * payments store.
	 */
	public PaymentsDB getPaymentsDB() {
		return app.getPaymentsDB();
	}
}
