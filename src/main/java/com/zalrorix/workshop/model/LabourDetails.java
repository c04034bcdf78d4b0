/*
 * Carries one labour record: ids tying it to a job, job and labour descriptions, actual start and
 * end times, a due date, a raw category code, and the vehicle colour, make-model and registration.
 * Setters replace fields one at a time, and getLabourCategory_enum converts the raw category code
 * into LabourCategories.
 */
package com.zalrorix.workshop.model;

import com.zalrorix.workshop.enums.LabourCategories;

import java.util.Date;

public class LabourDetails {

	public LabourDetails() {

	}

	/**
	 * Arguments come in the order id, labourId, jobId, wjFId. All four are Integer, so swapping
	 * two at a call site compiles without error, and callers must match positions. labourDueDate
	 * is left null.
	 */
	public LabourDetails(Integer id, Integer labourId, Integer jobId, Integer wjFId, String jobDescription,
                         Date labourActualStartTime, Date labourActualEndTime, Short labourCategory,
                         String labourDescription, String vehicleColour, String vehicleMakeModel, String vehicleReg) {
		this.id = id;
		this.labourId = labourId;
		// WjFId and VehicleColour are capitalised fields, so the lowercase parameters do not
		// shadow them and they are assigned without this.
		WjFId = wjFId;
		this.jobId = jobId;
		this.jobDescription = jobDescription;
		this.labourActualStartTime = labourActualStartTime;
		this.labourActualEndTime = labourActualEndTime;
		this.labourCategory = labourCategory;
		this.labourDescription = labourDescription;
		VehicleColour = vehicleColour;
		this.vehicleMakeModel = vehicleMakeModel;
		this.vehicleReg = vehicleReg;
	}

	/**
	 * Stays null unless setLabourDueDate is called, because neither constructor sets it.
	 */
	private Date labourDueDate;
	private Integer id;
	private Integer labourId;
	private Integer WjFId;
	private Integer jobId;
    private String jobDescription;
	private Date labourActualStartTime;
    private Date labourActualEndTime;
	/**
	 * Raw category code, where ids 1 to 3 name a LabourCategories constant and anything else
	 * parses to ServiceRepair.
	 */
	private Short labourCategory;
	private String labourDescription;
	private String VehicleColour;
	private String vehicleMakeModel;
	private String vehicleReg;

	public Date getLabourDueDate() {
		return labourDueDate;
	}

	public void setLabourDueDate(Date labourDueDate) {
		this.labourDueDate = labourDueDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWjFId() {
		return WjFId;
	}

	public void setWjFId(Integer wjFId) {
		WjFId = wjFId;
	}

	public Integer getLabourId() {
		return labourId;
	}

	public void setLabourId(Integer labourId) {
		this.labourId = labourId;
	}

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public Date getLabourActualStartTime() {
        return labourActualStartTime;
    }

    public void setLabourActualStartTime(Date labourActualStartTime) {
        this.labourActualStartTime = labourActualStartTime;
    }

    public Date getLabourActualEndTime() {
        return labourActualEndTime;
    }

    public void setLabourActualEndTime(Date labourActualEndTime) {
        this.labourActualEndTime = labourActualEndTime;
    }

    public Short getLabourCategory() {
		return labourCategory;
	}

	public void setLabourCategory(Short labourCategory) {
		this.labourCategory = labourCategory;
	}

	public String getLabourDescription() {
		return labourDescription;
	}

	public void setLabourDescription(String labourDescription) {
		this.labourDescription = labourDescription;
	}

	public String getVehicleColour() {
		return VehicleColour;
	}

	public void setVehicleColour(String vehicleColour) {
		VehicleColour = vehicleColour;
	}

	public String getVehicleMakeModel() {
		return vehicleMakeModel;
	}

	public void setVehicleMakeModel(String vehicleMakeModel) {
		this.vehicleMakeModel = vehicleMakeModel;
	}

	public String getVehicleReg() {
		return vehicleReg;
	}

	public void setVehicleReg(String vehicleReg) {
		this.vehicleReg = vehicleReg;
	}

	/**
	 * A null code returns MOT, while a non-null unknown code such as 5 goes through parse and
	 * returns ServiceRepair, so the two missing-value cases give different results. The null check
	 * is needed because parse takes a primitive long and unboxing null throws.
	 */
	public LabourCategories getLabourCategory_enum() {
		Short _value = getLabourCategory();
		if (null == _value) {
			return LabourCategories.MOT;
		} else {
			return LabourCategories.parse(_value);
		}
	}

}
