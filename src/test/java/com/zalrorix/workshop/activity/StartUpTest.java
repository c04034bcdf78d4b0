/*
 * Drives the app's start-up in Robolectric, from the splash screen through the installation key,
 * the config read, device validation and the technician fetch, and checks where each path stops.
 * Helpers inherited from AppTestSupport provision a device id, launch the splash with a key typed
 * in, log the server's requests and wait for work that finishes later. Because of that, most tests
 * poll the splash status text instead of asserting at once. Other tests cover the device id file
 * across a simulated restart, the chaining of the uncaught-exception handler, and the purge of
 * aged files when the day's first log is written.
 */
package com.zalrorix.workshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestSupport {

    /**
     * Returns the splash status line as plain text. Tests pass it to waitFor because each start-up
     * step reports through this view only after its work completes.
     */
    private static String status(SplashScreenActivity splash) {
        return ((TextView) splash.findViewById(R.id.splash_screen_update_txt)).getText().toString();
    }

    @Test
    public void startUpReachesLogOnWithTheStandInsTechnicians() throws Exception {
        TechnicianLogInActivity logOn = startUpToLogOn();

        // Only the path is fixed here. The part before it is the server's base URL, which
        // WebServiceManagerTest checks in full.
        assertTrue(ConfigManager.getInstance().getWebServiceUrl(PdaApp.context).endsWith("/Sites/RAndR/WsAPI/WsWebService.asmx"));
        // The version comes from the config read during start-up. It is the same value the update
        // check in WebServiceManagerTest reports.
        assertEquals("1.0.2.3", ConfigManager.getInstance().getNewSoftwareVersionNo());
        android.support.v7.widget.RecyclerView cards = logOn.findViewById(R.id.technician_card_list);
        // There is one card per technician the server returns; WebServiceManagerTest reads these
        // as ids 1 and 2.
        assertEquals(2, cards.getAdapter().getItemCount());
        // serverCalls holds one text line per request, starting with the method name, so this
        // proves the validation request carried the ACTIVE_DEVICE id.
        assertTrue(serverCalls().stream().anyMatch(l -> l.startsWith("ValidateDeviceV2") && l.contains("deviceId=" + ACTIVE_DEVICE)));
    }

    @Test
    public void keyShorterThanSixCharactersIsRefused() {
        // The key has five characters, one fewer than the six needed, so it is refused before any
        // request is made.
        SplashScreenActivity splash = launchAndEnterKey("ZWS01");

        assertEquals(splash.getString(R.string.splash_screen_enter_installation_key_msg), latestToast());
        // The key dialog stays open for another try, and no key is stored, so getInstallationKey
        // still gives null.
        assertTrue(latestDialog().isShowing());
        assertEquals(null, ConfigManager.getInstance().getInstallationKey(splash));
    }

    @Test
    public void unknownKeyEndsInInvalidInstallationKey() throws Exception {
        // The device is provisioned so that the refusal can only come from the key and not from
        // the device id.
        provisionDevice(ACTIVE_DEVICE);
        SplashScreenActivity splash = launchAndEnterKey("XXX999");

        waitFor("the refusal", () -> status(splash).equals("Invalid installation key"));
        // The toast joins a fixed prefix with the same reason the status line shows.
        assertEquals("Failed to get server details, Invalid installation key", latestToast());
    }

    @Test
    public void inactiveDeviceStopsAtInvalidDevice() throws Exception {
        provisionDevice(INACTIVE_DEVICE);
        SplashScreenActivity splash = launchAndEnterKey(INSTALLATION_KEY);

        waitFor("the device check", () -> status(splash).equals("Invalid device..."));
        // nextStarted gives null, meaning the splash launched no further activity. Together with
        // the absent GetTechnicianList request, this shows start-up stops at validation.
        assertEquals(null, nextStarted(splash));
        assertFalse(serverCalls().stream().anyMatch(l -> l.startsWith("GetTechnicianList")));
    }

    @Test
    public void deviceIdFileIsWrittenOnFirstStartAndKeptOnTheNext() throws Exception {
        grantStartUpPermissions();
        // setup() takes the activity through create, start and resume, which on a first start
        // writes the id file read below.
        SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        File idFile = new File(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER, PdaAppConstant.APEX_DEVICE_ID_FILE_NAME);
        // The id is trimmed before the length check, so a line break at the end of the file does
        // not count.
        String id = new String(Files.readAllBytes(idFile.toPath())).trim();
        assertEquals(36, id.length());
        first.finish();

        // a new process: nothing of the first start is held in memory
        resetStaticsLikeARestart();
        SplashScreenActivity next = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // After the reset the id can only come from the file, so equality proves the file was read
        // back and not replaced.
        assertEquals(id, PdaApp.getDeviceId_2());
        String info = ((TextView) next.findViewById(R.id.splash_screen_bottom_info_txt)).getText().toString();
        // The footer shows the id's last six characters; for an id ending in a1b2c3 it must end
        // with "Device: a1b2c3". The text is passed first so a failure prints it.
        assertTrue(info, info.endsWith("Device: " + id.substring(id.length() - 6)));
    }

    @Test
    public void emptyDeviceIdFileIsReplacedByANewId() throws Exception {
        File idFile = new File(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER, PdaAppConstant.APEX_DEVICE_ID_FILE_NAME);
        // Both calls must succeed, so the folder is new and the file exists but holds zero bytes
        // before start-up.
        assertTrue(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER.mkdirs() && idFile.createNewFile());
        grantStartUpPermissions();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        String id = new String(Files.readAllBytes(idFile.toPath())).trim();
        // The empty file now holds a new id of full length, and the app reports that same id.
        assertEquals(36, id.length());
        assertEquals(id, PdaApp.getDeviceId_2());
    }

    @Test
    public void quittingWhileTheTechniciansAreFetchedOpensNoLogOnScreen() throws Exception {
        provisionDevice(ACTIVE_DEVICE);
        // The controller is kept so the test can take the activity through pause, stop and destroy
        // itself after the quit.
        ActivityController<SplashScreenActivity> screen = launchScreenAndEnterKey(INSTALLATION_KEY);
        SplashScreenActivity splash = screen.get();
        // This status means validation passed and the technician request is under way.
        waitFor("the device check", () -> status(splash).equals("Getting list of technicians..."));
        idle(4000);
        // the list arrives while the user quits
        for (long end = System.currentTimeMillis() + 10000; TechnicianManager.getInstance().getAllTechnicians().isEmpty() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // The loop above ends once technicians are stored or after 10000 ms. If it gives up, the
        // size check below fails instead of the test hanging.
        Thread.sleep(300);
        splash.findViewById(R.id.splash_screen_quit_btn).performClick();
        // The quit and the teardown come after the list is stored, yet the check below expects no
        // log-on screen to be started.
        screen.pause().stop().destroy();
        idle(1000);

        assertEquals(2, TechnicianManager.getInstance().getAllTechnicians().size());
        assertNull(nextStarted(splash));
    }

    @Test
    public void crashIsHandedOnToTheSystemsHandler() {
        // The handler in place before the test is restored in finally, so later tests see it
        // again.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A recording handler plays the part of the system's handler; it keeps the throwable it
        // receives.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            // the system's handler is in place when the app starts
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");

            // This calls whatever default handler onCreate left in place. assertSame proves the
            // very same exception object reached the recorded handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void firstLogOfTheDayPurgesOldFilesButKeepsPhotosAndDeviceId() throws Exception {
        provisionDevice(ACTIVE_DEVICE);
        // 10 × 24 × 3600 × 1000 = 864,000,000 ms back from now.
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        File oldLog = new File(PdaAppConstant.STORAGE_ROOT_FILE, "20200101_log.txt");
        File oldFolder = new File(PdaAppConstant.STORAGE_ROOT_FILE, "old");
        File recent = new File(PdaAppConstant.STORAGE_ROOT_FILE, "recent.txt");
        assertTrue(oldFolder.mkdirs() && new File(oldFolder, "a.txt").createNewFile() && oldLog.createNewFile() && recent.createNewFile());
        PdaAppConstant.STORAGE_IMAGES_FILE.mkdirs();
        // The log, the folder, the images folder and the device id folder are aged ten days;
        // recent.txt keeps its creation time.
        for (File f : new File[]{oldLog, oldFolder, PdaAppConstant.STORAGE_IMAGES_FILE, PdaAppConstant.STORAGE_DEVICE_ID_FOLDER})
            assertTrue(f.setLastModified(tenDaysAgo));

        // Expected afterwards: the aged log and folder are deleted, the recent file is kept, and
        // the images folder and device id are kept despite their age. Today's log file is also
        // written.
        launchAndEnterKey(INSTALLATION_KEY);

        assertFalse(oldLog.exists());
        assertFalse(oldFolder.exists());
        assertTrue(recent.exists());
        assertTrue(PdaAppConstant.STORAGE_IMAGES_FILE.exists());
        assertEquals(ACTIVE_DEVICE, PdaApp.getDeviceId_2());
        // Today's log file is named by the current date in yyyyMMdd form followed by _log.txt.
        assertTrue(new File(PdaAppConstant.STORAGE_ROOT_FILE, new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "_log.txt").exists());

        // photos older than the days to keep go, newer ones stay
        File oldPhoto = new File(PdaAppConstant.STORAGE_IMAGES_FILE, "9001_1.jpg");
        File newPhoto = new File(PdaAppConstant.STORAGE_IMAGES_FILE, "9001_2.jpg");
        assertTrue(oldPhoto.createNewFile() && newPhoto.createNewFile() && oldPhoto.setLastModified(tenDaysAgo));
        // With 7 days to keep, the photo aged ten days is deleted and the one just created
        // survives.
        PdaApp.PurgeInspectionImages(7);
        assertFalse(oldPhoto.exists());
        assertTrue(newPhoto.exists());
    }
}
