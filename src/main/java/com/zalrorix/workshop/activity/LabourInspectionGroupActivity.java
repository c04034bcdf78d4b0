/*
 * Runs one inspection for one labour line, built from a template and tied to the last logged-in
 * technician. On create it reads the template id and labour line id from the intent, then loads
 * the existing inspection or creates one with an item per template item, plus the brake test, tyre
 * test and brake wear records the inspection calls for. loadInspectionDetails runs on each resume
 * and configuration change: it counts items and finished extra tests, draws the progress, enables
 * Send only when everything is dealt with, and rebuilds the group list. Tapping a group opens one
 * of three dialogs or the item details screen, and the tyre and brake wear dialogs step through
 * axles 1 to 12. Those dialogs keep values as comma-separated strings with one slot per axle, read
 * and written at index axle - 1. Sending queues an outgoing message, stamps the completed date,
 * marks the labour line done and closes; the back button offers to save the odometer reading or
 * delete the inspection.
 */
package com.zalrorix.workshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.InspectionItemsGroupCardAdapter;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeTestEntity;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeWearEntity;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTyreTestEntity;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeTestManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeWearManager;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTyreTestManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.enums.InspectionItemStatusTypes;
import com.zalrorix.workshop.enums.OutgoingMsgQueueTypes;
import com.zalrorix.workshop.listener.CardClickListener;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DateTimePickerUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.InputFilters;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Uses members it inherits rather than declares: configManager, outgoingMsgQueueManager,
 * displayUserMessage, hideSoftKeyboard, setActionBarAndTittle and the screen orientation lock and
 * unlock helpers.
 */
public class LabourInspectionGroupActivity extends BaseActivity {

    /**
     * Built again on each showDateDialog call; kept as a field so the OK and Close handlers can
     * dismiss it.
     */
    private Dialog dialogDatePicker;
    /**
     * Fields rather than locals because saveOrSetDepthAndPressureValue and
     * showHideTyreTestTickIcon call setContentView on this dialog after it is built.
     */
    private Dialog dialogTyreTest;
    /**
     * Set by showBrakeWearPrompt and used afterwards by saveOrSetBrakeWearValue and
     * showHideBrWearTyreTickIcon, so those two must not run before the prompt has been opened
     * once.
     */
    private Dialog dialogBrakeWear;

    /**
     * Root views of the two per-axle dialogs. The Next, Previous and tick methods look up their
     * child views through these, so they stay null until the matching prompt is shown.
     */
    private RelativeLayout dialogTyreTestView;
    private RelativeLayout dialogBrakeWearView;

    private ImageButton tacho_date_btn;
    private TextView tacho_date_text;
    private TextView tacho_date_lbl;
    private TextView alsig_labour_make_model_txt;
    private TextView alsig_labour_template_name_txt;
    private EditText alsig_odometer_txt;
    private Button alsig_send_inspection_btn;
    private TextView alsig_group_progress_value_txt;
    private ProgressBar alsig_group_progress_bar;
    private RecyclerView alsig_group_list;
    private RecyclerView.Adapter alsig_group_list_adapter;
    private RecyclerView.LayoutManager alsig_group_list_manager;

    /**
     * Set by loadInspectionDetails: template items plus one for each included extra test.
     * calculateGroupProgress uses both counts, and so does the message shown when the percentage
     * is tapped.
     */
    private int _totalInspectionItems;
    private int _totalDealtWithItems;


    /**
     * Stays null when either intent extra is missing or the template yields nothing, and
     * loadInspectionDetails then leaves the screen unfilled.
     */
    private UUID _currentInspectionId;
    /**
     * -1 is the getIntExtra default, so it marks an extra that was not supplied.
     */
    private int _intentTemplateId = -1;
    private int _intentLabourLineId = -1;
    /**
     * Manager singletons fetched once when the activity is built and shared by every method below.
     */
    private InspectionManager _inspectionManager = InspectionManager.getInstance();
    private InspectionEntity _currentInspectionEntity;
    private InspectionItemManager _inspectionItemManager = InspectionItemManager.getInstance();
    private InspectionTemplateManager _inspectionTemplateManager = InspectionTemplateManager.getInstance();
    private InspectionTemplateItemManager _inspectionTemplateItemManager = InspectionTemplateItemManager.getInstance();
    private InspectionBrakeTestManager _inspectionBrakeTestManager = InspectionBrakeTestManager.getInstance();
    private InspectionTyreTestManager _inspectionTyreTestManager = InspectionTyreTestManager.getInstance();
    private InspectionBrakeWearManager _inspectionBrakeWearManager = InspectionBrakeWearManager.getInstance();

    /**
     * Each of these three is loaded only when the inspection includes that test. The dialogs
     * change them in memory, and they reach storage only when the dialog's OK saves them.
     */
    private InspectionBrakeTestEntity _currentBrakeTestEntity;
    private InspectionTyreTestEntity _currentTyreTestEntity;
    private InspectionBrakeWearEntity _currentBrWearEntity;
    /**
     * Last non-empty depth, pressure and brake wear values confirmed in the detail dialogs. They
     * prefill an empty field in the next dialog; since only values above 0 are shown, 0 means
     * nothing to prefill.
     */
    private double LAST_DEPTH_VALUE_ENTERED = 0;
    private double LAST_PRESSURE_VALUE_ENTERED = 0;
    private double LAST_BRAKE_WEAR_VALUE_ENTERED = 0;

    /**
     * 1-based axle counters shared by the prompt, Next/Previous and the save and tick helpers.
     * Next and Previous keep them in 1..12, and they persist between dialog openings for the life
     * of the activity.
     */
    private int brakeWearAxleCount = 1;
    private int tyreTestAxleCount = 1;
    /**
     * Views are bound before the inspection is loaded, and the details themselves are drawn by
     * onResume, which Android calls after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_safety_inspection_group);
        setActionBarAndTittle(R.string.action_bar_tittle_labour_inspection);
        loadActivityElements();

        // get templateId and labour line id from extras
        _intentTemplateId = this.getIntent().getIntExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID, -1);
        // Both ids fall back to -1 when the launching intent left them out.
        _intentLabourLineId = this.getIntent().getIntExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID, -1);

        // Must finish before onResume runs loadInspectionDetails, because that reads
        // _currentInspectionId and _currentInspectionEntity.
        createOrLoadExistingInspection();
    }

    /**
     * Lookup is keyed on template id, labour line id and the last logged-in technician, so another
     * technician on the same line gets a separate inspection. When nothing is found, a new
     * inspection and its items are written to storage at once, and the extra test records are then
     * found or created the same way.
     */
    private void createOrLoadExistingInspection() {
        // If either extra is missing nothing is loaded, every entity field stays null, and the
        // later screen refresh does nothing.
        if(_intentTemplateId != -1 && _intentLabourLineId != -1) {

            // try and load existing inspection
            _currentInspectionEntity = _inspectionManager.getInspectionByTemplateId(_intentTemplateId, _intentLabourLineId, configManager.getLastTechnicianLoggedInId(PdaApp.context));
            if(_currentInspectionEntity != null) {
                // An existing inspection keeps its items as stored; no template items are added to
                // it again.
                _currentInspectionId = _currentInspectionEntity.getInspectionId();
            }
            // if nothing load, make new
            else {
                // load template
                InspectionTemplateEntity currentTemplateEntity = _inspectionTemplateManager.getInspectionTemplateById(_intentTemplateId);
                // load all item associated to new template
                List<InspectionTemplateItemEntity> currentTemplateItems = _inspectionTemplateItemManager.getTemplateItemsByTemplateId(_intentTemplateId);

                // if found, create new inspection and assign items
                if (currentTemplateEntity != null && currentTemplateItems.size() > 0) {
                    // The new inspection copies its settings from the template and gets its id
                    // from the entity, which is read back straight away.
                    _currentInspectionEntity = new InspectionEntity(currentTemplateEntity, configManager.getLastTechnicianLoggedInId(PdaApp.context), _intentLabourLineId);
                    _currentInspectionId = _currentInspectionEntity.getInspectionId();
                    // Items are inserted only when the new entity has an id, because each item
                    // needs it as its parent key.
                    if (_currentInspectionId != null) {
                        // insert insection
                        _inspectionManager.CreateOrUpdateInspection(_currentInspectionEntity);
                        // loop through items and create inspection items
                        for (InspectionTemplateItemEntity _item : currentTemplateItems) {
                            // Each item starts with two empty strings and the Empty status, so it
                            // counts as not yet dealt with.
                            InspectionItemEntity _inspectionItem = new InspectionItemEntity(_item, _currentInspectionId, "", "", InspectionItemStatusTypes.Empty.getInspectionItemStatusTypeId());
                            // insert item
                            _inspectionItemManager.CreateOrUpdateInspectionItem(_inspectionItem);
                        }
                    }
                }
            }
            // No template or no template items: nothing is created, and loadInspectionDetails
            // shows nothing.
            if(_currentInspectionEntity == null) return;
            // check if brake test required
            if(_currentInspectionEntity.isInspectionIncludeBrakeTest()){
                // get current brake test
                _currentBrakeTestEntity = _inspectionBrakeTestManager.getBrakeTestItemByInspectionId(_currentInspectionId);
                // if null create a brake test entity for this Inspection
                if(_currentBrakeTestEntity == null){
                    // Saved right away so that the next lookup by inspection id finds this record
                    // instead of making another one.
                    _currentBrakeTestEntity = new InspectionBrakeTestEntity(_currentInspectionId);
                    _inspectionBrakeTestManager.CreateOrUpdateInspectionBrakeTest(_currentBrakeTestEntity);
                }
            }

            // check if tyre test required
            if(_currentInspectionEntity.isInspectionIncludeTyreTest()){

                // get current tyre test
                _currentTyreTestEntity = _inspectionTyreTestManager.getTyreTestItemByInspectionId(_currentInspectionId);
                // if null create a tyre test entity for this Inspection
                if(_currentTyreTestEntity == null){
                    _currentTyreTestEntity = new InspectionTyreTestEntity(_currentInspectionId);
                    // After this the tyre test is read back by inspection id, so the field ends up
                    // holding the stored copy in both branches.
                    _inspectionTyreTestManager.CreateOrUpdateInspectionTyreTest(_currentTyreTestEntity);
                }

                // get current tyre test
                _currentTyreTestEntity = _inspectionTyreTestManager.getTyreTestItemByInspectionId(_currentInspectionId);
            }

            // check if break wear required
            if(_currentInspectionEntity.isInspectionIncludeBrakeWear()){

                // get current brake wear
                _currentBrWearEntity = _inspectionBrakeWearManager.getBrakeWearByInspectionId(_currentInspectionId);

                // if null create a brake wear entity for this Inspection
                if(_currentBrWearEntity == null){
                    _currentBrWearEntity = new InspectionBrakeWearEntity(_currentInspectionId);
                    // Unlike the tyre test, the brake wear record is not read back after saving;
                    // the field keeps the entity just built.
                    _inspectionBrakeWearManager.CreateOrUpdateInspectionBrakeWear(_currentBrWearEntity);
                }

            }
        }
    }

    /**
     * Also run by onConfigurationChanged: setContentView replaces every view, so references from
     * the old layout would point at views no longer on screen.
     */
    private void loadActivityElements(){

        tacho_date_btn = (ImageButton) findViewById(R.id.tacho_calib_date_btn);
        tacho_date_text = (TextView) findViewById(R.id.tacho_date_txt);
        tacho_date_lbl = (TextView) findViewById(R.id.tacho_date_lbl);

        alsig_labour_make_model_txt = (TextView) findViewById(R.id.alsig_labour_make_model_txt);
        alsig_labour_template_name_txt = (TextView) findViewById(R.id.alsig_labour_template_name_txt);
        alsig_odometer_txt = (EditText) findViewById(R.id.alsig_odometer_txt);
        alsig_send_inspection_btn = (Button) findViewById(R.id.alsig_send_inspection_btn);

        alsig_group_progress_bar = (ProgressBar) findViewById(R.id.alsig_group_progress_bar);
        alsig_group_progress_value_txt = (TextView) findViewById(R.id.alsig_group_progress_value_txt);

        // Tapping the percentage shows the raw counts behind it, for example 8 of 12.
        alsig_group_progress_value_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayUserMessage("Total Items: " + String.valueOf(_totalInspectionItems) + '\n' + "Total Items dealt with: " + String.valueOf(_totalDealtWithItems), true);
            }
        });
        // Checks, confirmation and queuing all take place in showSendInspectionPrompt.
        alsig_send_inspection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // add to a outgoing message queue and set as inspection as complete.
                showSendInspectionPrompt();

            }
        });

        // Only looked up here; its layout manager and adapter are attached in
        // loadInspectionItemGroupsList.
        alsig_group_list = (RecyclerView) findViewById(R.id.alsig_group_list);
    }

    /**
     * The stored inspection fetched by id decides whether anything is drawn and supplies the name
     * and odometer. The include flags and tacho date come from _currentInspectionEntity in memory,
     * so a tacho date just picked shows before it has been saved.
     */
    private void loadInspectionDetails(){

        if(_currentInspectionId != null){

            InspectionEntity _inspectionEntity = _inspectionManager.getInspectionById(_currentInspectionId);

            if(_inspectionEntity != null){
                LabourDetailsEntity _labourEntity = LabourDetailsManager.getInstance().getLabourDetailsByLineId(_intentLabourLineId);
                boolean _isInspectionIncludeTyreTest = _currentInspectionEntity.isInspectionIncludeTyreTest();
                boolean _isInspectionIncludeBrakeTest = _currentInspectionEntity.isInspectionIncludeBrakeTest();
                boolean _isInspectionIncludeBrWear = _currentInspectionEntity.isInspectionIncludeBrakeWear();

                // When the inspection has no tacho calibration date, the button, label and text
                // are all hidden.
                if (_currentInspectionEntity.isInspectionIncludesTachoCalibrationDate() == false){
                    tacho_date_btn.setVisibility(View.GONE);
                    tacho_date_lbl.setVisibility(View.GONE);
                    tacho_date_text.setVisibility(View.GONE);
                }
                else if (tacho_date_text != null)
                {
                    //display tacho calibration  date  if available.  else if null  show button.
                    if (_currentInspectionEntity.getInspectionTachoCalibrationDate() != null) { tacho_date_text.setText(DisplayUtils.formatDateAsDDMMYYYY(_currentInspectionEntity.getInspectionTachoCalibrationDate()));}
                    else {
                        // With no stored date the button is shown and a placeholder is displayed;
                        // with a date, the button keeps the visibility the layout gives it.
                        tacho_date_btn.setVisibility(View.VISIBLE);
                        tacho_date_text.setText("--/--/----");
                    }
                }

                // get group item totals
                boolean _tyreTestCompleted = (_isInspectionIncludeTyreTest == false); // default to true if not included in checks
                // A test left out of the inspection starts as completed, so it cannot hold back
                // the Send button.
                boolean _brakeTestCompleted = (_isInspectionIncludeBrakeTest == false); // default to true if not included in checks
                boolean _brakeWearCompleted = (_isInspectionIncludeBrWear == false); // default to true if not included in checks

                // Both counts come from the item manager; the dealt-with count is asked for with a
                // null group argument.
                _totalInspectionItems = InspectionItemManager.getInstance().getTotalInspectionItemsByInspectionId(_currentInspectionId);
                _totalDealtWithItems = InspectionItemManager.getInstance().getTotalDealtItemsByInspectionIdAndGroup(_currentInspectionId, null);

                // Each included extra test adds one to the total, and one to the dealt-with count
                // once its manager reports it complete. Example: 10 items with 7 dealt, tyre test
                // done and brake test not done gives 8 of 12.
                if(_isInspectionIncludeTyreTest){
                    _totalInspectionItems++;
                    _tyreTestCompleted = InspectionTyreTestManager.getInstance().isTyreTestCompleted(_currentInspectionId);
                    if(_tyreTestCompleted) _totalDealtWithItems ++;
                }

                if(_isInspectionIncludeBrakeTest){
                    _totalInspectionItems++;
                    _brakeTestCompleted = InspectionBrakeTestManager.getInstance().isBrakeTestCompleted(_currentInspectionId);
                    if(_brakeTestCompleted) _totalDealtWithItems++;
                }

                if(_isInspectionIncludeBrWear){
                    _totalInspectionItems++;
                    _brakeWearCompleted = InspectionBrakeWearManager.getInstance().isBrakeWearCompleted(_currentInspectionId);
                    if(_brakeWearCompleted) _totalDealtWithItems++;
                }

                // Needs both totals set above, so it must run after the extra tests have been
                // counted.
                calculateGroupProgress();
                // Disabled first, then enabled only when the counts match and every included test
                // is complete. Leaving it disabled by default keeps a state from an earlier
                // refresh from carrying over.
                setSendButtonEnable(false);
                if(_totalInspectionItems == _totalDealtWithItems && _tyreTestCompleted && _brakeTestCompleted && _brakeWearCompleted){
                    setSendButtonEnable(true);
                }

                // Shows the registration with make and model on the line below; when no labour
                // record exists for the line, the old text is left as it was.
                if(_labourEntity != null){ alsig_labour_make_model_txt.setText(_labourEntity.getVehicleReg() + '\n' + _labourEntity.getVehicleMakeModel()); }
                alsig_labour_template_name_txt.setText(_inspectionEntity.getInspectionName());
                // The odometer comes from the stored inspection, which is why callers save typed
                // text with saveOrometer-free flow through saveOdometerReading before any action
                // that leads back here.
                alsig_odometer_txt.setText(_inspectionEntity.getInspectionOdometerReading());

                // A fresh adapter is built on each refresh, so group cards show the counts just
                // changed.
                loadInspectionItemGroupsList();
            }
        }
    }

    /**
     * Each call creates a new layout manager and adapter for the given inspection id. A card click
     * passes only its group name and inspection id on; the item id and image URL it also supplies
     * are ignored.
     */
    private void loadInspectionItemGroupsList(){
        alsig_group_list_manager = new LinearLayoutManager(getBaseContext());

        // assign layout manager to itemlist (linear (vertical) items)
        alsig_group_list.setLayoutManager(alsig_group_list_manager);
        alsig_group_list_adapter = new InspectionItemsGroupCardAdapter(this, _currentInspectionId, new CardClickListener() {
            @Override
            public void onCardClick(int itemId, String groupName, String inspectionId, String imageUrl) {
                onInspectionGroupClick(groupName, inspectionId);
            }
        });

        alsig_group_list.setAdapter(alsig_group_list_adapter);
    }

    /**
     * Sets the tint colour from resources and switches both enabled and clickable to the same
     * flag.
     */
    private void setSendButtonEnable(boolean isEnable){

        if(isEnable){
            alsig_send_inspection_btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(PdaApp.context, R.color.inspection_send_button_enable)));
        }
        else {
            alsig_send_inspection_btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(PdaApp.context, R.color.inspection_send_button_disable)));
        }
        alsig_send_inspection_btn.setEnabled(isEnable);
        alsig_send_inspection_btn.setClickable(isEnable);
    }

    /**
     * Saves the odometer first: returning from the next screen triggers onResume, which refills
     * the odometer box from storage and would otherwise wipe out unsaved text.
     */
    private void onInspectionGroupClick(String groupName, String inspectionId){
        saveOdometerReading();
        //brake test, tyre test and brake wear groups open their own dialogs, other groups open the item details page
        if(groupName.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_TEST) && _currentInspectionEntity.isInspectionIncludeBrakeTest()){
            // The three dialog groups open only when the inspection includes that test; a group
            // with one of those names in an inspection without the test goes to the item details
            // screen like any other group.
            showBrakeTestPrompt();
        } else if (groupName.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_CONDITION_OF_TYRES) && _currentInspectionEntity.isInspectionIncludeTyreTest()){
        showTyreTestPrompt();
        } else if (groupName.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_WEAR) && _currentInspectionEntity.isInspectionIncludeBrakeWear()){
            showBrakeWearPrompt();
        }
        else {
            // The item details screen gets the inspection id as a string and the group name, and
            // shows the items for that group.
            Intent i = new Intent(this, LabourInspectionItemDetailsActivity.class);
            i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_ID, inspectionId);
            i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_ITEM_GROUP_NAME, groupName);
            startActivity(i);
        }
    }

    /**
     * Takes the View argument that a layout onClick handler needs; nothing in this class calls it.
     */
    public void tacho_calib_date_btn_click (View v) {
        showDateDialog();
    }

    /**
     * Saves the odometer so the reload after OK does not wipe out typed text. Orientation stays
     * locked while the dialog is open, and both buttons unlock it again. The dialog is not
     * cancelable, so back or a touch outside does not close it.
     */
    private void showDateDialog () {
        saveOdometerReading();
        //disable screen orientation.
        LockScreenOrientation();
        //set up date picker dailog
        dialogDatePicker = new Dialog(this);
        // Inflated with no parent, so the layout's root sizing is replaced by the setLayout call
        // further down.
        final RelativeLayout dialogDatePickerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        final DatePicker dp = (DatePicker) dialogDatePickerView.findViewById(R.id.datePicker);

        Calendar c = Calendar.getInstance();

        //check if date is stored else default date will be the localdate
        if (_currentInspectionEntity.getInspectionTachoCalibrationDate() != null){
            // Calendar.getInstance starts at the current moment; a stored calibration date
            // replaces it as the picker's starting date.
            c.setTime(_currentInspectionEntity.getInspectionTachoCalibrationDate());
        }
        //Get the date for app start and set the date picker.
        int cYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which is what DatePicker.init expects, so it is passed on
        // unchanged.
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);
        dp.init(cYear, cMonth, cDay, null);

        Button timePickerOkBtn = (Button) dialogDatePickerView.findViewById(R.id.time_picker_ok_btn);
        timePickerOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the picker's year, month and day into a Date using the shared helper.
                Date _dt = DateTimePickerUtils.getDateFromDatePicker(dp);

                //update date
                tacho_date_text.setText(DisplayUtils.formatDateAsDDMMYYYY(_dt));
                //store date
                _currentInspectionEntity.setInspectionTachoCalibrationDate(_dt);
                // The date is only set on the in-memory entity here; it reaches storage the next
                // time saveOdometerReading or another save writes the whole inspection, and this
                // reload displays it from memory.
                loadInspectionDetails();
                dialogDatePicker.dismiss();
                //enabel orientation changing
                UnLockScreenOrientation();
            }
        });

        Button timePickerCloseBtn = (Button) dialogDatePickerView.findViewById(R.id.time_picker_close_btn);
        timePickerCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDatePicker.dismiss();
                //enabel orientation changing
                UnLockScreenOrientation();
            }
        });

        // The title feature has to be requested before setContentView, or Android rejects the
        // call.
        dialogDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDatePicker.setContentView(dialogDatePickerView);
        dialogDatePicker.setCancelable(false);
        dialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Before show, the width is set to match the screen and the height to wrap the picker.
        dialogDatePicker.show();
    }

    /**
     * Integer division truncates the result. For example 5 of 7 gives 500 / 7 = 71, shown as "71%"
     * with the bar at 71.
     */
    public void calculateGroupProgress(){

        // calculate total complete
        int _percentageValue = (_totalDealtWithItems * 100 / _totalInspectionItems);
        // Public, but its only caller here is loadInspectionDetails, which sets both totals first.
        alsig_group_progress_bar.setProgress(_percentageValue);
        alsig_group_progress_value_txt.setText(String.valueOf(_percentageValue) + "%");
    }

    /**
     * Writes the whole in-memory inspection, so any pending tacho date or other in-memory change
     * is saved along with the odometer text.
     */
    private void saveOdometerReading(){
        _currentInspectionEntity.setInspectionOdometerReading(alsig_odometer_txt.getText().toString());
        _inspectionManager.CreateOrUpdateInspection(_currentInspectionEntity);
    }

    /**
     * Saves first so both checks read what is on screen. An empty odometer is reported first, then
     * a missing tacho date when the inspection requires one; only when both pass is the
     * confirmation dialog shown.
     */
    private void showSendInspectionPrompt(){
        saveOdometerReading();

        // isEmpty only catches an empty box; a box holding just spaces passes this check.
        if(_currentInspectionEntity.getInspectionOdometerReading().isEmpty()){
            displayUserMessage(getString(R.string.lsi_odometer_enter_error), false);
        }
        //check for tacho calib date if option avaliable
        else if((_currentInspectionEntity.isInspectionIncludesTachoCalibrationDate() && _currentInspectionEntity.getInspectionTachoCalibrationDate()== null))
        {
            // Shown only when the inspection includes a tacho date and it is still unset.
            displayUserMessage(getString(R.string.lsi_tacho_calibration_date), false);
        }
        else {
            // A local dialog reusing the yes/no layout; both of its handlers dismiss it
            // themselves.
            final Dialog _prompt = new Dialog(this);
            RelativeLayout _promptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

            TextView text = (TextView) _promptView.findViewById(R.id.yn_prompt_MsgTxt);
            text.setText(getString(R.string.lsi_send_inspection_prompt));

            //change on click actions for the buttons
            Button closeBtn = (Button) _promptView.findViewById(R.id.d_yn_ok_btn);
            // Confirming queues an outgoing message carrying the inspection id as a string, stamps
            // the completed date on the inspection, marks the labour line as completed, logs the
            // job, inspection and line ids, and closes the screen. The message is queued before
            // the inspection is marked done.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _prompt.dismiss();
                    // get labour details for the current labour line
                    final LabourDetailsEntity _labourDetails = LabourDetailsManager.getInstance().getLabourDetailsByLineId(_intentLabourLineId);

                    // create inspection type details for outgoing table
                    OutgoingMsgQueueEntity outgoingMsgQueueEntity = new OutgoingMsgQueueEntity(configManager.getLastTechnicianLoggedInId(PdaApp.context),
                            _labourDetails.getLabourId(),
                            _labourDetails.getJobId(),
                            _labourDetails.getLabourLineId(),
                            OutgoingMsgQueueTypes.Inspection.getOutgoingMsgQueueTypeId(),
                            _currentInspectionEntity.getInspectionId().toString(),
                            false);
                    // insert inspection for outgoing table
                    outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(outgoingMsgQueueEntity);

                    // set completed date on the inspection
                    _currentInspectionEntity.setInspectionCompletedDate(new Date());
                    // The completion date is the device's current time when the button is pressed.
                    _inspectionManager.CreateOrUpdateInspection(_currentInspectionEntity);
                    // set complete on main page job line level
                    _labourDetails.setLabourInspectionCompleted(true);
                    // save labour details
                    LabourDetailsManager.getInstance().CreateOrUpdateLabourDetails(_labourDetails);
                    // message user
                    displayUserMessage("Inspection queued to send...", true);
                    // Logs the job id, inspection id and labour line id together so the queued
                    // send can be traced in the log file.
                    PdaApp.logToLogFile("Inspection added to outgoing table, JobId = " + _labourDetails.getJobId()
                            + " | InspectionId:" + _currentInspectionId.toString()
                            + " | LabourLineId =" + _currentInspectionEntity.getInspectionLabourLineId()
                            , false);
                    // close activity
                    finish();
                }
            });

            //change on click actions for the buttons
            Button cancelBtn = (Button) _promptView.findViewById(R.id.d_yn_close_btn);
            // Cancel only closes the prompt; the odometer saved before it opened stays saved.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _prompt.dismiss();
                }
            });

            _prompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _prompt.setContentView(_promptView);
            _prompt.setCancelable(false);
            _prompt.show();
        }
    }


    // Brakes Test

    public void showBrakeTestPrompt(){
        // Built fresh on each opening from the current brake test entity; the dialog is local
        // because only its own handlers use it.
        final Dialog dialogBrakeTest = new Dialog(this);
        final RelativeLayout dialogBrakeTestView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_inspection_brake_test, null);

        final TextView dibt_sub_titleTxt = (TextView)dialogBrakeTestView.findViewById(R.id.dibt_sub_titleTxt);
        dibt_sub_titleTxt.setText(_currentInspectionEntity.getInspectionName());

        final TextView dibt_parking_br_efficiency_txt = (TextView)dialogBrakeTestView.findViewById(R.id.dibt_parking_br_efficiency_txt);
        // Each efficiency box gets an InputFilterMinMax created with bounds 0 and 100.
        dibt_parking_br_efficiency_txt.setFilters(new InputFilter[] { new InputFilters().new InputFilterMinMax(0, 100)});
        dibt_parking_br_efficiency_txt.setText(_currentBrakeTestEntity.getInspectionBTParkingBrake());

        final TextView dibt_secondary_br_efficiency_txt = (TextView)dialogBrakeTestView.findViewById(R.id.dibt_secondary_br_efficiency_txt);
        dibt_secondary_br_efficiency_txt.setFilters(new InputFilter[] { new InputFilters().new InputFilterMinMax(0, 100)});
        dibt_secondary_br_efficiency_txt.setText(_currentBrakeTestEntity.getInspectionBTSecondaryBrake());

        final TextView dibt_service_br_efficiency_txt = (TextView)dialogBrakeTestView.findViewById(R.id.dibt_service_br_efficiency_txt);
        dibt_service_br_efficiency_txt.setFilters(new InputFilter[] { new InputFilters().new InputFilterMinMax(0, 100)});
        dibt_service_br_efficiency_txt.setText(_currentBrakeTestEntity.getInspectionBTServiceBrake());

        final TextView dibt_comments_text = (TextView)dialogBrakeTestView.findViewById(R.id.dibt_comments_text);
        dibt_comments_text.setText(_currentBrakeTestEntity.getInspectionBTComments());

        final RadioGroup dibt_brake_test_type_radio_group = (RadioGroup)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_type_radio_group);
        final RadioButton dibt_brake_test_type_radio_roller = (RadioButton)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_type_radio_roller);
        final RadioButton dibt_brake_test_type_radio_decelerometer = (RadioButton)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_type_radio_decelerometer);

        // Type 1 checks the roller radio and type 2 the decelerometer radio. A null type defaults
        // to roller, and any other stored value leaves both unchecked.
        if(_currentBrakeTestEntity.getInspectionBTType() != null){
            if(_currentBrakeTestEntity.getInspectionBTType() == (short)1){
                dibt_brake_test_type_radio_roller.setChecked(true);
            }
            else if(_currentBrakeTestEntity.getInspectionBTType() == (short)2){
                dibt_brake_test_type_radio_decelerometer.setChecked(true);
            }
        }
        else {
            dibt_brake_test_type_radio_roller.setChecked(true);
        }

        final RadioGroup dibt_brake_test_laden_radio_group = (RadioGroup)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_laden_radio_group);
        final RadioButton dibt_brake_test_radio_laden = (RadioButton)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_radio_laden);
        final RadioButton dibt_brake_test_radio_unladen = (RadioButton)dialogBrakeTestView.findViewById(R.id.dibt_brake_test_radio_unladen);

        // The laden flag picks the laden radio; false picks unladen.
        if(_currentBrakeTestEntity.isInspectionBTLaden()){
            dibt_brake_test_radio_laden.setChecked(true);
        }
        else {
            dibt_brake_test_radio_unladen.setChecked(true);
        }

        Button closeBtn = (Button) dialogBrakeTestView.findViewById(R.id.dibt_ok);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get brake test details
                int _selectedLadenRadioId = dibt_brake_test_laden_radio_group.getCheckedRadioButtonId();
                // Laden is true only when the laden radio is checked. Type becomes 1 for roller
                // and 2 in every other case, including no choice at all.
                if(dibt_brake_test_radio_laden.getId() == _selectedLadenRadioId ){
                    _currentBrakeTestEntity.setInspectionBTLaden(true);
                }
                else {
                    _currentBrakeTestEntity.setInspectionBTLaden(false);
                }

                int selectedTestTypeId = dibt_brake_test_type_radio_group.getCheckedRadioButtonId();
                if(dibt_brake_test_type_radio_roller.getId() == selectedTestTypeId){
                    _currentBrakeTestEntity.setInspectionBTType((short)1);
                }
                else {
                    _currentBrakeTestEntity.setInspectionBTType((short)2);
                }

                // Empty boxes are stored as null. Otherwise parseInt normalises the text, so "075"
                // is stored as "75"; text that is not a whole number makes parseInt throw.
                String _efficiency = dibt_service_br_efficiency_txt.getText().toString();
                _currentBrakeTestEntity.setInspectionBTServiceBrake((_efficiency.isEmpty()) ? null : String.valueOf(Integer.parseInt(_efficiency))  );

                _efficiency = dibt_secondary_br_efficiency_txt.getText().toString();
                _currentBrakeTestEntity.setInspectionBTSecondaryBrake((_efficiency.isEmpty()) ? null : String.valueOf(Integer.parseInt(_efficiency)));

                _efficiency = dibt_parking_br_efficiency_txt.getText().toString();
                _currentBrakeTestEntity.setInspectionBTParkingBrake((_efficiency.isEmpty()) ? null : String.valueOf(Integer.parseInt(_efficiency)));

                _currentBrakeTestEntity.setInspectionBTComments(dibt_comments_text.getText().toString());

                // save details
                _inspectionBrakeTestManager.CreateOrUpdateInspectionBrakeTest(_currentBrakeTestEntity);
                // Saving first means the reload sees the new values, so the progress and Send
                // button show whether the brake test now counts as complete.
                loadInspectionDetails();
                dialogBrakeTest.dismiss();
            }
        });

        Button cancelBtn = (Button) dialogBrakeTestView.findViewById(R.id.dibt_close);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBrakeTest.dismiss();
            }
        });

        // Hides the soft keyboard for whichever view inside this dialog has focus.
        ImageButton closeKeyBoard = (ImageButton) dialogBrakeTestView.findViewById(R.id.soft_keyboard);
        closeKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(dialogBrakeTest.getWindow().getCurrentFocus());
            }
        });

        dialogBrakeTest.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBrakeTest.setContentView(dialogBrakeTestView);
        dialogBrakeTest.setCancelable(false);

        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the boxes stay
        // visible.
        Window window = dialogBrakeTest.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogBrakeTest.show();
    }



    /**
     * The tapped tyre image's content description has the form "side;Axle_N", for example "O/S
     * Out;Axle_2", and the detail dialog splits it to find the slot to edit.
     */
    public void tyre_click(View v){
        showTyreTestTyreDetailsDialog(v.getContentDescription().toString());
    }

    /**
     * Moves to the next axle only when both outer tyres on the current axle have depth, date code
     * and pressure. The inner tyres are not checked.
     */
    public void OnTyreTestNextButtonClicked()
    {
     // split with limit -1 keeps trailing empty slots, so "7.5,," gives three entries and an axle
     // left blank is still found as an empty string.
     String _OsOutDepth_val = _currentTyreTestEntity.getITT_OsOutDepth();

     String[] _OsOutDepth = null;
     if(_OsOutDepth_val != null){_OsOutDepth = _currentTyreTestEntity.getITT_OsOutDepth().split("\\,", -1);}

        String[] _NsOutDepth = null;
            if(_currentTyreTestEntity.getITT_NsOutDepth() != null){_NsOutDepth = _currentTyreTestEntity.getITT_NsOutDepth().split("\\,", -1);}

        String[] _OsOutDate = null;
            if(_currentTyreTestEntity.getITT_OsOutDateCode() != null){_OsOutDate = _currentTyreTestEntity.getITT_OsOutDateCode().split("\\,", -1);}

        String[] _NsOutDate = null;
            if(_currentTyreTestEntity.getITT_NsOutDateCode() != null){_NsOutDate = _currentTyreTestEntity.getITT_NsOutDateCode().split("\\,", -1);}

        String[] _OsOutPressure = null;
            if(_currentTyreTestEntity.getITT_OsOutPressure() != null){_OsOutPressure = _currentTyreTestEntity.getITT_OsOutPressure().split("\\,", -1);}

        String[] _NsOutPressure = null;
            if(_currentTyreTestEntity.getITT_NsOutPressure() != null){_NsOutPressure = _currentTyreTestEntity.getITT_NsOutPressure().split("\\,", -1);}

        // The slot checked is tyreTestAxleCount - 1, so each stored list must have at least that
        // many entries. With axle 2 showing, index 1 of all six lists must be non-empty before
        // Next moves on.
        if((_OsOutDepth == null) || (_NsOutDepth == null) || (_OsOutDate == null) || (_NsOutDate == null) || (_OsOutPressure == null) || (_NsOutPressure == null)
                || (isNullOrEmpty(_OsOutDepth[tyreTestAxleCount-1])) || (isNullOrEmpty(_NsOutDepth[tyreTestAxleCount-1])) || (isNullOrEmpty(_OsOutDate[tyreTestAxleCount-1])) || (isNullOrEmpty(_NsOutDate[tyreTestAxleCount-1])) || (isNullOrEmpty(_OsOutPressure[tyreTestAxleCount-1])) || (isNullOrEmpty(_NsOutPressure[tyreTestAxleCount-1])))
        {
            this.displayUserMessage("Please complete the mandatory depth/pressure/date code fields for the current axle", true);
        }
        else {
            // After moving up, Previous is enabled and Next is disabled once axle 12 is reached,
            // so Next cannot take the counter past 12.
            tyreTestAxleCount++;
            ImageButton _tyreTestPreviousBtn = (ImageButton) dialogTyreTestView.findViewById(R.id.tyreTestprevBtn);
            if (tyreTestAxleCount > 1) {
                _tyreTestPreviousBtn.setEnabled(true);
            }
            ImageButton _tyreTestNextBtn = (ImageButton) dialogTyreTestView.findViewById(R.id.tyreTestNextBtn);
            if (tyreTestAxleCount >= 12) {
                _tyreTestNextBtn.setEnabled(false);
            }

            // Relabelling the four images keeps tyre_click in step with the axle now shown, so a
            // tap edits slot axle - 1 of the right list.
            ImageView _TyreTestImage_NsInAxle = (ImageView) dialogTyreTestView.findViewById(R.id.TyreTestImage_NsInAxle);
            _TyreTestImage_NsInAxle.setContentDescription("N/S In;Axle_" + tyreTestAxleCount);

            ImageView _TyreTestImageMandatory_NsOutAxle = (ImageView) dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_NsOutAxle);
            _TyreTestImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + tyreTestAxleCount);

            ImageView _TyreTestImage_OsInAxle = (ImageView) dialogTyreTestView.findViewById(R.id.TyreTestImage_OsInAxle);
            _TyreTestImage_OsInAxle.setContentDescription("O/S In;Axle_" + tyreTestAxleCount);

            ImageView _TyreTestImageMandatory_OsOutAxle = (ImageView) dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_OsOutAxle);
            _TyreTestImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + tyreTestAxleCount);

            TextView _axleTextview = (TextView) dialogTyreTestView.findViewById(R.id.tyreTestAxleText);
            _axleTextview.setText("Axle - " + tyreTestAxleCount);

            // Redraws the ticks for the new axle from the in-memory entity.
            showHideTyreTestTickIcon();
        }
    }

    /**
     * Moving back is not checked; Previous is disabled at axle 1, which keeps the counter from
     * going below 1.
     */
    public void OnTyreTestPreviousButtonClicked()
    {

        tyreTestAxleCount--;
        ImageButton _tyreTestPreviousBtn = (ImageButton)dialogTyreTestView.findViewById(R.id.tyreTestprevBtn);
        if(tyreTestAxleCount == 1)
        {
            _tyreTestPreviousBtn.setEnabled(false);
        }
        ImageButton _tyreTestNextBtn = (ImageButton)dialogTyreTestView.findViewById(R.id.tyreTestNextBtn);
        if(tyreTestAxleCount < 12)
        {
            _tyreTestNextBtn.setEnabled(true);
        }

        ImageView _TyreTestImage_NsInAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImage_NsInAxle);
        _TyreTestImage_NsInAxle.setContentDescription("N/S In;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImageMandatory_NsOutAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_NsOutAxle);
        _TyreTestImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImage_OsInAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImage_OsInAxle);
        _TyreTestImage_OsInAxle.setContentDescription("O/S In;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImageMandatory_OsOutAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_OsOutAxle);
        _TyreTestImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + tyreTestAxleCount);

        TextView _axleTextview = (TextView)dialogTyreTestView.findViewById(R.id.tyreTestAxleText);
        _axleTextview.setText("Axle - " + tyreTestAxleCount);

        showHideTyreTestTickIcon();
    }

    /**
     * Same "side;Axle_N" description format as tyre_click, sent to the brake wear detail dialog.
     */
    public void brake_wear_tyre_click(View v){
        showBrakeWearDetailsDialog(v.getContentDescription().toString());
    }

    /**
     * As with the tyre test, only the two outer readings on the current axle must be filled before
     * Next moves on; the inner sides can stay empty.
     */
    public void OnBrakeWearNextButtonClicked()
    {
        // Limit -1 keeps empty trailing slots, so index brakeWearAxleCount - 1 is read even when
        // later axles are blank.
        String[] _OsOutBrWear = null;
            if(_currentBrWearEntity.getIBW_OsOutBrWear() != null){_OsOutBrWear = _currentBrWearEntity.getIBW_OsOutBrWear().split("\\,", -1);}

        String[] _NsOutBrWear = null;
            if(_currentBrWearEntity.getIBW_NsOutBrWear() != null){_NsOutBrWear = _currentBrWearEntity.getIBW_NsOutBrWear().split("\\,", -1);}

        if((_OsOutBrWear == null) || (_NsOutBrWear == null) || (isNullOrEmpty(_OsOutBrWear[brakeWearAxleCount-1])) || (isNullOrEmpty(_NsOutBrWear[brakeWearAxleCount-1])))
        {
            this.displayUserMessage("Please complete the mandatory brake wear fields for the current axle", true);
        }
        else {
            // Same 1..12 button limits as the tyre test, but kept in a separate counter, so the
            // two dialogs remember their axles independently.
            brakeWearAxleCount++;
            ImageButton _brakeWearPreviousBtn = (ImageButton) dialogBrakeWearView.findViewById(R.id.brakeWearprevBtn);
            if (brakeWearAxleCount > 1) {
                _brakeWearPreviousBtn.setEnabled(true);
            }
            ImageButton _brakeWearNextBtn = (ImageButton) dialogBrakeWearView.findViewById(R.id.brakeWearNextBtn);
            if (brakeWearAxleCount >= 12) {
                _brakeWearNextBtn.setEnabled(false);
            }

            // Updates the descriptions read by brake_wear_tyre_click so each tap maps to the axle
            // on screen.
            ImageView _BrWearTyreImage_NsInAxle = (ImageView) dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_NsInAxle);
            _BrWearTyreImage_NsInAxle.setContentDescription("N/S In;Axle_" + brakeWearAxleCount);

            ImageView _BrWearTyreImageMandatory_NsOutAxle = (ImageView) dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_NsOutAxle);
            _BrWearTyreImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + brakeWearAxleCount);

            ImageView _BrWearTyreImage_OsInAxle = (ImageView) dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_OsInAxle);
            _BrWearTyreImage_OsInAxle.setContentDescription("O/S In;Axle_" + brakeWearAxleCount);

            ImageView _BrWearTyreImageMandatory_OsOutAxle = (ImageView) dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_OsOutAxle);
            _BrWearTyreImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + brakeWearAxleCount);

            TextView _axleTextview = (TextView) dialogBrakeWearView.findViewById(R.id.axleText);
            _axleTextview.setText("Axle - " + brakeWearAxleCount);

            showHideBrWearTyreTickIcon();
        }
    }

    public void OnBrakeWearPreviousButtonClicked()
    {
        // Not checked, like the tyre Previous button; disabling Previous at 1 is what keeps the
        // counter positive.
        brakeWearAxleCount--;
        ImageButton _brakeWearPreviousBtn = (ImageButton)dialogBrakeWearView.findViewById(R.id.brakeWearprevBtn);
        if(brakeWearAxleCount == 1)
        {
            _brakeWearPreviousBtn.setEnabled(false);
        }
        ImageButton _brakeWearNextBtn = (ImageButton)dialogBrakeWearView.findViewById(R.id.brakeWearNextBtn);
        if(brakeWearAxleCount < 12)
        {
            _brakeWearNextBtn.setEnabled(true);
        }

        ImageView _BrWearTyreImage_NsInAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_NsInAxle);
        _BrWearTyreImage_NsInAxle.setContentDescription("N/S In;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImageMandatory_NsOutAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_NsOutAxle);
        _BrWearTyreImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImage_OsInAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_OsInAxle);
        _BrWearTyreImage_OsInAxle.setContentDescription("O/S In;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImageMandatory_OsOutAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_OsOutAxle);
        _BrWearTyreImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + brakeWearAxleCount);

        TextView _axleTextview = (TextView)dialogBrakeWearView.findViewById(R.id.axleText);
        _axleTextview.setText("Axle - " + brakeWearAxleCount);

        showHideBrWearTyreTickIcon();
    }

    /**
     * tyreDetails must contain a ";"; part 0 is the side and part 1 the axle label. The title
     * turns "Axle_3" into "Axle - 3". Values confirmed here only change the in-memory entity until
     * the brake wear dialog's OK saves it.
     */
    private void showBrakeWearDetailsDialog(String tyreDetails){
        final String[] tyreDetailsArray = tyreDetails.split(";");
        final Dialog dialogBrakeWearDetails = new Dialog(this);
        final RelativeLayout dialogBrakeWearDetailsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_brake_wear_tyre_details, null);

        TextView brakeWearMeasureType = (TextView) dialogBrakeWearDetailsView.findViewById(R.id.dbwd_breakWearType);
        // Measure type 1 shows "%" and 2 shows "mm"; any other value leaves the unit text from the
        // layout.
        if(_currentInspectionEntity.getInspectionBreakWearMeasureType() == 1 // 1 - %
                ) brakeWearMeasureType.setText("%");
         else if(_currentInspectionEntity.getInspectionBreakWearMeasureType() == 2 // 2- mm
                 ) brakeWearMeasureType.setText("mm");

        TextView dttd_titleTxt = (TextView) dialogBrakeWearDetailsView.findViewById(R.id.dbwd_titleTxt);
        dttd_titleTxt.setText(tyreDetailsArray[1].replace("_", " - "));

        TextView dttd_sub_titleTxt = (TextView) dialogBrakeWearDetailsView.findViewById(R.id.dbwd_sub_titleTxt);
        dttd_sub_titleTxt.setText(tyreDetailsArray[0]);

        final EditText dbwd_breakWear = (EditText) dialogBrakeWearDetailsView.findViewById(R.id.dbwd_breakWear);

        // With saveOnly false this copies the stored slot into the box instead of saving it.
        saveOrSetBrakeWearValue(dbwd_breakWear, tyreDetailsArray, false);

        // The (Object) cast makes the conditional an Object, so String.valueOf prints the boxed
        // double, for example 3 becomes "3.0", or the empty string when no earlier value exists.
        if(isNullOrEmpty(dbwd_breakWear.getText().toString())){dbwd_breakWear.setText(String.valueOf(LAST_BRAKE_WEAR_VALUE_ENTERED > 0 ? LAST_BRAKE_WEAR_VALUE_ENTERED : (Object) ""));}

        Button okButton = (Button)dialogBrakeWearDetailsView.findViewById(R.id.dbwd_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves into the in-memory entity, redraws the ticks, then remembers the value for
                // the next empty box. Double.valueOf throws when the text is not a number.
                saveOrSetBrakeWearValue(dbwd_breakWear, tyreDetailsArray, true);
                showHideBrWearTyreTickIcon();
                LAST_BRAKE_WEAR_VALUE_ENTERED = (!isNullOrEmpty(dbwd_breakWear.getText().toString())) ? Double.valueOf(dbwd_breakWear.getText().toString()) : LAST_BRAKE_WEAR_VALUE_ENTERED;
                dialogBrakeWearDetails.dismiss();
            }
        });

        Button cancelButton = (Button)dialogBrakeWearDetailsView.findViewById(R.id.dbwd_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBrakeWearDetails.dismiss();
            }
        });

        ImageButton closeKeyBoard = (ImageButton) dialogBrakeWearDetailsView.findViewById(R.id.soft_keyboard);
        closeKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(dialogBrakeWearDetails.getWindow().getCurrentFocus());
            }
        });

        dialogBrakeWearDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBrakeWearDetails.setContentView(dialogBrakeWearDetailsView);
        dialogBrakeWearDetails.setCancelable(false);

        Window window = dialogBrakeWearDetails.getWindow();
        // Asks for the keyboard when the dialog opens, with focus already on the brake wear box.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dbwd_breakWear.requestFocus();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialogBrakeWearDetails.show();
    }

    private void showTyreTestTyreDetailsDialog(String tyreDetails){
        // Same "side;Axle_N" parsing as the brake wear dialog; part 1 becomes the title and part 0
        // the subtitle.
        final String[] tyreDetailsArray = tyreDetails.split(";");
        final Dialog dialogTyreDetails = new Dialog(this);
        final RelativeLayout dialogTyreDetailsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_tyre_test_details, null);

        TextView dttd_titleTxt = (TextView) dialogTyreDetailsView.findViewById(R.id.dttd_titleTxt);
        dttd_titleTxt.setText(tyreDetailsArray[1].replace("_", " - "));

        TextView dttd_sub_titleTxt = (TextView) dialogTyreDetailsView.findViewById(R.id.dttd_sub_titleTxt);
        dttd_sub_titleTxt.setText(tyreDetailsArray[0]);

        final EditText dttd_axleDepth = (EditText) dialogTyreDetailsView.findViewById(R.id.dttd_axleDepth);
        // Depth and pressure each get a PercentInputFilter built with 3 and 2; the date code box
        // is left unfiltered.
        dttd_axleDepth.setFilters(new InputFilter[] { new InputFilters().new PercentInputFilter(3, 2) });
        final EditText dttd_axlePressure = (EditText) dialogTyreDetailsView.findViewById(R.id.dttd_axlePressure);
        dttd_axlePressure.setFilters(new InputFilter[] { new InputFilters().new PercentInputFilter(3, 2) });
        final EditText dttd_axleDateCode = (EditText) dialogTyreDetailsView.findViewById(R.id.dttd_axleDateCode);

        // Fills the three boxes from the stored slots for this tyre before any prefill is applied.
        saveOrSetDepthAndPressureValue(dttd_axleDepth,dttd_axlePressure, dttd_axleDateCode, tyreDetailsArray, false);

        // Prefills depth and pressure separately from the last confirmed values when their stored
        // slot is empty; the date code is never prefilled.
        if(isNullOrEmpty(dttd_axleDepth.getText().toString())){dttd_axleDepth.setText(String.valueOf(LAST_DEPTH_VALUE_ENTERED > 0 ? LAST_DEPTH_VALUE_ENTERED : (Object)""));}
        if(isNullOrEmpty(dttd_axlePressure.getText().toString())){dttd_axlePressure.setText(String.valueOf(LAST_PRESSURE_VALUE_ENTERED > 0 ? LAST_PRESSURE_VALUE_ENTERED : (Object)""));}

        Button okButton = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all three boxes into the slot, redraws the ticks, then updates the
                // remembered depth and pressure. Like the brake wear dialog, this changes only the
                // in-memory entity.
                saveOrSetDepthAndPressureValue( dttd_axleDepth, dttd_axlePressure, dttd_axleDateCode, tyreDetailsArray, true);
                showHideTyreTestTickIcon();

                // An empty box keeps the old remembered value instead of resetting it to 0.
                LAST_DEPTH_VALUE_ENTERED = (!isNullOrEmpty(dttd_axleDepth.getText().toString())) ? Double.valueOf(dttd_axleDepth.getText().toString()) : LAST_DEPTH_VALUE_ENTERED;
                LAST_PRESSURE_VALUE_ENTERED = (!isNullOrEmpty(dttd_axlePressure.getText().toString())) ? Double.valueOf(dttd_axlePressure.getText().toString()) : LAST_PRESSURE_VALUE_ENTERED;
                dialogTyreDetails.dismiss();
            }
        });

        Button cancelButton = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTyreDetails.dismiss();
            }
        });

        ImageButton closeKeyBoard = (ImageButton) dialogTyreDetailsView.findViewById(R.id.soft_keyboard);
        closeKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(dialogTyreDetails.getWindow().getCurrentFocus());
            }
        });

        // The plus and minus buttons step the depth or pressure box by 1 using
        // doPlusMinusOnEditText.
        Button depthDecreaseValue = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_axleDepthMinus);
        depthDecreaseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlusMinusOnEditText(dttd_axleDepth, false);
            }
        });
        Button depthIncreaseValue = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_axleDepthPlus);
        depthIncreaseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlusMinusOnEditText(dttd_axleDepth, true);
            }
        });

        Button pressureDecreaseValue = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_axlePressureMinus);
        pressureDecreaseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlusMinusOnEditText(dttd_axlePressure, false);
            }
        });
        Button pressureIncreaseValue = (Button)dialogTyreDetailsView.findViewById(R.id.dttd_axlePressurePlus);
        pressureIncreaseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlusMinusOnEditText(dttd_axlePressure, true);
            }
        });

        dialogTyreDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTyreDetails.setContentView(dialogTyreDetailsView);
        dialogTyreDetails.setCancelable(false);

        Window window = dialogTyreDetails.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dttd_axleDepth.requestFocus();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialogTyreDetails.show();
    }

    /**
     * An empty field counts as 0. Each press moves by 1: up only while below 999.99, down only
     * while above 0. The result is rounded to 2 decimals and written back in double form, so "7"
     * becomes "8.0", "8.7" minus gives "7.7" and minus on empty gives "0.0".
     */
    private void doPlusMinusOnEditText(EditText _editText, boolean actionPlus){
        // Double.valueOf throws when the box holds text that is not a number.
        String _depthValueStr = _editText.getText().toString();
        if(isNullOrEmpty(_depthValueStr)    ){
            _depthValueStr = String.valueOf(0D);
        }
        double _depthValueDouble = Double.valueOf(_depthValueStr);

        if(actionPlus){
            _depthValueDouble = (_depthValueDouble < 999.99D) ? _depthValueDouble+1 : _depthValueDouble;
        }
        else {
            _depthValueDouble = (_depthValueDouble > 0D) ? _depthValueDouble-1 : _depthValueDouble;
        }
        // Rounding keeps step results to two places, for example 2.35 + 1 gives "3.35" rather than
        // a long binary tail.
        _editText.setText( String.valueOf(Math.round(_depthValueDouble * 100) / 100D));
    }


    /**
     * With saveOnly true the box text is written to slot axle - 1 of the matching side list; with
     * false that slot is read into the box, or "" when the list is null. Labels other than the
     * four sides match no case, and nothing is read or written.
     */
    private void saveOrSetBrakeWearValue(TextView _BrakeWearText, String[] _tyreDetails, boolean saveOnly){

        // Index 0 holds the side and index 1 the axle label, so the array must have at least two
        // parts.
        String _otherDetail = _tyreDetails[0];
        String _axleNumber = _tyreDetails[1];

        // Stored values are comma-separated, one slot per axle; limit -1 keeps empty slots so
        // blank axles still map to an index.
        String[] _OsOutBrWear = null;
        if (_currentBrWearEntity.getIBW_OsOutBrWear() != null) {
            _OsOutBrWear = _currentBrWearEntity.getIBW_OsOutBrWear().split("\\,", -1);
        }
        String[] _OsInBrWear = null;
        if (_currentBrWearEntity.getIBW_OsInBrWear() != null) {
            _OsInBrWear = _currentBrWearEntity.getIBW_OsInBrWear().split("\\,", -1);
        }
        String[] _NsInBrWear = null;
        if (_currentBrWearEntity.getIBW_NsInBrWear() != null) {
            _NsInBrWear = _currentBrWearEntity.getIBW_NsInBrWear().split("\\,", -1);
        }
        String[] _NsOutBrWear = null;
        if (_currentBrWearEntity.getIBW_NsOutBrWear() != null) {
            _NsOutBrWear = _currentBrWearEntity.getIBW_NsOutBrWear().split("\\,", -1);
        }

        // Example: with the counter at 3, the label "Axle_3" matches at i = 3 and uses slot 2. A
        // label for an axle above the counter matches nothing.
        for(int i = 1; i <= brakeWearAxleCount; i++){
            if(_axleNumber.equals("Axle_" + i)){

                switch (_otherDetail){
                    case "N/S Out" : {
                        // The entity setter takes the slot index next to the text, so only that
                        // axle's entry in the list changes.
                        if(saveOnly) { _currentBrWearEntity.setIBW_NsOutBrWear(_BrakeWearText.getText().toString(), i - 1);}
                        else { _BrakeWearText.setText(_NsOutBrWear != null ? _NsOutBrWear[i - 1] : ""); }
                        break;
                    }
                    case "N/S In"  : {
                        if(saveOnly)  { _currentBrWearEntity.setIBW_NsInBrWear(_BrakeWearText.getText().toString(), i - 1); }
                        else {  _BrakeWearText.setText(_NsInBrWear != null ? _NsInBrWear[i - 1] : "");}
                        break;
                    }
                    case "O/S In"  : {
                        if(saveOnly)  {  _currentBrWearEntity.setIBW_OsInBrWear(_BrakeWearText.getText().toString(), i - 1);}
                        else{ _BrakeWearText.setText(_OsInBrWear != null ? _OsInBrWear[i - 1] : ""); }
                        break;
                    }
                    case "O/S Out" : {
                        if(saveOnly)  { _currentBrWearEntity.setIBW_OsOutBrWear(_BrakeWearText.getText().toString(), i - 1); }
                        else { _BrakeWearText.setText(_OsOutBrWear != null ? _OsOutBrWear[i - 1] : ""); }
                        break;
                    }
                }
            }
        }
        // Setting the view again after a save keeps the brake wear dialog showing the same root
        // view before its ticks are redrawn.
        if(saveOnly){dialogBrakeWear.setContentView(dialogBrakeWearView);}
        // Needs dialogBrakeWearView, so this helper depends on showBrakeWearPrompt having run
        // first.
        showHideBrWearTyreTickIcon();
    }


    /**
     * Same read-or-write pattern as the brake wear version, but each tyre slot has three lists:
     * depth, date code and pressure. Reading puts "" into a box whose list is null, and an index
     * past a list's end throws.
     */
    private void saveOrSetDepthAndPressureValue(TextView _depthText, TextView _pressureText, TextView _dateCodeText, String[] _tyreDetails, boolean saveOnly){
        // Side text and axle label come from the tyre image's content description, split on ";".
        String _otherDetail = _tyreDetails[0];
        String _axleNumber = _tyreDetails[1];

    // All twelve lists are split up front with limit -1 so empty slots keep their index.
    String[] _OsOutDepth = null;
        if(_currentTyreTestEntity.getITT_OsOutDepth() != null){_OsOutDepth = _currentTyreTestEntity.getITT_OsOutDepth().split("\\,", -1);}

    String[] _OsInDepth = null;
        if(_currentTyreTestEntity.getITT_OsInDepth() != null){_OsInDepth = _currentTyreTestEntity.getITT_OsInDepth().split("\\,", -1);}

    String[] _NsInDepth = null;
        if(_currentTyreTestEntity.getITT_NsInDepth() != null){_NsInDepth = _currentTyreTestEntity.getITT_NsInDepth().split("\\,", -1);}

    String[] _NsOutDepth = null;
        if(_currentTyreTestEntity.getITT_NsOutDepth() != null){_NsOutDepth = _currentTyreTestEntity.getITT_NsOutDepth().split("\\,", -1);}

    String[] _OsOutDate = null;
        if(_currentTyreTestEntity.getITT_OsOutDateCode() != null){_OsOutDate = _currentTyreTestEntity.getITT_OsOutDateCode().split("\\,", -1);}

    String[] _OsInDate = null;
        if(_currentTyreTestEntity.getITT_OsInDateCode() != null){_OsInDate = _currentTyreTestEntity.getITT_OsInDateCode().split("\\,", -1);}

    String[] _NsOutDate = null;
        if(_currentTyreTestEntity.getITT_NsOutDateCode() != null){_NsOutDate = _currentTyreTestEntity.getITT_NsOutDateCode().split("\\,", -1);}

    String[] _NsInDate = null;
        if(_currentTyreTestEntity.getITT_NsInDateCode() != null){_NsInDate = _currentTyreTestEntity.getITT_NsInDateCode().split("\\,", -1);}

    String[] _OsOutPressure = null;
        if(_currentTyreTestEntity.getITT_OsOutPressure() != null){_OsOutPressure = _currentTyreTestEntity.getITT_OsOutPressure().split("\\,", -1);}

    String[] _OsInPressure = null;
        if(_currentTyreTestEntity.getITT_OsInPressure() != null){_OsInPressure = _currentTyreTestEntity.getITT_OsInPressure().split("\\,", -1);}

    String[] _NsInPressure = null;
        if(_currentTyreTestEntity.getITT_NsInPressure() != null){_NsInPressure = _currentTyreTestEntity.getITT_NsInPressure().split("\\,", -1);}

    String[] _NsOutPressure = null;
        if(_currentTyreTestEntity.getITT_NsOutPressure() != null){_NsOutPressure = _currentTyreTestEntity.getITT_NsOutPressure().split("\\,", -1);}


        // Walks axles 1 to the current count and matches the whole "Axle_N" label. A
        // match gives the 0-based slot i - 1 used by the setters and readers.
        for(int i = 1; i <= tyreTestAxleCount; i++){
            if(_axleNumber.equals("Axle_" + i)){
                // The side strings must match the prefixes set on the four tyre images exactly,
                // including the slash and spacing.
                switch (_otherDetail){
                    case "N/S In"  : {
                        if(saveOnly)  {
                            // All three values are saved together, so a tyre's slot is written as
                            // a set even when some boxes are empty.
                            _currentTyreTestEntity.setITT_NsInDepth(_depthText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_NsInDateCode(_dateCodeText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_NsInPressure(_pressureText.getText().toString(), i - 1);
                        }
                        else {
                            // When a list has never been set, its box is cleared instead of
                            // keeping old text.
                            _depthText.setText(_NsInDepth != null ? _NsInDepth[i - 1] : "");
                            _dateCodeText.setText(_NsInDate != null ? _NsInDate[i-1] : "");
                            _pressureText.setText(_NsInPressure != null ? _NsInPressure[i - 1] : "");
                        }
                        break;
                    }
                    case "N/S Out" : {
                        if(saveOnly)  {
                            _currentTyreTestEntity.setITT_NsOutDepth(_depthText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_NsOutDateCode(_dateCodeText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_NsOutPressure(_pressureText.getText().toString(), i - 1);
                        }
                        else {
                            _depthText.setText(_NsOutDepth != null ? _NsOutDepth[i - 1] : "");
                            _dateCodeText.setText(_NsOutDate != null ? _NsOutDate[i-1] : "");
                            _pressureText.setText(_NsOutPressure != null ? _NsOutPressure[i - 1] : "");
                        }
                        break;
                    }
                    case "O/S In"  : {
                        if(saveOnly)  {
                            _currentTyreTestEntity.setITT_OsInDepth(_depthText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_OsInDateCode(_dateCodeText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_OsInPressure(_pressureText.getText().toString(), i - 1);
                        }
                        else {
                            _depthText.setText(_OsInDepth != null ? _OsInDepth[i - 1] : "");
                            _dateCodeText.setText(_OsInDate != null ? _OsInDate[i-1] : "");
                            _pressureText.setText(_OsInPressure != null ? _OsInPressure[i - 1] : "");
                        }
                        break;
                    }
                    case "O/S Out" : {
                        if(saveOnly)  {
                            _currentTyreTestEntity.setITT_OsOutDepth(_depthText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_OsOutDateCode(_dateCodeText.getText().toString(), i - 1);
                            _currentTyreTestEntity.setITT_OsOutPressure(_pressureText.getText().toString(), i - 1);
                        }
                        else {
                            _depthText.setText(_OsOutDepth != null ? _OsOutDepth[i - 1] : "");
                            _dateCodeText.setText(_OsOutDate != null ? _OsOutDate[i-1] : "");
                            _pressureText.setText(_OsOutPressure != null ? _OsOutPressure[i - 1] : "");
                        }
                        break;
                    }
                }
            }
        }
        // Only a save sets the tyre test dialog's content view again.
        if(saveOnly){dialogTyreTest.setContentView(dialogTyreTestView);}
        showHideTyreTestTickIcon();
    }

    /**
     * Builds the dialog and its view again each time and stores both in the fields the other tyre
     * methods read. OK saves the in-memory tyre entity and refreshes the screen. Cancel only
     * dismisses, so values confirmed in detail dialogs stay in memory and are saved by a later OK.
     */
    public void showTyreTestPrompt(){

        // The field is replaced on each opening; later saves and tick redraws act on this newest
        // dialog.
        dialogTyreTest = new Dialog(this);
        dialogTyreTestView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_inspection_tyre_test, null);

        ImageButton _tyreTestPreviousBtn = (ImageButton)dialogTyreTestView.findViewById(R.id.tyreTestprevBtn);
        // The axle counter survives between openings, so the dialog reopens on the last axle
        // viewed. Previous starts disabled only when that axle is 1, and Next when it is 12.
        if(tyreTestAxleCount == 1)
        {
            _tyreTestPreviousBtn.setEnabled(false);
        }
        if(tyreTestAxleCount >= 12)
        {
            dialogTyreTestView.findViewById(R.id.tyreTestNextBtn).setEnabled(false);
        }

        ImageView _TyreTestImage_NsInAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImage_NsInAxle);
        _TyreTestImage_NsInAxle.setContentDescription("N/S In;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImageMandatory_NsOutAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_NsOutAxle);
        _TyreTestImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImage_OsInAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImage_OsInAxle);
        _TyreTestImage_OsInAxle.setContentDescription("O/S In;Axle_" + tyreTestAxleCount);

        ImageView _TyreTestImageMandatory_OsOutAxle = (ImageView)dialogTyreTestView.findViewById(R.id.TyreTestImageMandatory_OsOutAxle);
        _TyreTestImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + tyreTestAxleCount);

        TextView _axleTextview = (TextView)dialogTyreTestView.findViewById(R.id.tyreTestAxleText);
        _axleTextview.setText("Axle - " + tyreTestAxleCount);

        TextView ditt_sub_titleTxt = (TextView)dialogTyreTestView.findViewById(R.id.ditt_sub_titleTxt);
        ditt_sub_titleTxt.setText(_currentInspectionEntity.getInspectionName());


        // Only this OK writes the tyre test to storage; the detail dialogs only change the entity
        // in memory.
        Button okButton = (Button) dialogTyreTestView.findViewById(R.id.ditt_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save comes before the reload so the progress counts pick up the tyre test's
                // new completeness.
                _inspectionTyreTestManager.CreateOrUpdateInspectionTyreTest(_currentTyreTestEntity);
                loadInspectionDetails();
                dialogTyreTest.dismiss();
            }
        });

        // Closes the dialog without saving to storage.
        Button cancelButton = (Button) dialogTyreTestView.findViewById(R.id.ditt_close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTyreTest.dismiss();
            }
        });

        // Previous and Next are wired here and not in the layout, so they act on the dialog just
        // built.
        ImageButton _tyreTestPrevBtn = (ImageButton) dialogTyreTestView.findViewById(R.id.tyreTestprevBtn);
        _tyreTestPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTyreTestPreviousButtonClicked();
            }
        });

        ImageButton _tyreTestNextBtn = (ImageButton) dialogTyreTestView.findViewById(R.id.tyreTestNextBtn);
        _tyreTestNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTyreTestNextButtonClicked();
            }
        });

        // The title feature must be requested before the content view is set.
        dialogTyreTest.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTyreTest.setContentView(dialogTyreTestView);
        // Runs after setContentView and after both fields are assigned, because it reads
        // dialogTyreTestView and calls setContentView on dialogTyreTest.
        showHideTyreTestTickIcon();
        dialogTyreTest.setCancelable(false);
        Window window = dialogTyreTest.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogTyreTest.show();
    }

    /**
     * Mirrors showTyreTestPrompt for brake wear: it replaces the dialog and view fields, labels
     * the four images with the current axle, and draws the ticks. OK saves the in-memory entity,
     * while Close leaves changes unsaved in memory.
     */
    public void showBrakeWearPrompt(){
        dialogBrakeWear = new Dialog(this);
        dialogBrakeWearView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_inspection_brake_wear, null);

        ImageButton _brakeWearPreviousBtn = (ImageButton)dialogBrakeWearView.findViewById(R.id.brakeWearprevBtn);
        if(brakeWearAxleCount == 1)
        {
            _brakeWearPreviousBtn.setEnabled(false);
        }
        if(brakeWearAxleCount >= 12)
        {
            dialogBrakeWearView.findViewById(R.id.brakeWearNextBtn).setEnabled(false);
        }

        ImageView _BrWearTyreImage_NsInAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_NsInAxle);
        _BrWearTyreImage_NsInAxle.setContentDescription("N/S In;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImageMandatory_NsOutAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_NsOutAxle);
        _BrWearTyreImageMandatory_NsOutAxle.setContentDescription("N/S Out;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImage_OsInAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImage_OsInAxle);
        _BrWearTyreImage_OsInAxle.setContentDescription("O/S In;Axle_" + brakeWearAxleCount);

        ImageView _BrWearTyreImageMandatory_OsOutAxle = (ImageView)dialogBrakeWearView.findViewById(R.id.BrWearTyreImageMandatory_OsOutAxle);
        _BrWearTyreImageMandatory_OsOutAxle.setContentDescription("O/S Out;Axle_" + brakeWearAxleCount);

        TextView _axleTextview = (TextView)dialogBrakeWearView.findViewById(R.id.axleText);
        _axleTextview.setText("Axle - " + brakeWearAxleCount);

        TextView dibw_sub_titleTxt = (TextView)dialogBrakeWearView.findViewById(R.id.dibw_sub_titleTxt);
        dibw_sub_titleTxt.setText(_currentInspectionEntity.getInspectionName());

        // Saves the in-memory brake wear entity and reloads, so a finished brake wear counts
        // toward progress and the Send button.
        Button okButton = (Button) dialogBrakeWearView.findViewById(R.id.dibw_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _inspectionBrakeWearManager.CreateOrUpdateInspectionBrakeWear(_currentBrWearEntity);
                loadInspectionDetails();
                dialogBrakeWear.dismiss();
            }
        });

        ImageButton _brakeWearPrevBtn = (ImageButton) dialogBrakeWearView.findViewById(R.id.brakeWearprevBtn);
        _brakeWearPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBrakeWearPreviousButtonClicked();
            }
        });

        ImageButton _brakeWearNextBtn = (ImageButton) dialogBrakeWearView.findViewById(R.id.brakeWearNextBtn);
        _brakeWearNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBrakeWearNextButtonClicked();
            }
        });

        // Close skips saving; a later OK still saves whatever the detail dialogs changed in
        // memory.
        Button cancelButton = (Button) dialogBrakeWearView.findViewById(R.id.dibw_close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBrakeWear.dismiss();
            }
        });

        dialogBrakeWear.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBrakeWear.setContentView(dialogBrakeWearView);
        showHideBrWearTyreTickIcon();
        dialogBrakeWear.setCancelable(false);
        Window window = dialogBrakeWear.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogBrakeWear.show();
    }

    /**
     * Shows a tick beside each side that has a non-empty brake wear value for the axle on screen.
     * An empty slot or a list never set hides the tick with INVISIBLE, which keeps its layout
     * space.
     */
    private void showHideBrWearTyreTickIcon(){
        ImageButton dibw_tyre_tick_NsInAxle = (ImageButton)dialogBrakeWearView.findViewById(R.id.dibw_tyre_tick_NsInAxle);
        ImageButton dibw_tyre_tick_NsOutAxle = (ImageButton)dialogBrakeWearView.findViewById(R.id.dibw_tyre_tick_NsOutAxle);
        ImageButton dibw_tyre_tick_OsInAxle = (ImageButton)dialogBrakeWearView.findViewById(R.id.dibw_tyre_tick_OsInAxle);
        ImageButton dibw_tyre_tick_OsOutAxle = (ImageButton)dialogBrakeWearView.findViewById(R.id.dibw_tyre_tick_OsOutAxle);

        // Limit -1 split again so the index still lines up with the axle when later slots are
        // empty.
        String[] _OsOutBrWear = null;
        if(_currentBrWearEntity.getIBW_OsOutBrWear() != null){_OsOutBrWear = _currentBrWearEntity.getIBW_OsOutBrWear().split("\\,", -1);}

        String[] _OsInBrWear = null;
        if(_currentBrWearEntity.getIBW_OsInBrWear() != null){_OsInBrWear = _currentBrWearEntity.getIBW_OsInBrWear().split("\\,", -1);}

        String[] _NsInBrWear = null;
        if(_currentBrWearEntity.getIBW_NsInBrWear() != null){_NsInBrWear = _currentBrWearEntity.getIBW_NsInBrWear().split("\\,", -1);}

        String[] _NsOutBrWear = null;
        if(_currentBrWearEntity.getIBW_NsOutBrWear() != null){_NsOutBrWear = _currentBrWearEntity.getIBW_NsOutBrWear().split("\\,", -1);}

        // The axle on screen is worked out from the "Axle - N" text rather than from the counter
        // directly.
        TextView _axletext = (TextView)dialogBrakeWearView.findViewById(R.id.axleText);

        for(int i = 1; i <= brakeWearAxleCount; i++) {
            // The match uses contains, so with the counter at 12 the text "Axle - 12" matches i =
            // 1, 2 and 12 in turn. Each match sets all four ticks again, so the last one, i = 12,
            // decides what is shown.
            if (_axletext.getText().toString().contains(String.valueOf(i))) {
                if (_NsInBrWear != null) {
                    if (!isNullOrEmpty(_NsInBrWear[i-1])) {
                        dibw_tyre_tick_NsInAxle.setVisibility(View.VISIBLE);
                    } else {
                        dibw_tyre_tick_NsInAxle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dibw_tyre_tick_NsInAxle.setVisibility(View.INVISIBLE);
                }

                if (_NsOutBrWear != null) {
                    if (!isNullOrEmpty(_NsOutBrWear[i-1])) {
                        dibw_tyre_tick_NsOutAxle.setVisibility(View.VISIBLE);
                    } else {
                        dibw_tyre_tick_NsOutAxle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dibw_tyre_tick_NsOutAxle.setVisibility(View.INVISIBLE);
                }

                if (_OsInBrWear != null) {
                    if (!isNullOrEmpty(_OsInBrWear[i-1])) {
                        dibw_tyre_tick_OsInAxle.setVisibility(View.VISIBLE);
                    } else {
                        dibw_tyre_tick_OsInAxle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dibw_tyre_tick_OsInAxle.setVisibility(View.INVISIBLE);
                }

                if (_OsOutBrWear != null) {
                    if (!isNullOrEmpty(_OsOutBrWear[i-1])) {
                        dibw_tyre_tick_OsOutAxle.setVisibility(View.VISIBLE);
                    } else {
                        dibw_tyre_tick_OsOutAxle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dibw_tyre_tick_OsOutAxle.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Sets the dialog's content view again after the visibility changes.
        dialogBrakeWear.setContentView(dialogBrakeWearView);
    }

    /**
     * Same scheme as the brake wear ticks, but a tyre's tick is shown only when depth, date code
     * and pressure are all filled for that slot; one missing list or empty value hides it.
     */
    private void showHideTyreTestTickIcon(){

        // The axle is read from "Axle - N" in the tyre test text view; the contains check means
        // the final match, with i equal to the counter, sets the ticks last.
        TextView _axletext = (TextView)dialogTyreTestView.findViewById(R.id.tyreTestAxleText);

        for(int i = 1; i <= tyreTestAxleCount; i++)
        {
            // All twelve lists are split inside the loop, so the work repeats for every i that
            // matches.
            if(_axletext.getText().toString().contains(String.valueOf(i)))
            {
                String[] _NsInDepth = null;
                    if(_currentTyreTestEntity.getITT_NsInDepth() != null){_NsInDepth = _currentTyreTestEntity.getITT_NsInDepth().split("\\,", -1);}

                String[] _NsInDate = null;
                    if(_currentTyreTestEntity.getITT_NsInDateCode() != null){_NsInDate = _currentTyreTestEntity.getITT_NsInDateCode().split("\\,", -1);}

                String[] _NsInPressure = null;
                    if(_currentTyreTestEntity.getITT_NsInPressure() != null){_NsInPressure = _currentTyreTestEntity.getITT_NsInPressure().split("\\,", -1);}

                String[] _NsOutDepth = null;
                    if(_currentTyreTestEntity.getITT_NsOutDepth() != null){_NsOutDepth = _currentTyreTestEntity.getITT_NsOutDepth().split("\\,", -1);}

                String[] _NsOutDate = null;
                    if(_currentTyreTestEntity.getITT_NsOutDateCode() != null){_NsOutDate = _currentTyreTestEntity.getITT_NsOutDateCode().split("\\,", -1);}

                String[] _NsOutPressure = null;
                    if(_currentTyreTestEntity.getITT_NsOutPressure() != null){_NsOutPressure = _currentTyreTestEntity.getITT_NsOutPressure().split("\\,", -1);}

                String[] _OsInDepth = null;
                    if(_currentTyreTestEntity.getITT_OsInDepth() != null){_OsInDepth= _currentTyreTestEntity.getITT_OsInDepth().split("\\,", -1);}

                String[] _OsInDate = null;
                    if(_currentTyreTestEntity.getITT_OsInDateCode() != null){_OsInDate = _currentTyreTestEntity.getITT_OsInDateCode().split("\\,", -1);}

                String[] _OsInPressure = null;
                    if(_currentTyreTestEntity.getITT_OsInPressure() != null){_OsInPressure = _currentTyreTestEntity.getITT_OsInPressure().split("\\,", -1);}

                String[] _OsOutPressure = null;
                    if(_currentTyreTestEntity.getITT_OsOutPressure() != null){_OsOutPressure = _currentTyreTestEntity.getITT_OsOutPressure().split("\\,", -1);}

                String[] _OsOutDepth = null;
                    if(_currentTyreTestEntity.getITT_OsOutDepth() != null){_OsOutDepth = _currentTyreTestEntity.getITT_OsOutDepth().split("\\,", -1);}

                String[] _OsOutDate = null;
                     if(_currentTyreTestEntity.getITT_OsOutDateCode() != null){_OsOutDate = _currentTyreTestEntity.getITT_OsOutDateCode().split("\\,", -1);}



                ImageButton ditt_tyre_tick_NsInAxle = (ImageButton) dialogTyreTestView.findViewById(R.id.ditt_tyre_NsInAxle);
                // All three lists must exist before any slot is read; if one is missing the tick
                // is hidden.
                if (_NsInDepth != null && _NsInDate != null && _NsInPressure != null)
                {
                    if (!isNullOrEmpty(_NsInDepth[i-1]) && !isNullOrEmpty(_NsInDate[i-1]) && !isNullOrEmpty(_NsInPressure[i-1]))
                    {
                        ditt_tyre_tick_NsInAxle.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ditt_tyre_tick_NsInAxle.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    ditt_tyre_tick_NsInAxle.setVisibility(View.INVISIBLE);
                }

                ImageButton ditt_tyre_tick_NsOutAxle = (ImageButton) dialogTyreTestView.findViewById(R.id.ditt_tyre_NsOutAxle);
                if (_NsOutDepth != null && _NsOutDate != null && _NsOutPressure != null)
                {
                    if (!isNullOrEmpty(_NsOutDepth[i-1]) && !isNullOrEmpty(_NsOutDate[i-1]) && !isNullOrEmpty(_NsOutPressure[i-1]))
                    {
                        ditt_tyre_tick_NsOutAxle.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ditt_tyre_tick_NsOutAxle.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    ditt_tyre_tick_NsOutAxle.setVisibility(View.INVISIBLE);
                }

                ImageButton ditt_tyre_tick_OsInAxle = (ImageButton) dialogTyreTestView.findViewById(R.id.ditt_tyre_OsInAxle);
                if (_OsInDepth != null && _OsInDate != null && _OsInPressure != null)
                {
                    if (!isNullOrEmpty(_OsInDepth[i-1]) && !isNullOrEmpty(_OsInDate[i-1]) && !isNullOrEmpty(_OsInPressure[i-1]))
                    {
                        ditt_tyre_tick_OsInAxle.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ditt_tyre_tick_OsInAxle.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    ditt_tyre_tick_OsInAxle.setVisibility(View.INVISIBLE);
                }

                ImageButton ditt_tyre_tick_OsOutAxle = (ImageButton) dialogTyreTestView.findViewById(R.id.ditt_tyre_OsOutAxle);
                if (_OsOutDepth != null && _OsOutDate != null && _OsOutPressure != null)
                {
                    if (!isNullOrEmpty(_OsOutDepth[i-1]) && !isNullOrEmpty(_OsOutDate[i-1]) && !isNullOrEmpty(_OsOutPressure[i-1]))
                    {
                        ditt_tyre_tick_OsOutAxle.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ditt_tyre_tick_OsOutAxle.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    ditt_tyre_tick_OsOutAxle.setVisibility(View.INVISIBLE);
                }
            }
        }


        // Like the brake wear version, this sets the tyre test dialog's content view again after
        // the ticks change.
        dialogTyreTest.setContentView(dialogTyreTestView);
    }


    // Basic Utils

    private boolean isNullOrEmpty(String val){
        // Delegates to the shared BasicUtils check so every empty test in this class uses the same
        // rule.
        return BasicUtils.isNullOrEmpty(val);
    }


    // Aux Methods

    @Override
    protected void onResume(){
        // Runs after onCreate and again after returning from the item details screen, so changes
        // made there show up in the counts and group list.
        super.onResume();
        // refresh inspection details and group list
        loadInspectionDetails();
    }

    /**
     * Rebuilds the layout, rebinds every view field and reloads, because setContentView discards
     * the old views. Dialogs already open keep their own views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_labour_safety_inspection_group);
        setActionBarAndTittle(R.string.action_bar_tittle_labour_inspection);
        loadActivityElements();
        loadInspectionDetails();
    }

    /**
     * The action bar back button goes through the save-or-delete prompt instead of closing
     * straight away.
     */
    @Override
    protected void onActionBarBackButtonClicked(){
        showQuitPrompt();
    }

    /**
     * Reuses the yes/no layout with its buttons relabelled Save and Delete. Save writes the
     * odometer and the in-memory inspection, then closes. Delete removes the inspection by id and
     * closes. The dialog is not cancelable, so back or a touch outside does not dismiss it.
     */
    private void showQuitPrompt(){
        final Dialog yesNoPrompt = new Dialog(this);
        final RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView)yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(getString(R.string.lsi_quit_prompt));

        Button saveBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
        // The ok button becomes Save; its handler saves before dismissing and finishing.
        saveBtn.setText(R.string.button_text_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store odometer reading
                saveOdometerReading();
                // close activity
                yesNoPrompt.dismiss();
                finish();
            }
        });

        Button deleteBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_close_btn);
        // The close button becomes Delete; the inspection is removed through the manager using the
        // current id.
        deleteBtn.setText(R.string.button_text_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with _currentInspectionId as it stands, which is null when no inspection
                // was loaded or created.
                _inspectionManager.DeleteInspection(_currentInspectionId);
                // close activity
                yesNoPrompt.dismiss();
                finish();
            }
        });

        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        // Title feature requested before the content view, as Android requires.
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }
}
