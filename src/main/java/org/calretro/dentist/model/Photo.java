/*
 * Serializable link between an image file's path and the patient it belongs to. It carries the
 * stored row's id once the photo is read back.
 */
package org.calretro.dentist.model;

import java.io.Serializable;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String path;
	private int patientId;

	/**
	 * For a photo not yet stored. The id stays 0 until the row is read back.
	 */
	public Photo(String path, int patientId) {
		this.path = path;
		this.patientId = patientId;
	}

	/**
	 * For a photo read back from storage, where the id is known.
	 */
	public Photo(int id, String path, int patientId) {
		this.id = id;
		this.path = path;
		this.patientId = patientId;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPatientId() {
		return patientId;
	}
}
