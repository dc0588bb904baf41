/*
 * Serializable value object for one payment of a patient, holding an integer amount, text content
 * and a timestamp. Only amount and content can change after construction.
 */
package org.calretro.dentist.model;

import java.io.Serializable;

public class Payment implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private int patientId;
	private int amount;
	private String content;
	private long timestamp;

	/**
	 * id and timestamp stay 0 here, and only the five-argument form sets them.
	 */
	public Payment(int patientId, int amount, String content){
		this.patientId = patientId;
		this.amount = amount;
		this.content = content;
	}
	
	/**
	 * This form carries every field, including the id and timestamp.
	 */
	public Payment(int id , int patientId, int amount, String content, long timestamp){
		this.id = id;
		this.patientId = patientId;
		this.amount = amount;
		this.content = content;
		this.timestamp = timestamp;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setAmount(int amount){
		this.amount = amount;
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

	public int getAmount() {
		return amount;
	}
	
	public long getTimestamp(){
		return timestamp;
	}
}
