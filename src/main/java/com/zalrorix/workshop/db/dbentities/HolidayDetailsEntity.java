/*
 * Maps one holiday request row of holidayDetailsTbl to a Java object through ORMLite annotations.
 * The public FIELD_ constants name the columns so queries can refer to them, and getReqStatus_enum
 * turns the raw short status into a HolidayStatusTypes value. A request is built with the full
 * constructor and saved, at which point the database fills in the generated id. ORMLite uses the
 * empty constructor when reading rows back.
 */
package com.zalrorix.workshop.db.dbentities;

import com.zalrorix.workshop.enums.HolidayStatusTypes;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "holidayDetailsTbl")
public class HolidayDetailsEntity {

    public final static String FIELD_HOLIDAY_ID = "id";
    public final static String FIELD_HOLIDAY_TECHNICIAN_ID = "technicianId";
    public final static String FIELD_HOLIDAY_END_DATE = "reqEndDate";
    public final static String FIELD_HOLIDAY_NO_DAYS = "reqNoDays";
    public final static String FIELD_HOLIDAY_NOTES = "reqNotes";
    public final static String FIELD_HOLIDAY_START_DATE = "reqStartDate";
    public final static String FIELD_HOLIDAY_STATUS = "reqStatus";

    /**
     * Generated by the database on insert, so it stays null on a new object until the row has been
     * created.
     */
    @DatabaseField(columnName = FIELD_HOLIDAY_ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = FIELD_HOLIDAY_TECHNICIAN_ID, canBeNull = false)
    private Short technicianId;

    @DatabaseField(columnName = FIELD_HOLIDAY_END_DATE, canBeNull = false)
    private Date reqEndDate;

    /**
     * A primitive double, so an unset value reads as 0.0 rather than null.
     */
    @DatabaseField(columnName = FIELD_HOLIDAY_NO_DAYS, canBeNull = true)
    private double reqNoDays;

    @DatabaseField(columnName = FIELD_HOLIDAY_NOTES, canBeNull = true)
    private String reqNotes;

    @DatabaseField(columnName = FIELD_HOLIDAY_START_DATE, canBeNull = true)
    private Date reqStartDate;

    @DatabaseField(columnName = FIELD_HOLIDAY_STATUS, canBeNull = false)
    private Short reqStatus;

    /**
     * No-argument constructor that ORMLite needs to build instances when loading rows.
     */
    public HolidayDetailsEntity(){}

    /**
     * Leaves id unset for the database to generate; the last argument is stored in reqStatus.
     */
    public HolidayDetailsEntity(Short technicianId, Date reqEndDate, double reqNoDays, String reqNotes, Date reqStartDate, Short status){
        this.technicianId = technicianId;
        this.reqEndDate = reqEndDate;
        this.reqNoDays = reqNoDays;
        this.reqNotes = reqNotes;
        this.reqStartDate = reqStartDate;
        this.reqStatus = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(Short technicianId) {
        this.technicianId = technicianId;
    }

    public Date getReqEndDate() {
        return reqEndDate;
    }

    public void setReqEndDate(Date reqEndDate) {
        this.reqEndDate = reqEndDate;
    }

    public double getReqNoDays() {
        return reqNoDays;
    }

    public void setReqNoDays(double reqNoDays) {
        this.reqNoDays = reqNoDays;
    }

    public String getReqNotes() {
        return reqNotes;
    }

    public void setReqNotes(String reqNotes) {
        this.reqNotes = reqNotes;
    }

    public Date getReqStartDate() {
        return reqStartDate;
    }

    public void setReqStartDate(Date reqStartDate) {
        this.reqStartDate = reqStartDate;
    }

    public Short getReqStatus() {
        return reqStatus;
    }

    public void setReqStatus(Short reqStatus) {
        this.reqStatus = reqStatus;
    }

    /**
     * A null stored status is reported as Pending. Any other value is handed to
     * HolidayStatusTypes.parse, so what an unknown code yields depends on that method.
     */
    public HolidayStatusTypes getReqStatus_enum(){
        Short status = getReqStatus();
        if (status != null) {
            return HolidayStatusTypes.parse(status);
        }
        return HolidayStatusTypes.Pending;
    }
}
