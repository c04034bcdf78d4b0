/*
 * Holds a technician id together with a clock-out date and time in two public, mutable fields.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ClockOutParam {
    public int technicianId;
    public java.util.Date clockOut_dateTime;

    public ClockOutParam(int _technicianId, java.util.Date _dateTime){
        technicianId = _technicianId;
        clockOut_dateTime = _dateTime;
    }
}
