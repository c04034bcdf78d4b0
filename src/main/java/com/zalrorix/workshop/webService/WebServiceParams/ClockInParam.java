/*
 * Holds a technician id together with a clock-in date and time in two public, mutable fields.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ClockInParam {
    public int technicianId;
    public java.util.Date clockIn_dateTime;

    public ClockInParam(int _technicianId, java.util.Date _dateTime){
        technicianId = _technicianId;
        clockIn_dateTime = _dateTime;
    }
}
