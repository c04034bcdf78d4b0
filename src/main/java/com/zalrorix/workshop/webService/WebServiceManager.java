/*
 * Talks SOAP to three remote services and writes what they return into the local database. An
 * installation lookup stores the main service URL in ConfigManager. A software-update check fills
 * shared fields that its task then reports. Every other call goes through MakeWebServiceCall,
 * which checks connectivity and starts MakeWebServiceCallTask. In the background that task runs
 * invokeWebServiceCall, which builds the request according to the method name, sends it to the
 * stored URL, and parses the reply into technicians, holidays, labour lines and inspection
 * templates. onPostExecute then maps the outcome to listener callbacks on the main thread.
 * readInstallationConfig has to have stored a URL before any main-service call can reach a server.
 */
package com.zalrorix.workshop.webService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.activity.BaseActivity;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dbentities.HolidayDetailsEntity;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeTestEntity;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeWearEntity;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTyreTestEntity;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.zalrorix.workshop.db.entityManagers.HolidayDetailsManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeTestManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeWearManager;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTyreTestManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.enums.CriticalCallResponse;
import com.zalrorix.workshop.enums.WebCallResultTypes;
import com.zalrorix.workshop.listener.CheckSoftwareUpdateListener;
import com.zalrorix.workshop.listener.ReadConfigurationListener;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.NotificationUtils;
import com.zalrorix.workshop.webService.WebServiceParams.ClockInParam;
import com.zalrorix.workshop.webService.WebServiceParams.ClockOutParam;
import com.zalrorix.workshop.webService.WebServiceParams.FinishLabourParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveJobImageParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveJobNotesParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveLabourDetailsParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveLogFilesParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveSafetyInspectionParam;
import com.zalrorix.workshop.webService.WebServiceParams.RequestHolidayParam;
import com.zalrorix.workshop.webService.WebServiceParams.StartLabourParam;
import com.zalrorix.workshop.webService.WebServiceParams.ValidationParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lazily created singleton that holds the request parameter objects callers fill in, the status
 * flags, and the software-update results. It extends DatabaseHelperAccess so the database helper
 * can be handed to it.
 */
public class WebServiceManager extends DatabaseHelperAccess {

    //region Installation Config Web Service URLs and tags
    private static final String INSTALLATION_CODE_TAG = "installationCode";
    /**
     * Used only by readInstallationConfiguration. The SOAP action is the namespace, a slash and
     * the method name, and the transport is built here without a timeout argument.
     */
    private static final String CONFIG_INSTALL_NAMESPACE = "http://pda.vendor.example/V3";
    private static final String CONFIG_INSTALL_SOAP_ACTION =  "http://pda.vendor.example/V3/GetUrlForWorkshopApplication";
    private static final String CONFIG_INSTALL_URL = "https://pda.vendor.example/V3/WorkshopPdaConfigWebService.asmx";
    private static final String CONFIG_INSTALL_METHOD_NAME = "GetUrlForWorkshopApplication";
    //endregion

    //region Software Update Web Service URLs and tags
    private static final String UPDATE_NAMESPACE = "http://pda.vendor.example/V3";
    /**
     * Used only by CheckForSoftwareUpdate, which posts to the same service address as the
     * installation lookup but with its own method and action. The installation key is sent under
     * INSTALLATION_CODE_TAG and the running versionName under VERSION_TAG.
     */
    private static final String UPDATE_SOAP_ACTION = "http://pda.vendor.example/V3/IsSoftwareUpdateAvailable";
    private static final String UPDATE_URL = "https://pda.vendor.example/V3/WorkshopPdaConfigWebService.asmx";
    private static final String UPDATE_METHOD_NAME = "IsSoftwareUpdateAvailable";
    private static final String VERSION_TAG = "currentVersion";
    //endregion

    //region Main Web Service URLs and tags
    public static final String WEB_SERVICE_METHOD_PARAM_RMS_SOFTWARE_VERSION = "RMSsoftwareVersion";
    public static final String WEB_SERVICE_METHOD_PARAM_DEVICE_BRAND = "deviceBrand";
    public static final String WEB_SERVICE_METHOD_PARAM_DEVICE_MODEL = "deviceModel";
    public static final String WEB_SERVICE_METHOD_PARAM_DEVICE_SDK = "deviceSdk";
    public static final String WEB_SERVICE_METHOD_PARAM_DEVICE_OS_BUILD = "deviceOsBuild";

    /**
     * invokeWebServiceCall adds this element to every main-service request before any
     * method-specific arguments.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_DEVICE_ID = "deviceId";

    /**
     * Used only by the RequestHoliday case. Both dates go out in SOAP_SEND_MESSAGE_DATE_FORMATE,
     * and the day count and notes are sent as strings.
     */
    private static final String WEB_SERVICE_METHOD_PARAM_REQ_START_DATE = "reqStartDate";
    private static final String WEB_SERVICE_METHOD_PARAM_REQ_END_DATE = "reqEndDate";
    private static final String WEB_SERVICE_METHOD_PARAM_REQ_NO_DAYS = "reqNoDays";
    private static final String WEB_SERVICE_METHOD_PARAM_REQ_NOTES = "reqNotes";

    /**
     * Sent as a string built from ReceiveJobNotesParam.jobId. It is the only place the job id is
     * sent.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_JOB_ID = "jobId";
    public static final String WEB_SERVICE_METHOD_PARAM_LABOUR_LINE_ID = "labourLineId";
    public static final String WEB_SERVICE_METHOD_PARAM_LABOUR_ID = "labourId";
    public static final String WEB_SERVICE_METHOD_PARAM_START_DATETIME = "startDateTime";
    public static final String WEB_SERVICE_METHOD_PARAM_FINISH_DATETIME = "finishDateTime";
    public static final String WEB_SERVICE_METHOD_PARAM_NOTES = "notes";
    /**
     * The key text is sent as it stands, so do not change it unless the server side changes too.
     * FinishLabourLine converts its millisecond value before adding it.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_TOTAL_PAUSE_TIME = "totalePausedTime"; //expected number of minutes without fraction
    /**
     * Carries the whole completed inspection as one JSON string, built from database rows in the
     * ReceiveSafetyInspection case.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_COMPLETED_INSPECTION_JSON = "safetyInspectionDetails_JSON";

    public static final String WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID = "technicianId";
    public static final String WEB_SERVICE_METHOD_PARAM_CLOCK_IN_DATE_TIME = "clockInDateTime";
    public static final String WEB_SERVICE_METHOD_PARAM_CLOCK_OUT_DATE_TIME = "clockOutDateTime";

    /**
     * Holds the log archive content that the caller prepares as base64 text in
     * ReceiveLogFilesParam.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_LOG_ZIPPED_DATA = "logFilesZippedData";

    /**
     * Both go out with the labour line id and technician id in the ReceiveJobImage case. The image
     * data is base64 text prepared by the caller.
     */
    public static final String WEB_SERVICE_METHOD_PARAM_IMAGE_FILE_NAME = "imageFilename";
    public static final String WEB_SERVICE_METHOD_PARAM_IMAGE_DATA = "imageData";
    public static final String WEB_SERVICE_METHOD_PARAM_EMPLOYEE_GUID = "employeeguid";


    /**
     * These names have two jobs. They are the case labels of both switches in
     * invokeWebServiceCall, which is why they must stay compile-time constants, and they form the
     * tail of the SOAP action. A name with no request case sends only deviceId.
     */
    public static final String WEB_SERVICE_METHOD_NAME_GET_HOLIDAY_LIST = "GetHolidays";
    public static final String WEB_SERVICE_METHOD_NAME_VALIDATE_DEVICE = "ValidateDeviceV2";
    public static final String WEB_SERVICE_METHOD_NAME_GET_TECHNICIAN_LIST = "GetTechnicianList";
    public static final String WEB_SERVICE_METHOD_NAME_GET_DAILY_DATA = "GetDailyData";
    public static final String WEB_SERVICE_METHOD_NAME_GET_DAILY_LABOUR_DETAILS = "GetDailyLabourDetails";
    public static final String WEB_SERVICE_METHOD_NAME_REQUEST_HOLIDAY = "RequestHoliday";
    public static final String WEB_SERVICE_METHOD_NAME_START_LABOUR_LINE = "StartLabourLine";
    public static final String WEB_SERVICE_METHOD_NAME_FINISH_LABOUR_LINE = "FinishLabourLine";
    /**
     * No request case exists for this name, so only deviceId is sent. Its response case does
     * nothing, so any non-null reply stays Success.
     */
    public static final String WEB_SERVICE_METHOD_NAME_UNDO_LABOUR_LINE_START = "UndoLabourLineStart";

    public static final String WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_NOTES = "ReceiveJobNotes";
    public static final String WEB_SERVICE_METHOD_NAME_RECEIVE_SAFETY_INSPECTION = "ReceiveSafetyInspection";
    public static final String WEB_SERVICE_METHOD_NAME_CLOCK_OUT_TECHNICIAN = "ClockOutTechnician";
    public static final String WEB_SERVICE_METHOD_NAME_CLOCK_IN_TECHNICIAN = "ClockInTechnician";
    public static final String WEB_SERVICE_METHOD_NAME_RECEIVE_LOG_FILES = "ReceivePdaLogFiles";
    public static final String WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_IMAGE = "ReceiveJobImage";


    /**
     * Namespace of every main-service request. The SOAP action is this value plus the method name
     * directly, with no extra slash because the namespace already ends in one.
     */
    private static final String WEB_SERVICE_NAMESPACE = "https://wsapi.vendor.example/";

    /**
     * Milliseconds passed to HttpTransportSE, so 60000 gives the main and update calls 60 seconds.
     * The installation lookup does not use it.
     */
    private static final int WEB_SERVICE_CALL_TIMEOUT = 60000;
    //endregion

    //region Class vars
    public ReceiveJobImageParam mReceiveJobImageParam = null;
    public ReceiveLogFilesParam mReceiveLogFilesParam = null;
    public RequestHolidayParam mRequestHolidayParam = new RequestHolidayParam();
    public StartLabourParam mStartLabourParam = new StartLabourParam();
    public FinishLabourParam mFinishLabourParam = new FinishLabourParam();
    public ReceiveJobNotesParam mReceiveJobNotesParam = null;
    public ReceiveSafetyInspectionParam mReceiveSafetyInspectionParam = null;
    //endregion

    //region call web method public functions
    public void ReceiveLogFiles(WebServiceCallListener listener)
    {
        // The server replies with a boolean text. Only "true", ignoring case, maps to Success;
        // anything else maps to Fail.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_RECEIVE_LOG_FILES, mReceiveLogFilesParam, listener);
    }

    public void ReceiveJobImage(WebServiceCallListener listener)
    {
        // The reply is parsed as a CriticalCallResponse and mapped through applyWebCallResult, so
        // both XXX_OK and XXX_FAILED_NORETRY report success to the listener.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_IMAGE, mReceiveJobImageParam, listener);
    }

    public void RequestHoliday(WebServiceCallListener listener)
    {
        // Sends mRequestHolidayParam. Its own technicianId is used here, not the last logged-in
        // technician that most other calls read from ConfigManager.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_REQUEST_HOLIDAY, mRequestHolidayParam, listener);
    }

    public void StartLabourLine(WebServiceCallListener listener)
    {
        // Technician id comes from ConfigManager. Labour id, line id and start time come from
        // mStartLabourParam, and the reply is mapped through applyWebCallResult.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_START_LABOUR_LINE, mStartLabourParam, listener);
    }

    public void FinishLabourLine(WebServiceCallListener listener)
    {
        // Sends the finish time and the total pause time from mFinishLabourParam. The pause time
        // is converted from milliseconds to whole minutes inside invokeWebServiceCall.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_FINISH_LABOUR_LINE, mFinishLabourParam, listener);
    }

    public void ReceiveJobNotes(WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_NOTES, mReceiveJobNotesParam, listener);
    }

    /**
     * Only the inspection and labour ids travel in the param. Everything else in the payload is
     * read from the inspection tables on the background thread when the call runs.
     */
    public void ReceiveSafetyInspection(WebServiceCallListener listener) {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_RECEIVE_SAFETY_INSPECTION, mReceiveSafetyInspectionParam, listener);
    }

    /**
     * A new param is built for each call, so nothing shared is involved. Any reply that names a
     * CriticalCallResponse constant is treated as Success. Text that is not a constant name makes
     * valueOf throw, and the call reports TimeOut.
     */
    public void ClockOutTechnician(int technicianId, Date _dateTime, WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_CLOCK_OUT_TECHNICIAN, new ClockOutParam(technicianId, _dateTime), listener);
    }

    /**
     * Works the same way as ClockOutTechnician: any recognised CriticalCallResponse gives Success,
     * whatever its value.
     */
    public void ClockInTechnician(int technicianId, Date clockIn_dateTime, WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_CLOCK_IN_TECHNICIAN, new ClockInParam(technicianId, clockIn_dateTime), listener);
    }

    public void ValidateDevice(WebServiceCallListener listener)
    {
        // Collects the device id, app version and Build facts on the calling thread. The reply
        // then decides Success or Fail through IsDeviceActive and can raise the API-level flags on
        // BaseActivity.
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_VALIDATE_DEVICE,new ValidationParam(PdaApp.getDeviceId_2(), PdaApp.getApplicationVersion(), Build.BRAND, Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), Build.VERSION.RELEASE), listener);
    }

    /**
     * Sends only deviceId. Each technician in the reply is upserted, and technicians missing from
     * the reply are left in the database.
     */
    public void GetTechnicianList(WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_GET_TECHNICIAN_LIST, null, listener);
    }

    /**
     * The flag travels inside ReceiveLabourDetailsParam so the response handler can decide whether
     * to post the new-labour notification.
     */
    public void GetDailyLabourDetails(boolean showNewLabourNotification, WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_GET_DAILY_LABOUR_DETAILS, new ReceiveLabourDetailsParam(showNewLabourNotification), listener);
    }

    /**
     * The technician id sent, and the id the reply is stored under, both come from ConfigManager's
     * last logged-in technician. That value must be set before calling.
     */
    public void GetDailyData(WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_GET_DAILY_DATA, null, listener);
    }

    /**
     * The reply replaces every stored holiday row. All rows are deleted first and the reply is
     * then written under the last logged-in technician.
     */
    public void GetHolidays(WebServiceCallListener listener)
    {
        MakeWebServiceCall(WEB_SERVICE_METHOD_NAME_GET_HOLIDAY_LIST, null, listener);
    }
    //endregion

    //region Singleton pattern
    private static WebServiceManager instance = null;

    private ConfigManager configManager;
    private TechnicianManager technicianManager;
    private HolidayDetailsManager holidayDetailsManager;
    private LabourDetailsManager labourDetailsManager;

    /**
     * Caches the manager singletons once. Methods use these fields, but some code paths call
     * getInstance directly instead.
     */
    private WebServiceManager() {
        configManager = ConfigManager.getInstance();
        technicianManager = TechnicianManager.getInstance();
        holidayDetailsManager = HolidayDetailsManager.getInstance();
        labourDetailsManager = LabourDetailsManager.getInstance();
    }

    /**
     * synchronized so that two threads calling this at the same moment cannot each build an
     * instance.
     */
    public static synchronized WebServiceManager getInstance() {
        if (instance == null) {
            instance = new WebServiceManager();
        }
        return instance;
    }
    //endregion

    //region Web call runnable and listener
    private class ReadInstallationConfigTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private String installationId;
        private ReadConfigurationListener listener;

        private ReadInstallationConfigTask(Context context, String installationId, ReadConfigurationListener listener) {
            this.context = context;
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // readInstallationConfiguration always returns a non-null Boolean, so the unboxing in
            // onPostExecute cannot fail.
            return readInstallationConfiguration(installationId, context);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                if (result)
                    listener.onReadConfigurationSuccess();
                else
                    listener.onReadConfigurationFailure();
            }
        }

    }

    /**
     * Runs CheckForSoftwareUpdate in the background. It reports through the shared update fields,
     * not through the wrapper it returns.
     */
    private class CheckSoftwareUpdateTask extends AsyncTask<Void, Void, WebCallResultWrapper> {

        private CheckSoftwareUpdateListener listener;

        private CheckSoftwareUpdateTask(CheckSoftwareUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected WebCallResultWrapper doInBackground(Void... params) {
            WebCallResultWrapper _resultWrapper = new WebCallResultWrapper();

            try {
                // CheckForSoftwareUpdate catches Exception inside itself and returns Fail. The
                // clauses below map the checked exceptions in its signature to TimeOut.
                _resultWrapper = CheckForSoftwareUpdate();
            } catch (InterruptedException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                // Sets the interrupt flag again, because catching InterruptedException clears it.
                Thread.currentThread().interrupt();
                PdaApp.logToLogFile("CheckForSoftwareUpdate call InterruptedException: ", false);
            } catch (XmlPullParserException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                PdaApp.logToLogFile("CheckForSoftwareUpdate call XmlPullParserException: ", false);
            } catch (IOException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                _resultWrapper.resultErrorMessage = "CheckForSoftwareUpdate call IOException: " + e.getMessage();
                PdaApp.logToLogFile("CheckForSoftwareUpdate call IOException: " + e.getMessage(), false);
            }

            return _resultWrapper;
        }

        @Override
        protected void onPostExecute(WebCallResultWrapper webCallResultWrapper) {
            if (listener != null && webCallResultWrapper != null) {
                switch (webCallResultWrapper.resultType) {
                    case Success:
                        // The values passed here are the fields that CheckForSoftwareUpdate
                        // assigned in doInBackground. AsyncTask makes those background writes
                        // visible in onPostExecute. TimeOut and Fail both lead to the same failure
                        // callback.
                        listener.onCheckSoftwareUpdateSuccess(updateAvailable, updateVersion, updateUrl, updateReleaseNotes);
                        break;
                    case TimeOut:
                    case Fail:
                        listener.onCheckSoftwareUpdateFailure();
                        break;
                }
            }
        }

    }

    /**
     * One task per call. It carries the method name and its param object from MakeWebServiceCall
     * to invokeWebServiceCall, then reports the outcome on the main thread.
     */
    private class MakeWebServiceCallTask extends AsyncTask<Void, Void, WebCallResultWrapper> {

        private Context context;
        private String methodName;
        private WebServiceCallListener listener;
        private Object methodParams;

        private MakeWebServiceCallTask(Context context, String methodName, Object params, WebServiceCallListener listener) {
            this.context = context;
            this.methodName = methodName;
            this.listener = listener;
            this.methodParams = params;
        }

        @Override
        protected WebCallResultWrapper doInBackground(Void... params) {
            WebCallResultWrapper _resultWrapper = new WebCallResultWrapper();

            try {
                // invokeWebServiceCall catches Exception around the network work and returns
                // TimeOut itself. These clauses cover the checked exceptions its signature
                // declares.
                _resultWrapper = invokeWebServiceCall(methodName, methodParams);
            } catch (InterruptedException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                Thread.currentThread().interrupt();
                PdaApp.logToLogFile("web call InterruptedException: ", false);
            } catch (XmlPullParserException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                PdaApp.logToLogFile("web call XmlPullParserException: ", false);
            } catch (IOException e) {
                _resultWrapper.resultType = WebCallResultTypes.TimeOut;
                _resultWrapper.resultErrorMessage = "web call IOException: " + e.getMessage();
                PdaApp.logToLogFile("web call IOException: " + e.getMessage(), false);
            }

            return _resultWrapper;
        }

        @Override
        protected void onPostExecute(WebCallResultWrapper webCallResultWrapper) {
            // A null resultType would throw in the switch, but invokeWebServiceCall sets TimeOut
            // before anything else, so a wrapper arriving here always carries a type.
            if (listener != null && webCallResultWrapper != null) {
                switch (webCallResultWrapper.resultType) {
                    case Success:
                        listener.onServiceCallSuccess(webCallResultWrapper.isResultEmptyOrNull);
                        break;
                    case TimeOut:
                        // The URL is read again at report time. It is the one the call would have
                        // used, unless the configuration changed meanwhile.
                        listener.onServiceCallTimeOut(ConfigManager.getInstance().getWebServiceUrl(PdaApp.context), methodName);
                        break;
                    case Fail:
                        listener.onServiceCallFailure();
                        break;
                }
            }
        }

    }
    //endregion

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        // Only passes the helper on to DatabaseHelperAccess.
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Used both to format outgoing dates and to parse dates in replies: year-month-day, a literal
     * T, then 24-hour time to the second. It has no zone and no fractional seconds.
     */
    private final String SOAP_SEND_MESSAGE_DATE_FORMATE = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * invalidPin becomes true when the installation lookup returns null and false again only when
     * ValidateDevice reports an active device. Nothing in this class sets networkUnavailable back
     * to false after an offline check sets it.
     */
    public boolean invalidPin = false;
    public boolean networkUnavailable = false;

    /**
     * Result of one call. resultType stays null until a method sets it, and isResultEmptyOrNull
     * defaults to false unless a handler marks the reply empty.
     */
    private class WebCallResultWrapper {
        public WebCallResultTypes resultType;
        public String resultErrorMessage;
        public boolean isResultEmptyOrNull;
    }

    /**
     * Returns true when the preferences are missing, lack a WebServiceUrl entry, or yield a null
     * or empty URL. Any one of these makes readInstallationConfig run the lookup.
     */
    public boolean needToReadInstallationConfig(Context context) {
        SharedPreferences config = configManager.getInstallationConfigPreferences(context);

        if (config == null || !config.contains("WebServiceUrl") || BasicUtils.isNullOrEmpty(configManager.getWebServiceUrl(PdaApp.context)))
            return true;

        return false;
    }

    public void checkForSoftwareUpdate(CheckSoftwareUpdateListener listener) {
        // Nothing is returned. The outcome reaches the listener later on the main thread.
        CheckSoftwareUpdateTask task = new CheckSoftwareUpdateTask(listener);
        task.execute((Void)null);
    }

    /**
     * The installation key is read on the calling thread before the task starts. If no read is
     * needed, the success callback runs at once on the caller's thread instead of later.
     */
    public void readInstallationConfig(Context context, boolean forceRead, ReadConfigurationListener listener) {
        String installationId = configManager.getInstallationKey(context);
        if (forceRead || needToReadInstallationConfig(context)) {
            ReadInstallationConfigTask task = new ReadInstallationConfigTask(context, installationId, listener);
            task.execute((Void)null);
        } else if (listener != null)
            listener.onReadConfigurationSuccess();
    }

    /**
     * Returns false without a request when offline. It returns false and clears the stored URL
     * when the reply is null, so needToReadInstallationConfig asks again next time. Any exception,
     * including a missing WebServiceUrl property, returns false and leaves the stored URL as it
     * was.
     */
    private Boolean readInstallationConfiguration(String installationCode, Context context) {

        if (!PdaApp.isOnline()) {
            // no internet connection
            networkUnavailable = true;
            return false;
        }

        // Only the catch block changes this value; every other failure returns early.
        Boolean success = true;

        try {
            SoapObject request = new SoapObject(CONFIG_INSTALL_NAMESPACE, CONFIG_INSTALL_METHOD_NAME);
            request.addProperty(INSTALLATION_CODE_TAG, installationCode);

            // A SOAP 1.1 envelope with ksoap2's dotNet flag, which the ASMX-style services here
            // expect. The main and update calls build the same envelope.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE aht = new HttpTransportSE(CONFIG_INSTALL_URL);
            aht.call(CONFIG_INSTALL_SOAP_ACTION, envelope);

            if(envelope.getResponse() == null) {
                // No valid response was received, probably an invalid Pin
                invalidPin = true;
                configManager.setWebServiceUrl(PdaApp.context, "");
                return false;
            }

            // The reply is a complex object. Only its WebServiceUrl property is read.
            SoapObject soapObject = (SoapObject) envelope.getResponse();

            String webServiceUrl = soapObject.getProperty("WebServiceUrl").toString();
            PdaApp.logToLogFile("Web Service URL: " + webServiceUrl, false);
            // From this point invokeWebServiceCall sends every main-service request to this URL.
            ConfigManager.getInstance().setWebServiceUrl(context, webServiceUrl);

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Connectivity is the only condition checked before a main-service task is started.
     */
    private boolean CanMakeWebServiceCall()
    {
        if (!PdaApp.isOnline())
            return false;

        return true;
    }

    /**
     * When offline, the listener gets onServiceCallFailure synchronously and no task runs. The
     * background step checks connectivity again, because the network can drop between these two
     * points.
     */
    public void MakeWebServiceCall(String methodName, Object params, WebServiceCallListener listener) {

        if (CanMakeWebServiceCall()) {
            MakeWebServiceCallTask task = new MakeWebServiceCallTask(PdaApp.context, methodName, params, listener);
            task.execute((Void)null);
        }
        else if (listener != null)
            listener.onServiceCallFailure();
    }

    /**
     * Builds the request from the method name and its param object, sends it, and applies the
     * reply. The result starts as TimeOut, so an offline return or any exception caught below
     * reports TimeOut unless a later step sets something else.
     */
    private WebCallResultWrapper invokeWebServiceCall(String webMethodName, Object params) throws InterruptedException, IOException, XmlPullParserException {
        WebCallResultWrapper returnResultWrapper = new WebCallResultWrapper();
        returnResultWrapper.resultType = WebCallResultTypes.TimeOut;
        returnResultWrapper.resultErrorMessage = "";

        // Offline here means the connection dropped after MakeWebServiceCall checked it, so the
        // listener sees onServiceCallTimeOut, not onServiceCallFailure.
        if (!PdaApp.isOnline()) {
            networkUnavailable = true;
            return returnResultWrapper;
        }

        Boolean result = true;

        try {
            SoapObject request = new SoapObject(WEB_SERVICE_NAMESPACE, webMethodName);
            request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_ID, PdaApp.getDeviceId_2());

            //here we specify the web method arguments based on its name
            switch(webMethodName){
                case WEB_SERVICE_METHOD_NAME_VALIDATE_DEVICE:
                    // A param of another class throws ClassCastException on this cast, and the
                    // outer catch turns it into TimeOut. The same applies to every cast in this
                    // switch.
                    ValidationParam vp = (ValidationParam)params;
                    if (vp != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_ID, String.valueOf(vp.deviceId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_RMS_SOFTWARE_VERSION, vp.RMSsoftwareVersion);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_BRAND, vp.deviceBrand);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_MODEL, vp.deviceModel);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_SDK, vp.deviceSdk);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_DEVICE_OS_BUILD, vp.deviceOsBuild);
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_GET_TECHNICIAN_LIST:
                    break;

                case WEB_SERVICE_METHOD_NAME_GET_DAILY_LABOUR_DETAILS:
                    // These three read methods take the technician id from ConfigManager rather
                    // than from a param, so callers pass null.
                    request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                    break;

                case WEB_SERVICE_METHOD_NAME_GET_DAILY_DATA:
                    request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                    break;

                case WEB_SERVICE_METHOD_NAME_GET_HOLIDAY_LIST:
                    request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                    break;

                case WEB_SERVICE_METHOD_NAME_REQUEST_HOLIDAY:
                    RequestHolidayParam hrp = (RequestHolidayParam)params;
                    if (hrp != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(hrp.technicianId));
                        // Both dates use SOAP_SEND_MESSAGE_DATE_FORMATE, the same pattern the
                        // holiday replies are parsed with.
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_REQ_START_DATE, DisplayUtils.formatDateByPattern(hrp.reqStartDate, SOAP_SEND_MESSAGE_DATE_FORMATE));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_REQ_END_DATE, DisplayUtils.formatDateByPattern(hrp.reqEndDate, SOAP_SEND_MESSAGE_DATE_FORMATE));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_REQ_NO_DAYS, String.valueOf(hrp.reqNoDays));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_REQ_NOTES, String.valueOf(hrp.reqNotes));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_START_LABOUR_LINE:
                    StartLabourParam slp = (StartLabourParam)params;
                    if (slp != null) {
                        // The technician id comes from ConfigManager here as well, even though a
                        // StartLabourParam is present.
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_ID, slp.labourId);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_LINE_ID, String.valueOf(slp.labourLineId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_START_DATETIME, DisplayUtils.formatDateByPattern(slp.startDateTime, SOAP_SEND_MESSAGE_DATE_FORMATE));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_FINISH_LABOUR_LINE:
                    FinishLabourParam flp = (FinishLabourParam)params;
                    if (flp != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_ID, flp.labourId);
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_LINE_ID, String.valueOf(flp.labourLineId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_FINISH_DATETIME, DisplayUtils.formatDateByPattern(flp.finishDateTime, SOAP_SEND_MESSAGE_DATE_FORMATE));

                        // Integer division truncates: 150000 ms gives 2 minutes and 59999 ms gives
                        // 0. Zero or a negative total stays 0. The value is added as an int, not a
                        // string.
                        int _totalPauseTimeInMinute = 0;

                        // paused time is held in milliseconds
                        if (flp.labourTotalPausedTime > 0)
                            _totalPauseTimeInMinute = (int)(flp.labourTotalPausedTime / 60000L);

                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TOTAL_PAUSE_TIME, _totalPauseTimeInMinute);
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_NOTES:
                    ReceiveJobNotesParam rjnp = (ReceiveJobNotesParam)params;
                    if (rjnp != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_JOB_ID, String.valueOf(rjnp.jobId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_LINE_ID, String.valueOf(rjnp.labourLineId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_NOTES, String.valueOf(rjnp.notes));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_RECEIVE_SAFETY_INSPECTION:
                    // An inspection payload is built only when the param is non-null. With a null
                    // param the request carries deviceId and nothing else.
                    ReceiveSafetyInspectionParam sip = (ReceiveSafetyInspectionParam)params;

                    if (sip == null)
                        break;

                    // If no inspection row is found and null comes back, the first getter call
                    // below throws and the call reports TimeOut.
                    InspectionEntity _inspectionEntity = InspectionManager.getInstance().getInspectionById(sip.inspectionId);
                    List<InspectionItemEntity> _inspectionItemEntity = InspectionItemManager.getInstance().getInspectionItemsByInspectionId(sip.inspectionId);

                    JSONObject _jsonInspectionObj = new JSONObject();
                    // The labour id comes from the param; every other top-level field comes from
                    // the stored inspection. A JSONException from put is caught by the outer
                    // catch.
                    _jsonInspectionObj.put("InspectionLabourId", sip.labourId);
                    _jsonInspectionObj.put("InspectionLabourLineId", _inspectionEntity.getInspectionLabourLineId());
                    _jsonInspectionObj.put("InspectionTemplateId", _inspectionEntity.getInspectionTemplateId());
                    _jsonInspectionObj.put("InspectionTemplateName", _inspectionEntity.getInspectionName());
                    _jsonInspectionObj.put("InspectionOdometerReading", _inspectionEntity.getInspectionOdometerReading());
                    // The flags are sent as the strings "true" or "false", not as JSON booleans.
                    _jsonInspectionObj.put("InspectionIncludeBrakeTest", String.valueOf(_inspectionEntity.isInspectionIncludeBrakeTest()));
                    _jsonInspectionObj.put("InspectionIncludeTyreTest",  String.valueOf(_inspectionEntity.isInspectionIncludeTyreTest()));
                    _jsonInspectionObj.put("InspectionIncludeBrakeWear", String.valueOf(_inspectionEntity.isInspectionIncludeBrakeWear()));
                    _jsonInspectionObj.put("InspectionBreakWearMeasureType", String.valueOf(_inspectionEntity.getInspectionBreakWearMeasureType()));
                    _jsonInspectionObj.put("InspectionRequiresSignOff", String.valueOf(_inspectionEntity.isInspectionRequiresSignOff()));
                    _jsonInspectionObj.put("InspectionIncludesTachoCalibrationDate", String.valueOf(_inspectionEntity.isInspectionIncludesTachoCalibrationDate()));

                    //if include Tacho calibration date, set the date
                    if (_inspectionEntity.isInspectionIncludesTachoCalibrationDate())
                        _jsonInspectionObj.put("InspectionTachoCalibrationDate", DisplayUtils.formatDateByPattern(_inspectionEntity.getInspectionTachoCalibrationDate(), SOAP_SEND_MESSAGE_DATE_FORMATE));

                    // The finish date is always written. The tacho date above is written only when
                    // the inspection's flag says it is included.
                    _jsonInspectionObj.put("InspectionFinishDate", DisplayUtils.formatDateByPattern(_inspectionEntity.getInspectionCompletedDate(), SOAP_SEND_MESSAGE_DATE_FORMATE));

                    //region Brake Test info
                    if (_inspectionEntity.isInspectionIncludeBrakeTest()) {
                        InspectionBrakeTestEntity _brakeTestEntity = InspectionBrakeTestManager.getInstance().getBrakeTestItemByInspectionId(sip.inspectionId);
                        buildJSONWithBrakeTestInfo(_jsonInspectionObj, _brakeTestEntity);
                    }
                    //endregion

                    //region Tyre test info
                    if (_inspectionEntity.isInspectionIncludeTyreTest()) {
                        InspectionTyreTestEntity _tyreTestEntity = InspectionTyreTestManager.getInstance().getTyreTestItemByInspectionId(sip.inspectionId);
                        buildJSONWithTyreTestInfo(_jsonInspectionObj, _tyreTestEntity);
                    }
                    //endregion

                    //region Brake wear info
                    if (_inspectionEntity.isInspectionIncludeBrakeWear()) {
                        InspectionBrakeWearEntity _brakeWearEntity = InspectionBrakeWearManager.getInstance().getBrakeWearByInspectionId(sip.inspectionId);
                        buildJSONWithBrWearInfo(_jsonInspectionObj, _brakeWearEntity);
                    }
                    //endregion

                    //region Inspection items info
                    JSONArray arrayOfInspectionItems = new JSONArray();

                    // The items keep the order of the list the manager returns. An inspection with
                    // no items still sends an empty Items array.
                    for (InspectionItemEntity item : _inspectionItemEntity) {
                        JSONObject _jsonInspectionItemObj = new JSONObject();
                        _jsonInspectionItemObj.put("InspectionTemplateItemId", item.getInspectionTemplateItemId());
                        _jsonInspectionItemObj.put("ItemAreaName", item.getInspectionItemAreaGroupName());
                        _jsonInspectionItemObj.put("ItemReferenceNo", item.getInspectionItemReferenceNumber());
                        _jsonInspectionItemObj.put("ItemDescription", item.getInspectionItemDescription());
                        _jsonInspectionItemObj.put("ItemOrderIndex", item.getInspectionItemOrderIndex());
                        _jsonInspectionItemObj.put("ItemResult", item.getInspectionItemStatus());
                        _jsonInspectionItemObj.put("ItemNotes", item.getInspectionItemComments());
                        _jsonInspectionItemObj.put("ItemRectificationNotes", item.getInspectionItemRectification());

                        arrayOfInspectionItems.put(_jsonInspectionItemObj);
                    }
                    //endregion

                    _jsonInspectionObj.put("Items", arrayOfInspectionItems);

                    // The whole inspection travels as one string parameter, followed by the last
                    // logged-in technician id.
                    request.addProperty(   WEB_SERVICE_METHOD_PARAM_COMPLETED_INSPECTION_JSON, _jsonInspectionObj.toString());
                    request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                    break;

                case WEB_SERVICE_METHOD_NAME_CLOCK_IN_TECHNICIAN:
                    ClockInParam cp = (ClockInParam)params;
                    if (cp != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(cp.technicianId));
                        // The date uses the shared pattern. A ClockOutParam is handled the same
                        // way in the next case.
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_CLOCK_IN_DATE_TIME, DisplayUtils.formatDateByPattern(cp.clockIn_dateTime, SOAP_SEND_MESSAGE_DATE_FORMATE));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_CLOCK_OUT_TECHNICIAN:
                    ClockOutParam cop = (ClockOutParam)params;
                    if (cop != null) {
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(cop.technicianId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_CLOCK_OUT_DATE_TIME, DisplayUtils.formatDateByPattern(cop.clockOut_dateTime, SOAP_SEND_MESSAGE_DATE_FORMATE));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_RECEIVE_LOG_FILES:
                    ReceiveLogFilesParam rlfp = (ReceiveLogFilesParam)params;
                    if (rlfp != null) { // base64 encode representation of the zip archive content
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LOG_ZIPPED_DATA, String.valueOf(rlfp.log_base64encodeString));
                    }
                    break;

                case WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_IMAGE:
                    ReceiveJobImageParam rjip = (ReceiveJobImageParam)params;
                    if (rjip != null) { // base64 encode representation of the image content
                        // The technician id comes from ConfigManager, while the line id, file name
                        // and base64 image data come from the param.
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_TECHNICIAN_ID, String.valueOf(configManager.getLastTechnicianLoggedInId(PdaApp.context)));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_LABOUR_LINE_ID, String.valueOf(rjip.labourLineId));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_IMAGE_FILE_NAME, String.valueOf(rjip.imageFileName));
                        request.addProperty(WEB_SERVICE_METHOD_PARAM_IMAGE_DATA, String.valueOf(rjip.image_base64encodeString));
                    }
                    break;
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The URL is read from ConfigManager at call time, so a URL stored by the installation
            // lookup takes effect on the next call without a restart.
            HttpTransportSE aht = new HttpTransportSE(ConfigManager.getInstance().getWebServiceUrl(PdaApp.context), WEB_SERVICE_CALL_TIMEOUT);
            // Namespace and method name joined directly, for example the namespace followed by
            // GetDailyData.
            String WEB_SERVICE_SOAP_ACTION = WEB_SERVICE_NAMESPACE + webMethodName;
            PdaApp.logToLogFile("Calling web method: " + webMethodName, false);
            aht.call(WEB_SERVICE_SOAP_ACTION, envelope);

            PdaApp.logToLogFile("Web Service Call success.", false);

            // Any non-null reply starts as Success. The per-method cases below may change it to
            // Fail or fill in the empty flag.
            if (envelope.getResponse() != null) { //web call returned something
                returnResultWrapper.resultType = WebCallResultTypes.Success;
                PdaApp.logToLogFile("Dealing with web call response", false);

                switch(webMethodName){
                    case WEB_SERVICE_METHOD_NAME_VALIDATE_DEVICE:
                        // If IsDeviceActive is absent, the result stays Success with
                        // isResultEmptyOrNull false. An inactive device gives Fail, which reaches
                        // the listener as onServiceCallFailure.
                        SoapObject vp_soapObject = (SoapObject) envelope.getResponse();
                        if (vp_soapObject.hasProperty("IsDeviceActive")) {
                            boolean isDeviceActive = Boolean.valueOf(vp_soapObject.getProperty("IsDeviceActive").toString());

                            if (isDeviceActive) {
                                invalidPin = false;
                                returnResultWrapper.resultType = WebCallResultTypes.Success;
                                returnResultWrapper.isResultEmptyOrNull = false;
                            } else {
                                returnResultWrapper.resultType = WebCallResultTypes.Fail;
                                returnResultWrapper.isResultEmptyOrNull = false;
                            }
                        }

                        // These static flags on BaseActivity are only ever set to true here, never
                        // cleared. A later reply of false leaves an earlier true in place.
                        if (vp_soapObject.hasProperty("ApiLevelExpired") && vp_soapObject.getProperty("ApiLevelExpired") != null){
                            boolean ApiLevelExpired = Boolean.valueOf(vp_soapObject.getProperty("ApiLevelExpired").toString());
                            if(ApiLevelExpired){
                                BaseActivity.ApilevelExpired =  ApiLevelExpired;
                            }

                        }
                        if (vp_soapObject.hasProperty("ApiLevelExpsIn2Months") && vp_soapObject.getProperty("ApiLevelExpsIn2Months") != null){
                            boolean ApiLevelExpsIn2Months = Boolean.valueOf(vp_soapObject.getProperty("ApiLevelExpsIn2Months").toString());
                            if(ApiLevelExpsIn2Months){
                                BaseActivity.ApilevelExpiresIn2Months =  ApiLevelExpsIn2Months;
                            }
                        }
                        if (vp_soapObject.hasProperty("ApiLevelExpiryDate") && vp_soapObject.getProperty("ApiLevelExpiryDate") != null){
                            // Parsed with the shared pattern. If parsing yields null, the previous
                            // expiry date on BaseActivity is kept.
                            Date ApiLevelExpiryDate = BasicUtils.getDateFromString(vp_soapObject.getProperty("ApiLevelExpiryDate").toString(), SOAP_SEND_MESSAGE_DATE_FORMATE);

                            if (ApiLevelExpiryDate != null){
                                BaseActivity.ApilevelExpiryDate = ApiLevelExpiryDate;

                            }
                        }

                        break;

                    case WEB_SERVICE_METHOD_NAME_GET_TECHNICIAN_LIST:
                        SoapObject soapObject = (SoapObject) envelope.getResponse();
                        // Every child property is read as one technician. A reply with zero
                        // children marks the result empty but is still Success.
                        int totalProperty = soapObject.getPropertyCount();
                        returnResultWrapper.isResultEmptyOrNull = (totalProperty <= 0);

                        for (int i = 0; i < totalProperty; i++) {
                            SoapObject _soapObject = (SoapObject) soapObject.getProperty(i);

                            // Short.valueOf throws for ids above 32767 or for non-numeric text,
                            // and that reports the whole call as TimeOut. Technicians written
                            // before that point remain saved.
                            short _technicianId = Short.valueOf(_soapObject.getProperty("TechnicianId").toString());
                            String _name = _soapObject.getProperty("Name").toString();
                            String _pinCode = _soapObject.getProperty("PinCode").toString();

                            TechnicianEntity _technician = new TechnicianEntity(_technicianId, _name, _pinCode);

                            // Photo and EmployeeGUID are optional. When absent, the entity keeps
                            // whatever its constructor left.
                            if (_soapObject.hasProperty("Photo")) {
                                String _photo = _soapObject.getProperty("Photo").toString();
                                _technician.setImageData(_photo);
                            }
                            if (_soapObject.hasProperty("EmployeeGUID")) {
                                String _employeeGUID = _soapObject.getProperty("EmployeeGUID").toString();
                                _technician.setEmployeeGUID(_employeeGUID);
                            }

                            TechnicianManager.getInstance().createOrUpdateTechnician(_technician);
                        }
                        break;

                    case WEB_SERVICE_METHOD_NAME_GET_DAILY_DATA:
                        // The outer check has already made the reply non-null. The handler writes
                        // templates, clocking state, holidays and labour lines in that order.
                        Object callResponse = envelope.getResponse();
                        if (callResponse != null) {
                            PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received) + webMethodName, false);
                            applyWebCallResult_dailyData(callResponse);
                        } else {
                            returnResultWrapper.isResultEmptyOrNull = true;
                            PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received_empty) + webMethodName, false);
                        }
                        break;

                    case WEB_SERVICE_METHOD_NAME_GET_DAILY_LABOUR_DETAILS:
                        // GetDailyLabourDetails always supplies this param. A null one, reached
                        // only through a direct MakeWebServiceCall, throws on the field read below
                        // and reports TimeOut.
                        ReceiveLabourDetailsParam labourDetailsParam = (ReceiveLabourDetailsParam)params;
                        Object callResponse_dl = envelope.getResponse();
                        if (callResponse_dl != null){
                            PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received) + webMethodName, false);
                            applyWebCallResult_dailyLabourDetails(callResponse_dl, labourDetailsParam.showNewLabourNotification);
                        }else {
                            returnResultWrapper.isResultEmptyOrNull = true;
                            PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received_empty) + webMethodName, false);
                        }
                        break;

                    case WEB_SERVICE_METHOD_NAME_GET_HOLIDAY_LIST:
                        // All holiday rows are deleted before any parsing. If an entry fails
                        // partway, only the rows written before it remain.
                        holidayDetailsManager.DeleteAllHolidayDetails();

                        SoapObject soapObject_getHolidays = (SoapObject) envelope.getResponse();
                        int totalProperty_getHolidays = soapObject_getHolidays.getPropertyCount();
                        returnResultWrapper.isResultEmptyOrNull = (totalProperty_getHolidays <= 0);
                        for (int i = 0; i < totalProperty_getHolidays; i++) {
                            SoapObject so_HolidayDetails = (SoapObject) soapObject_getHolidays.getProperty(i);

                            String ReqNoDays = so_HolidayDetails.getProperty("ReqNoDays").toString();
                            // Parsed as a double, so fractional values such as 0.5 are kept.
                            double ReqNoDays_double = Double.valueOf(ReqNoDays);

                            String ReqNotes = "";
                            // A missing notes value is stored as an empty string.
                            Object ReqNotes_obj = so_HolidayDetails.getProperty("ReqNotes");
                            if (ReqNotes_obj != null)
                                ReqNotes = so_HolidayDetails.getProperty("ReqNotes").toString();

                            String ReqStartDate_str = so_HolidayDetails.getProperty("ReqStartDate").toString();
                            Date ReqStartDate_Date = BasicUtils.getDateFromString(ReqStartDate_str, SOAP_SEND_MESSAGE_DATE_FORMATE);

                            String ReqEndDate_str = so_HolidayDetails.getProperty("ReqEndDate").toString();
                            Date ReqEndDate_Date = BasicUtils.getDateFromString(ReqEndDate_str, SOAP_SEND_MESSAGE_DATE_FORMATE);

                            String ReqStatus_str = so_HolidayDetails.getProperty("ReqStatus").toString();
                            Short ReqStatus_short = Short.valueOf(ReqStatus_str);

                            // Rows are stored under the last logged-in technician from
                            // ConfigManager, not under an id carried in the reply.
                            holidayDetailsManager.CreateOrUpdateHolidayDetails(new HolidayDetailsEntity(configManager.getLastTechnicianLoggedInId(PdaApp.context), ReqEndDate_Date, ReqNoDays_double, ReqNotes, ReqStartDate_Date, ReqStatus_short));
                        }
                        break;

                    case WEB_SERVICE_METHOD_NAME_CLOCK_OUT_TECHNICIAN:
                        // valueOf needs the reply text to equal a CriticalCallResponse constant
                        // name exactly. Anything else throws and reports TimeOut. Any known
                        // constant gives Success here, without going through applyWebCallResult.
                        CriticalCallResponse criticalCallResponse_clockOut = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received) + webMethodName + ": " + criticalCallResponse_clockOut.toString(), false);
                        returnResultWrapper.resultType = WebCallResultTypes.Success;
                        break;

                    case WEB_SERVICE_METHOD_NAME_CLOCK_IN_TECHNICIAN:
                        CriticalCallResponse criticalCallResponse_clockIn = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile(PdaApp.context.getString(R.string.web_call_response_received) + webMethodName + ": " + criticalCallResponse_clockIn.toString(), false);
                        returnResultWrapper.resultType = WebCallResultTypes.Success;
                        break;

                    case WEB_SERVICE_METHOD_NAME_RECEIVE_LOG_FILES:
                        //convert response to boolean
                        Boolean criticalCallResponseReceiveLogFiles = Boolean.valueOf(envelope.getResponse().toString());
                        if (criticalCallResponseReceiveLogFiles)
                            returnResultWrapper.resultType = WebCallResultTypes.Success;
                        else
                            returnResultWrapper.resultType = WebCallResultTypes.Fail;
                        break;

                    case WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_IMAGE:
                        CriticalCallResponse criticalCallResponse_receiveJobImage = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Receive Job Image - web call response: " + envelope.getResponse().toString(), false);
                        // The reply is logged as received, then mapped to Success or Fail by
                        // applyWebCallResult. The notes, holiday, inspection and labour cases
                        // below work the same way.
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_receiveJobImage);
                        break;

                    case WEB_SERVICE_METHOD_NAME_RECEIVE_JOB_NOTES:
                        CriticalCallResponse criticalCallResponse_receiveJobNotes = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Receive Job Notes - web call response: " + envelope.getResponse().toString(), false);
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_receiveJobNotes);
                        break;

                    case WEB_SERVICE_METHOD_NAME_REQUEST_HOLIDAY:
                        CriticalCallResponse criticalCallResponse_requestHoliday = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Request Holiday - web call response: " + envelope.getResponse().toString(), false);
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_requestHoliday);
                        break;

                    case WEB_SERVICE_METHOD_NAME_RECEIVE_SAFETY_INSPECTION:
                        CriticalCallResponse criticalCallResponse_receiveSafetyInspection = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Receive safety inspection - web call response: " + envelope.getResponse().toString(), false);
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_receiveSafetyInspection);
                        break;

                    case WEB_SERVICE_METHOD_NAME_START_LABOUR_LINE:
                        CriticalCallResponse criticalCallResponse_startLabour = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Start Labour - web call response: " + envelope.getResponse().toString(), false);
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_startLabour);
                        break;

                    case WEB_SERVICE_METHOD_NAME_FINISH_LABOUR_LINE:
                        CriticalCallResponse criticalCallResponse_finishLabour = CriticalCallResponse.valueOf(envelope.getResponse().toString());
                        PdaApp.logToLogFile("Finish Labour - web call response: " + envelope.getResponse().toString(), false);
                        returnResultWrapper.resultType = applyWebCallResult(criticalCallResponse_finishLabour);
                        break;

                    case WEB_SERVICE_METHOD_NAME_UNDO_LABOUR_LINE_START:
                        break;
                }
            } else {
                PdaApp.logToLogFile("Web call response is NULL", false);
                // A null reply counts as Success with the empty flag set. The listener gets
                // onServiceCallSuccess(true) instead of a failure.
                returnResultWrapper.resultType = WebCallResultTypes.Success;
                returnResultWrapper.isResultEmptyOrNull = true;
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("web call exception: " + Log.getStackTraceString(e), false);
            returnResultWrapper.resultType = WebCallResultTypes.TimeOut;
        }

        return returnResultWrapper;
    }

    /**
     * XXX_OK and XXX_FAILED_NORETRY both give Success. XXX_FAILED_RETRY, or any constant not
     * listed, keeps the initial Fail.
     */
    private WebCallResultTypes applyWebCallResult(CriticalCallResponse _criticalCallResponse)
    {
        WebCallResultTypes _webCallResultTypes = WebCallResultTypes.Fail;

        switch(_criticalCallResponse)
        {
            case XXX_OK:
            case XXX_FAILED_NORETRY:
                _webCallResultTypes = WebCallResultTypes.Success;
                break;

            case XXX_FAILED_RETRY:
                _webCallResultTypes = WebCallResultTypes.Fail;
                break;
        }

        return _webCallResultTypes;
    }

    /**
     * Adds six brake-test keys when the entity exists. If a put throws, the error is only logged
     * and the keys already added stay in the payload.
     */
    private void buildJSONWithBrakeTestInfo(JSONObject _jsonInspectionObj, InspectionBrakeTestEntity _brakeTestEntity) {

        if (_brakeTestEntity == null)
            return;

        try {
            // Laden is sent as "true" or "false" text. The other values go in with whatever types
            // the entity's getters return.
            _jsonInspectionObj.put("InspectionBrakeTestLaden", String.valueOf(_brakeTestEntity.isInspectionBTLaden()));
            _jsonInspectionObj.put("InspectionBrakeTestType", _brakeTestEntity.getInspectionBTType());
            _jsonInspectionObj.put("InspectionBrakeTestServiceBrakePerf", _brakeTestEntity.getInspectionBTServiceBrake());
            _jsonInspectionObj.put("InspectionBrakeTestSecondaryBrakePerf", _brakeTestEntity.getInspectionBTSecondaryBrake());
            _jsonInspectionObj.put("InspectionBrakeTestParkingBrakePerf", _brakeTestEntity.getInspectionBTParkingBrake());
            _jsonInspectionObj.put("InspectionBrakeTestComments", _brakeTestEntity.getInspectionBTComments());
        } catch (Exception e) {
            PdaApp.logToLogFile("error in buildJSONWithBrakeTestInfo - " + e.getMessage(), false);
        }

    }

    /**
     * Each wear field holds comma-separated values for up to twelve axles. A null field sends an
     * empty string for all twelve keys of that position.
     */
    private void buildJSONWithBrWearInfo(JSONObject _jsonInspectionObj, InspectionBrakeWearEntity _entity) {

        if (_entity == null)
            return;

        try {

            String[] _OsOutBrWear = null;
            if (_entity.getIBW_OsOutBrWear() != null)
                _OsOutBrWear = _entity.getIBW_OsOutBrWear().split("\\,", -1);

            String[] _OsInBrWear = null;
            if (_entity.getIBW_OsInBrWear() != null)
                _OsInBrWear = _entity.getIBW_OsInBrWear().split("\\,", -1);

            String[] _NsInBrWear = null;
            if (_entity.getIBW_NsInBrWear() != null)
                _NsInBrWear = _entity.getIBW_NsInBrWear().split("\\,", -1);

            String[] _NsOutBrWear = null;
            if (_entity.getIBW_NsOutBrWear() != null)
                _NsOutBrWear = _entity.getIBW_NsOutBrWear().split("\\,", -1);

            // Keys are numbered 1 to 12 from the zero-based index. A non-null list shorter than 12
            // entries throws at the first missing index. The catch below then stops output, and
            // keys already written stay.
            for (int i = 0; i <= 11; i++) {
                _jsonInspectionObj.put("OsOutBrWearAxle_" + (i + 1), _OsOutBrWear != null ? _OsOutBrWear[i].trim() : "");
                _jsonInspectionObj.put("OsInBrWearAxle_" + (i + 1), _OsInBrWear != null ? _OsInBrWear[i].trim() : "");
                _jsonInspectionObj.put("NsInBrWearAxle_" + (i + 1), _NsInBrWear != null ? _NsInBrWear[i].trim() : "");
                _jsonInspectionObj.put("NsOutBrWearAxle_" + (i + 1), _NsOutBrWear != null ? _NsOutBrWear[i].trim() : "");
            }

        } catch (Exception e) {
            PdaApp.logToLogFile("error in buildJSONWithTyreTestInfo - " + e.getMessage(), false);
        }

    }

    /**
     * Like the brake-wear helper, but with twelve comma-separated fields: depth, date code and
     * pressure for four tyre positions. With every field present it writes 144 keys.
     */
    private void buildJSONWithTyreTestInfo(JSONObject _jsonInspectionObj, InspectionTyreTestEntity _tyreTestEntity) {

        if (_tyreTestEntity == null)
            return;

        try {

            String[] _OsOutDepth = null;
            if (_tyreTestEntity.getITT_OsOutDepth() != null)
                _OsOutDepth = _tyreTestEntity.getITT_OsOutDepth().split("\\,", -1);

            String[] _OsInDepth = null;
            if (_tyreTestEntity.getITT_OsInDepth() != null)
                _OsInDepth = _tyreTestEntity.getITT_OsInDepth().split("\\,", -1);

            String[] _NsInDepth = null;
            if (_tyreTestEntity.getITT_NsInDepth() != null)
                _NsInDepth = _tyreTestEntity.getITT_NsInDepth().split("\\,", -1);

            String[] _NsOutDepth = null;
            if (_tyreTestEntity.getITT_NsOutDepth() != null)
                _NsOutDepth = _tyreTestEntity.getITT_NsOutDepth().split("\\,", -1);

            String[] _OsOutDateCode = null;
            if (_tyreTestEntity.getITT_OsOutDateCode() != null)
                _OsOutDateCode = _tyreTestEntity.getITT_OsOutDateCode().split("\\,", -1);

            String[] _OsInDateCode = null;
            if (_tyreTestEntity.getITT_OsInDateCode() != null)
                _OsInDateCode = _tyreTestEntity.getITT_OsInDateCode().split("\\,", -1);

            String[] _NsInDateCode = null;
            if (_tyreTestEntity.getITT_NsInDateCode() != null)
                _NsInDateCode = _tyreTestEntity.getITT_NsInDateCode().split("\\,", -1);

            String[] _NsOutDateCode = null;
            if (_tyreTestEntity.getITT_NsOutDateCode() != null)
                _NsOutDateCode = _tyreTestEntity.getITT_NsOutDateCode().split("\\,", -1);

            String[] _OsOutPressure = null;
            if (_tyreTestEntity.getITT_OsOutPressure() != null)
                _OsOutPressure = _tyreTestEntity.getITT_OsOutPressure().split("\\,", -1);

            String[] _OsInPressure = null;
            if (_tyreTestEntity.getITT_OsInPressure() != null)
                _OsInPressure = _tyreTestEntity.getITT_OsInPressure().split("\\,", -1);

            String[] _NsInPressure = null;
            if (_tyreTestEntity.getITT_NsInPressure() != null)
                _NsInPressure = _tyreTestEntity.getITT_NsInPressure().split("\\,", -1);

            String[] _NsOutPressure = null;
            if (_tyreTestEntity.getITT_NsOutPressure() != null)
                _NsOutPressure = _tyreTestEntity.getITT_NsOutPressure().split("\\,", -1);

            // All twelve fields are indexed for each axle in turn. A short list stops the loop at
            // that axle, so keys for later axles are missing for every field, not just the short
            // one.
            for (int i = 0; i <= 11; i++) {
                _jsonInspectionObj.put("OsOutDepthAxle_" + (i + 1), _OsOutDepth != null ? _OsOutDepth[i].trim() : "");
                _jsonInspectionObj.put("OsOutDateAxle_" + (i + 1), _OsOutDateCode != null ? _OsOutDateCode[i].trim() : "");
                _jsonInspectionObj.put("OsOutPressureAxle_" + (i + 1), _OsOutPressure != null ? _OsOutPressure[i].trim() : "");
                _jsonInspectionObj.put("OsInDepthAxle_" + (i + 1), _OsInDepth != null ? _OsInDepth[i].trim() : "");
                _jsonInspectionObj.put("OsInDateAxle_" + (i + 1), _OsInDateCode != null ? _OsInDateCode[i].trim() : "");
                _jsonInspectionObj.put("OsInPressureAxle_" + (i + 1), _OsInPressure != null ? _OsInPressure[i].trim() : "");
                _jsonInspectionObj.put("NsInDepthAxle_" + (i + 1), _NsInDepth != null ? _NsInDepth[i].trim() : "");
                _jsonInspectionObj.put("NsInDateAxle_" + (i + 1), _NsInDateCode != null ? _NsInDateCode[i].trim() : "");
                _jsonInspectionObj.put("NsInPressureAxle_" + (i + 1), _NsInPressure != null ? _NsInPressure[i].trim() : "");
                _jsonInspectionObj.put("NsOutDepthAxle_" + (i + 1), _NsOutDepth != null ? _NsOutDepth[i].trim() : "");
                _jsonInspectionObj.put("NsOutDateAxle_" + (i + 1), _NsOutDateCode != null ? _NsOutDateCode[i].trim() : "");
                _jsonInspectionObj.put("NsOutPressureAxle_" + (i + 1), _NsOutPressure != null ? _NsOutPressure[i].trim() : "");
            }

        } catch (Exception e) {
            PdaApp.logToLogFile("error in buildJSONWithTyreTestInfo - " + e.getMessage(), false);
        }

    }

    /**
     * Handles the GetDailyData reply. It reads all sections first, then saves templates, updates
     * the current technician's clocking state, replaces the holiday rows, and finally upserts the
     * labour lines with notification off.
     */
    private void applyWebCallResult_dailyData(Object callResponse){
        SoapObject dd_soapObject = (SoapObject) callResponse;

        SoapObject property_so_holidayRequests_list = (SoapObject)dd_soapObject.getProperty("HolidayRequests");
        boolean isClockedIn = Boolean.valueOf(dd_soapObject.getProperty("IsClockedIn").toString());
        Object ClockedIn_obj = dd_soapObject.getProperty("Last_ClockedInDateTime");
        Object ClockedOut_obj = dd_soapObject.getProperty("Last_ClockedOutDateTime");

        SoapObject property_so_labourItems_list= (SoapObject)dd_soapObject.getProperty("LabourItems");

        SoapObject property_so_requiredTemplates_list = (SoapObject)dd_soapObject.getProperty("RequiredTemplates");

        createInspectionTemplateFromSoapObject(property_so_requiredTemplates_list);

        // If this technician is not in the database, the clocking update is skipped, but holidays
        // and labour are still saved.
        short technicianId = configManager.getLastTechnicianLoggedInId(PdaApp.context);

        // update Technician clocking state in db
        TechnicianEntity _technicianEntity = technicianManager.getTechnicianById(technicianId);
        if (_technicianEntity != null) {
            _technicianEntity.setClockedIn(isClockedIn);
            // A missing clock-in or clock-out time leaves the stored value unchanged instead of
            // clearing it.
            if (ClockedIn_obj != null)
                _technicianEntity.setLastClockedInDateTime(BasicUtils.getDateFromString(ClockedIn_obj.toString(), SOAP_SEND_MESSAGE_DATE_FORMATE));
            if (ClockedOut_obj != null)
                _technicianEntity.setLastClockedOutDateTime(BasicUtils.getDateFromString(ClockedOut_obj.toString(), SOAP_SEND_MESSAGE_DATE_FORMATE));

            technicianManager.createOrUpdateTechnician(_technicianEntity);
        }

        // The same delete-then-insert pattern as the GetHolidays case. A parse error partway
        // leaves only the holiday rows written before it.
        holidayDetailsManager.DeleteAllHolidayDetails();
        for (int i = 0; i < property_so_holidayRequests_list.getPropertyCount(); i++) {
            SoapObject so_HolidayRequestDetails = (SoapObject) property_so_holidayRequests_list.getProperty(i);

            Object ReqEndDate_obj = so_HolidayRequestDetails.getProperty("ReqEndDate");
            Date ReqEndDate_Date = BasicUtils.getDateFromString(ReqEndDate_obj.toString(),SOAP_SEND_MESSAGE_DATE_FORMATE);
            String ReqEndDate_str = DisplayUtils.formatDateByPattern(ReqEndDate_Date, DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE);

            String ReqNoDays = so_HolidayRequestDetails.getProperty("ReqNoDays").toString();
            double ReqNoDays_double = Double.valueOf(ReqNoDays);

            String _reqNotesStr = so_HolidayRequestDetails.getProperty("ReqNotes").toString();
            // Notes that arrive as the literal anyType{} are stored as null. Any other text is
            // stored as it stands.
            String ReqNotes = _reqNotesStr.equals("anyType{}") ? null : _reqNotesStr;

            String ReqStartDate_str = so_HolidayRequestDetails.getProperty("ReqStartDate").toString();
            Date ReqStartDate_Date = BasicUtils.getDateFromString(ReqStartDate_str, SOAP_SEND_MESSAGE_DATE_FORMATE);

            String ReqStatus_str = so_HolidayRequestDetails.getProperty("ReqStatus").toString();
            Short ReqStatus_short = Short.valueOf(ReqStatus_str);

            holidayDetailsManager.CreateOrUpdateHolidayDetails(new HolidayDetailsEntity(technicianId, ReqEndDate_Date, ReqNoDays_double, ReqNotes, ReqStartDate_Date, ReqStatus_short));
        }

        createLabourDetailsFromSoapObject(property_so_labourItems_list, false);
    }

    /**
     * Handles the GetDailyLabourDetails reply: templates first, then labour lines, passing the
     * caller's notification flag through.
     */
    private void applyWebCallResult_dailyLabourDetails(Object callResponse, boolean showNewLabourNotification){
        SoapObject dd_soapObject = (SoapObject) callResponse;

        SoapObject property_so_labourItems_list= (SoapObject)dd_soapObject.getProperty("LabourItems");

        SoapObject property_so_requiredTemplates_list = (SoapObject)dd_soapObject.getProperty("RequiredTemplates");

        createInspectionTemplateFromSoapObject(property_so_requiredTemplates_list);

        createLabourDetailsFromSoapObject(property_so_labourItems_list, showNewLabourNotification);
    }

    /**
     * Upserts each labour item keyed by line id and records whether any line was new. It then runs
     * the age-based cleanup even when the reply held no items.
     */
    private void createLabourDetailsFromSoapObject(SoapObject property_so_labourItems_list, boolean showNewLabourNotification){
        List<Integer> _receivedLabourIds = new ArrayList<Integer>();
        boolean newLabourReceived = false;

        for (int i = 0; i < property_so_labourItems_list.getPropertyCount(); i++) {
            SoapObject so_LabourDetails = (SoapObject) property_so_labourItems_list.getProperty(i);

            Object JobId_obj = so_LabourDetails.getProperty("JobId");
            Object LabourId_obj = so_LabourDetails.getProperty("LabourId");
            Object WjFId_obj = so_LabourDetails.getProperty("LineId");
            Object LabourDescription_obj = so_LabourDetails.getProperty("LabourDescription");
            Object JobDescription_obj = so_LabourDetails.getProperty("JobDescription");
            Object VehicleColour_obj = so_LabourDetails.getProperty("VehicleColour");
            Object VehicleMakeModel_obj = so_LabourDetails.getProperty("VehicleMakeModel");
            Object VehicleReg_obj = so_LabourDetails.getProperty("VehicleReg");
            Object LabourCategory_obj = so_LabourDetails.getProperty("LabourCategory");
            Object LabourActualStartTime_obj = so_LabourDetails.getProperty("LabourActualStartTime");
            Object WjFDueDate_obj = so_LabourDetails.getProperty("LineDueDate");

            // Set only when the property exists and is non-null. Otherwise the line is saved
            // without a template id.
            Integer LabourInspectionTemplateId_int = null;
            if (so_LabourDetails.hasProperty("LabourInspectionTemplateId") && so_LabourDetails.getProperty("LabourInspectionTemplateId") != null)
                LabourInspectionTemplateId_int = Integer.valueOf(so_LabourDetails.getProperty("LabourInspectionTemplateId").toString());

            Date LineDueDate_dt = null;
            if (WjFDueDate_obj != null)
                LineDueDate_dt = BasicUtils.getDateFromString(WjFDueDate_obj.toString(),SOAP_SEND_MESSAGE_DATE_FORMATE);

            Date LabourActualStartTime_dt = null;
            if (LabourActualStartTime_obj != null)
                LabourActualStartTime_dt = BasicUtils.getDateFromString(LabourActualStartTime_obj.toString(),SOAP_SEND_MESSAGE_DATE_FORMATE);

            Object LabourActualEndTime_obj = so_LabourDetails.getProperty("LabourActualEndTime");
            Date LabourActualEndTime_dt = null;
            if (LabourActualEndTime_obj != null)
                LabourActualEndTime_dt = BasicUtils.getDateFromString(LabourActualEndTime_obj.toString(),SOAP_SEND_MESSAGE_DATE_FORMATE);

            // Ids, category and text fields are read without null checks. A missing or non-numeric
            // value throws, the call reports TimeOut, and lines saved earlier in the loop stay
            // saved.
            LabourDetailsEntity _receivedLabourEntity = new LabourDetailsEntity(configManager.getLastTechnicianLoggedInId(PdaApp.context), Integer.valueOf(LabourId_obj.toString()), Integer.valueOf(JobId_obj.toString()), Integer.valueOf(WjFId_obj.toString()), JobDescription_obj.toString(), LabourActualStartTime_dt, LabourActualEndTime_dt, Short.valueOf(LabourCategory_obj.toString()), LabourDescription_obj.toString(), VehicleColour_obj.toString(), VehicleMakeModel_obj.toString(), VehicleReg_obj.toString(), LabourInspectionTemplateId_int, LineDueDate_dt);

            // if labour exists already then update it instead of creating it again
            LabourDetailsEntity _existingLabour = labourDetailsManager.getLabourDetailsByLineId(_receivedLabourEntity.getLabourLineId());
            if (_existingLabour != null) {
                _existingLabour.copyDetailsFrom(_receivedLabourEntity);
                _receivedLabourEntity = _existingLabour;
            } else {
                newLabourReceived = true;
            }

            labourDetailsManager.CreateOrUpdateLabourDetails(_receivedLabourEntity);
            _receivedLabourIds.add(_receivedLabourEntity.getId());

            if (_existingLabour == null) {
                PdaApp.logToLogFile("Labour line added, LabourLineId: " + WjFId_obj.toString(), false);
            }
        }

        //only show "new labour" notification if necessary
        if (showNewLabourNotification && newLabourReceived) {
            NotificationUtils.GetInstance().showNewLabourNotification();
        }

        //delete the labour lines which is older than 7 days
        labourDetailsManager.DeleteLabourByDays(PdaAppConstant.DAYS_TO_KEEP_LABOUR_DETAILS);
    }

    /**
     * Saves a template only when its items list has at least one entry. A template with no items
     * is neither saved nor deleted, so any stored copy stays as it was.
     */
    private void createInspectionTemplateFromSoapObject(SoapObject property_so_requiredTemplates_list){

        for (int i = 0; i < property_so_requiredTemplates_list.getPropertyCount(); i++) {
            SoapObject so_requiredTemplates = (SoapObject) property_so_requiredTemplates_list.getProperty(i);

            int TemplateId_int = Integer.valueOf(so_requiredTemplates.getProperty("TemplateId").toString());

            String TemplateName_str = "";
            if (so_requiredTemplates.hasProperty("TemplateName"))
                TemplateName_str = so_requiredTemplates.getProperty("TemplateName").toString();

            boolean TemplateIncludeBrakeTest_bool = Boolean.valueOf(so_requiredTemplates.getProperty("TemplateIncludeBrakeTest").toString());

            boolean TemplateIncludeTyreTest_bool = Boolean.valueOf(so_requiredTemplates.getProperty("TemplateIncludeTyreTest").toString());

            boolean TemplateRequiresSignOff_bool = Boolean.valueOf(so_requiredTemplates.getProperty("TemplateRequiresSignOff").toString());

            // The brake-wear and tacho flags default to false when their property is absent. They
            // become true only when the value parses as "true".
            boolean TemplateIncludeBrakeWear_bool = false;

            if (so_requiredTemplates.hasProperty("TemplateIncludeBrakeWear") && Boolean.valueOf(so_requiredTemplates.getProperty("TemplateIncludeBrakeWear").toString()))
                TemplateIncludeBrakeWear_bool = true;

            boolean TemplateRequiresTachoCalibrationDate_bool = false;

            if (so_requiredTemplates.hasProperty("TemplateRequiresTachoCalibrationDate") && Boolean.valueOf(so_requiredTemplates.getProperty("TemplateRequiresTachoCalibrationDate").toString()))
                TemplateRequiresTachoCalibrationDate_bool = true;

            // The measure type stays null when the property is absent, and is set to 1 when the
            // property exists but has a null value.
            Byte TemplateBreakWearMeasureType = null;

            if (so_requiredTemplates.hasProperty("TemplateBreakWearMeasureType")) {
                if (so_requiredTemplates.getProperty("TemplateBreakWearMeasureType") != null)
                    TemplateBreakWearMeasureType = Byte.valueOf(so_requiredTemplates.getProperty("TemplateBreakWearMeasureType").toString());
                else
                    TemplateBreakWearMeasureType = 1; //default
            }

            SoapObject so_items_obj_list  = (SoapObject)so_requiredTemplates.getProperty("items");

            if(so_items_obj_list != null && so_items_obj_list.getPropertyCount() > 0)
            {
                //Save Template to db
                InspectionTemplateManager.getInstance().DeleteInspectionTemplate(TemplateId_int);

                InspectionTemplateManager.getInstance().CreateOrUpdateInspectionTemplate(new InspectionTemplateEntity(TemplateId_int, TemplateName_str, TemplateIncludeBrakeTest_bool, TemplateIncludeBrakeWear_bool, TemplateIncludeTyreTest_bool, TemplateRequiresSignOff_bool, TemplateBreakWearMeasureType, TemplateRequiresTachoCalibrationDate_bool));

                PdaApp.logToLogFile("Inspection Template added, id: " + String.valueOf(TemplateId_int) + "; Total Items = " + String.valueOf(so_items_obj_list.getPropertyCount()), false);

                for (int j = 0; j < so_items_obj_list.getPropertyCount(); j++)
                {
                    SoapObject template_items_obj = (SoapObject)so_items_obj_list.getProperty(j);

                    int ItemId_int = Integer.valueOf(template_items_obj.getProperty("ItemId").toString());
                    int ItemTemplateId_int = Integer.valueOf(template_items_obj.getProperty("ItemTemplateId").toString());
                    String ItemAreaGroupName_str = template_items_obj.getProperty("ItemAreaGroupName").toString();
                    String ItemReferenceNumber_str = template_items_obj.getProperty("ItemReferenceNumber").toString();
                    String ItemDescription_str = template_items_obj.getProperty("ItemDescription").toString();
                    short ItemOrderIndex_sht = Short.valueOf(template_items_obj.getProperty("ItemOrderIndex").toString());
                    boolean ItemNaProhibitedFlag_bool = Boolean.valueOf(template_items_obj.getProperty("ItemNaProhibitedFlag").toString());

                    // The description URL is optional and stays null when absent. The other item
                    // properties are required and throw if they cannot be read or parsed.
                    String ItemFullDescriptionUrl_str = null;
                    if (template_items_obj.hasProperty("ItemFullDescriptionUrl"))
                        ItemFullDescriptionUrl_str = template_items_obj.getProperty("ItemFullDescriptionUrl").toString();

                    // Save Inspection Item to db
                    InspectionTemplateItemEntity _itemEntity = new InspectionTemplateItemEntity(ItemId_int, ItemTemplateId_int, ItemAreaGroupName_str, ItemReferenceNumber_str, ItemDescription_str, ItemOrderIndex_sht, ItemNaProhibitedFlag_bool, ItemFullDescriptionUrl_str);

                    InspectionTemplateItemManager.getInstance().CreateOrUpdateInspectionTemplateItem(_itemEntity);
                }
            }

        }

    }

    //region Software Update
    private String currentRuningVersion;
    /**
     * Written by CheckForSoftwareUpdate on the background thread and read by
     * CheckSoftwareUpdateTask.onPostExecute. Only the most recent check's values are held.
     */
    private Boolean updateAvailable;
    private String updateVersion;
    private String updateReleaseNotes;
    private String updateUrl;

    /**
     * Resets the update fields, then sends the installation key and the running versionName to the
     * update service. Fields beyond updateAvailable are filled only when an update is offered. A
     * null reply keeps TimeOut, and any exception gives Fail; the task reports both as
     * onCheckSoftwareUpdateFailure.
     */
    public WebCallResultWrapper CheckForSoftwareUpdate() throws InterruptedException, IOException, XmlPullParserException {
        // reset values for cases when there is no connection
        updateVersion = "";
        updateAvailable = false;
        updateReleaseNotes = "";
        updateUrl = "";

        WebCallResultWrapper returnResultWrapper = new WebCallResultWrapper();
        returnResultWrapper.resultType = WebCallResultTypes.TimeOut;

        try {
            PackageManager manager = PdaApp.context.getPackageManager();
            // versionName from PackageManager is both logged and sent as the current version.
            PackageInfo info = manager.getPackageInfo(PdaApp.context.getPackageName(), 0);
            currentRuningVersion = info.versionName;

            String installationCode = ConfigManager.getInstance().getInstallationKey(PdaApp.context);

            PdaApp.logToLogFile("Checking for software update, current version: " + currentRuningVersion, false);

            SoapObject request = new SoapObject(UPDATE_NAMESPACE, UPDATE_METHOD_NAME);
            request.addProperty(INSTALLATION_CODE_TAG, installationCode);
            request.addProperty(VERSION_TAG, currentRuningVersion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE aht = new HttpTransportSE(UPDATE_URL, WEB_SERVICE_CALL_TIMEOUT);
            aht.call(UPDATE_SOAP_ACTION, envelope);

            if (envelope.getResponse() != null) {
                returnResultWrapper.resultType = WebCallResultTypes.Success;
                SoapObject soapObject = (SoapObject) envelope.getResponse();

                // get information
                updateAvailable = Boolean.valueOf(soapObject.getProperty("UpdateAvailable").toString());
                // Version, URL and release notes are read only when an update is offered.
                // Otherwise they keep the empty strings set at the start.
                if (updateAvailable) {
                    updateVersion = soapObject.getProperty("UpdateVersion").toString();
                    updateUrl = soapObject.getProperty("UpdateUrl").toString();
                    updateReleaseNotes = soapObject.getProperty("ReleaseNotes").toString();
                }
            }
        } catch (Exception e1) {
            returnResultWrapper.resultType = WebCallResultTypes.Fail;
            PdaApp.logToLogFile("CheckForSoftwareUpdate Exception: " + e1.getMessage(), false);
        }

        return returnResultWrapper;
    }

    //endregion

}
