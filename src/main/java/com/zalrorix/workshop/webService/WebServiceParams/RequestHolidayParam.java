/*
 * Holds one holiday request: technician id, start and end dates, day count and notes.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class RequestHolidayParam {
    public int technicianId;
    public java.util.Date reqStartDate;
    public java.util.Date reqEndDate;
    /**
     * A double, so half days such as 0.5 fit; nothing checks it against the two dates.
     */
    public double reqNoDays;
    public String reqNotes;

    public RequestHolidayParam(){ }
    public RequestHolidayParam(int _technicianId, java.util.Date _reqStartDate, java.util.Date _reqEndDate, double _reqNoDays, String _reqNotes){
        technicianId = _technicianId;
        reqStartDate = _reqStartDate;
        reqEndDate = _reqEndDate;
        reqNoDays = _reqNoDays;
        reqNotes = _reqNotes;
    }
}
