/*
 * Robolectric tests drive the labour-line screen end to end: each test logs a technician on, opens
 * a line by looking up its stored entity id from a line number, then clicks buttons and dialogs
 * and checks the screen, the local labour store, the outgoing message queue and what the test
 * server received. Start and end times go through a time-picker dialog and then a yes/no confirm.
 * Photos go through a camera intent whose output URI the test fills with a JPEG. Background sends
 * are awaited with waitFor and idle, and the photo test lets late replies in before it ends.
 */
package com.zalrorix.workshop.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LabourDetailsTest extends AppTestSupport {

    /** Logs Alex on and opens a labour line as its job card does. */
    private static LabourDetailsActivity open(int lineId) throws Exception {
        // Returns the screen after full setup; tests that must pause, stop or recreate it use
        // openScreen to keep the controller.
        return openScreen(lineId).get();
    }

    /**
     * Logs on as Alex Turner with PIN 1234, then builds the screen with create, start and resume
     * already run by setup.
     */
    private static ActivityController<LabourDetailsActivity> openScreen(int lineId) throws Exception {
        logOn(startUpToLogOn(), "Alex Turner", "1234");
        // The extra carries the entity's own id found from the line number, not the line number
        // itself, so the line must already be in the local store.
        Intent intent = new Intent().putExtra("com.zalrorix.workshop.ACTIVITY_LABOUR_DETAILS_ID",
                LabourDetailsManager.getInstance().getLabourDetailsByLineId(lineId).getId());
        return Robolectric.buildActivity(LabourDetailsActivity.class, intent).setup();
    }

    /**
     * Clicking a time button opens the picker; OK there opens a yes/no confirm, and only OK on
     * that confirm sends. The second latestDialog call must come after the first click, because
     * the confirm is only shown then.
     */
    private static void pickTimeAndSend(Activity details, int button, int hour, int minute) {
        details.findViewById(button).performClick();
        Dialog picker = latestDialog();
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        click(picker, R.id.time_picker_ok_btn);
        click(latestDialog(), R.id.d_yn_ok_btn);
    }

    /**
     * Reads the line from the manager on every call, so the waitFor lambdas see what was saved
     * after the send.
     */
    private static LabourDetailsEntity line(int lineId) {
        return LabourDetailsManager.getInstance().getLabourDetailsByLineId(lineId);
    }

    @Test
    public void startPauseAndEndAreSentWithThePausedMinutes() throws Exception {
        ActivityController<LabourDetailsActivity> screen = openScreen(9001);
        LabourDetailsActivity details = screen.get();
        assertEquals("AB12 CDE", LogOnTest.textOf(details, R.id.ld_veh_reg));
        assertEquals("Replace oil and filters", LogOnTest.textOf(details, R.id.ld_labour_desc));

        // Hour 0, minute 1 must reach the server as a start ending in T00:01:00 and show as 00:01.
        pickTimeAndSend(details, R.id.ld_start_time_btn, 0, 1);
        // The send to the server and the local save are awaited one after the other, as both
        // finish in the background.
        waitFor("the start", () -> server.findLabourLine(9001).has("start"));
        waitFor("the start saved", () -> line(9001).getLabourActualStartTime() != null);
        // Lets pending work run before the label and button visibility are checked.
        idle(1500);
        assertTrue(server.findLabourLine(9001).getString("start").endsWith("T00:01:00"));
        assertEquals("00:01", LogOnTest.textOf(details, R.id.ld_start_time));
        assertEquals(View.GONE, details.findViewById(R.id.ld_start_time_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ld_end_time_btn).getVisibility());

        // Pausing relabels the button to Restart and hides the end button, so a paused line cannot
        // be ended.
        details.findViewById(R.id.ld_pause_time_btn).performClick();
        assertEquals("Restart", LogOnTest.textOf(details, R.id.ld_pause_start_end_time_lbl));
        assertEquals(View.GONE, details.findViewById(R.id.ld_end_time_btn).getVisibility());
        // the technician leaves the screen and comes back a quarter of an hour later
        screen.pause().stop();
        LabourDetailsEntity paused = line(9001);
        paused.setLabourLastPausedTime(new Date(paused.getLabourLastPausedTime().getTime() - 15 * 60000L));
        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(paused);
        // The screen comes back through restart, start and resume, and must pick up the edited
        // pause time from the store.
        screen.restart().start().resume();
        details.findViewById(R.id.ld_end_pause_time_btn).performClick();
        assertEquals("Pause", LogOnTest.textOf(details, R.id.ld_pause_start_end_time_lbl));

        // an end time picked but not sent is not saved by a pause
        details.findViewById(R.id.ld_end_time_btn).performClick();
        click(latestDialog(), R.id.time_picker_ok_btn);
        click(latestDialog(), R.id.d_yn_close_btn);
        details.findViewById(R.id.ld_pause_time_btn).performClick();
        assertEquals(null, line(9001).getLabourActualEndTime());
        details.findViewById(R.id.ld_end_pause_time_btn).performClick();

        // 23:58 must reach the server as a finish ending in T23:58:00, together with the 15 paused
        // minutes.
        pickTimeAndSend(details, R.id.ld_end_time_btn, 23, 58);
        waitFor("the finish", () -> server.findLabourLine(9001).has("finish"));
        assertTrue(server.findLabourLine(9001).getString("finish").endsWith("T23:58:00"));
        assertEquals(15, server.findLabourLine(9001).getInt("pausedMinutes"));
        waitFor("the end saved", () -> line(9001).getLabourActualEndTime() != null);
    }

    @Test
    public void lineNeedingAnInspectionIsEndedThroughTheInspection() throws Exception {
        LabourDetailsActivity details = open(9002);
        pickTimeAndSend(details, R.id.ld_start_time_btn, 0, 1);
        waitFor("the start saved", () -> line(9002).getLabourActualStartTime() != null);
        idle(1500);

        details.findViewById(R.id.ld_end_time_btn).performClick();
        assertEquals(details.getString(R.string.labour_details_inspection_require_prompt), dialogText(R.id.yn_prompt_MsgTxt));
        click(latestDialog(), R.id.d_yn_ok_btn);

        // OK on the prompt starts the inspection screen with template 301 and the line number
        // 9002, not the entity id.
        Intent inspection = nextStarted(details);
        assertEquals(LabourInspectionGroupActivity.class.getName(), inspection.getComponent().getClassName());
        assertEquals(301, inspection.getIntExtra("com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID", -1));
        assertEquals(9002, inspection.getIntExtra("com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID", -1));
        // No end time is saved here; the line is ended through the inspection instead.
        assertTrue("no end time", line(9002).getLabourActualEndTime() == null);
    }

    @Test
    public void noteIsQueuedAndReachesTheStandInEmptyNoteRefused() throws Exception {
        LabourDetailsActivity details = open(9001);
        details.findViewById(R.id.labour_details_menu_option_fbtn).performClick();
        details.findViewById(R.id.ld_add_note_fbtn).performClick();
        Dialog notes = latestDialog();

        // A note of only spaces counts as empty: a message is shown and nothing is queued.
        type(notes.findViewById(R.id.dan_note_edit_text), "   ");
        click(notes, R.id.dan_ok_btn);
        assertEquals("Please enter notes text to send", dialogText(R.id.display_msg_MsgTxt));
        assertTrue(OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty());

        // The same dialog is used again after the refusal; a real note is queued, not sent at
        // once, so the queue holds one entry.
        type(notes.findViewById(R.id.dan_note_edit_text), "Rear brake pipe corroded");
        click(notes, R.id.dan_ok_btn);
        assertEquals("Notes queued to send...", latestToast());
        assertEquals(1, OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().size());

        // Idling 90000 ms covers the send loop's period; once the queue empties, the server holds
        // the text in notes_9001.txt.
        idle(90000);
        waitFor("the note to be sent", () -> OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty());
        String received = new String(Files.readAllBytes(new File(server.getReceivedFolder(), "notes_9001.txt").toPath()));
        assertTrue(received.contains("Rear brake pipe corroded"));
    }

    /** Plays the device's camera: writes a photo to the app's URI and returns OK. */
    private static void takePhoto(LabourDetailsActivity details, int width, int height) throws Exception {
        // The capture intent must be both the next activity started for a result and the next one
        // started. Its output URI must use the app's file provider; a JPEG at quality 100 is
        // written there and RESULT_OK is returned with no data, so the app has to read the photo
        // from its own URI.
        ShadowActivity.IntentForResult capture = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(capture.intent, nextStarted(details));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zalrorix.workshop.fileProvider", output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = details.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(details).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void photosAreCompressedShownOpenedFullScreenAndSent() throws Exception {
        // Registering an app that resolves ACTION_IMAGE_CAPTURE gives the package manager a camera
        // to find; it is added after the screen opens and before the take-photo button is clicked.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        ActivityController<LabourDetailsActivity> screen = openScreen(9001);
        LabourDetailsActivity details = screen.get();
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(camera, cameraApp);

        details.findViewById(R.id.labour_details_menu_option_fbtn).performClick();
        details.findViewById(R.id.ld_take_photo_fbtn).performClick();
        takePhoto(details, 2560, 1920);
        // After each photo a yes/no prompt gives the count taken; OK takes another and close
        // stops.
        assertTrue(dialogText(R.id.yn_prompt_MsgTxt).contains("1 taken"));
        click(latestDialog(), R.id.d_yn_ok_btn);
        // the screen is recreated while the camera is open; the photo comes back before it resumes
        Bundle saved = new Bundle();
        // The screen is saved and destroyed while the camera is open, then rebuilt from the saved
        // bundle. The second photo is delivered before resume, so the screen must have kept the
        // pending output URI in its saved state.
        screen.pause().stop().saveInstanceState(saved).destroy();
        screen = Robolectric.buildActivity(LabourDetailsActivity.class, screen.getIntent()).create(saved).start().restoreInstanceState(saved).postCreate(saved);
        details = screen.get();
        takePhoto(details, 960, 1280);
        screen.resume();
        assertTrue(dialogText(R.id.yn_prompt_MsgTxt).contains("2 taken"));
        click(latestDialog(), R.id.d_yn_close_btn);

        // The first photo, 2560 × 1920, is stored under folder 9001_1 as 9001_1.jpg and scaled to
        // 1280 wide. The second, 960 × 1280, stays 960 wide, as the viewer checks show.
        File folder = new File(PdaAppConstant.STORAGE_IMAGES_FILE, "9001_1");
        File first = new File(folder, "9001_1.jpg");
        assertEquals("compressed to 1280 wide", 1280, android.graphics.BitmapFactory.decodeFile(first.getPath()).getWidth());
        RecyclerView thumbnails = details.findViewById(R.id.ld_image_card_list);
        assertEquals(View.VISIBLE, details.findViewById(R.id.labour_details_labour_images_layout).getVisibility());
        assertEquals(2, thumbnails.getAdapter().getItemCount());

        // Clicking the first thumbnail starts the full-screen viewer, which opens on the 1280-wide
        // photo.
        card(thumbnails, 0).performClick();
        Intent full = nextStarted(details);
        FullScreenImageViewActivity viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, full).setup().get();
        ImageSwitcher image = viewer.findViewById(R.id.full_screen_image_switcher);
        // An ImageSwitcher keeps two child views, so drawables already seen are collected to tell
        // which picture was just set.
        java.util.Set<Object> seen = new java.util.HashSet<>();
        assertEquals(1280, newlyShownWidth(image, seen));
        viewer.findViewById(R.id.full_screen_next_btn).performClick();
        assertEquals(960, newlyShownWidth(image, seen));
        // Lets pending work run before moving back.
        idle(1000);
        viewer.findViewById(R.id.full_screen_previous_btn).performClick();
        assertEquals(1280, newlyShownWidth(image, seen));
        viewer.findViewById(R.id.full_screen_close_btn).performClick();
        assertTrue(viewer.isFinishing());
        // opened with no index, previous goes to the last photo
        full.removeExtra("com.zalrorix.workshop.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX");
        viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, full).setup().get();
        image = viewer.findViewById(R.id.full_screen_image_switcher);
        assertEquals(1280, newlyShownWidth(image, seen));
        viewer.findViewById(R.id.full_screen_previous_btn).performClick();
        assertEquals(960, newlyShownWidth(image, seen));

        // The stored bytes are read before sending and must arrive at the server unchanged.
        byte[] sent = Files.readAllBytes(first.toPath());
        idle(90000);
        // idleAgain always returns false, so each poll that finds the queue not yet empty runs
        // another 90000 ms idle.
        waitFor("both photos to be sent", () -> OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty()
                || idleAgain());
        assertArrayEquals(sent, Files.readAllBytes(new File(server.getReceivedFolder(), "9001_1.jpg").toPath()));
        assertTrue(new File(server.getReceivedFolder(), "9001_2.jpg").exists());
        // the quick clock here lets the 90 s loop send again before a reply is back: those
        // replies are let in before the next test starts
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    /**
     * Runs one more 90000 ms idle and returns false, so it can sit in a waitFor condition without
     * ever ending the wait itself.
     */
    private static boolean idleAgain() {
        idle(90000);
        return false;
    }

    /** The width of the picture the switcher was last given. */
    private static int newlyShownWidth(ImageSwitcher image, java.util.Set<Object> seen) {
        // Returns the width of the first child drawable not yet in seen, adding it to seen; throws
        // if every child is empty or already seen. Each drawable is taken to be a BitmapDrawable.
        for (int i = 0; i < image.getChildCount(); i++) {
            Object drawable = ((ImageView) image.getChildAt(i)).getDrawable();
            if (drawable != null && seen.add(drawable))
                return ((BitmapDrawable) drawable).getBitmap().getWidth();
        }
        throw new AssertionError("no new picture shown");
    }
}
