/*
 * Public fields for the end of a piece of labour: its ids, finish time and total paused time, none
 * of them validated.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class FinishLabourParam {
    public int technicianId;
    public int labourId;
    public java.util.Date finishDateTime;
    public int labourLineId;
    public long labourTotalPausedTime;

    public FinishLabourParam(){ }
    /**
     * The arguments put the line id before the finish time, unlike the field order, and the last
     * argument is stored as labourTotalPausedTime.
     */
    public FinishLabourParam(int _technicianId,
                             int _labourId,
                             int _labourLineId,
                             java.util.Date _finishDateTime,
                             long _totalTime){
        technicianId = _technicianId;
        labourId = _labourId;
        finishDateTime = _finishDateTime;
        labourLineId = _labourLineId;
        labourTotalPausedTime = _totalTime;
    }
}
