/*
 * Holds installation settings in two private SharedPreferences files: a security file with the
 * installation key and device id, and a config file with everything else. A single shared instance
 * comes from getInstance, and each preference handle is created on first use and reused. Some
 * accessors take a Context while others use the application-wide PdaApp.context. Writes are
 * asynchronous through apply, except the employee GUID, which is committed synchronously.
 */
package com.zalrorix.workshop.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;

import java.util.Map;

public class ConfigManager extends DatabaseHelperAccess {
    private final String PREF_SERVER_IP = "ServerIp";
    private final String PREF_LOGGED_IN_EMPLOYEEGUID = "EmployeeGUID";
    public final String PREF_NEW_SOFTWARE_VERSION_NUMBER = "NewSoftwareVersionNo";
    public final String PREF_NEW_SOFTWARE_VERSION_URL = "NewSoftwareVersionUrl";
    public final String PREF_NEW_SOFTWARE_VERSION_NOTE = "NewSoftwareVersionNote";
    public final String PREF_WEBSERVICE_URL = "WebServiceUrl";
    private final String PREF_INSTALLATION_KEY = "InstallationKey_WK";
    private final String PREF_DEVICE_IMEI ="Imei_WK";
    private final String PREF_ALLOW_DEBUGGING = "AllowDebugging_WK";
    public static final String PREF_PDA_SETTING_PIN = "SettingsAccessPin_WK";
    private static final String INSTALLATION_CONFIG_NAME = "installationConfig";
    private static final String INSTALLATION_SECURITY_NAME = "installationSecurity";
    private static ConfigManager instance;
    /**
     * Cached on first call, so the Context passed to later calls is ignored for these handles.
     */
    private SharedPreferences installationSecurityPreferences;
    private SharedPreferences installationConfigPreferences;
    private static final String LAST_TECHNICIAN_LOGGED_IN_ID = "lastTechnicianLoggedInId";

    private ConfigManager() { }

    /**
     * @return single instance of this manager class
     */
    public static synchronized ConfigManager getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * injects an instance of a {@link DatabaseHelper}
     * @param dbHelper
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Joins only the config file's entries as key=value pairs separated by ", " in the map's
     * iteration order; two entries give, for example, "a=1, b=2". An empty file yields "".
     */
    public String GetAllConfigValues(Context context) {
        Map<String,?> keys = getInstallationConfigPreferences(context).getAll();
        String result = "";
        for (Map.Entry<String,?> entry : keys.entrySet()) {
            if(result.length() > 0)
                result += ", ";
            result += entry.getKey() + "=" + entry.getValue();

        }
        return result;
    }


    public String getInstallationKey(Context context) {
        // Returns null until setInstallationKey has stored a value.
        return getInstallationSecurityPreferences(context).getString(PREF_INSTALLATION_KEY, null);
    }

    public void setInstallationKey(Context context, String installationKey) {
        SharedPreferences sp = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_INSTALLATION_KEY, installationKey);
        editor.apply();
    }

    public String getDeviceId(Context context) {
        return getInstallationSecurityPreferences(context).getString(PREF_DEVICE_IMEI, null);
    }

    public void setDeviceId(Context context, String deviceImei) {
        SharedPreferences sp = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_DEVICE_IMEI, deviceImei);
        editor.apply();
    }


    public boolean isDebuggingEnabled(Context context) {
        // Debugging is stored as the string "1" or "0"; a missing key defaults to "0", and any
        // string other than "1" reads as disabled.
        String value = getInstallationConfigPreferences(context).getString(PREF_ALLOW_DEBUGGING, "0");
        return ("1".equals(value));
    }

    public void setDebugging(Context context, boolean enabled) {
        SharedPreferences sp = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_ALLOW_DEBUGGING, (enabled) ? "1" : "0");
        editor.apply();
    }

    public String getWebServiceUrl(Context context) {
        return getInstallationConfigPreferences(context).getString(PREF_WEBSERVICE_URL, null);
    }


    public void setWebServiceUrl(Context context, String webserviceUrl) {
        SharedPreferences sp = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_WEBSERVICE_URL, webserviceUrl);
        editor.apply();
    }



    /**
     * This accessor and the next five use PdaApp.context instead of a parameter, so they work
     * where no Context is at hand.
     */
    public String getNewSoftwareVersionUrl() {
        return getInstallationConfigPreferences(PdaApp.context).getString(PREF_NEW_SOFTWARE_VERSION_URL, null);
    }

    public void setNewSoftwareVersionUrl(String value) {
        SharedPreferences sp = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_NEW_SOFTWARE_VERSION_URL, value);
        editor.apply();
    }

    public String getNewSoftwareVersionReleaseNote() {
        return getInstallationConfigPreferences(PdaApp.context).getString(PREF_NEW_SOFTWARE_VERSION_NOTE, null);
    }

    public void setNewSoftwareVersionReleaseNote(String value) {
        SharedPreferences sp = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_NEW_SOFTWARE_VERSION_NOTE, value);
        editor.apply();
    }

    public String getNewSoftwareVersionNo() {
        return getInstallationConfigPreferences(PdaApp.context).getString(PREF_NEW_SOFTWARE_VERSION_NUMBER, null);
    }

    public void setNewSoftwareVersionNo(String value) {
        SharedPreferences sp = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_NEW_SOFTWARE_VERSION_NUMBER, value);
        editor.apply();
    }

    /**
     * When no update is available all three values are written as null, which for
     * SharedPreferences removes the keys, and the outcome is logged either way.
     */
    public void setSoftUpdateInfo(boolean isUpdateAvailable, String updateVersion, String updateURL, String updateNotes) {
        ConfigManager.getInstance().setNewSoftwareVersionNo((isUpdateAvailable) ? updateVersion : null);
        ConfigManager.getInstance().setNewSoftwareVersionUrl((isUpdateAvailable) ? updateURL : null);
        ConfigManager.getInstance().setNewSoftwareVersionReleaseNote((isUpdateAvailable) ? updateNotes : null);
        PdaApp.logToLogFile(PdaApp.context.getString((isUpdateAvailable) ? R.string.technician_hm_update_available : R.string.technician_hm_update_not_available), false);

    }

    /**
     * The Short is stored as an int. Because the getter treats 0 as unset, an id of 0 reads back
     * as null.
     */
    public void setLastTechnicianLoggedInId(Context context, Short technicianId) {
        SharedPreferences sp = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LAST_TECHNICIAN_LOGGED_IN_ID, technicianId);
        editor.apply();
    }

    public Short getLastTechnicianLoggedInId(Context context) {
        Short technicianId = null;
        // A stored 12 returns 12 as a Short, while a missing key yields 0 and so returns null.
        int value = getInstallationConfigPreferences(context).getInt(LAST_TECHNICIAN_LOGGED_IN_ID, 0);
        if(value != 0){
            technicianId = (short)value;
        }
        return technicianId;
    }


    public String getEmployeeGUID(Context context) {
        return getInstallationConfigPreferences(context).getString(PREF_LOGGED_IN_EMPLOYEEGUID, null);
    }

    public void setEmployeeGUID(Context context, String employeeGuid) {
        SharedPreferences sp = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_LOGGED_IN_EMPLOYEEGUID, employeeGuid);
        // commit writes synchronously before returning, unlike apply elsewhere, so the GUID is on
        // disk once this call ends.
        editor.commit();
    }


    public String getServerIp(Context context) {
        return getInstallationConfigPreferences(context).getString(PREF_SERVER_IP, null);
    }

    /**
     * Public so other classes can read or edit the config file directly through the same cached
     * handle.
     */
    public SharedPreferences getInstallationConfigPreferences(Context context) {
        if(installationConfigPreferences == null)
            installationConfigPreferences = context.getSharedPreferences(INSTALLATION_CONFIG_NAME, Context.MODE_PRIVATE);
        return installationConfigPreferences;
    }

    private SharedPreferences getInstallationSecurityPreferences(Context context) {
        if(installationSecurityPreferences == null)
            installationSecurityPreferences = context.getSharedPreferences(INSTALLATION_SECURITY_NAME, Context.MODE_PRIVATE);
        return installationSecurityPreferences;
    }


    /**
     * Writes any string key into the config file; the typed getters only see it if the key matches
     * one of their constants.
     */
    public void SetParameter(String key, String value){
        SharedPreferences.Editor editor = getInstallationConfigPreferences(PdaApp.context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean validateLogin(int vehicleId, String pinNumber) {
        return false;
    }
}
