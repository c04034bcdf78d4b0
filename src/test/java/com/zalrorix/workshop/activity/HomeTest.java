/*
 * Tests the home screen, reached through the full start-up and log-on chain against the
 * WorkshopServer that AppTestSupport starts. The tests cover clocking in and out, the employee
 * portal link, the jobs list and its reload, the holiday tab, the outgoing message queue and the
 * update-check timer. Results are checked in three places: the screen's views, the app's local
 * database through the entity managers, and what the server recorded. Notes sent by the app are
 * read back from the server's received folder.
 */
package com.zalrorix.workshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;
import com.zalrorix.workshop.enums.OutgoingMsgQueueTypes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Each call runs the whole start-up chain again: device file, installation key, log-on screen,
     * then the PIN dialog.
     */
    private static TechnicianHomeTabActivity home(String name, String pin) throws Exception {
        return logOn(startUpToLogOn(), name, pin).get();
    }

    /**
     * Writes a Notes-type entry straight into the outgoing queue, skipping the UI. The outgoing
     * loop or Send All delivers it later.
     */
    private static void queueNote(String text) {
        OutgoingMsgQueueManager.getInstance().CreateOrUpdateOutgoingMsgQueue(new OutgoingMsgQueueEntity((short) 1, 7001, 5001, 9001,
                OutgoingMsgQueueTypes.Notes.getOutgoingMsgQueueTypeId(), text, false));
    }

    private static String notesReceived() throws Exception {
        // The file name carries the 9001 that queueNote stores, so the two must change together.
        File notes = new File(server.getReceivedFolder(), "notes_9001.txt");
        // Before anything is received this gives "", so contains() checks fail instead of
        // throwing.
        return notes.exists() ? new String(Files.readAllBytes(notes.toPath())) : "";
    }

    private static TextView dueDate(View jobCard) {
        return jobCard.findViewById(R.id.ldcv_labour_due_date_txt);
    }

    @Test
    public void clockInThenOutChangesTheLabelAndTheStandInsState() throws Exception {
        TechnicianHomeTabActivity home = home("Alex Turner", "1234");
        Button clock = home.findViewById(R.id.fh_technician_clock_in_out_btn);
        assertEquals("Clock In", clock.getText().toString());

        // Clocking asks for confirmation first. Only the yes button starts the call to the server.
        clock.performClick();
        assertEquals("Are you sure you want to clock in?", dialogText(R.id.yn_prompt_MsgTxt));
        click(latestDialog(), R.id.d_yn_ok_btn);
        // The label flips only after the server round trip, so the main looper must be run until
        // it does.
        waitFor("clock in", () -> clock.getText().toString().equals("Clock Out"));
        assertTrue(server.isClockedIn(1));
        assertEquals(home.getString(R.string.technician_hm_last_clock_in_text), LogOnTest.textOf(home, R.id.fh_technician_clock_in_out_txt));
        // Only the bracket that opens the time text is checked, so the test doesn't depend on the
        // clock.
        assertTrue(LogOnTest.textOf(home, R.id.fh_technician_clock_in_out_time_txt).startsWith("["));

        clock.performClick();
        click(latestDialog(), R.id.d_yn_ok_btn);
        waitFor("clock out", () -> clock.getText().toString().equals("Clock In"));
        assertFalse(server.isClockedIn(1));
        assertEquals(home.getString(R.string.technician_hm_last_clock_out_text), LogOnTest.textOf(home, R.id.fh_technician_clock_in_out_txt));
    }

    @Test
    public void employeePortalOpensTheGuidUrlAndWithoutGuidTellsSo() throws Exception {
        TechnicianHomeTabActivity home = home("Alex Turner", "1234");
        home.findViewById(R.id.EmployeePortalButton).performClick();
        Intent browser = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL joins the server's base URL, the portal path and the logged-on technician's GUID
        // as empGUID.
        assertEquals(Uri.parse(server.baseUrl() + "/Employee/EmployeePortalLogin.aspx?empGUID=6f1c2a4e-0b7d-4d3e-9a51-2c8e7f3b9d10"), browser.getData());

        // log off, and on as a technician with no employee record GUID
        home.onBackPressed();
        // Back on the home screen asks before going to log-on. Confirming starts the log-on
        // activity, which is built from that started intent.
        assertEquals(home.getString(R.string.technician_hm_go_login_screen), dialogText(R.id.yn_prompt_MsgTxt));
        click(latestDialog(), R.id.d_yn_ok_btn);
        TechnicianLogInActivity logOn = Robolectric.buildActivity(TechnicianLogInActivity.class, nextStarted(home)).setup().get();
        TechnicianHomeTabActivity sams = logOn(logOn, "Sam Patel", "5678").get();
        sams.findViewById(R.id.EmployeePortalButton).performClick();
        // With no GUID, nothing is started and a message dialog is shown instead.
        assertNull(nextStarted(sams));
        assertTrue(dialogText(R.id.display_msg_MsgTxt).startsWith("You have no PIN set up in your employee record"));
    }

    @Test
    public void jobsListReloadsAndNotifiesANewJob() throws Exception {
        TechnicianHomeTabActivity home = home("Alex Turner", "1234");
        RecyclerView jobs = home.findViewById(R.id.technician_labour_jobs_card_list);
        // The server's data holds more jobs than these two. The home list filters by due date.
        assertEquals("due today and yesterday; not the future or old ones", 2, jobs.getAdapter().getItemCount());
        int overdue = home.getColor(R.color.job_card_due_date);
        // The overdue colour marks yesterday's card, so its position is found by colour rather
        // than assumed from the adapter's order.
        int yesterday = dueDate(card(jobs, 0)).getCurrentTextColor() == overdue ? 0 : 1;
        // A holder bound first to yesterday's job and then to today's must end with today's
        // colour. This would fail if binding only ever set the overdue colour.
        assertEquals("today's job on a holder that showed yesterday's", dueDate(card(jobs, 1 - yesterday)).getCurrentTextColor(),
                dueDate(reusedCard(jobs, yesterday, 1 - yesterday)).getCurrentTextColor());

        // The new line is due today for the logged-on technician, so after the reload it joins the
        // list and counts as a new job.
        server.addLabourLine(new JSONObject().put("technicianId", 1).put("jobId", 5010).put("labourId", 7010).put("lineId", 9010)
                .put("category", 1).put("dueInDays", 0).put("jobDescription", "Recovery").put("labourDescription", "Jump start")
                .put("vehicleReg", "LM12 NOP").put("vehicleMakeModel", "Ford Ranger").put("vehicleColour", "Black"));
        home.findViewById(R.id.technician_labour_reload_btn).performClick();
        // The reload runs in the background. The wait ends on the first toast that mentions
        // reloading, and the next line then checks its exact text.
        waitFor("the reload", () -> latestToast() != null && latestToast().contains("reload"));
        assertEquals("Labour details reloaded.", latestToast());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one new job.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The list is looked up again from the activity rather than through the earlier jobs
        // reference.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.technician_labour_jobs_card_list)).getAdapter().getItemCount());

        card(home.findViewById(R.id.technician_labour_jobs_card_list), 0).performClick();
        Intent details = nextStarted(home);
        assertEquals(LabourDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra holds a local row id. The lookup proves the card points at a row that exists
        // in the database.
        int id = details.getIntExtra("com.zalrorix.workshop.ACTIVITY_LABOUR_DETAILS_ID", -1);
        assertTrue(LabourDetailsManager.getInstance().getLabourDetailsById(id) != null);
    }

    @Test
    public void holidayTabListsTheHolidaysAndATapShowsTheNotes() throws Exception {
        TechnicianHomeTabActivity home = home("Alex Turner", "1234");
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Holidays", tabs.getTabAt(1).getText().toString());

        // The pager moves to the new page only once the main looper runs.
        tabs.getTabAt(1).select();
        idle(500);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView holidays = home.findViewById(R.id.technician_holiday_details_card_list);
        // The title row is an adapter item too, so two holidays give three rows.
        assertEquals("title row and two holidays", 3, holidays.getAdapter().getItemCount());

        // Position 1 is the first holiday; tapping it toasts that holiday's notes.
        card(holidays, 1).performClick();
        assertEquals("Family holiday", latestToast());
        // performClick returns false when no listener is set. Rebinding a holiday holder as the
        // title row must remove the holiday's listener.
        assertFalse("the title row takes no tap, also on a reused holder", reusedCard(holidays, 1, 0).performClick());
    }

    @Test
    public void outgoingLoopSendsQueuedNotesSendAllAndDelete() throws Exception {
        TechnicianHomeTabActivity home = home("Alex Turner", "1234");
        queueNote("Oil leak found");
        // Ninety seconds of app time let the outgoing loop's timer fire. The wait then runs until
        // the network call has emptied the queue.
        idle(90000);
        waitFor("the queued note to be sent", () -> OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty());
        assertTrue(notesReceived().contains("Oil leak found"));

        queueNote("Wrong note");
        queueNote("Customer waiting");
        // With messages still queued, back opens the pending-messages dialog.
        home.onBackPressed();
        RecyclerView pending = latestDialog().findViewById(R.id.dpom_msg_card_list);
        assertEquals(2, pending.getAdapter().getItemCount());
        // The dialog is kept here because the delete confirmation below becomes the latest dialog.
        android.app.Dialog pendingDialog = latestDialog();

        card(pending, 0).performClick();
        // Tapping a pending card toasts its queue row id. Here that is the first queued row,
        // "Wrong note".
        assertEquals(String.valueOf(OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().get(0).getId()), latestToast());
        card(pending, 0).findViewById(R.id.omdc_msg_del_btn).performClick();
        click(latestDialog(), R.id.d_yn_ok_btn);
        // After the confirmed delete, the adapter holds only "Customer waiting".
        assertEquals(1, pending.getAdapter().getItemCount());

        click(pendingDialog, R.id.dpom_send_all_btn);
        // Send All ends with this toast once every remaining entry is delivered. The notes file
        // then has the kept note and not the deleted one.
        waitFor("send all", () -> "Sent all outgoing messages".equals(latestToast()));
        assertTrue(OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty());
        assertTrue(notesReceived().contains("Customer waiting"));
        assertFalse(notesReceived().contains("Wrong note"));
    }

    @Test
    public void homeChecksForAnUpdateOnItsTimer() throws Exception {
        home("Alex Turner", "1234");
        // serverCalls() counts from this test's start, so calls made during start-up and log-on
        // are among the two.
        waitFor("the home screen's update check", () -> serverCalls().stream().filter(c -> c.startsWith("IsSoftwareUpdateAvailable")).count() == 2);
    }
}
