/*
 * Carries free-text notes with the technician, job and labour line ids and an optional queue id.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ReceiveJobNotesParam {
    public Integer outgoingMsgQueueId;
    public int technicianId;
    public int jobId;
    public int labourLineId;
    public String notes;
    /**
     * Leaves the queue id and notes null and every int id at zero.
     */
    public ReceiveJobNotesParam(){
    }
    public ReceiveJobNotesParam(Integer _outgoingMsgQueueId, int _technicianId, int _jobId, int _labourLineId, String _notes){
        outgoingMsgQueueId = _outgoingMsgQueueId;
        technicianId = _technicianId;
        jobId = _jobId;
        labourLineId = _labourLineId;
        notes = _notes;
    }
}
