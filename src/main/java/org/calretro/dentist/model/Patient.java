/*
 * Serializable record of one patient's identity, contact details and medical history, passed
 * between screens as an intent extra. The short constructor is for new patients and leaves id at
 * 0. The full one rebuilds a stored patient from every field. Every field has a setter except id.
 */
package org.calretro.dentist.model;

import java.io.Serializable;
import java.util.Date;

public class Patient implements Serializable {
	/**
	 * Fixed version, so serialized patients stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * Picture code. The patients list shows the male icon for 1 and the female icon for any other
	 * value.
	 */
	private int picture;
	private String address;
	/**
	 * Never null after the short constructor. The full constructor stores whatever it is given,
	 * null included.
	 */
	private Date dateOfBirth;
	private String occupation;
	private String phone;
	private String parentOrTutor;
	/**
	 * Read and written through isUnderMedicalTreadment and setUnderMedicalTreadment.
	 */
	private boolean underMedicalTreatment;
	private String treatment;
	private String prescriptionDrugs;
	private String alergies;
	private boolean pregnant;
	private String diseases;

	/**
	 * For a patient not yet stored. The date of birth starts at 0, which the screens read as unset.
	 */
	public Patient(String name, int picture) {
		this.name = name;
		this.picture = picture;
		this.dateOfBirth = new Date(0);
	}

	/**
	 * The arguments follow the field order, and each value is stored as given, with no checks.
	 */
	public Patient(int id, String name, int picture, String address, Date dateOfBirth, String occupation, String phone, String parentOrTutor,
			boolean underMedicalTreatment, String treatment, String prescriptionDrugs, String alergies, boolean pregnant, String diseases) {
		this.id = id;
		this.name = name;
		this.picture = picture;
		this.address = address;
		this.dateOfBirth = dateOfBirth;
		this.occupation = occupation;
		this.phone = phone;
		this.parentOrTutor = parentOrTutor;
		this.underMedicalTreatment = underMedicalTreatment;
		this.treatment = treatment;
		this.prescriptionDrugs = prescriptionDrugs;
		this.alergies = alergies;
		this.pregnant = pregnant;
		this.diseases = diseases;
	}

	/**
	 * 0 for a patient made with the short constructor.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPicture() {
		return picture;
	}

	public void setPicture(int picture) {
		this.picture = picture;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Keeps the Date reference itself, so later changes to that Date object show through this
	 * patient.
	 */
	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getParentOrTutor() {
		return parentOrTutor;
	}

	public void setParentOrTutor(String parentOrTutor) {
		this.parentOrTutor = parentOrTutor;
	}

	public boolean isUnderMedicalTreadment() {
		return underMedicalTreatment;
	}

	public void setUnderMedicalTreadment(boolean underMedicalTreatment) {
		this.underMedicalTreatment = underMedicalTreatment;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public String getPrescriptionDrugs() {
		return prescriptionDrugs;
	}

	public void setPrescriptionDrugs(String prescriptionDrugs) {
		this.prescriptionDrugs = prescriptionDrugs;
	}

	public String getAlergies() {
		return alergies;
	}

	public void setAlergies(String alergies) {
		this.alergies = alergies;
	}

	public boolean isPregnant() {
		return pregnant;
	}

	public void setPregnant(boolean pregnant) {
		this.pregnant = pregnant;
	}

	public String getDiseases() {
		return diseases;
	}

	public void setDiseases(String diseases) {
		this.diseases = diseases;
	}
}
