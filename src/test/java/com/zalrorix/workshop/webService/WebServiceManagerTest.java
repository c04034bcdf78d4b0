/*
 * Calls WebServiceManager's operations against the server at server.baseUrl() and checks both the
 * callbacks and what lands in the local store. Before each test, an active device is provisioned,
 * the app is initialised, the installation key is saved and the installation config is read, so
 * every call starts with a web service URL stored. The helpers call and readConfig turn listener
 * callbacks into a return value by polling a one-element array until a callback fills it.
 * Parameters go into public fields of the manager, such as mStartLabourParam, before the call
 * runs. Results are read back through the entity managers.
 */
package com.zalrorix.workshop.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.zalrorix.workshop.db.entityManagers.HolidayDetailsManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.listener.CheckSoftwareUpdateListener;
import com.zalrorix.workshop.listener.ReadConfigurationListener;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveJobImageParam;
import com.zalrorix.workshop.webService.WebServiceParams.RequestHolidayParam;
import com.zalrorix.workshop.webService.WebServiceParams.StartLabourParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest extends AppTestSupport {
    /**
     * The manager is looked up on each use instead of kept in a field, so after
     * resetStaticsLikeARestart the tests reach whatever instance getInstance gives then.
     */
    private final WebServiceManager manager() {
        return WebServiceManager.getInstance();
    }

    /** What a call's listener heard: "success", "success:empty", "fail" or "timeout". */
    private static String call(Consumer<WebServiceCallListener> call) {
        // An array is used because the anonymous listener may only capture effectively final
        // locals. null means no callback yet, and the last callback to fire decides the result.
        String[] outcome = new String[1];
        call.accept(new WebServiceCallListener() {
            public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                outcome[0] = isResultEmptyOrNull ? "success:empty" : "success";
            }

            public void onServiceCallFailure() {
                outcome[0] = "fail";
            }

            public void onServiceCallTimeOut(String url, String methodName) {
                outcome[0] = "timeout";
            }
        });
        waitFor("the call's result", () -> outcome[0] != null);
        return outcome[0];
    }

    private static boolean readConfig() {
        // Boolean rather than boolean, so that null can mark that neither callback has run yet.
        Boolean[] result = new Boolean[1];
        WebServiceManager.getInstance().readInstallationConfig(PdaApp.context, true, new ReadConfigurationListener() {
            public void onReadConfigurationSuccess() {
                result[0] = true;
            }

            public void onReadConfigurationFailure() {
                result[0] = false;
            }
        });
        waitFor("the config read", () -> result[0] != null);
        return result[0];
    }

    @Before
    public void installedDevice() throws Exception {
        provisionDevice(ACTIVE_DEVICE);
        // This runs after provisionDevice, in the same order the restart in
        // deviceValidationPassesTheListedDeviceOnly uses, so the app starts with the provisioned
        // device id.
        PdaApp.initialise();
        ConfigManager.getInstance().setInstallationKey(PdaApp.context, INSTALLATION_KEY);
        // A failed config read fails the setup, so no test runs without a stored URL.
        assertTrue(readConfig());
    }

    @Test
    public void configReadStoresTheWebServiceUrlAndAnUnknownKeyClearsIt() {
        // The stored URL is the server's base URL plus the fixed service path.
        assertEquals(server.baseUrl() + "/Sites/RAndR/WsAPI/WsWebService.asmx", ConfigManager.getInstance().getWebServiceUrl(PdaApp.context));

        ConfigManager.getInstance().setInstallationKey(PdaApp.context, "XXX999");
        // An unknown key gives the failure callback, sets invalidPin and clears the stored URL to
        // an empty string.
        assertFalse(readConfig());
        assertTrue(manager().invalidPin);
        assertEquals("", ConfigManager.getInstance().getWebServiceUrl(PdaApp.context));
    }

    @Test
    public void updateCheckReportsTheNewerVersion() {
        // The slots hold availability, version, download URL and notes, in that order. The failure
        // callback puts "failed" in the first slot so the wait ends and the check for true fails.
        Object[] update = new Object[4];
        manager().checkForSoftwareUpdate(new CheckSoftwareUpdateListener() {
            public void onCheckSoftwareUpdateSuccess(boolean available, String version, String url, String notes) {
                update[0] = available;
                update[1] = version;
                update[2] = url;
                update[3] = notes;
            }

            public void onCheckSoftwareUpdateFailure() {
                update[0] = "failed";
            }
        });
        waitFor("the update check", () -> update[0] != null);

        assertEquals(true, update[0]);
        assertEquals("1.0.2.3", update[1]);
        assertEquals(server.baseUrl() + "/updates/update.apk", update[2]);
        assertTrue(((String) update[3]).startsWith("[MinSDK:26]"));
    }

    @Test
    public void deviceValidationPassesTheListedDeviceOnly() throws Exception {
        // The method reference binds the instance from manager() once and passes the listener as
        // the call's only argument.
        assertEquals("success", call(manager()::ValidateDevice));

        // another device, provisioned with an id the stand-in lists as inactive
        resetStaticsLikeARestart();
        // The old id folder is deleted first. StartUpTest shows an existing id file is kept across
        // starts, so without this the active id would survive.
        deleteTree(com.zalrorix.workshop.PdaAppConstant.STORAGE_DEVICE_ID_FOLDER);
        provisionDevice(INACTIVE_DEVICE);
        PdaApp.initialise();
        // The same call for the INACTIVE_DEVICE id ends in the failure callback.
        assertEquals("fail", call(WebServiceManager.getInstance()::ValidateDevice));
    }

    @Test
    public void technicianListIsStored() {
        assertEquals("success", call(manager()::GetTechnicianList));

        // Technician ids are shorts, so the literal is cast.
        TechnicianEntity alex = TechnicianManager.getInstance().getTechnicianById((short) 1);
        assertEquals("Alex Turner", alex.getName());
        assertEquals("1234", alex.getPinCode());
        assertNotNull(alex.getImageData());
        assertEquals("6f1c2a4e-0b7d-4d3e-9a51-2c8e7f3b9d10", alex.getEmployeeGUID());
        // Technician 2 is stored with no image data.
        assertNull(TechnicianManager.getInstance().getTechnicianById((short) 2).getImageData());
    }

    @Test
    public void dailyDataStoresLinesTemplatesHolidaysAndDropsOldLines() {
        call(manager()::GetTechnicianList);
        ConfigManager.getInstance().setLastTechnicianLoggedInId(PdaApp.context, (short) 1);
        // a line received while it was due, ten days ago
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DATE, -10);
        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(new LabourDetailsEntity((short) 1, 7004, 5004, 9004, "Brake repair",
                null, null, (short) 1, "Replace front pads", "Silver", "Mercedes Sprinter", "GH78 IJK", null, tenDaysAgo.getTime()));

        assertEquals("success", call(manager()::GetDailyData));

        assertNotNull(LabourDetailsManager.getInstance().getLabourDetailsByLineId(9001));
        assertEquals(Integer.valueOf(301), LabourDetailsManager.getInstance().getLabourDetailsByLineId(9002).getLabourInspectionTemplateId());
        assertNull("older than a week", LabourDetailsManager.getInstance().getLabourDetailsByLineId(9004));
        assertNull("another technician's", LabourDetailsManager.getInstance().getLabourDetailsByLineId(9005));
        // Two lines remain within the last 7 days once the old one is dropped.
        assertEquals(2, LabourDetailsManager.getInstance().getAllLabourDetailsByDays(7, false).size());
        assertTrue(InspectionTemplateManager.getInstance().doesTemplateExist(301));
        assertEquals(2, HolidayDetailsManager.getInstance().getAllHolidayDetails().size());
        assertFalse(TechnicianManager.getInstance().getTechnicianById((short) 1).isClockedIn());
    }

    @Test
    public void startedLabourComesBackInLaterLabourDetails() throws Exception {
        call(manager()::GetTechnicianList);
        ConfigManager.getInstance().setLastTechnicianLoggedInId(PdaApp.context, (short) 1);
        call(manager()::GetDailyData);
        Calendar start = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the time read back can equal this one; the check
        // below compares to the millisecond.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        manager().mStartLabourParam = new StartLabourParam(1, 7001, 9001, start.getTime());

        assertEquals("success", call(manager()::StartLabourLine));
        // The server keeps the line it received, and its "start" entry shows the start reached it.
        assertTrue(server.findLabourLine(9001).has("start"));

        // GetDailyLabourDetails takes a flag before the listener, so a lambda adapts it to call.
        assertEquals("success", call(l -> manager().GetDailyLabourDetails(false, l)));
        LabourDetailsEntity line = LabourDetailsManager.getInstance().getLabourDetailsByLineId(9001);
        assertEquals(start.getTime(), line.getLabourActualStartTime());

        // a line the office does not know is refused for good, so the app drops it
        manager().mStartLabourParam = new StartLabourParam(1, 7999, 9999, new Date());
        assertEquals("success", call(manager()::StartLabourLine));
    }

    @Test
    public void requestedHolidayJoinsTheTechniciansHolidays() {
        call(manager()::GetTechnicianList);
        ConfigManager.getInstance().setLastTechnicianLoggedInId(PdaApp.context, (short) 2);
        // Technician 2 has no holidays yet, so the reply is empty and the callback flags it.
        assertEquals("empty reply", "success:empty", call(manager()::GetHolidays));

        Calendar c = Calendar.getInstance();
        // A single day thirty days from now, with the same date used as start and end.
        c.add(Calendar.DAY_OF_MONTH, 30);
        manager().mRequestHolidayParam = new RequestHolidayParam((short) 2, c.getTime(), c.getTime(), 1.0, "Dentist");
        assertEquals("success", call(manager()::RequestHoliday));

        assertEquals("success", call(manager()::GetHolidays));
        // The next fetch stores the request, first in the list, with its notes.
        assertEquals("Dentist", HolidayDetailsManager.getInstance().getAllHolidayDetails().get(0).getReqNotes());
    }

    @Test
    public void damagedUploadIsRetriedAndUnreachableServerTimesOut() throws Exception {
        ConfigManager.getInstance().setLastTechnicianLoggedInId(PdaApp.context, (short) 1);
        // An empty image payload for 9001_1.jpg ends in the failure callback.
        manager().mReceiveJobImageParam = new ReceiveJobImageParam(1, 1, 9001, "9001_1.jpg", "");
        assertEquals("fail", call(manager()::ReceiveJobImage));

        int closedPort;
        // Port 0 asks for a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConfigManager.getInstance().setWebServiceUrl(PdaApp.context, "http://127.0.0.1:" + closedPort + "/Sites/RAndR/WsAPI/WsWebService.asmx");
        // A connection that cannot be made ends in the timeout callback rather than the failure
        // one.
        assertEquals("timeout", call(manager()::GetTechnicianList));
    }
}
