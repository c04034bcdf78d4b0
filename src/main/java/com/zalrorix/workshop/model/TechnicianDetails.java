/*
 * Holds one technician's id, name, PIN code and photo string, set through the constructor or the
 * setters.
 */
package com.zalrorix.workshop.model;

public class TechnicianDetails {

	public TechnicianDetails() {

	}

	/**
	 * Takes the id as a primitive short, so an int value, even a literal like 5, must be cast with
	 * (short) at the call site.
	 */
	public TechnicianDetails(short technicianId, String technicianName, String technicianPinCode, String technicianPhoto) {
		this.technicianId = technicianId;
		this.technicianName = technicianName;
		this.technicianPinCode = technicianPinCode;
		this.technicianPhoto = technicianPhoto;
	}

	/**
	 * The id is stored as a short, so values outside -32768 to 32767 cannot be held, and the
	 * getter widens it to int.
	 */
	private short technicianId;
	private String technicianName;
	private String technicianPinCode;
	private String technicianPhoto;

	public int getTechnicianId() {
		return technicianId;
	}

	public void setTechnicianId(short technicianId) {
		this.technicianId = technicianId;
	}

	public String getTechnicianName() {
		return technicianName;
	}

	public void setTechnicianName(String technicianName) {
		this.technicianName = technicianName;
	}

	public void setTechnicianPinCode(String technicianPinCode) {
		this.technicianPinCode = technicianPinCode;
	}

	public String getTechnicianPhoto() {
		return technicianPhoto;
	}

	public void setTechnicianPhoto(String technicianPhoto) {
		this.technicianPhoto = technicianPhoto;
	}
}
