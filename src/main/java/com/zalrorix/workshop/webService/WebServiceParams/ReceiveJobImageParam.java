/*
 * Carries one job image, already as a base64 string, with its file name and the technician and
 * labour line ids.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ReceiveJobImageParam {
    /**
     * Boxed so it can be null, unlike the int ids.
     */
    public Integer outgoingMsgQueueId;
    public int technicianId;
    public int labourLineId;
    public String imageFileName;
    public String image_base64encodeString;

    public ReceiveJobImageParam(Integer _outgoingMsgQueueId, int _technicianId, int _labourLineId, String _imageFileName, String _imageBase64encodeString){
        outgoingMsgQueueId = _outgoingMsgQueueId;
        technicianId = _technicianId;
        labourLineId = _labourLineId;
        imageFileName = _imageFileName;
        image_base64encodeString = _imageBase64encodeString;

    }
}
