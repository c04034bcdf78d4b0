/*
 * Maps one inspection to inspectionTbl through ORMLite, keyed by a UUID that the object makes for
 * itself rather than one from the database. An inspection is started from an
 * InspectionTemplateEntity, which supplies its name, test flags, sign-off flag, brake wear measure
 * type and tacho requirement, and the start date is stamped with the current time. The longer
 * constructor sets most of the same values one by one. The FIELD_ constants give column names for
 * queries, and the empty constructor serves ORMLite when loading rows.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "inspectionTbl")
public class InspectionEntity {

    /**
     * Columns take their field names by default, so each constant equals its field's name; only
     * InspectionId names its column explicitly.
     */
    public final static String FIELD_INSPECTION_ID = "InspectionId";
    public final static String FIELD_INSPECTION_BRAKE_TEST = "InspectionIncludeBrakeTest";
    public final static String FIELD_INSPECTION_BRAKE_WEAR= "InspectionIncludeBrakeWear";
    public final static String FIELD_INSPECTION_BRAKE_WEAR_MEASURE_TYPE = "InspectionBreakWearMeasureType";
    public final static String FIELD_INSPECTION_TYRE_TEST = "InspectionIncludeTyreTest";
    public final static String FIELD_INSPECTION_COMPLETE_DATE = "InspectionCompletedDate";
    public final static String FIELD_INSPECTION_LABOUR_LINE_ID = "InspectionLabourLineId";
    public final static String FIELD_INSPECTION_SIGN_OFF = "InspectionRequiresSignOff";
    public final static String FIELD_INSPECTION_TEMPLATE_ID = "InspectionTemplateId";
    public final static String FIELD_INSPECTION_TACHO_CALIBRATION_DATE ="InspectionTachoCalibrationDate";
    /**
     * The constant says Requires, but the column it names is
     * InspectionIncludesTachoCalibrationDate.
     */
    public final static String FIELD_INSPECTION_REQUIRES_TACHO_CALIBRATION_DATE = "InspectionIncludesTachoCalibrationDate";
    public final static String FIELD_INSPECTION_TECHNICIAN_ID = "InspectionTechnicianId";
    public final static String FIELD_INSPECTION_NAME = "InspectionName";



    /**
     * id = true makes this the primary key without database generation, so it must be set before
     * create. The longer constructor always fills it with UUID.randomUUID(), and the template
     * constructor does so only when a template is given.
     */
    @DatabaseField(columnName = FIELD_INSPECTION_ID, id = true)
    private UUID InspectionId;

    /**
     * Technician, labour line and template ids are required columns; a row missing any of them is
     * rejected on insert.
     */
    @DatabaseField(canBeNull = false)
    private Short InspectionTechnicianId;

    @DatabaseField(canBeNull = false)
    private Integer InspectionLabourLineId;

    @DatabaseField(canBeNull = false)
    private Integer InspectionTemplateId;

    @DatabaseField(canBeNull = true)
    private String InspectionName;

    /**
     * The flags are primitive booleans, so they default to false and cannot hold null.
     */
    @DatabaseField(canBeNull = true)
    private boolean InspectionIncludeBrakeTest;

    @DatabaseField(canBeNull = true)
    private boolean InspectionIncludeBrakeWear;

    @DatabaseField(canBeNull = true)
    private boolean InspectionIncludeTyreTest;
    
    @DatabaseField(canBeNull = true)
    private boolean InspectionRequiresSignOff;

    /**
     * A wrapper Byte, so it stays null unless copied from a template or set.
     */
    @DatabaseField(canBeNull = true)
    private Byte InspectionBreakWearMeasureType;

    @DatabaseField(canBeNull = true)
    private Date InspectionStartDate;

    @DatabaseField(canBeNull = true)
    private Date InspectionCompletedDate;

    @DatabaseField(canBeNull = true)
    private Date InspectionTachoCalibrationDate;


    @DatabaseField(canBeNull = true)
    private boolean InspectionIncludesTachoCalibrationDate;

    /**
     * Kept as free text rather than a number.
     */
    @DatabaseField(canBeNull = true)
    private String InspectionOdometerReading;
    
    /**
     * Needed by ORMLite to create instances when reading rows; leaves InspectionId null.
     */
    public InspectionEntity() {
    }

    /**
     * Parameter names match the fields, so every assignment needs this. The brake wear flag and
     * measure type are not among the arguments, so they stay false and null.
     */
    public InspectionEntity(
            Integer InspectionTemplateId,
            Short InspectionTechnicianId,
            Integer InspectionLabourLineId,
            String InspectionName,
            boolean InspectionIncludeBrakeTest,
            boolean InspectionIncludeTyreTest,
            boolean InspectionRequiresSignOff,
            Date InspectionStartDate,
            Date InspectionCompletedDate,
            Date InspectionTachoCalibrationDate,
            boolean InspectionRequiresTachoCalibrationDate) {

        // A fresh random key on each call, so two objects built from the same arguments become
        // separate rows.
        this.InspectionId = UUID.randomUUID();
        this.InspectionTemplateId = InspectionTemplateId;
        this.InspectionTechnicianId = InspectionTechnicianId;
        this.InspectionLabourLineId = InspectionLabourLineId;
        this.InspectionName = InspectionName;
        this.InspectionIncludeBrakeTest = InspectionIncludeBrakeTest;
        this.InspectionIncludeTyreTest = InspectionIncludeTyreTest;
        this.InspectionRequiresSignOff = InspectionRequiresSignOff;
        this.InspectionStartDate = InspectionStartDate;
        this.InspectionCompletedDate = InspectionCompletedDate;
        this.InspectionTachoCalibrationDate = InspectionTachoCalibrationDate;
        // The argument named Requires is stored in the Includes flag.
        this.InspectionIncludesTachoCalibrationDate = InspectionRequiresTachoCalibrationDate;
    }

    /**
     * Builds an inspection from a template for one technician and labour line.
     */
    public InspectionEntity(InspectionTemplateEntity inspectionTemplate,
                            Short inspectionTechnicianId,
                            Integer inspectionLabourLineId
                            ) {
        // With a null template the whole body is skipped, leaving every field at its default,
        // including a null InspectionId and null required ids. The key and those ids must then be
        // set before saving.
        if (inspectionTemplate != null) {
            this.InspectionId = UUID.randomUUID();
            this.InspectionTechnicianId = inspectionTechnicianId;
            this.InspectionLabourLineId = inspectionLabourLineId;

            this.InspectionTemplateId = inspectionTemplate.getTemplateId();
            this.InspectionName = inspectionTemplate.getTemplateName();
            this.InspectionIncludeBrakeTest = inspectionTemplate.isTemplateIncludeBrakeTest();
            this.InspectionIncludeBrakeWear = inspectionTemplate.isTemplateIncludeBrakeWear();
            this.InspectionIncludeTyreTest = inspectionTemplate.isTemplateIncludeTyreTest();
            this.InspectionRequiresSignOff = inspectionTemplate.isTemplateRequiresSignOff();
            // Copied only in this constructor; the longer constructor leaves the measure type
            // null.
            this.InspectionBreakWearMeasureType = inspectionTemplate.getTemplateBreakWearMeasureType();
            // Stamped with the time of construction; the completed and tacho calibration dates are
            // left null for their setters.
            this.InspectionStartDate = new Date();
            this.InspectionIncludesTachoCalibrationDate = inspectionTemplate.isTemplateRequiresTachoCalibrationDate();
        }
    }

    public String getInspectionOdometerReading() {
        return InspectionOdometerReading;
    }

    public boolean isInspectionIncludeBrakeWear() {
        return InspectionIncludeBrakeWear;
    }

    public void setInspectionIncludeBrakeWear(boolean inspectionIncludeBrakeWear) {
        InspectionIncludeBrakeWear = inspectionIncludeBrakeWear;
    }

    public Byte getInspectionBreakWearMeasureType() {
        return InspectionBreakWearMeasureType;
    }

    public void setInspectionBreakWearMeasureType(Byte inspectionBreakWearMeasureType) {
        InspectionBreakWearMeasureType = inspectionBreakWearMeasureType;
    }

    public void setInspectionOdometerReading(String inspectionOdometerReading) {
        InspectionOdometerReading = inspectionOdometerReading;
    }

    public UUID getInspectionId() {
        return InspectionId;
    }

    public void setInspectionId(UUID inspectionId) {
        InspectionId = inspectionId;
    }

    public Integer getInspectionTemplateId() {
        return InspectionTemplateId;
    }

    public void setInspectionTemplateId(Integer inspectionTemplateId) {
        InspectionTemplateId = inspectionTemplateId;
    }

    public Short getInspectionTechnicianId() {
        return InspectionTechnicianId;
    }

    public void setInspectionTechnicianId(Short inspectionTechnicianId) {
        InspectionTechnicianId = inspectionTechnicianId;
    }

    public Integer getInspectionLabourLineId() {
        return InspectionLabourLineId;
    }

    public void setInspectionLabourLineId(Integer inspectionLabourLineId) {
        InspectionLabourLineId = inspectionLabourLineId;
    }

    public String getInspectionName() {
        return InspectionName;
    }

    public void setInspectionName(String inspectionName) {
        InspectionName = inspectionName;
    }

    public boolean isInspectionIncludeBrakeTest() {
        return InspectionIncludeBrakeTest;
    }

    public void setInspectionIncludeBrakeTest(boolean inspectionIncludeBrakeTest) {
        InspectionIncludeBrakeTest = inspectionIncludeBrakeTest;
    }

    public boolean isInspectionIncludeTyreTest() {
        return InspectionIncludeTyreTest;
    }

    public void setInspectionIncludeTyreTest(boolean inspectionIncludeTyreTest) {
        InspectionIncludeTyreTest = inspectionIncludeTyreTest;
    }

    public boolean isInspectionRequiresSignOff() {
        return InspectionRequiresSignOff;
    }

    public void setInspectionRequiresSignOff(boolean inspectionRequiresSignOff) {
        InspectionRequiresSignOff = inspectionRequiresSignOff;
    }

    public Date getInspectionStartDate() {
        return InspectionStartDate;
    }

    public void setInspectionStartDate(Date inspectionStartDate) {
        InspectionStartDate = inspectionStartDate;
    }

    public Date getInspectionCompletedDate() {
        return InspectionCompletedDate;
    }

    public void setInspectionCompletedDate(Date inspectionCompletedDate) {
        InspectionCompletedDate = inspectionCompletedDate;
    }

    public Date getInspectionTachoCalibrationDate() {
        return InspectionTachoCalibrationDate;
    }

    public void setInspectionTachoCalibrationDate(Date inspectionTachoCalibrationDate) {
        InspectionTachoCalibrationDate = inspectionTachoCalibrationDate;
    }

    public boolean isInspectionIncludesTachoCalibrationDate() {
        return InspectionIncludesTachoCalibrationDate;
    }

    /**
     * The parameter named Requires writes the Includes flag, as the constructor does.
     */
    public void setInspectionIncludesTachoCalibrationDate(boolean inspectionRequiresTachoCalibrationDate) {
        InspectionIncludesTachoCalibrationDate = inspectionRequiresTachoCalibrationDate;
    }
}
