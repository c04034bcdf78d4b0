/*
 * Carries one holiday record with start and end dates, a day count as text, notes and a raw short
 * status, and converts that status to HolidayStatusTypes on request.
 */
package com.zalrorix.workshop.model;

import com.zalrorix.workshop.enums.HolidayStatusTypes;

import java.util.Date;

public class HolidayDetails {

	public HolidayDetails() {

	}

	public HolidayDetails(Integer holidayDetailsId, Date hdStartDate, Date hdEndDate, String hdNoOfDays, String hdNotes, Short hdStatus) {
		this.holidayDetailsId = holidayDetailsId;
		this.hdStartDate = hdStartDate;
		this.hdEndDate = hdEndDate;
		this.hdNoOfDays = hdNoOfDays;
		this.hdNotes = hdNotes;
		this.hdStatus = hdStatus;
	}

	private Integer holidayDetailsId;
	private Date hdStartDate;   
	private Date hdEndDate;     
	/**
	 * The day count is kept as text and is not computed from the two dates.
	 */
	private String hdNoOfDays;  
	private String hdNotes;     
	private Short hdStatus;     

	public Integer getHolidayDetailsId() {
		return holidayDetailsId;
	}

	public void setHolidayDetailsId(Integer holidayDetailsId) {
		this.holidayDetailsId = holidayDetailsId;
	}

	public Date getHdStartDate() {
		return hdStartDate;
	}

	public void setHdStartDate(Date hdStartDate) {
		this.hdStartDate = hdStartDate;
	}

	public Date getHdEndDate() {
		return hdEndDate;
	}

	public void setHdEndDate(Date hdEndDate) {
		this.hdEndDate = hdEndDate;
	}

	public String getHdNoOfDays() {
		return hdNoOfDays;
	}

	public void setHdNoOfDays(String hdNoOfDays) {
		this.hdNoOfDays = hdNoOfDays;
	}

	public String getHdNotes() {
		return hdNotes;
	}

	public void setHdNotes(String hdNotes) {
		this.hdNotes = hdNotes;
	}

	public Short getHdStatus() {
		return hdStatus;
	}

	public void setHdStatus(Short hdStatus) {
		this.hdStatus = hdStatus;
	}

	/**
	 * A null status returns Pending directly, because parse takes a primitive long and unboxing
	 * null would throw. A non-null value unboxes and widens, so 2 gives Declined and 9 falls back
	 * to Pending.
	 */
	public HolidayStatusTypes getHdStatus_enum() {
		Short _value = getHdStatus();
		if (null == _value) {
			return HolidayStatusTypes.Pending;
		} else {
			return HolidayStatusTypes.parse(_value);
		}
	}

}
