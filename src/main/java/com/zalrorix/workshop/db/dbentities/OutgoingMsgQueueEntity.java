/*
 * Maps one row of the outgoing message queue table through ORMLite annotations, holding
 * technician, job, labour and labour-line ids, a type code, a text value, and in-progress,
 * retry-count and send-status markers. The FIELD_ constants give the column names as strings for
 * query code. A row built with the full constructor starts both counters at zero. The type and
 * status codes are read back as enums through the two _enum methods, which supply defaults when a
 * code is null.
 */
package com.zalrorix.workshop.db.dbentities;

import com.zalrorix.workshop.enums.OutgoingMsgQueueSendStatusTypes;
import com.zalrorix.workshop.enums.OutgoingMsgQueueTypes;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "outgoingMsgQueueEntityTbl")
public class OutgoingMsgQueueEntity {

    /**
     * Each constant must match the Java field name below, because ORMLite uses the field name as
     * the column name when no columnName is given.
     */
    public final static String FIELD_OMQ_ID = "id";
    public final static String FIELD_OMQ_TECHNICIANID = "omqTechnicianId";
    public final static String FIELD_OMQ_TYPE = "omqType";
    public final static String FIELD_OMQ_IN_PROGRESS = "omqInProgress";
    public final static String FIELD_OMQ_TOTAL_TRY = "omqTotalSendTry";
    public final static String FIELD_OMQ_SEND_STATUS = "omqSendStatus";
    public final static String FIELD_OMQ_LABOUR_LINE_ID = "omqLabourLineId";
    public final static String FIELD_OMQ_JOB_ID = "omqJobId";
    public final static String FIELD_OMQ_LABOUR_ID = "omqLabourId";

    /**
     * Filled in by the database on insert, so it is null on any object built by either constructor
     * until that object is created or given an id through setId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = true)
    private Short omqTechnicianId;

    @DatabaseField(canBeNull = true)
    private Integer omqLabourLineId;

    @DatabaseField(canBeNull = true)
    private Integer omqLabourId;

    @DatabaseField(canBeNull = true)
    private Integer omqJobId;

    /**
     * @see OutgoingMsgQueueTypes enum for different message types.
     */
    @DatabaseField(canBeNull = true)
    private Short omqType;

    /**
     * Message value for sending or retrieved result.
     */
    @DatabaseField(canBeNull = true)
    private String omqValue;

    /**
     * Status (true - in progress) (false - not in progress) to indicate if this entry is being
     * executed.
     */
    @DatabaseField(canBeNull = true)
    private boolean omqInProgress;

    /**
     * Total number of times this message was sent. Default 0.
     */
    @DatabaseField(canBeNull = true)
    private Short omqTotalSendTry;

    /**
     * Send status. Default 0.
     *
     * @see OutgoingMsgQueueSendStatusTypes
     **/
    @DatabaseField(canBeNull = true)
    private Short omqSendStatus;

    /**
     * ORMLite needs this no-argument constructor to instantiate rows before filling fields.
     * Objects built this way keep omqTotalSendTry and omqSendStatus null rather than 0, and
     * omqInProgress false.
     */
    public OutgoingMsgQueueEntity() {
    }

    /**
     * Arguments map by position, not by name. The second (omgLabourId) goes to omqLabourId and the
     * fourth (omqWjfId) goes to omqLabourLineId, so callers pass the labour id before the job id
     * and the labour-line id last.
     */
    public OutgoingMsgQueueEntity(Short omqTechnicianId,
                                  Integer omgLabourId,
                                  Integer omqJobId,
                                  Integer omqWjfId,
                                  Short omqType,
                                  String omqValue,
                                  boolean omqInProgress) {
        this.omqTechnicianId = omqTechnicianId;
        this.omqLabourLineId = omqWjfId;
        this.omqLabourId = omgLabourId;
        this.omqJobId = omqJobId;
        this.omqType = omqType;
        this.omqValue = omqValue;
        this.omqInProgress = omqInProgress;
        // New entries start with zero send attempts and status code 0. Nothing in this class
        // changes either counter afterwards, so retry and status bookkeeping is done by callers
        // through the setters.
        omqTotalSendTry = 0;
        omqSendStatus = 0;
    }

    public Short getOmqSendStatus() {
        return omqSendStatus;
    }

    public void setOmqSendStatus(Short omqSendStatus) {
        this.omqSendStatus = omqSendStatus;
    }

    public Short getOmqTotalSendTry() {
        return omqTotalSendTry;
    }

    public void setOmqTotalSendTry(Short omqTotalSendTry) {
        this.omqTotalSendTry = omqTotalSendTry;
    }

    public Integer getOmqLabourId() {
        return omqLabourId;
    }

    public void setOmqLabourId(Integer omqLabourId) {
        this.omqLabourId = omqLabourId;
    }

    public Integer getOmqJobId() {
        return omqJobId;
    }

    public void setOmqJobId(Integer omqJobId) {
        this.omqJobId = omqJobId;
    }

    public Integer getOmqLabourLineId() {
        return omqLabourLineId;
    }

    public void setOmqLabourLineId(Integer omqLabourLineId) {
        this.omqLabourLineId = omqLabourLineId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getOmqTechnicianId() {
        return omqTechnicianId;
    }

    /**
     * This is the setter for omqTechnicianId despite its different name. ORMLite reads and writes
     * the field itself by default, so the method name has no effect on persistence.
     */
    public void setFieldOmqTechnicianId(Short omqTechnicianId) {
        this.omqTechnicianId = omqTechnicianId;
    }

    public Short getOmqType() {
        return omqType;
    }

    public void setOmqType(Short omqType) {
        this.omqType = omqType;
    }

    public String getOmqValue() {
        return omqValue;
    }

    public void setOmqValue(String omqValue) {
        this.omqValue = omqValue;
    }

    public boolean isOmqInProgress() {
        return omqInProgress;
    }

    public void setOmqInProgress(boolean omqInProgress) {
        this.omqInProgress = omqInProgress;
    }

    /**
     * A null type code, as on a row built with the no-argument constructor and no type set, yields
     * Others without calling parse. Any other code is passed to OutgoingMsgQueueTypes.parse.
     */
    public OutgoingMsgQueueTypes getOutgoingMsgQueueTypes_enum() {
        Short _value = getOmqType();
        if (_value != null)
            return OutgoingMsgQueueTypes.parse(_value);
        return OutgoingMsgQueueTypes.Others;
    }

    /**
     * A null status code, which a no-argument-constructed row has until setOmqSendStatus is
     * called, is treated as Unsent. Non-null codes go through
     * OutgoingMsgQueueSendStatusTypes.parse.
     */
    public OutgoingMsgQueueSendStatusTypes getOmqSendStatus_enum() {
        Short _value = getOmqSendStatus();
        if (_value != null)
            return OutgoingMsgQueueSendStatusTypes.parse(_value);
        return OutgoingMsgQueueSendStatusTypes.Unsent;
    }

}
