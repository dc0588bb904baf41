/*
 * Serializable value object for one note on one tooth of a patient, holding an integer severity,
 * text content and a millisecond timestamp. NotesDB builds it from table rows and writes it back,
 * stamping the time itself. Only severity and content can change after construction.
 */
package org.calretro.dentist.model;

import java.io.Serializable;

public class Note implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private int patientId;
	private int toothId;
	private int severity;
	private String content;
	private long timestamp;

	/**
	 * id and timestamp stay 0 here. createNote reads neither of them.
	 */
	public Note(int patientId, int toothId, int severity, String content){
		this.patientId = patientId;
		this.toothId = toothId;
		this.severity = severity;
		this.content = content;
	}
	
	/**
	 * This form is used when rebuilding a note from a stored row.
	 */
	public Note(int id , int patientId, int toothId, int severity, String content, long timestamp){
		this.id = id;
		this.patientId = patientId;
		this.toothId = toothId;
		this.severity = severity;
		this.content = content;
		this.timestamp = timestamp;
	}
	
	public void setContent(String note){
		this.content = note;
	}
	
	public void setSeverity(int severity){
		this.severity = severity;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getPatientId() {
		return patientId;
	}

	public int getSeverity() {
		return severity;
	}

	public int getToothId() {
		return toothId;
	}
	
	public long getTimestamp(){
		return timestamp;
	}
}
