/*
 * Tests the inspection screens for one labour line: the group list, an item group's details, and
 * the brake test, tyre and brake wear dialogs. Each test logs on through the full start-up chain,
 * then builds the group activity straight from an intent with the template and labour line extras.
 * Results are read back from the local database through the inspection entity managers. The
 * complete test also reads the JSON that the WorkshopServer saves to its received folder after the
 * outgoing loop delivers it. Group cards are found by their shown name, so the tests don't depend
 * on group order.
 */
package com.zalrorix.workshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.workshop.AppTestSupport;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeWearManager;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;
import com.zalrorix.workshop.enums.InspectionItemStatusTypes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest extends AppTestSupport {

    /** Logs Alex on and opens the inspection of line 9002 as its labour details screen does. */
    private static ActivityController<LabourInspectionGroupActivity> openInspection() throws Exception {
        // 301 is the template the tests inspect; inspectionWhoseTemplateIsMissingOpensEmpty passes
        // 399 instead.
        return openInspection(301);
    }

    private static ActivityController<LabourInspectionGroupActivity> openInspection(int templateId) throws Exception {
        // The log-on runs first because the inspection screen reads the app state it sets up. The
        // home activity it returns is not used.
        logOn(startUpToLogOn(), "Alex Turner", "1234");
        Intent intent = new Intent().putExtra("com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID", templateId)
                .putExtra("com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID", 9002);
        // setup() runs create, start and resume with these extras, as if the labour details screen
        // had started it.
        return Robolectric.buildActivity(LabourInspectionGroupActivity.class, intent).setup();
    }

    private static View group(LabourInspectionGroupActivity inspection, String name) {
        RecyclerView groups = inspection.findViewById(R.id.alsig_group_list);
        // Each lookup lays the list out again through card(), so a card reflects the latest
        // binding.
        return card(groups, position(groups, name));
    }

    private static int position(RecyclerView groups, String name) {
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++)
            if (((TextView) card(groups, i).findViewById(R.id.tignc_group_name_text)).getText().toString().equals(name))
                return i;
        throw new AssertionError("no group " + name);
    }

    private static ActivityController<LabourInspectionItemDetailsActivity> openGroup(LabourInspectionGroupActivity inspection, String name) {
        group(inspection, name).performClick();
        // Tapping a group card starts the item details screen; that started intent is built into a
        // live activity here.
        return Robolectric.buildActivity(LabourInspectionItemDetailsActivity.class, nextStarted(inspection)).setup();
    }

    private static List<InspectionItemEntity> items() {
        // Returns the items of every group, read from the local database rather than from any
        // screen.
        return InspectionItemManager.getInstance().getAllInspectionItems();
    }

    private static InspectionItemEntity item(String reference) {
        for (InspectionItemEntity item : items())
            if (item.getInspectionItemReferenceNumber().equals(reference))
                return item;
        // The failure message is the reference that was not found.
        throw new AssertionError(reference);
    }

    private static void passAll(LabourInspectionGroupActivity inspection, String group) {
        LabourInspectionItemDetailsActivity items = openGroup(inspection, group).get();
        // Pass All asks for confirmation first. Only the yes button marks the group's items as
        // passed.
        items.findViewById(R.id.alsi_pass_all_btn).performClick();
        click(latestDialog(), R.id.d_yn_ok_btn);
        // Finishing the details screen stands in for going back, so the next group can be opened
        // from the same group screen.
        items.finish();
    }

    /** Taps a tyre on the open axle dialog, types the values and confirms them. */
    private static void tyre(Dialog axles, int tyre, String depth, String pressure, String dateCode) {
        // The tap opens a details dialog on top of the axle dialog. latestDialog() is that details
        // dialog, and the axle dialog stays open for the next tyre.
        axles.findViewById(tyre).performClick();
        Dialog details = latestDialog();
        type(details.findViewById(R.id.dttd_axleDepth), depth);
        type(details.findViewById(R.id.dttd_axlePressure), pressure);
        type(details.findViewById(R.id.dttd_axleDateCode), dateCode);
        click(details, R.id.dttd_ok_btn);
    }

    private static void brakeWear(Dialog axles, int tyre, String wear) {
        axles.findViewById(tyre).performClick();
        Dialog details = latestDialog();
        type(details.findViewById(R.id.dbwd_breakWear), wear);
        click(details, R.id.dbwd_ok_btn);
    }

    /**
     * Typing key by key runs the field's input filters on each step, as a keyboard would. A
     * refused edit keeps the text as it was, so for a 0 to 100 field "101" goes "1", "10", then
     * "101" is refused and "10" stays.
     */
    private static String typedKeys(EditText field, String keys) {
        // Clearing goes through the filters too. An empty result is accepted.
        field.setText("");
        for (char key : keys.toCharArray())
            field.getText().append(key);
        return field.getText().toString();
    }

    @Test
    public void itemsArePassedFailedCommentedAndClearedWithGroupProgress() throws Exception {
        LabourInspectionGroupActivity inspection = openInspection().get();
        RecyclerView groups = inspection.findViewById(R.id.alsig_group_list);
        // The group list shows the item groups and one row for each of the three tests.
        assertEquals("two item groups and the three tests", 5, groups.getAdapter().getItemCount());
        assertEquals(3, items().size());
        assertEquals("0%", LogOnTest.textOf(inspection, R.id.alsig_group_progress_value_txt));
        // A holder bound first to an item group and then to the brake test must hide the
        // percentage. It would show a stale one if binding only ever set it visible.
        View reused = reusedCard(groups, position(groups, "Cab Interior"), position(groups, "Brake Test"));
        assertEquals("a test card shows no percentage", View.GONE, reused.findViewById(R.id.tignc_group_percentage_value_text).getVisibility());

        LabourInspectionItemDetailsActivity cab = openGroup(inspection, "Cab Interior").get();
        RecyclerView list = cab.findViewById(R.id.alsi_item_group_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("N/A is not allowed for seat belts", View.GONE, card(list, 0).findViewById(R.id.tibgnc_item_status_na_btn_layout).getVisibility());

        // One of the two cab items passed: 1 of 2 gives 50%.
        card(list, 0).findViewById(R.id.tibgnc_item_status_ok_btn).performClick();
        assertEquals(InspectionItemStatusTypes.Pass, item("1.1").getInspectionItemStatus_Enum());
        assertEquals("50%", LogOnTest.textOf(cab, R.id.alsi_item_group_progress_value_txt));
        card(list, 1).findViewById(R.id.tibgnc_item_status_fail_btn).performClick();
        assertEquals(InspectionItemStatusTypes.Fail, item("1.2").getInspectionItemStatus_Enum());
        card(list, 1).findViewById(R.id.tibgnc_item_status_na_btn).performClick();
        // N/A counts as answered, so with both items answered the group shows 100%.
        assertEquals(InspectionItemStatusTypes.NA, item("1.2").getInspectionItemStatus_Enum());
        assertEquals("100%", LogOnTest.textOf(cab, R.id.alsi_item_group_progress_value_txt));

        card(list, 1).findViewById(R.id.tibgnc_item_comments_btn).performClick();
        Dialog comments = latestDialog();
        assertEquals(View.GONE, comments.findViewById(R.id.diic_rectification_text_layout).getVisibility());
        // The rectification text field appears only after this button. Saving with it sets the
        // item's status to Rectification, not Fail.
        comments.findViewById(R.id.diic_item_status_rectification_btn).performClick();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.diic_rectification_text_layout).getVisibility());
        type(comments.findViewById(R.id.diic_comments_text), "Nearside mirror cracked");
        type(comments.findViewById(R.id.diic_rectification_text), "Mirror glass replaced");
        click(comments, R.id.diic_ok);
        assertEquals(InspectionItemStatusTypes.Rectification, item("1.2").getInspectionItemStatus_Enum());
        assertEquals("Nearside mirror cracked", item("1.2").getInspectionItemComments());
        assertEquals("Mirror glass replaced", item("1.2").getInspectionItemRectification());

        // Clear All resets each item in the group to Empty, so progress falls back to 0%.
        cab.findViewById(R.id.alsi_clear_all_btn).performClick();
        click(latestDialog(), R.id.d_yn_ok_btn);
        assertEquals(InspectionItemStatusTypes.Empty, item("1.1").getInspectionItemStatus_Enum());
        assertEquals("0%", LogOnTest.textOf(cab, R.id.alsi_item_group_progress_value_txt));
        cab.findViewById(R.id.alsi_pass_all_btn).performClick();
        click(latestDialog(), R.id.d_yn_ok_btn);
        assertEquals(InspectionItemStatusTypes.Pass, item("1.2").getInspectionItemStatus_Enum());
        assertEquals("100%", LogOnTest.textOf(cab, R.id.alsi_item_group_progress_value_txt));
        cab.onBackPressed();
        assertTrue(cab.isFinishing());
    }

    @Test
    public void completeInspectionIsSentWithItsJson() throws Exception {
        ActivityController<LabourInspectionGroupActivity> screen = openInspection();
        LabourInspectionGroupActivity inspection = screen.get();
        // The send button stays disabled until part of the inspection is done.
        assertFalse("nothing done yet", inspection.findViewById(R.id.alsig_send_inspection_btn).isEnabled());

        passAll(inspection, "Cab Interior");
        passAll(inspection, "Lights");
        // The group screen reads progress again on resume. Three items passed out of six parts
        // (three items plus three tests) gives 50%.
        screen.pause().resume();
        assertEquals("3 of 6", "50%", LogOnTest.textOf(inspection, R.id.alsig_group_progress_value_txt));

        group(inspection, "Brake Test").performClick();
        Dialog brakes = latestDialog();
        EditText service = brakes.findViewById(R.id.dibt_service_br_efficiency_txt);
        // Typed key by key, "101" ends as "10", as in typedKeys.
        assertEquals("a value over 100 is refused", "10", typedKeys(service, "101"));
        assertEquals("85", typedKeys(service, "85"));
        typedKeys(brakes.findViewById(R.id.dibt_secondary_br_efficiency_txt), "60");
        typedKeys(brakes.findViewById(R.id.dibt_parking_br_efficiency_txt), "30");
        // These two choices appear in the sent JSON as InspectionBrakeTestType 2 and
        // InspectionBrakeTestLaden "true".
        brakes.findViewById(R.id.dibt_brake_test_type_radio_decelerometer).performClick();
        brakes.findViewById(R.id.dibt_brake_test_radio_laden).performClick();
        type(brakes.findViewById(R.id.dibt_comments_text), "Pulls left");
        click(brakes, R.id.dibt_ok);

        group(inspection, "Condition of Tyres").performClick();
        Dialog tyres = latestDialog();
        // Prev is disabled on the first page; Next leads to axle 1.
        assertFalse(tyres.findViewById(R.id.tyreTestprevBtn).isEnabled());
        tyres.findViewById(R.id.tyreTestNextBtn).performClick();
        assertEquals("outer tyres of axle 1 first", "Axle - 1", ((TextView) tyres.findViewById(R.id.tyreTestAxleText)).getText().toString());
        tyre(tyres, R.id.TyreTestImageMandatory_NsOutAxle, "8.5", "110", "2423");
        tyre(tyres, R.id.TyreTestImageMandatory_OsOutAxle, "8.2", "110", "2423");
        assertEquals(View.VISIBLE, tyres.findViewById(R.id.ditt_tyre_NsOutAxle).getVisibility());
        // ditt_tyre_NsOutAxle and ditt_tyre_NsInAxle change visibility from axle to axle. The
        // values are entered through the separate TyreTestImageMandatory views.
        assertEquals(View.INVISIBLE, tyres.findViewById(R.id.ditt_tyre_NsInAxle).getVisibility());
        tyres.findViewById(R.id.tyreTestNextBtn).performClick();
        assertEquals("Axle - 2", ((TextView) tyres.findViewById(R.id.tyreTestAxleText)).getText().toString());
        assertEquals(View.INVISIBLE, tyres.findViewById(R.id.ditt_tyre_NsOutAxle).getVisibility());
        tyre(tyres, R.id.TyreTestImageMandatory_NsOutAxle, "6.1", "95", "1922");
        tyre(tyres, R.id.TyreTestImageMandatory_OsOutAxle, "6.3", "95", "1922");
        // Going back to axle 1 reloads its stored values into the details dialog, so depth shows
        // the 8.5 entered before.
        tyres.findViewById(R.id.tyreTestprevBtn).performClick();
        assertEquals("Axle - 1", ((TextView) tyres.findViewById(R.id.tyreTestAxleText)).getText().toString());
        tyres.findViewById(R.id.TyreTestImageMandatory_NsOutAxle).performClick();
        Dialog details = latestDialog();
        EditText depth = details.findViewById(R.id.dttd_axleDepth);
        assertEquals("8.5", depth.getText().toString());
        type(depth, "8.7");
        // Minus lowers 8.7 by one to 7.7, and plus below brings it back to 8.7.
        click(details, R.id.dttd_axleDepthMinus);
        assertEquals("minus keeps 2 decimals at most", "7.7", depth.getText().toString());
        click(details, R.id.dttd_axleDepthPlus);
        assertEquals("8.7", depth.getText().toString());
        // The details dialog closes through cancel, then the tyre dialog is confirmed as a whole.
        click(details, R.id.dttd_cancel_btn);
        click(tyres, R.id.ditt_ok);

        group(inspection, "Brake Wear").performClick();
        Dialog wear = latestDialog();
        // Each axle page takes NsOut and OsOut wear; axle 2's OsOut value 55 is checked in the
        // JSON.
        brakeWear(wear, R.id.BrWearTyreImageMandatory_NsOutAxle, "40");
        brakeWear(wear, R.id.BrWearTyreImageMandatory_OsOutAxle, "45");
        wear.findViewById(R.id.brakeWearNextBtn).performClick();
        brakeWear(wear, R.id.BrWearTyreImageMandatory_NsOutAxle, "50");
        brakeWear(wear, R.id.BrWearTyreImageMandatory_OsOutAxle, "55");
        click(wear, R.id.dibw_ok);

        // Three items and all three tests done give six of six parts, 100%, and this enables
        // sending.
        assertEquals("100%", LogOnTest.textOf(inspection, R.id.alsig_group_progress_value_txt));
        assertTrue(inspection.findViewById(R.id.alsig_send_inspection_btn).isEnabled());
        inspection.findViewById(R.id.alsig_send_inspection_btn).performClick();
        // Send checks the odometer reading first and the tacho calibration date second; each
        // missing value blocks sending with its own message.
        assertEquals(inspection.getString(R.string.lsi_odometer_enter_error), dialogText(R.id.display_msg_MsgTxt));
        type(inspection.findViewById(R.id.alsig_odometer_txt), "123456");
        inspection.findViewById(R.id.alsig_send_inspection_btn).performClick();
        assertEquals(inspection.getString(R.string.lsi_tacho_calibration_date), dialogText(R.id.display_msg_MsgTxt));

        inspection.findViewById(R.id.tacho_calib_date_btn).performClick();
        ((DatePicker) latestDialog().findViewById(R.id.datePicker)).updateDate(2026, 0, 15);
        click(latestDialog(), R.id.time_picker_ok_btn);
        // The date shows as day, month and two-digit year.
        assertEquals("15/01/26", LogOnTest.textOf(inspection, R.id.tacho_date_txt));

        inspection.findViewById(R.id.alsig_send_inspection_btn).performClick();
        assertEquals(inspection.getString(R.string.lsi_send_inspection_prompt), dialogText(R.id.yn_prompt_MsgTxt));
        click(latestDialog(), R.id.d_yn_ok_btn);
        // Confirming only queues the inspection and closes the screen; delivery happens later in
        // the outgoing loop.
        assertEquals("Inspection queued to send...", latestToast());
        assertTrue(inspection.isFinishing());

        // Ninety seconds of app time let the outgoing loop fire. The wait then runs until its
        // network call has emptied the queue.
        idle(90000);
        waitFor("the inspection to be sent", () -> OutgoingMsgQueueManager.getInstance().getAllOutgoingMsgQueue().isEmpty());
        File sent = null;
        for (File f : server.getReceivedFolder().listFiles())
            if (f.getName().startsWith("inspection_9002_"))
                sent = f;
        // If no file matched, sent is still null and this line throws.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(sent.toPath())));
        assertEquals(301, json.getInt("InspectionTemplateId"));
        assertEquals("123456", json.getString("InspectionOdometerReading"));
        assertEquals("2026-01-15T00:00:00", json.getString("InspectionTachoCalibrationDate"));
        assertEquals("85", json.getString("InspectionBrakeTestServiceBrakePerf"));
        assertEquals(2, json.getInt("InspectionBrakeTestType"));
        assertEquals("true", json.getString("InspectionBrakeTestLaden"));
        // The keys end with the axle number, so NsOutDepthAxle_2 holds the 6.1 typed for axle 2.
        assertEquals("6.1", json.getString("NsOutDepthAxle_2"));
        assertEquals("2423", json.getString("OsOutDateAxle_1"));
        assertEquals("55", json.getString("OsOutBrWearAxle_2"));
        assertEquals("2", json.getString("InspectionBreakWearMeasureType"));
        assertEquals(3, json.getJSONArray("Items").length());
        // Once the send is delivered, the local inspection row is deleted, so the lookup gives
        // null.
        assertEquals("the inspection is removed once delivered", null, InspectionManager.getInstance().getInspectionByTemplateId(301, 9002, (short) 1));
    }

    @Test
    public void brakeWearOfAxle10DoesNotLandOnAxle1() throws Exception {
        LabourInspectionGroupActivity inspection = openInspection().get();
        group(inspection, "Brake Wear").performClick();
        Dialog wear = latestDialog();
        // Each axle's own number is entered as its wear value, so a value that lands on the wrong
        // axle can be seen.
        for (int axle = 1; axle <= 9; axle++) {
            brakeWear(wear, R.id.BrWearTyreImageMandatory_NsOutAxle, String.valueOf(axle));
            brakeWear(wear, R.id.BrWearTyreImageMandatory_OsOutAxle, String.valueOf(axle));
            wear.findViewById(R.id.brakeWearNextBtn).performClick();
        }
        // Nine Next taps from axle 1 reach axle 10, whose label has two digits.
        assertEquals("Axle - 10", ((TextView) wear.findViewById(R.id.axleText)).getText().toString());
        brakeWear(wear, R.id.BrWearTyreImageMandatory_NsOutAxle, "33");
        click(wear, R.id.dibw_ok);

        InspectionEntity entity = InspectionManager.getInstance().getInspectionByTemplateId(301, 9002, (short) 1);
        // Brake wear is stored as one comma-separated value per axle. A limit of -1 keeps trailing
        // empty slots, so the array length counts every slot.
        String[] nsOut = InspectionBrakeWearManager.getInstance().getBrakeWearByInspectionId(entity.getInspectionId()).getIBW_NsOutBrWear().split(",", -1);
        assertEquals("1", nsOut[0]);
        // Index 9 is axle 10. Index 0 still holding "1" shows the axle 10 write did not replace
        // axle 1's value.
        assertEquals("33", nsOut[9]);
        assertEquals("twelve axle slots after many writes", 12, nsOut.length);
    }

    @Test
    public void inspectionWhoseTemplateIsMissingOpensEmpty() throws Exception {
        // 399 matches no template in the server's data. The screen must still open and stay open.
        LabourInspectionGroupActivity inspection = openInspection(399).get();

        assertFalse(inspection.isFinishing());
        // No inspection row is created for a template that is missing.
        assertEquals(null, InspectionManager.getInstance().getInspectionByTemplateId(399, 9002, (short) 1));
    }
}
