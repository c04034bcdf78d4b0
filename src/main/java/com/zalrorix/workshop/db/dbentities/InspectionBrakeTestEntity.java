/*
 * Maps one brake test record to inspectionBrakeTestTbl through ORMLite and ties it to an
 * inspection by a UUID, the same key type as InspectionEntity. A row is created with the
 * inspection's UUID alone or with every measured value, then saved, and the database assigns
 * InspectionBTId. ORMLite rebuilds objects through the empty constructor.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "inspectionBrakeTestTbl")
public class InspectionBrakeTestEntity {

    public final static String FIELD_BRAKE_TEST_ID = "InspectionBTId";
    /**
     * Only the id column is named explicitly. ORMLite defaults a column's name to its field name,
     * so this constant matches the column of InspectionBTInspectionId and can be used in query
     * filters.
     */
    public final static String FIELD_BRAKE_TEST_INSPECTION_ID = "InspectionBTInspectionId";
    /**
     * Generated by the database on insert, so it is null until the row has been created.
     */
    @DatabaseField(columnName = FIELD_BRAKE_TEST_ID, generatedId = true)
    private Integer InspectionBTId;

    /**
     * Required column: construct with an inspection UUID or set it before saving, or the insert is
     * rejected.
     */
    @DatabaseField(canBeNull = false)
    private UUID InspectionBTInspectionId;

    /**
     * A primitive boolean, so it defaults to false and cannot hold null.
     */
    @DatabaseField(canBeNull = true)
    private boolean InspectionBTLaden;


    @DatabaseField(canBeNull = true)
    private Short InspectionBTType;

    @DatabaseField(canBeNull = true)
    private String InspectionBTServiceBrake;

    @DatabaseField(canBeNull = true)
    private String InspectionBTSecondaryBrake;

    @DatabaseField(canBeNull = true)
    private String InspectionBTParkingBrake;

    @DatabaseField(canBeNull = true)
    private String InspectionBTComments;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    public InspectionBrakeTestEntity() {
    }

    /**
     * Starts a test for the given inspection with every other value at its default: false for
     * laden and null for the rest.
     */
    public InspectionBrakeTestEntity(UUID inspectionId){
        this.InspectionBTInspectionId = inspectionId;
    }


    public InspectionBrakeTestEntity(UUID inspectionId, boolean laden, Short type, String ServiceBrake, String SecondaryBrake, String ParkingBrake, String Comments ) {
        InspectionBTInspectionId = inspectionId;
        InspectionBTLaden = laden;
        InspectionBTType = type;
        InspectionBTServiceBrake = ServiceBrake;
        InspectionBTSecondaryBrake = SecondaryBrake;
        InspectionBTParkingBrake = ParkingBrake;
        InspectionBTComments = Comments;

    }

    public Integer getInspectionBTId() {
        return InspectionBTId;
    }

    public void setInspectionBTId(Integer inspectionBTId) {
        InspectionBTId = inspectionBTId;
    }

    public UUID getInspectionBTInspectionId() {
        return InspectionBTInspectionId;
    }

    public void setInspectionBTInspectionId(UUID inspectionBTInspectionId) {
        InspectionBTInspectionId = inspectionBTInspectionId;
    }

    public boolean isInspectionBTLaden() {
        return InspectionBTLaden;
    }

    public void setInspectionBTLaden(boolean inspectionBTLaden) {
        InspectionBTLaden = inspectionBTLaden;
    }

    public Short getInspectionBTType() {
        return InspectionBTType;
    }

    public void setInspectionBTType(Short inspectionBTType) {
        InspectionBTType = inspectionBTType;
    }

    public String getInspectionBTServiceBrake() {
        return InspectionBTServiceBrake;
    }

    public void setInspectionBTServiceBrake(String inspectionBTServiceBrake) {
        InspectionBTServiceBrake = inspectionBTServiceBrake;
    }

    public String getInspectionBTSecondaryBrake() {
        return InspectionBTSecondaryBrake;
    }

    public void setInspectionBTSecondaryBrake(String inspectionBTSecondaryBrake) {
        InspectionBTSecondaryBrake = inspectionBTSecondaryBrake;
    }

    public String getInspectionBTParkingBrake() {
        return InspectionBTParkingBrake;
    }

    public void setInspectionBTParkingBrake(String inspectionBTParkingBrake) {
        InspectionBTParkingBrake = inspectionBTParkingBrake;
    }

    public String getInspectionBTComments() {
        return InspectionBTComments;
    }

    public void setInspectionBTComments(String inspectionBTComments) {
        InspectionBTComments = inspectionBTComments;
    }
}
