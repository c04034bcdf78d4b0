/*
 * Shows one labour line from the local database and lets the technician record its start, pause,
 * restart and end times, take photos and queue notes, and open its safety inspection. onCreate
 * binds the menu views, and onResume calls loadLabourDetails. That method rereads the entity by
 * id, fills the screen and decides which time buttons show. A picked start or end time is written
 * into the in-memory entity and confirmed, then sent through webServiceManager by a Runnable
 * posted after a delay. The entity is saved only when the call succeeds. Photos go to a per-line
 * folder, and photos and notes are queued as outgoing messages.
 */
package com.zalrorix.workshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.LabourImageThumbNailCardAdapter;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.enums.OutgoingMsgQueueTypes;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.ImageUtils;
import com.zalrorix.workshop.utils.TimePickerUtils;
import com.zalrorix.workshop.webService.WebServiceParams.FinishLabourParam;
import com.zalrorix.workshop.webService.WebServiceParams.StartLabourParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LabourDetailsActivity extends BaseActivity {
    /**
     * Id of the labour line to show, read from the launching intent; -1 when the extra is absent,
     * which loadLabourDetails expects to find in the database.
     */
    private int _currentLabourDetailsId;
    /**
     * Reloaded from the database by loadLabourDetails and by the pause button. The time picker
     * writes picked times into it before they are confirmed, so it can hold unsaved values.
     */
    private LabourDetailsEntity _currentLabourDetailsEntity;
    /**
     * Set by SetLabourImageDirectory. It is both where new photos are written and where thumbnails
     * are listed from.
     */
    private File _currentLabourImageDirectory;
    private Animation menu_button_open, menu_button_close, menu_button_text_open, menu_button_text_close;
    /**
     * Tracks whether the floating menu is expanded; showHideMenuOption reads it to choose between
     * opening and closing, then flips it.
     */
    private Boolean isMenuOpen = false;
    ScrollView ld_scroll_layout;
    RelativeLayout bac_dim_layout;
    FloatingActionButton ld_do_inspection_fbtn, ld_add_note_fbtn, ld_take_photo_fbtn;
    RecyclerView ld_image_card_list;
    TextView ld_take_photo_txt, ld_add_note_txt, ld_do_inspection_txt, ld_pause_start_end_time_lbl;
    ImageButton ld_start_time_btn, ld_end_time_btn, ld_end_pause_time_btn, ld_pause_time_btn;
    View ld_pause_start_end_time_divider_view;
    LinearLayout ld_pause_start_end_time_lyt, labour_details_labour_images_layout;
    EditText ld_start_time, ld_end_time;
    private RecyclerView.Adapter ld_image_card_list_adapter;
    private RecyclerView.LayoutManager ld_image_card_list_manager;
    /**
     * Decides in sendTimePrompt whether a confirmed time goes out as a start or a finish request.
     * loadLabourDetails derives it from the saved start time, and a successful start sets it.
     */
    private boolean hasStartTime = false;
    /**
     * Kept as a field so dialog_closeRunnable can dismiss the picker after a web call finishes.
     */
    private Dialog dialogTimePicker;

    /**
     * Target file handed to the camera app; handleImageCapture compresses and queues it when the
     * capture returns. It is saved in the instance state so it survives the activity being
     * recreated.
     */
    private File lastSavedImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_details);
        setActionBarAndTittle(R.string.action_bar_tittle_labour_details);

        //Get extra, into the activity.
        _currentLabourDetailsId = getIntent().getIntExtra(PdaAppConstant.ACTIVITY_EXTRA_LABOUR_DETAILS_ID, -1);

        // Recreated while the camera was open: its result arrives before onResume, and needs the
        // photo's file and the labour line.
        if (savedInstanceState != null) {
            lastSavedImageFile = (File) savedInstanceState.getSerializable("lastSavedImageFile");
            // Without a saved state the entity is loaded later by onResume through
            // loadLabourDetails.
            _currentLabourDetailsEntity = LabourDetailsManager.getInstance().getLabourDetailsById(_currentLabourDetailsId);
        }

        // Binds the menu and pause-row views once. loadLabourDetails, which runs from onResume
        // after this, uses the pause row and divider bound here.
        LoadElements();
    }

    /**
     * Menu button Handling Starts
     */
    public void bac_dim_layout_click(View v) {
        // The dim background is visible only while the menu is open, so tapping it always closes
        // the menu.
        showHideMenuOption();
    }

    /**
     * Shared click handler for the menu button and for each option's button and label, which route
     * to the same action.
     */
    public void menuItemClicked(View v) {
        int id = v.getId();
        if (id == R.id.labour_details_menu_option_fbtn) {
            showHideMenuOption();
        } else if (id == R.id.ld_take_photo_fbtn || id == R.id.ld_take_photo_txt) {
            showCameraPreview();
        } else if (id == R.id.ld_add_note_fbtn || id == R.id.ld_add_note_txt) {
            showAddNotesDialog();
        } else if (id == R.id.ld_do_inspection_fbtn || id == R.id.ld_do_inspection_txt) {
            // The inspection option acts only when the line needs a safety inspection; otherwise
            // the tapped view is made unclickable.
            if (_currentLabourDetailsEntity.requireToDoSafetyInspection()) {
                showHideMenuOption();
                startInspectionActivity();
            } else {
                v.setClickable(false);
            }
        }
    }

    /**
     * Toggles the menu, animating each option's button and label and switching its clickable flag
     * so hidden options can't be tapped. The inspection option is included only when the line
     * needs an inspection. It relies on the animations loaded by LoadAnim in loadLabourDetails.
     */
    public void showHideMenuOption() {
        if (!isMenuOpen) {
            ld_add_note_fbtn.startAnimation(menu_button_open);
            ld_add_note_fbtn.setClickable(true);
            ld_add_note_txt.startAnimation(menu_button_text_open);
            ld_add_note_txt.setClickable(true);
            ld_take_photo_fbtn.startAnimation(menu_button_open);
            ld_take_photo_fbtn.setClickable(true);
            ld_take_photo_txt.startAnimation(menu_button_text_open);
            ld_take_photo_txt.setClickable(true);
            if (_currentLabourDetailsEntity.requireToDoSafetyInspection()) {
                ld_do_inspection_fbtn.startAnimation(menu_button_open);
                ld_do_inspection_fbtn.setClickable(true);
                ld_do_inspection_txt.startAnimation(menu_button_text_open);
                ld_do_inspection_txt.setClickable(true);
            }
            bac_dim_layout.setVisibility(View.VISIBLE);
            isMenuOpen = true;
        } else {
            bac_dim_layout.setVisibility(View.GONE);
            ld_add_note_fbtn.startAnimation(menu_button_close);
            ld_add_note_fbtn.setClickable(false);
            ld_add_note_txt.startAnimation(menu_button_text_close);
            ld_add_note_txt.setClickable(false);
            ld_take_photo_fbtn.startAnimation(menu_button_close);
            ld_take_photo_fbtn.setClickable(false);
            ld_take_photo_txt.startAnimation(menu_button_text_close);
            ld_take_photo_txt.setClickable(false);
            if (_currentLabourDetailsEntity.requireToDoSafetyInspection()) {
                ld_do_inspection_fbtn.startAnimation(menu_button_close);
                ld_do_inspection_fbtn.setClickable(false);
                ld_do_inspection_txt.startAnimation(menu_button_text_close);
                ld_do_inspection_txt.setClickable(false);
            }
            isMenuOpen = false;
        }
    }
    /**
     * Menu button Handling Ends
     */

    private void loadThumbNailImages() {

        // A null or empty listing hides the thumbnail strip entirely.
        ArrayList<String> files = ImageUtils.getFilePaths(_currentLabourImageDirectory);

        if (files != null && files.size() > 0) {
            labour_details_labour_images_layout.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are built on each call, so the strip reflects the
            // folder as it is now, including a photo just taken.
            ld_image_card_list_manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            ld_image_card_list.setLayoutManager(ld_image_card_list_manager);
            ld_image_card_list_adapter = new LabourImageThumbNailCardAdapter(this, _currentLabourImageDirectory.getAbsolutePath(), files);
            ld_image_card_list.setAdapter(ld_image_card_list_adapter);
        } else {
            labour_details_labour_images_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Delays the web calls; it posts to the thread that built the activity.
     */
    private final Handler webCallHandler = new Handler();

    /**
     * Sends the start request built in sendStartLabour_Request. Success and failure each lead to
     * their own handler; a timeout is logged first and then treated as a failure.
     */
    private final Runnable webCallRunnable_startLabour = new Runnable() {
        public void run() {

            if (!PdaApp.isOnline()) {
                unableToConnect();
                UnLockScreenOrientation();
                return;
            }

            // Guards against running with no request built; it logs the resource message, shows a
            // user message and hides the progress dialog.
            if (webServiceManager.mStartLabourParam == null) {
                String msg = getString(R.string.labour_details_request_empty_param);
                PdaApp.logToLogFile(msg, false);

                msg = "Failed to start labour, please try again.";
                displayUserMessage(msg, true);

                hideProgressDialog();

                return;
            }

            webServiceManager.StartLabourLine(new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    onStartLabourSuccess();
                }

                @Override
                public void onServiceCallFailure() {
                    onStartLabourFail();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                    onStartLabourFail();
                }
            });
        }
    };

    /**
     * Mirrors the start runnable for the finish request built in sendFinishLabour_Request.
     */
    private final Runnable webCallRunnable_finishLabour = new Runnable() {
        public void run() {

            if (!PdaApp.isOnline()) {
                unableToConnect();
                UnLockScreenOrientation();
                return;
            }

            if (webServiceManager.mFinishLabourParam == null) {
                String msg = getString(R.string.labour_details_request_empty_param);
                PdaApp.logToLogFile(msg, false);

                msg = "Failed to finish labour, please try again.";
                displayUserMessage(msg, true);

                hideProgressDialog();

                return;
            }

            webServiceManager.FinishLabourLine(new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    onFinishLabourSuccess();
                }

                @Override
                public void onServiceCallFailure() {
                    onFinishLabourFail();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                    onFinishLabourFail();
                }
            });
        }
    };

    /**
     * Runs after PROGRESS_DIALOG_CLOSE_DELAY so the user can read the result text before the
     * progress dialog and time picker close. It also releases the orientation lock set in
     * showTimeDialog.
     */
    private final Handler dialog_closeHandler = new Handler();
    private final Runnable dialog_closeRunnable = new Runnable() {
        public void run() {
            hideProgressDialog();
            // dialogTimePicker is always set here, since requests start only from the picker's OK
            // path through sendTimePrompt.
            dialogTimePicker.dismiss();
            UnLockScreenOrientation();
        }
    };

    /**
     * The entity already holds the end time picked in the time dialog, so saving it here is what
     * persists that time.
     */
    private void onFinishLabourSuccess() {
        String message = "Finish labour request sent.";
        updateProgressText(message);

        // Update database
        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(_currentLabourDetailsEntity);

        // Clearing the param makes a repeated runnable run stop at its null check instead of
        // sending the request again.
        webServiceManager.mFinishLabourParam = null;

        // Hide End Labour Button, reload the activity.
        ld_end_time_btn.setVisibility(View.GONE);
        // Rereads the saved entity and recomputes every button, so the end time now shows and the
        // pause row hides.
        loadLabourDetails();

        // Removing any pending close first leaves only one close scheduled.
        dialog_closeHandler.removeCallbacks(dialog_closeRunnable);
        dialog_closeHandler.postDelayed(dialog_closeRunnable, PdaAppConstant.PROGRESS_DIALOG_CLOSE_DELAY);
    }

    /**
     * The entity is not saved here, so the picked end time stays only in memory until the next
     * reread from the database.
     */
    private void onFinishLabourFail(){

        String message = "Failed to send\nTry again";
        updateProgressText(message);

        webServiceManager.mFinishLabourParam = null;

        dialog_closeHandler.removeCallbacks(dialog_closeRunnable);
        dialog_closeHandler.postDelayed(dialog_closeRunnable, PdaAppConstant.PROGRESS_DIALOG_CLOSE_DELAY);
    }

    private void sendFinishLabour_Request() {

        // Combines today's date with the end-time text; for example, text 14:30 becomes today at
        // 14:30, parsed with FORMATE_DDMMYY_HHMM.
        String today_dt = DisplayUtils.formatDateAsDDMMYYYY(new Date()) + " " + ld_end_time.getText().toString();
        Date _finishDt = BasicUtils.getDateFromString(today_dt, BasicUtils.FORMATE_DDMMYY_HHMM);

        // The technician id is narrowed to a short. The total paused time is sent as the entity's
        // stored value.
        webServiceManager.mFinishLabourParam = new FinishLabourParam(
                configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(),
                _currentLabourDetailsEntity.getLabourId(),
                _currentLabourDetailsEntity.getLabourLineId(),
                _finishDt,
                _currentLabourDetailsEntity.getLabourTotalPausedTime()
        );

        showProgressDialog("Sending finished labour request");

        // Removing before posting drops any earlier request still waiting, so one confirmation
        // produces at most one call.
        webCallHandler.removeCallbacks(webCallRunnable_finishLabour);
        webCallHandler.postDelayed(webCallRunnable_finishLabour, PdaAppConstant.CALL_WEB_METHOD_DELAY);
    }

    private void sendStartLabour_Request() {

        // Same date-plus-typed-time combination as the finish request, using the start-time text.
        String today_dt = DisplayUtils.formatDateAsDDMMYYYY(new Date()) + " " + ld_start_time.getText().toString();
        Date _d = BasicUtils.getDateFromString(today_dt, BasicUtils.FORMATE_DDMMYY_HHMM);

        webServiceManager.mStartLabourParam = new StartLabourParam(
                configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(),
                _currentLabourDetailsEntity.getLabourId(),
                _currentLabourDetailsEntity.getLabourLineId(),
                _d
        );

        showProgressDialog("Sending start labour request");

        webCallHandler.removeCallbacks(webCallRunnable_startLabour);
        webCallHandler.postDelayed(webCallRunnable_startLabour, PdaAppConstant.CALL_WEB_METHOD_DELAY);
    }

    /**
     * Saves the entity carrying the picked start time, then sets hasStartTime so the next
     * confirmed time is sent as a finish.
     */
    private void onStartLabourSuccess() {

        String message = "start labour request sent.";

        updateProgressText(message);

        // Update database
        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(_currentLabourDetailsEntity);

        hasStartTime = true;

        webServiceManager.mStartLabourParam = null;

        // Hide Start Labour Button, reload the activity.
        ld_start_time_btn.setVisibility(View.GONE);
        // loadLabourDetails recomputes these from the saved entity, so the end button stays
        // visible only if the line is not paused.
        ld_end_time_btn.setVisibility(View.VISIBLE);
        loadLabourDetails();

        dialog_closeHandler.removeCallbacks(dialog_closeRunnable);
        dialog_closeHandler.postDelayed(dialog_closeRunnable, PdaAppConstant.PROGRESS_DIALOG_CLOSE_DELAY);
    }

    /**
     * As with a failed finish, the picked start time is not saved and hasStartTime stays false.
     */
    private void onStartLabourFail(){

        String message = "Failed to send\nTry again";

        updateProgressText(message);

        webServiceManager.mStartLabourParam = null;

        dialog_closeHandler.removeCallbacks(dialog_closeRunnable);
        dialog_closeHandler.postDelayed(dialog_closeRunnable, PdaAppConstant.PROGRESS_DIALOG_CLOSE_DELAY);
    }

    /**
     * Rereads the entity and fills the vehicle, job and labour texts. It sets the time buttons
     * from four states: not started shows Start; started and running shows End and Pause; paused
     * shows Restart; ended shows neither. It also reloads animations, the image folder and the
     * thumbnails.
     */
    private void loadLabourDetails() {
        _currentLabourDetailsEntity = LabourDetailsManager.getInstance().getLabourDetailsById(_currentLabourDetailsId);
        ld_scroll_layout = (ScrollView) findViewById(R.id.ld_scroll_layout);
        ld_image_card_list = (RecyclerView) findViewById(R.id.ld_image_card_list);

        labour_details_labour_images_layout = (LinearLayout) findViewById(R.id.labour_details_labour_images_layout);

        // Recomputed from the database, so an unsent start time picked in the dialog does not
        // count.
        hasStartTime = _currentLabourDetailsEntity.getLabourActualStartTime() != null;

        TextView ld_veh_make = (TextView) findViewById(R.id.ld_veh_make);
        if (ld_veh_make != null) {
            ld_veh_make.setText(_currentLabourDetailsEntity.getVehicleMakeModel());
        }

        TextView ld_veh_color = (TextView) findViewById(R.id.ld_veh_color);
        if (ld_veh_color != null) {
            ld_veh_color.setText(_currentLabourDetailsEntity.getVehicleColour());
        }

        TextView ld_veh_reg = (TextView) findViewById(R.id.ld_veh_reg);
        if (ld_veh_reg != null) {
            ld_veh_reg.setText(_currentLabourDetailsEntity.getVehicleReg());
        }

        //Start Time
        ld_start_time_btn = (ImageButton) findViewById(R.id.ld_start_time_btn);
        ld_start_time = (EditText) findViewById(R.id.ld_start_time);
        if (ld_start_time != null) {
            // A saved time is shown as HH:MM and its button hidden; otherwise the placeholder
            // --:-- shows and the button can set it.
            if (_currentLabourDetailsEntity.getLabourActualStartTime() != null) {

                ld_start_time.setText(DisplayUtils.formatDateAsHHMM(_currentLabourDetailsEntity.getLabourActualStartTime()));

                ld_start_time_btn.setVisibility(View.GONE);
            } else {

                ld_start_time_btn.setVisibility(View.VISIBLE);
                ld_start_time.setText("--:--");
            }
        }
        ld_end_time_btn = (ImageButton) findViewById(R.id.ld_end_time_btn);
        ld_end_time = (EditText) findViewById(R.id.ld_end_time);
        if (ld_end_time != null) {
            if (_currentLabourDetailsEntity.getLabourActualEndTime() != null) {

                ld_end_time.setText(DisplayUtils.formatDateAsHHMM(_currentLabourDetailsEntity.getLabourActualEndTime()));

                ld_end_time_btn.setVisibility(View.GONE);
            } else {

                // Ending is offered only once started and while not paused; a paused line must be
                // restarted first.
                if (_currentLabourDetailsEntity.getLabourActualStartTime() != null &&
                        _currentLabourDetailsEntity.getLabourLastPausedTime() == null) {
                    ld_end_time_btn.setVisibility(View.VISIBLE);
                } else {
                    ld_end_time_btn.setVisibility(View.GONE);
                }
                ld_end_time.setText("--:--");
            }
        }

        // The label reads Pause or Restart depending on which of the two buttons below is shown.
        TextView ld_pause_start_end_time_lbl = (TextView) findViewById(R.id.ld_pause_start_end_time_lbl);
        ld_pause_time_btn = (ImageButton) findViewById(R.id.ld_pause_time_btn);
        // Example: started at 09:00, not paused and not ended shows the Pause button. Both this
        // block and the next hide or show the shared row and divider, and the later block wins
        // when paused.
        if (_currentLabourDetailsEntity.getLabourLastPausedTime() == null &&
                _currentLabourDetailsEntity.getLabourActualEndTime() == null &&
                _currentLabourDetailsEntity.getLabourActualStartTime() != null) {
            ld_pause_time_btn.setVisibility(View.VISIBLE);
            ld_pause_start_end_time_lbl.setText("Pause");
            ld_pause_start_end_time_divider_view.setVisibility(View.VISIBLE);
            ld_pause_start_end_time_lyt.setVisibility(View.VISIBLE);
        } else {
            ld_pause_start_end_time_divider_view.setVisibility(View.GONE);
            ld_pause_start_end_time_lyt.setVisibility(View.GONE);
            ld_pause_time_btn.setVisibility(View.GONE);
        }

        ld_end_pause_time_btn = (ImageButton) findViewById(R.id.ld_end_pause_time_btn);
        // Paused and not ended shows Restart in the same row.
        if (_currentLabourDetailsEntity.getLabourLastPausedTime() != null &&
                _currentLabourDetailsEntity.getLabourActualEndTime() == null &&
                _currentLabourDetailsEntity.getLabourActualStartTime() != null) {
            ld_pause_start_end_time_divider_view.setVisibility(View.VISIBLE);
            ld_pause_start_end_time_lyt.setVisibility(View.VISIBLE);
            ld_end_pause_time_btn.setVisibility(View.VISIBLE);
            ld_pause_start_end_time_lbl.setText("Restart");
        } else {
            ld_end_pause_time_btn.setVisibility(View.GONE);
        }

        TextView ld_job_desc = (TextView) findViewById(R.id.ld_job_desc);
        if (ld_job_desc != null) {
            ld_job_desc.setText(_currentLabourDetailsEntity.getJobDescription());
        }

        TextView ld_labour_desc = (TextView) findViewById(R.id.ld_labour_desc);
        if (ld_labour_desc != null) {
            ld_labour_desc.setText(_currentLabourDetailsEntity.getLabourDescription());
        }

        LoadAnim();
        // The folder must be set before loadThumbNailImages lists it.
        SetLabourImageDirectory();
        loadThumbNailImages();
    }

    /**
     * Binds the views that loadLabourDetails does not look up itself; it must run before the first
     * loadLabourDetails call.
     */
    private void LoadElements() {
        ld_do_inspection_fbtn = (FloatingActionButton) findViewById(R.id.ld_do_inspection_fbtn);
        ld_add_note_fbtn = (FloatingActionButton) findViewById(R.id.ld_add_note_fbtn);
        ld_take_photo_fbtn = (FloatingActionButton) findViewById(R.id.ld_take_photo_fbtn);
        bac_dim_layout = (RelativeLayout) findViewById(R.id.bac_dim_layout);

        ld_take_photo_txt = (TextView) findViewById(R.id.ld_take_photo_txt);
        ld_add_note_txt = (TextView) findViewById(R.id.ld_add_note_txt);
        ld_do_inspection_txt = (TextView) findViewById(R.id.ld_do_inspection_txt);

        ld_pause_start_end_time_lyt = (LinearLayout) findViewById(R.id.ld_pause_start_end_time_lyt);
        ld_pause_start_end_time_divider_view = findViewById(R.id.ld_pause_start_end_time_divider_view);
    }

    /**
     * Reloaded on each loadLabourDetails; showHideMenuOption needs these four before the menu is
     * first toggled.
     */
    private void LoadAnim() {
        menu_button_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_button_open);
        menu_button_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_button_close);
        menu_button_text_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_button_text_open);
        menu_button_text_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_button_text_close);
    }

    private void SetLabourImageDirectory() {

        String currentLabourLine = _currentLabourDetailsEntity.getLabourLineId().toString();

        _currentLabourImageDirectory = new File(
                PdaAppConstant.STORAGE_IMAGES_FILE,
                currentLabourLine + "_" + configManager.getLastTechnicianLoggedInId(PdaApp.context)
        );

        PdaApp.CreateFolder(_currentLabourImageDirectory);
    }

    /**
     * Offered after each photo. OK opens the camera for another photo; close refreshes the
     * thumbnails and scrolls to the bottom where the strip sits. It can't be cancelled, so one of
     * the two buttons must be tapped.
     */
    private void promptToReOpenCamera() {

        final Dialog yesNoPrompt = new Dialog(this);
        RelativeLayout yesNoPromptView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        // The $NUMBEROFPHOTO$ placeholder in the resource text is replaced by the stored photo
        // count.
        String msgToShow = getString(R.string.labour_details_photo_queued)
                .replace("$NUMBEROFPHOTO$", String.valueOf(_currentLabourDetailsEntity.getTotalLabourImageTaken()))
                + DisplayUtils.newLine();

        TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(msgToShow);

        yesNoPromptView.findViewById(R.id.d_yn_ok_btn).setOnClickListener(v -> {
            showCameraPreview();
            yesNoPrompt.dismiss();
        });

        yesNoPromptView.findViewById(R.id.d_yn_close_btn).setOnClickListener(v -> {
            loadThumbNailImages();
            ld_scroll_layout.fullScroll(View.FOCUS_DOWN);
            yesNoPrompt.dismiss();
        });

        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }

    /**
     * Opens the camera app to write the next photo into the line's folder. With no entity it shows
     * an error and closes the activity.
     */
    private void showCameraPreview() {
        if (_currentLabourDetailsEntity == null) {
            String msg = getString(R.string.labour_details_error_msg_something_wrong);
            showErrorMsgAndCloseActivity(msg);
            return;
        }

        ArrayList<String> files = ImageUtils.getFilePaths(_currentLabourImageDirectory);
        // A null listing of the folder skips launching the camera.
        if (files != null) {
            String currentLabourLine = _currentLabourDetailsEntity.getLabourLineId().toString();

            int nextImageNumberSuffix = _currentLabourDetailsEntity.getTotalLabourImageTaken() + 1;

            lastSavedImageFile = new File(_currentLabourImageDirectory, currentLabourLine + "_" + nextImageNumberSuffix + PdaAppConstant.PHOTO_FILE_EXTENSION);

            // A FileProvider content URI lets the camera app write the file into this app's
            // storage.
            Uri uriSavedImage = FileProvider.getUriForFile(this, "com.zalrorix.workshop.fileProvider", lastSavedImageFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app can take a picture, nothing is launched and no result will arrive.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                startActivityForResult(takePictureIntent, PdaApp.REQUEST_IMAGE_CAPTURE);
            }
        }

        // Toggles the menu, which closes it when the camera was opened from the menu.
        showHideMenuOption();
    }

    /**
     * Collects a free-text note and queues it as an outgoing Notes message for the line's labour
     * and job. It does not call a web service directly.
     */
    private void showAddNotesDialog() {
        Dialog dialogAddNotes = new Dialog(this);
        RelativeLayout dialogAddNotesView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_add_notes, null);

        final EditText notes_text = (EditText) dialogAddNotesView.findViewById(R.id.dan_note_edit_text);
        Button ok_btn = (Button) dialogAddNotesView.findViewById(R.id.dan_ok_btn);

        ok_btn.setOnClickListener(v -> {
            // Blank or whitespace-only text shows a message and keeps the dialog open; otherwise
            // the untrimmed text is queued.
            if (BasicUtils.isNullOrEmpty(notes_text.getText().toString().trim())) {

                String msg = "Please enter notes text to send";
                displayUserMessage(msg, false);

            } else {

                OutgoingMsgQueueEntity outgoingMsgQueueEntity = new OutgoingMsgQueueEntity(
                        configManager.getLastTechnicianLoggedInId(PdaApp.context),
                        _currentLabourDetailsEntity.getLabourId(),
                        _currentLabourDetailsEntity.getJobId(),
                        _currentLabourDetailsEntity.getLabourLineId(),
                        OutgoingMsgQueueTypes.Notes.getOutgoingMsgQueueTypeId(),
                        notes_text.getText().toString(),
                        false);

                outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(outgoingMsgQueueEntity);

                String msg = "Notes queued to send...";
                displayUserMessage(msg, true);

                msg = "Notes added to outgoing table, JobId = " + _currentLabourDetailsEntity.getJobId();
                PdaApp.logToLogFile(msg, false);

                dialogAddNotes.dismiss();
            }
        });

        dialogAddNotesView.findViewById(R.id.dan_close_btn).setOnClickListener(v -> dialogAddNotes.dismiss());


        dialogAddNotesView.findViewById(R.id.soft_keyboard).setOnClickListener(v -> {
            // Hides the keyboard for whichever view in the dialog has focus.
            hideSoftKeyboard(dialogAddNotes.getWindow().getCurrentFocus());
        });

        dialogAddNotes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddNotes.setContentView(dialogAddNotesView);
        dialogAddNotes.setCancelable(false);

        Window window = dialogAddNotes.getWindow();
        // Asks for the keyboard to show when the dialog opens, with focus on the note field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        notes_text.requestFocus();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogAddNotes.show();

        // Closes the menu that opened this dialog.
        showHideMenuOption();
    }

    /**
     * When the line needs a safety inspection, ending goes through a prompt to open the inspection
     * instead of the time picker. Only lines without that requirement reach showTimeDialog with
     * isStartTime false.
     */
    public void ld_end_time_btn_click(View v) {

        if (_currentLabourDetailsEntity.requireToDoSafetyInspection()) {

            final Dialog yesNoPrompt = new Dialog(this);
            RelativeLayout yesNoPromptView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

            TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
            text.setText(getString(R.string.labour_details_inspection_require_prompt));

            yesNoPromptView.findViewById(R.id.d_yn_ok_btn).setOnClickListener(v1 -> {

                Integer _templateId = _currentLabourDetailsEntity.getLabourInspectionTemplateId();
                // The inspection opens only when the line has a template id that exists locally;
                // otherwise OK just closes the prompt.
                if (_templateId != null) {

                    boolean _templateExist = InspectionTemplateManager.getInstance().doesTemplateExist(_templateId);

                    if (_templateExist) {
                        Intent i = new Intent(LabourDetailsActivity.this, LabourInspectionGroupActivity.class);

                        i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID, _templateId);
                        i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID, _currentLabourDetailsEntity.getLabourLineId());

                        startActivity(i);
                    }
                }

                yesNoPrompt.dismiss();
            });

            yesNoPromptView.findViewById(R.id.d_yn_close_btn).setOnClickListener(v12 -> {
                yesNoPrompt.dismiss();
            });

            yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
            yesNoPrompt.setContentView(yesNoPromptView);
            yesNoPrompt.setCancelable(false);
            yesNoPrompt.show();

        } else {

            showTimeDialog(false);
        }
    }

    public void ld_end_pause_time_btn_click(View v) {

        // The Restart button shows only while a pause time is saved, so this value is present
        // here.
        Date _pausedDt = _currentLabourDetailsEntity.getLabourLastPausedTime();
        // The setter adds the length of this pause to the stored total, in milliseconds. For
        // example, pausing at 10:00 and restarting at 10:15 adds 900000.
        long currentTotalPausedTime = (new Date().getTime()) - _pausedDt.getTime();

        _currentLabourDetailsEntity.setLabourTotalPausedTime(currentTotalPausedTime);
        // Clearing the pause time lets loadLabourDetails offer End and Pause again.
        _currentLabourDetailsEntity.setLabourLastPausedTime(null);

        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(_currentLabourDetailsEntity);
        loadLabourDetails();
    }

    public void ld_pause_time_btn_click(View v) {

        // Reread first, so a picked end time that was not sent is not saved with the pause.
        _currentLabourDetailsEntity = LabourDetailsManager.getInstance().getLabourDetailsById(_currentLabourDetailsId);
        // Stamps the pause with the current time; loadLabourDetails then swaps Pause for Restart
        // and hides End.
        _currentLabourDetailsEntity.setLabourLastPausedTime(new Date());

        LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(_currentLabourDetailsEntity);
        loadLabourDetails();
    }

    public void ld_start_time_btn_click(View v) {
        // Opens the time picker in start mode; the picked time is sent after confirmation.
        showTimeDialog(true);
    }

    /**
     * Opens the inspection for the line's template. It does nothing when the template id is null
     * or not stored locally.
     */
    private void startInspectionActivity() {

        Integer _templateId = _currentLabourDetailsEntity.getLabourInspectionTemplateId();
        if (_templateId != null) {

            boolean _templateExist = InspectionTemplateManager.getInstance().doesTemplateExist(_templateId);

            if (_templateExist) {
                Intent i = new Intent(LabourDetailsActivity.this, LabourInspectionGroupActivity.class);

                i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID, _templateId);
                i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID, _currentLabourDetailsEntity.getLabourLineId());

                startActivity(i);
            }
        }
    }

    /**
     * Asks the user to confirm the picked time before it is sent. The message uses isStartTime,
     * while the field checked and the request chosen follow hasStartTime, which comes from the
     * saved start time.
     */
    private void sendTimePrompt(boolean isStartTime) {

        String _sendmsg = "Send "
                + (isStartTime ? "start time: " + this.ld_start_time.getText().toString() :
                "end time: " + this.ld_end_time.getText().toString()
        )
                + "?";

        // A fixed date prefix is added so the HH:MM text can be checked as a full date-time; text
        // such as --:-- fails and stops here.
        String _timeToSend = "01/01/2000 "
                + (!hasStartTime ? this.ld_start_time.getText().toString() : this.ld_end_time.getText().toString());

        if (!BasicUtils.isValidDateTime(_timeToSend)) {
            displayUserMessage(getString(R.string.labour_details_enter_valid_time), false);
            return;
        }

        Dialog yesNoPrompt = new Dialog(this);
        RelativeLayout yesNoPromptView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(_sendmsg);

        yesNoPromptView.findViewById(R.id.d_yn_ok_btn).setOnClickListener(v -> {

            // Not yet started in the database sends a start request; otherwise it sends a finish
            // with the end-time text.
            if (!hasStartTime) {
                sendStartLabour_Request();
            } else {
                sendFinishLabour_Request();
            }

            yesNoPrompt.dismiss();
        });

        yesNoPromptView.findViewById(R.id.d_yn_close_btn).setOnClickListener(v -> {
            yesNoPrompt.dismiss();
        });

        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }

    /**
     * Shows a time picker for the start or end time. On OK the time goes into both the text field
     * and the entity, and the confirm prompt opens. The picker itself stays open until
     * dialog_closeRunnable or the close button dismisses it.
     */
    private void showTimeDialog(boolean isStartTime) {

        // The lock is released by the close button or by dialog_closeRunnable after a web call;
        // the offline path in the runnables also releases it.
        LockScreenOrientation();

        dialogTimePicker = new Dialog(this);

        RelativeLayout dialogTimePickerView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_time_picker, null);

        final TimePicker tp = (TimePicker) dialogTimePickerView.findViewById(R.id.timePicker);

        // The picker starts at the saved time for the chosen field, or at the current time when
        // none is saved.
        Calendar c = Calendar.getInstance();

        if (isStartTime && _currentLabourDetailsEntity.getLabourActualStartTime() != null) {
            c.setTime(_currentLabourDetailsEntity.getLabourActualStartTime());
        }

        if (!isStartTime && _currentLabourDetailsEntity.getLabourActualEndTime() != null) {
            c.setTime(_currentLabourDetailsEntity.getLabourActualEndTime());
        }

        tp.setHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setMinute(c.get(Calendar.MINUTE));


        dialogTimePickerView.findViewById(R.id.time_picker_ok_btn).setOnClickListener(v -> {

            Date _dt = TimePickerUtils.getDateTimeFromTimePicker_Dt(tp);
            String _dtStr = TimePickerUtils.getDateTimeFromTimePicker_Str(tp);

            if (isStartTime) {
                ld_start_time.setText(_dtStr);
                _currentLabourDetailsEntity.setLabourActualStartTime(_dt);
            } else {

                Date _startDt = _currentLabourDetailsEntity.getLabourActualStartTime();

                // An end before the saved start is rejected; for example, a 09:30 start and a
                // 09:00 end shows a message and leaves the picker open. The end button is offered
                // only once a start exists, so _startDt is present.
                if (_startDt.getTime() > _dt.getTime()) {
                    displayUserMessage(getString(R.string.labour_details_finish_time_not_valid), false);
                    return;
                } else {

                    ld_end_time.setText(_dtStr);
                    _currentLabourDetailsEntity.setLabourActualEndTime(_dt);
                }
            }

            // The picked time is already in the entity here, so cancelling the confirmation leaves
            // it in memory but unsaved.
            sendTimePrompt(isStartTime);

        });

        dialogTimePickerView.findViewById(R.id.time_picker_close_btn).setOnClickListener(v -> {
            dialogTimePicker.dismiss();

            UnLockScreenOrientation();

        });

        dialogTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimePicker.setContentView(dialogTimePickerView);
        dialogTimePicker.setCancelable(false);
        dialogTimePicker.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogTimePicker.show();
    }

    /**
     * Shows a message that can only be acknowledged; acknowledging it closes the activity.
     */
    private void showErrorMsgAndCloseActivity(String msg) {

        Dialog displayMsgDialog = new Dialog(this);
        RelativeLayout displayMsgDialogView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_display_message, null);

        TextView text = (TextView) displayMsgDialogView.findViewById(R.id.display_msg_MsgTxt);
        text.setText(msg);

        displayMsgDialogView.findViewById(R.id.display_msg_ok_btn).setOnClickListener(v -> {

            displayMsgDialog.dismiss();
            finish();
        });

        displayMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        displayMsgDialog.setContentView(displayMsgDialogView);
        displayMsgDialog.setCancelable(false);
        displayMsgDialog.show();
    }

    /**
     * Finishes a successful capture. It updates the stored photo count and offers another photo,
     * then compresses the file and queues its path as an outgoing Image message. Any exception is
     * logged with its stack trace and not rethrown.
     */
    private void handleImageCapture() {

        try{
            // After a return from the camera, onActivityResult runs before onResume reloads the
            // entity; onCreate loads it when the activity was recreated meanwhile. The check here
            // covers an entity that was never loaded.
            if(_currentLabourDetailsEntity!=null){

                // Runs before the prompt because the prompt's message and the next file name both
                // read the photo count.
                LabourDetailsManager.getInstance().updateImageTakenCount(_currentLabourDetailsEntity);
                promptToReOpenCamera();
                ImageUtils.compressImageFile(lastSavedImageFile);

                OutgoingMsgQueueEntity outgoingMsgQueueEntity = new OutgoingMsgQueueEntity(
                        configManager.getLastTechnicianLoggedInId(PdaApp.context),
                        _currentLabourDetailsEntity.getLabourId(),
                        _currentLabourDetailsEntity.getJobId(),
                        _currentLabourDetailsEntity.getLabourLineId(),
                        OutgoingMsgQueueTypes.Image.getOutgoingMsgQueueTypeId(),
                        lastSavedImageFile.getAbsolutePath(),
                        false);

                outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(outgoingMsgQueueEntity);

                String msg = "Photo taken, added to outgoing table, File: " + lastSavedImageFile.getName();
                PdaApp.logToLogFile(msg, false);

            } else {

                String msg = getString(R.string.labour_details_error_msg_something_wrong);
                showErrorMsgAndCloseActivity(msg);

                // No labour to queue the photo for, so discard it
                try {
                    lastSavedImageFile.delete();
                }catch(Exception ee){}
            }

        }catch (Exception ee){

            String errmsg = "Error in handleImageCapture: "
                    + Log.getStackTraceString(ee);
            PdaApp.logToLogFile(errmsg, false);

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the capture request started with REQUEST_IMAGE_CAPTURE are handled. A
        // cancelled capture is ignored, and the count does not change.
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            handleImageCapture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's target file if the activity is destroyed while the camera app is in
        // front; onCreate restores it.
        outState.putSerializable("lastSavedImageFile", lastSavedImageFile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so no options menu entries show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes saved while away, such as after the
        // inspection screen.
        loadLabourDetails();
    }

    @Override
    protected void onActionBarBackButtonClicked() {
        // The action bar back button simply closes this screen.
        finish();

    }
}
