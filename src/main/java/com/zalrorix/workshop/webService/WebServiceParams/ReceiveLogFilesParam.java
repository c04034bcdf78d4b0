/*
 * Wraps a single string holding log content as base64; the no-argument constructor leaves it null.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ReceiveLogFilesParam {
    public String log_base64encodeString;

    public ReceiveLogFilesParam(){ }
    public ReceiveLogFilesParam(String _log_base64encodeString){
        log_base64encodeString = _log_base64encodeString;
    }
}
