/*
 * Holds a device's id, software version, brand, model, SDK and OS build strings, all set at once
 * by the sole constructor.
 */
package com.zalrorix.workshop.webService.WebServiceParams;

public class ValidationParam {
    public String deviceId;
    public String RMSsoftwareVersion;
    public String deviceBrand;
    public String deviceModel;
    public String deviceSdk;
    public String deviceOsBuild;

    public ValidationParam(String _deviceId, String _RMSsoftwareVersion, String _deviceBrand, String _deviceModel, String _deviceSdk, String _deviceOsBuild){
        deviceId = _deviceId;
        RMSsoftwareVersion = _RMSsoftwareVersion;
        deviceBrand = _deviceBrand;
        deviceModel = _deviceModel;
        deviceSdk = _deviceSdk;
        deviceOsBuild = _deviceOsBuild;
    }

    /**
     * Returns only the device id, and throws NullPointerException when deviceId is null.
     */
    public String toString(){
        return deviceId.toString();
    }
}
