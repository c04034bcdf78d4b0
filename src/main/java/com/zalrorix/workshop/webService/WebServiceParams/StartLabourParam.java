/*
 * Public fields for the start of a piece of labour: the technician, labour and line ids plus the
 * start time.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class StartLabourParam {
    public int technicianId;
    public int labourId;
    public java.util.Date startDateTime;
    public int labourLineId;

    public StartLabourParam(){ }
    /**
     * Takes the line id before the start time, unlike the field order.
     */
    public StartLabourParam(int _technicianId, int _labourId, int _labourLineId, java.util.Date _startDateTime){
        technicianId = _technicianId;
        labourId = _labourId;
        startDateTime = _startDateTime;
        labourLineId = _labourLineId;
    }
}
