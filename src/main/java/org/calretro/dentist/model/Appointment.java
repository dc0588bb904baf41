/*
 * Serializable value object for one appointment: a patient id plus start and end Dates, which
 * AppointmentsDB stores as epoch milliseconds and rebuilds when it reads rows back.
 */
package org.calretro.dentist.model;

import java.io.Serializable;
import java.util.Date;

public class Appointment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int patientId;
	private Date start;
	private Date end;
	
	/**
	 * Here id stays 0. createAppointment never reads the id, so this form fits rows whose id the
	 * table assigns.
	 */
	public Appointment(int patientid, Date start, Date end){
		this.patientId = patientid;
		this.start = start;
		this.end = end;
		
	}
	
	public Appointment(int id, int patientid, Date start, Date end){
		this.id = id;
		this.patientId = patientid;
		this.start = start;
		this.end = end;
		
	}
	
	public int getId(){
		return id;
	}

	public Date getEnd() {
		return end;
	}

	public int getPatientId() {
		return patientId;
	}

	public Date getStart() {
		return start;
	}
}
