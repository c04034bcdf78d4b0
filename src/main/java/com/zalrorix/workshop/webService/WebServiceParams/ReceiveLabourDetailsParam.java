/*
 * Wraps a single boolean flag about showing a new-labour notification.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ReceiveLabourDetailsParam {
    public boolean showNewLabourNotification;

    /**
     * Leaves the flag false.
     */
    public ReceiveLabourDetailsParam(){ }
    public ReceiveLabourDetailsParam(boolean _showNewLabourNotification){
        showNewLabourNotification = _showNewLabourNotification;
    }
}
