/*
 * Robolectric tests for the technician log-on screen cover PIN checks, the software update
 * download and handover to the installer, a failed download, sending log files, and the quit
 * prompt on back. Each test starts the app up to the log-on screen and checks toasts, dialog text,
 * the stored config, files on disk and what the test server received. textOf reads a TextView's
 * text and is also used by the labour details tests.
 */
package com.zalrorix.workshop.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogOnTest extends AppTestSupport {

    @Test
    public void rightPinReachesHomeWrongOrShortPinIsRefused() throws Exception {
        TechnicianLogInActivity logOn = startUpToLogOn();

        tapTechnician(logOn, "Alex Turner");
        Dialog pinDialog = latestDialog();
        // Three digits gives the four-digit prompt; four wrong digits gives the incorrect-PIN
        // toast.
        type(pinDialog.findViewById(R.id.dlp_technician_pin), "123");
        click(pinDialog, R.id.dlp_ok);
        assertEquals(logOn.getString(R.string.technician_ci_dialog_enter_4digit_txt), latestToast());
        type(pinDialog.findViewById(R.id.dlp_technician_pin), "4321");
        click(pinDialog, R.id.dlp_ok);
        assertEquals(logOn.getString(R.string.technician_ci_incorrect_pin), latestToast());
        // Even after idling 5000 ms no screen may have been started for the wrong PIN.
        idle(5000);
        assertNull(nextStarted(logOn));
        click(pinDialog, R.id.dlp_close);

        TechnicianHomeTabActivity home = logOn(logOn, "Alex Turner", "1234").get();
        assertEquals("Alex Turner", textOf(home, R.id.fh_technician_name));
        // The last logged-on technician is stored as the short 1.
        assertEquals(Short.valueOf((short) 1), ConfigManager.getInstance().getLastTechnicianLoggedInId(home));
        // The recorded call is accepted with its two parameters in either order.
        assertTrue(serverCalls().contains("GetDailyData technicianId=1 deviceId=" + ACTIVE_DEVICE)
                || serverCalls().contains("GetDailyData deviceId=" + ACTIVE_DEVICE + " technicianId=1"));
    }

    @Test
    public void updateDetailsDownloadAndHandOverToTheInstaller() throws Exception {
        ActivityController<TechnicianLogInActivity> screen = startUpToLogOnScreen();
        TechnicianLogInActivity logOn = screen.get();
        // In this set-up the update download icon is visible as soon as the log-on screen starts.
        assertEquals(View.VISIBLE, logOn.findViewById(R.id.soft_update_download_layout).getVisibility());

        assertTrue(logOn.findViewById(R.id.soft_update_download_img).performClick());
        Dialog details = latestDialog();
        assertEquals("Version: 1.0.2.3\nRelease Notes:", dialogText(R.id.dsud_title_soft_update_version_txt));
        String notes = dialogText(R.id.dsud_release_notes_details_txt);
        // The release notes must include the public line and leave out the internal one.
        assertTrue(notes, notes.contains("Faster job list.") && !notes.contains("internal"));
        assertEquals("device meets the minimum SDK", View.GONE, details.findViewById(R.id.software_update_prompt_min_SDK_version).getVisibility());

        PackageInstaller packageInstaller = logOn.getPackageManager().getPackageInstaller();
        // A one-element array lets the anonymous callback store the result that the waitFor lambda
        // reads; null means no session has finished yet.
        Boolean[] installed = new Boolean[1];
        packageInstaller.registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int sessionId) {}
            public void onBadgingChanged(int sessionId) {}
            public void onActiveChanged(int sessionId, boolean active) {}
            public void onProgressChanged(int sessionId, float progress) {}
            public void onFinished(int sessionId, boolean success) {
                installed[0] = success;
            }
        });
        click(details, R.id.dsud_ok_btn);
        waitFor("the install session", () -> installed[0] != null);

        assertTrue(installed[0]);
        assertEquals("Download Complete", latestToast());
        File apk = new File(PdaAppConstant.STORAGE_ROOT_FILE, "ApexRMSWorkshop.apk");
        // The downloaded file must match stubs/update.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/update.apk").toPath()), Files.readAllBytes(apk.toPath()));

        // the installer asks the user to confirm, then reports success, through the log-on screen
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status carries the confirm intent, which the screen must start; a
        // success status then shows the success toast.
        screen.newIntent(new Intent(logOn, TechnicianLogInActivity.class).setAction("com.zalrorix.workshop.SESSION_API_PACKAGE_INSTALLED")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm, nextStarted(logOn));
        screen.newIntent(new Intent(logOn, TechnicianLogInActivity.class).setAction("com.zalrorix.workshop.SESSION_API_PACKAGE_INSTALLED")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertEquals("Install succeeded!", latestToast());
    }

    @Test
    public void failedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
        TechnicianLogInActivity logOn = startUpToLogOn();
        // Pointing the update URL at a path the server does not have makes the download fail.
        ConfigManager.getInstance().setNewSoftwareVersionUrl(server.baseUrl() + "/updates/missing.apk");
        logOn.findViewById(R.id.soft_update_download_img).performClick();
        click(latestDialog(), R.id.dsud_ok_btn);

        waitFor("the failure", () -> latestDialog().findViewById(R.id.display_msg_MsgTxt) != null);
        assertEquals("Download failed", dialogText(R.id.display_msg_MsgTxt));
        Dialog progress = null;
        // The progress dialog is found among all dialogs shown by its progress text view; if
        // several match, the last one is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.dipc_progress_update_txt) != null)
                progress = shown;
        assertFalse("Downloading... is closed", progress.isShowing());
    }

    @Test
    public void logFilesAreZippedAndReachTheStandIn() throws Exception {
        TechnicianLogInActivity logOn = startUpToLogOn();

        assertTrue(logOn.findViewById(R.id.send_log_files_btn).performClick());
        click(latestDialog(), R.id.d_yn_ok_btn);
        waitFor("the upload", () -> "log file sent".equals(latestToast()));

        File zip = null;
        // The newest zip is picked by modification time; with >=, a later-listed file with the
        // same time replaces an earlier one.
        for (File f : server.getReceivedFolder().listFiles())
            if (f.getName().endsWith(".zip") && (zip == null || f.lastModified() >= zip.lastModified()))
                zip = f;
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.add(e.getName());
        }
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).endsWith("_log.txt"));
        // The zip's name is the log entry's name with _log.txt replaced by _logs.zip, and that
        // file must be gone once the upload is done.
        assertFalse("the zip is removed once sent", new File(PdaAppConstant.STORAGE_ROOT_FILE, entries.get(0).replace("_log.txt", "_logs.zip")).exists());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        TechnicianLogInActivity logOn = startUpToLogOn();

        // Back does not finish at once; it shows the quit prompt, and only OK finishes the screen.
        logOn.onBackPressed();
        assertEquals(logOn.getString(R.string.technician_ci_quit_prompt), dialogText(R.id.yn_prompt_MsgTxt));
        click(latestDialog(), R.id.d_yn_ok_btn);
        assertTrue(logOn.isFinishing());
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or subclass on that screen.
     */
    static String textOf(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
