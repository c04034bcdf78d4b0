/*
 * Maps one row of inspectionTemplateTbl through ORMLite: a template's name, five boolean flags for
 * brake test, brake wear, tyre test, sign-off and tacho calibration date, and a nullable brake
 * wear measure type code. The caller supplies its id rather than the database generating it, and
 * every other member only stores or returns a value.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "inspectionTemplateTbl")
public class InspectionTemplateEntity {
    /**
     * Query column names. ORMLite takes each column name from its field name by default, so each
     * constant must match its field exactly, including the TemplateBreakWearMeasureType spelling.
     */
    public static final String FIELD_TEMPLATE_ID = "TemplateId";
    public static final String FIELD_TEMPLATE_BRAKE_TEST = "TemplateIncludeBrakeTest";
    public static final String FIELD_TEMPLATE_BRAKE_WEAR= "TemplateIncludeBrakeWear";
    public static final String FIELD_TEMPLATE_TYRE_TEST = "TemplateIncludeTyreTest";
    public static final String FIELD_TEMPLATE_SIGN_OFF = "TemplateRequiresSignOff";
    public static final String FIELD_TEMPLATE_BRAKE_WEAR_MEASURE_TYPE = "TemplateBreakWearMeasureType";
    public static final String FIELD_TEMPLATE_NAME = "TemplateName";
    public static final String FIELD_TEMPLATE_REQUIRES_TACHO_CALIBRATION_DATE= "TemplateRequiresTachoCalibrationDate";

    /**
     * Caller-assigned primary key, not generated: the value constructor stores it as given, and
     * the no-arg constructor leaves it null until ORMLite fills it.
     */
    @DatabaseField(id = true)
    private Integer TemplateId;

    /**
     * Declared NOT NULL; neither the constructor nor the setter checks for null.
     */
    @DatabaseField(canBeNull = false)
    private String TemplateName;

    /**
     * This and the next four flags are primitives, so an unset flag reads false even though its
     * column is marked nullable.
     */
    @DatabaseField(canBeNull = true)
    private boolean TemplateIncludeBrakeTest;

    @DatabaseField(canBeNull = true)
    private boolean TemplateIncludeBrakeWear;

    @DatabaseField(canBeNull = true)
    private boolean TemplateIncludeTyreTest;

    @DatabaseField(canBeNull = true)
    private boolean TemplateRequiresSignOff;

    @DatabaseField(canBeNull = true)
    private boolean TemplateRequiresTachoCalibrationDate;

    /**
     * A boxed Byte, so null stays distinct from every code value; nothing in this class checks its
     * range.
     */
    @DatabaseField(canBeNull = true)
    private Byte TemplateBreakWearMeasureType;

    public InspectionTemplateEntity() {
        // ORM lite needs a no-arg constructor
    }

    /**
     * Parameter order differs from field order: after the id and name come four booleans, then the
     * Byte measure type, and last the tacho calibration flag.
     */
    public InspectionTemplateEntity(Integer templateId, String templateName, boolean templateIncludeBrakeTest, boolean templateIncludeBrakeWear, boolean templateIncludeTyreTest, boolean templateRequiresSignOff, Byte templateBreakWearMeasureType, boolean templateRequiresTachoCalibrationDate ) {
        this.TemplateId = templateId;
        this.TemplateName = templateName;
        this.TemplateIncludeBrakeTest = templateIncludeBrakeTest;
        this.TemplateIncludeBrakeWear = templateIncludeBrakeWear;
        this.TemplateIncludeTyreTest = templateIncludeTyreTest;
        this.TemplateRequiresSignOff = templateRequiresSignOff;
        this.TemplateRequiresTachoCalibrationDate = templateRequiresTachoCalibrationDate;
        this.TemplateBreakWearMeasureType = templateBreakWearMeasureType;
    }


    public Integer getTemplateId() {
        return TemplateId;
    }

    public boolean isTemplateIncludeBrakeWear() {
        return TemplateIncludeBrakeWear;
    }

    public void setTemplateIncludeBrakeWear(boolean templateIncludeBrakeWear) {
        TemplateIncludeBrakeWear = templateIncludeBrakeWear;
    }

    /**
     * ORMLite updates and deletes find their row by this key, so changing it on a stored template
     * points them at a different row.
     */
    public void setTemplateId(Integer templateId) {
        TemplateId = templateId;
    }

    public String getTemplateName() {
        return TemplateName;
    }

    public void setTemplateName(String templateName) {
        TemplateName = templateName;
    }

    public boolean isTemplateIncludeBrakeTest() {
        return TemplateIncludeBrakeTest;
    }

    public void setTemplateIncludeBrakeTest(boolean templateIncludeBrakeTest) {
        TemplateIncludeBrakeTest = templateIncludeBrakeTest;
    }

    public boolean isTemplateIncludeTyreTest() {
        return TemplateIncludeTyreTest;
    }

    public void setTemplateIncludeTyreTest(boolean templateIncludeTyreTest) {
        TemplateIncludeTyreTest = templateIncludeTyreTest;
    }

    public boolean isTemplateRequiresSignOff() {
        return TemplateRequiresSignOff;
    }

    public void setTemplateRequiresSignOff(boolean templateRequiresSignOff) {
        TemplateRequiresSignOff = templateRequiresSignOff;
    }

    public boolean isTemplateRequiresTachoCalibrationDate() {
        return TemplateRequiresTachoCalibrationDate;
    }

    public void setTemplateRequiresTachoCalibrationDate(boolean templateRequiresTachoCalibrationDate) {
        TemplateRequiresTachoCalibrationDate = templateRequiresTachoCalibrationDate;
    }

    public Byte getTemplateBreakWearMeasureType() {
        return TemplateBreakWearMeasureType;
    }

    public void setTemplateBreakWearMeasureType(Byte templateBreakWearMeasureType) {
        TemplateBreakWearMeasureType = templateBreakWearMeasureType;
    }
}
