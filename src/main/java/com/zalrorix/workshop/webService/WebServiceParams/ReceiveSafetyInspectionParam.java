/*
 * Carries a safety inspection's UUID with the technician, labour and job ids and an optional queue
 * id.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ReceiveSafetyInspectionParam {
    public Integer outgoingMsgQueueId;
    public int technicianId;
    public int labourId;
    public int jobId;
    public java.util.UUID inspectionId;

    /**
     * Leaves both the queue id and the inspection UUID null and the int ids at zero.
     */
    public ReceiveSafetyInspectionParam(){ }
    public ReceiveSafetyInspectionParam(Integer _outgoingMsgQueueId, int _technicianId, int _labourId, int _jobId, java.util.UUID _inspectionId) {
        outgoingMsgQueueId = _outgoingMsgQueueId;
        technicianId = _technicianId;
        labourId = _labourId;
        jobId = _jobId;
        inspectionId = _inspectionId;
    }
}
