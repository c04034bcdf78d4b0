/*
 * Stores one labour line assigned to a technician as an ORMLite row. It holds job and vehicle
 * details together with working state: actual start and end times, pause tracking, image counts
 * and whether the line's inspection is done. The full constructor and copyDetailsFrom fill the
 * same fourteen descriptive fields. Copying details onto an existing row therefore refreshes them
 * while leaving its generated id, pause values, image counts and inspection flag as they were.
 * Pause time accumulates: each non-null value given to setLabourTotalPausedTime is added to the
 * stored total, and the getter reports 0 when nothing is stored. requireToDoSafetyInspection
 * combines the template id and the completion flag into one check.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "labourDetailsTbl")
public class LabourDetailsEntity {
    /**
     * Column name constants let queries name columns with the same text the annotations below use.
     * Fields without a columnName take their own field name as the column name.
     */
    public static final String FIELD_LABOUR_ID = "id";
    public static final String FIELD_LABOUR_LAST_PAUSED_TIME = "labourLastPausedTime";
    public static final String FIELD_LABOUR_LABOUR_LINE_ID = "labourLineId";
    public static final String FIELD_LABOUR_LABOUR_ID = "labourId";
    public static final String FIELD_LABOUR_JOB_ID = "jobId";
    public static final String FIELD_LABOUR_ACC_START_TIME = "LabourActualStartTime";
    public static final String FIELD_LABOUR_ACC_END_TIME = "labourActualEndTime";
    public static final String FIELD_LABOUR_JOB_DESC = "jobDescription";
    public static final String FIELD_LABOUR_LABOUR_CATEGORY = "labourCategory";
    public static final String FIELD_LABOUR_LABOUR_DESC = "labourDescription";
    public static final String FIELD_LABOUR_LABOUR_LINE_TECHNICIAN_ID = "labourLineTechnicianId";
    public static final String FIELD_LABOUR_VEHICLE_COLOR = "vehicleColour";
    public static final String FIELD_LABOUR_VEHICLE_MAKE_MODEL = "vehicleMakeModel";
    public static final String FIELD_LABOUR_VEHICLE_REG = "vehicleReg";
    public static final String FIELD_LABOUR_TOTAL_PAUSED_TIME = "labourTotalPausedTime";
    public static final String FIELD_LABOUR_DUE_DATE = "labourLineDueDate";
    public static final String FIELD_LABOUR_TEMPLATE_ID = "labourInspectionTemplateId";

    @DatabaseField(columnName = FIELD_LABOUR_ID,generatedId = true)
    private Integer id;
    /**
     * As a primitive boolean this starts false, so a new row counts as not completed until
     * setLabourInspectionCompleted(true) is called.
     */
    @DatabaseField(canBeNull = true)
    private boolean labourInspectionCompleted;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_LAST_PAUSED_TIME)
    private Date labourLastPausedTime;
    /**
     * Boxed Long so the column can hold null. The getter maps null to 0, and the setter adds to
     * the stored value instead of replacing it.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_TOTAL_PAUSED_TIME)
    private Long labourTotalPausedTime;
    /**
     * Primitive shorts start at 0 for a new row. Their setters replace the counts outright, so
     * callers pass the new totals, not increments.
     */
    @DatabaseField(canBeNull = true)
    private short totalLabourImageSent;
    @DatabaseField(canBeNull = true)
    private short totalLabourImageTaken;
    /**
     * This and the next three columns (labour id, labour line id and job id) are NOT NULL, so a
     * row lacking any of them is rejected when written.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_LABOUR_LABOUR_LINE_TECHNICIAN_ID)
    private Short labourLineTechnicianId;
    @DatabaseField(canBeNull = false, columnName = FIELD_LABOUR_LABOUR_ID)
    private Integer labourId;
    @DatabaseField(canBeNull = false, columnName = FIELD_LABOUR_LABOUR_LINE_ID)
    private Integer labourLineId;
    @DatabaseField(canBeNull = false, columnName = FIELD_LABOUR_JOB_ID)
    private Integer jobId;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_JOB_DESC)
    private String jobDescription;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_ACC_START_TIME)
    private Date labourActualStartTime;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_ACC_END_TIME)
    private Date labourActualEndTime;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_LABOUR_CATEGORY)
    private Short labourCategory;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_LABOUR_DESC)
    private String labourDescription;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_VEHICLE_COLOR)
    private String VehicleColour;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_VEHICLE_MAKE_MODEL)
    private String vehicleMakeModel;
    @DatabaseField(canBeNull = true, columnName = FIELD_LABOUR_VEHICLE_REG)
    private String vehicleReg;
    /**
     * Nullable: a null template id means the line has no inspection, and
     * requireToDoSafetyInspection then returns false.
     */
    @DatabaseField(canBeNull = true,columnName = FIELD_LABOUR_TEMPLATE_ID)
    private Integer labourInspectionTemplateId;
    @DatabaseField(canBeNull = true,columnName = FIELD_LABOUR_DUE_DATE)
    private Date labourLineDueDate;


    /**
     * No-argument constructor that ORMLite needs to create instances when it reads rows.
     */
    public LabourDetailsEntity(){}

    /**
     * Fills only the descriptive fields, with technicianId going to labourLineTechnicianId and
     * dueDate to labourLineDueDate. The id is left for the database to generate. The pause fields
     * stay null, so the total reads as 0, the image counts stay 0 and the inspection flag stays
     * false.
     */
    public LabourDetailsEntity(Short  technicianId,
                               Integer labourId,
                               Integer jobId,
                               Integer labourLineId,
                               String  jobDescription,
                               Date    labourActualStartTime,
                               Date    labourActualEndTime,
                               Short   labourCategory,
                               String  labourDescription,
                               String  vehicleColour,
                               String  vehicleMakeModel,
                               String  vehicleReg,
                               Integer  labourInspectionTemplateId,
                               Date    dueDate
                              ){
        this.labourLineTechnicianId = technicianId;
        this.labourId = labourId;
        this.labourLineId = labourLineId;
        this.jobId = jobId;
        this.jobDescription = jobDescription;
        this.labourActualStartTime = labourActualStartTime;
        this.labourActualEndTime = labourActualEndTime;
        this.labourCategory = labourCategory;
        this.labourDescription = labourDescription;
        this.VehicleColour = vehicleColour;
        this.vehicleMakeModel = vehicleMakeModel;
        this.vehicleReg = vehicleReg;
        this.labourInspectionTemplateId = labourInspectionTemplateId;
        this.labourLineDueDate = dueDate;
    }

    /**
     * Copies the same fourteen fields the full constructor sets, reading them through the source's
     * getters. The id, the last pause time, the paused total, both image counts and the inspection
     * flag keep this instance's values, so a stored row can take new details without losing them.
     * A null argument throws NullPointerException at the first getter call.
     */
    public void copyDetailsFrom(LabourDetailsEntity labourDetails){
        this.labourLineTechnicianId = labourDetails.getLabourLineTechnicianId();
        this.labourId = labourDetails.getLabourId();
        this.labourLineId = labourDetails.getLabourLineId();
        this.jobId = labourDetails.getJobId();
        this.jobDescription = labourDetails.getJobDescription();
        this.labourActualStartTime = labourDetails.getLabourActualStartTime();
        this.labourActualEndTime = labourDetails.getLabourActualEndTime();
        this.labourCategory = labourDetails.getLabourCategory();
        this.labourDescription = labourDetails.getLabourDescription();
        this.VehicleColour = labourDetails.getVehicleColour();
        this.vehicleMakeModel = labourDetails.getVehicleMakeModel();
        this.vehicleReg = labourDetails.getVehicleReg();
        this.labourInspectionTemplateId = labourDetails.getLabourInspectionTemplateId();
        this.labourLineDueDate = labourDetails.getLabourLineDueDate();
    }

    /**
     * Treats a missing total as zero, so callers can add to it or show it without a null check.
     */
    public Long getLabourTotalPausedTime() {
        if(labourTotalPausedTime == null){
            return 0L;
        }
        return labourTotalPausedTime;
    }

    /**
     * Adds rather than assigns. Starting from null, passing 5000 gives 0 + 5000 = 5000, and then
     * passing 3000 gives 8000. Passing null clears the stored total: the getter then returns 0,
     * and the next value starts a new sum. To store an exact total over an existing one, pass null
     * first and then the value.
     */
    public void setLabourTotalPausedTime(Long labourTotalPausedTime) {
        if(labourTotalPausedTime != null) {
            // Reads through the getter so that a null stored total counts as 0 instead of throwing
            // on unboxing.
            this.labourTotalPausedTime =  getLabourTotalPausedTime() + labourTotalPausedTime ;
        }else{
             this.labourTotalPausedTime =labourTotalPausedTime;
        }
    }

    public Date getLabourLastPausedTime() { return labourLastPausedTime; }

    public void setLabourLastPausedTime(Date labourLastPausedTime) { this.labourLastPausedTime = labourLastPausedTime; }

    public short getTotalLabourImageTaken() {
        return totalLabourImageTaken;
    }

    public void setTotalLabourImageTaken(short totalLabourImageTaken) {
        this.totalLabourImageTaken = totalLabourImageTaken;
    }

    public Date getLabourLineDueDate() {
        return labourLineDueDate;
    }

    public void setLabourLineDueDate(Date labourLineDueDate) {
        this.labourLineDueDate = labourLineDueDate;
    }

    public short getTotalLabourImageSent() {
        return totalLabourImageSent;
    }

    public void setTotalLabourImageSent(short totalLabourImageSent) {
        this.totalLabourImageSent = totalLabourImageSent;
    }

    public Short getLabourLineTechnicianId() {
        return labourLineTechnicianId;
    }

    public void setLabourLineTechnicianId(Short labourLineTechnicianId) {
        this.labourLineTechnicianId = labourLineTechnicianId;
    }

    public Integer getLabourInspectionTemplateId() { return labourInspectionTemplateId; }

    public void setLabourInspectionTemplateId(Integer labourInspectionTemplateId) { this.labourInspectionTemplateId = labourInspectionTemplateId; }

    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }

    public Integer getLabourLineId() {
        return labourLineId;
    }

    public void setLabourLineId(Integer labourLineId) {
        this.labourLineId = labourLineId;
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

    public void setLabourActualStartTime(Date labourActualStartTime) { this.labourActualStartTime = labourActualStartTime; }

    public Date getLabourActualEndTime() {
        return labourActualEndTime;
    }

    public void setLabourActualEndTime(Date labourActualEndTime) { this.labourActualEndTime = labourActualEndTime; }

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



    public boolean isLabourInspectionCompleted() {
        return labourInspectionCompleted;
    }

    public void setLabourInspectionCompleted(boolean labourInspectionCompleted) {
        this.labourInspectionCompleted = labourInspectionCompleted;
    }

    /**
     * Returns true only when a template id is set and the completion flag is still false. With no
     * template the result is false whatever the flag holds. For example, template 7 with the flag
     * false gives true, and after setLabourInspectionCompleted(true) it gives false.
     */
    public boolean requireToDoSafetyInspection(){
        if(labourInspectionTemplateId != null) {
            return !labourInspectionCompleted;
        }
        return false;
    }
}
