/*
 * Shows the inspection items of one named group within one inspection, with a progress bar of how
 * many are dealt with, bulk pass-all and clear-all actions, and a per-item dialog for status,
 * comments and rectification text. onCreate reads the inspection id and group name from the
 * intent. onResume and onConfigurationChanged reload through loadInspectionGroupDetails, which
 * sets the group's item total and then calls loadInspectionItemsDetails to rebuild the list and
 * recompute progress. showCommentsPrompt builds a dialog whose views are stored in fields, and the
 * status-button helpers use those fields, so they only work once a dialog has been built. Status
 * changes stay on the in-memory entity until the dialog's OK saves it or a bulk action saves every
 * group item.
 */
package com.zalrorix.workshop.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.InspectionItemDetailsCardAdapter;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.enums.InspectionItemStatusTypes;

import java.util.List;
import java.util.UUID;

/**
 * Keeps the intent values and the current dialog's views in fields, so each listener reads
 * whatever those fields hold at click time, not when it was created.
 */
public class LabourInspectionItemDetailsActivity extends BaseActivity {

    /**
     * Holds the comments dialog last built by showCommentsPrompt; its OK, Close and keyboard
     * listeners read this field when clicked, so they act on the most recently built dialog.
     */
    private Dialog _activeDialog = null;
    private UUID _intentInspectionId;
    private String _intentItemAreaGroupName;
    private InspectionManager _inspectionManager = InspectionManager.getInstance();
    private InspectionItemManager _inspectionItemManager = InspectionItemManager.getInstance();
    //UI components
    private TextView alsi_group_name_txt;
    private RecyclerView alsi_item_group_list;
    private RecyclerView.Adapter alsi_item_group_list_adapter;
    private RecyclerView.LayoutManager alsi_item_group_list_manager;
    private Button alsi_pass_all_btn;
    private Button alsi_clear_all_btn;
    private ProgressBar alsi_item_group_progress_bar;
    private TextView alsi_item_group_progress_value_txt;
    /**
     * Number of items in the group, set in loadInspectionGroupDetails and used as the divisor in
     * calculateGroupProgress; it is 0 until that method has run.
     */
    private int _totalInspectionItems;

    //item comments dialog
    private ImageButton diic_item_status_ok_btn;
    /**
     * These dialog views are reassigned each time showCommentsPrompt inflates a dialog, so
     * setAllStatusButtonInactive and the status listeners always act on the last dialog built.
     */
    private ImageButton diic_item_status_fail_btn;
    private ImageButton diic_item_status_rectification_btn;
    private ImageButton diic_item_status_na_btn;
    private LinearLayout diic_item_status_na_btn_layout;
    private EditText diic_comments_text;
    private EditText diic_rectification_text;
    private LinearLayout diic_rectification_text_layout;
    //list scroll state
    private int lastFirstVisiblePosition = 0;
    /**
     * Layout manager state saved just before the list is rebuilt and applied to the new manager
     * afterwards, so a reload keeps the scroll position instead of jumping to the top.
     */
    private Parcelable recyclerViewState;

    /**
     * Binds views from the current content view, so it must run after setContentView; onCreate and
     * onConfigurationChanged both call it right after setting the layout.
     */
    private void loadActivityElements() {
        alsi_group_name_txt = (TextView) findViewById(R.id.alsi_group_name_txt);
        alsi_item_group_list = (RecyclerView) findViewById(R.id.alsi_item_group_list);
        alsi_pass_all_btn = (Button) findViewById(R.id.alsi_pass_all_btn);
        alsi_item_group_progress_bar=(ProgressBar) findViewById(R.id.alsi_item_group_progress_bar);
        alsi_item_group_progress_value_txt=(TextView) findViewById(R.id.alsi_item_group_progress_value_txt);

        alsi_pass_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passAllGroupItemsPrompt();
            }
        });

        alsi_clear_all_btn = (Button) findViewById(R.id.alsi_clear_all_btn);
        alsi_clear_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllGroupItemsPrompt();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_safety_inspection_group_items);
        setActionBarAndTittle(R.string.action_bar_tittle_labour_inspection_items);
        loadActivityElements();

        String inspectionId_str = getIntent().getStringExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_ID);
        // UUID.fromString throws if the extra is missing or not a valid UUID string, so the
        // activity needs a well-formed inspection id in its intent.
        _intentInspectionId = UUID.fromString(inspectionId_str);
        _intentItemAreaGroupName = getIntent().getStringExtra(PdaAppConstant.ACTIVITY_EXTRA_INSPECTION_ITEM_GROUP_NAME);
    }

    private void loadInspectionGroupDetails() {
        // Nothing is loaded when no inspection matches the id, leaving the group name, list and
        // progress bar as they were.
        if (_intentInspectionId != null) {
            InspectionEntity _inspectionEntity = _inspectionManager.getInspectionById(_intentInspectionId);
            if (_inspectionEntity != null) {
                alsi_group_name_txt.setText(_intentItemAreaGroupName);
                // The total is fetched before loadInspectionItemsDetails runs, because that method
                // calls calculateGroupProgress, which divides by it.
                _totalInspectionItems = InspectionItemManager.getInstance().getTotalInspectionItemsByGroupName(_intentInspectionId, _intentItemAreaGroupName);
                loadInspectionItemsDetails();
            }
        }
    }

    /**
     * Each call replaces the layout manager and creates a new adapter, so the list is rebuilt from
     * scratch; the scroll state is saved before and restored after to hide that rebuild.
     */
    private void loadInspectionItemsDetails() {
        // Save list state
        if (alsi_item_group_list != null && alsi_item_group_list.getLayoutManager() != null) {
            // The state must be taken from the old manager before it is replaced, since the new
            // one starts at the first item.
            recyclerViewState = alsi_item_group_list.getLayoutManager().onSaveInstanceState();
        }

        alsi_item_group_list_manager = new LinearLayoutManager(getBaseContext());
        alsi_item_group_list.setLayoutManager(alsi_item_group_list_manager);
        alsi_item_group_list_adapter = new InspectionItemDetailsCardAdapter(this, _intentInspectionId, _intentItemAreaGroupName,false,null);
        alsi_item_group_list.setAdapter(alsi_item_group_list_adapter);

        // Progress is recomputed on every reload, so bulk actions and saved dialogs update the bar
        // as well as the list.
        calculateGroupProgress();

        // Restore list state
        if (alsi_item_group_list != null && recyclerViewState != null) {
            // The field persists between calls, so if there was no old manager to save from, the
            // state saved on an earlier reload is applied.
            alsi_item_group_list.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * Requires _totalInspectionItems to be set first. It multiplies before dividing so integer
     * division does not truncate the result to 0. For example, 3 dealt with out of 7 gives 300 / 7
     * = 42%.
     */
    public  void calculateGroupProgress(){
        int _totalDealtWithItems = InspectionItemManager.getInstance().getTotalDealtItemsByInspectionIdAndGroup(_intentInspectionId,_intentItemAreaGroupName);
        // With a total of 0 this integer division throws ArithmeticException, and the result stays
        // within 0 to 100 only while the dealt count does not exceed the total.
        int _percentageValue=_totalDealtWithItems*100/_totalInspectionItems;

        alsi_item_group_progress_bar.setProgress(_percentageValue);
        alsi_item_group_progress_value_txt.setText(String.valueOf(_percentageValue) + "%");
    }

    /**
     * Changes only the in-memory entity; nothing reaches the database until
     * CreateOrUpdateInspectionItem is called on it.
     */
    private void updateItemStatus(InspectionItemEntity _itemEntity, InspectionItemStatusTypes statusType) {
        _itemEntity.setInspectionItemStatus(statusType.getInspectionItemStatusTypeId());
    }

    /**
     * All four listeners capture the same entity, so whichever button is pressed last decides its
     * status; call this only after the button fields are bound to the current dialog.
     */
    private void setStatusButtonsClickListener(final InspectionItemEntity _itemEntity) {

        //ok button
        diic_item_status_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemStatusButtonClick(_itemEntity, diic_item_status_ok_btn, InspectionItemStatusTypes.Pass);
            }
        });
        //fail button
        diic_item_status_fail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemStatusButtonClick(_itemEntity, diic_item_status_fail_btn, InspectionItemStatusTypes.Fail);
            }
        });

        //rectified button
        diic_item_status_rectification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemStatusButtonClick(_itemEntity, diic_item_status_rectification_btn, InspectionItemStatusTypes.Rectification);
            }
        });

        //NA button
        diic_item_status_na_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemStatusButtonClick(_itemEntity, diic_item_status_na_btn, InspectionItemStatusTypes.NA);
            }
        });
    }

    /**
     * Resetting all buttons first and then tinting the chosen one leaves exactly one button shown
     * as active.
     */
    private void onItemStatusButtonClick(InspectionItemEntity _itemEntity, ImageButton currentButton, InspectionItemStatusTypes itemStatus) {
        setAllStatusButtonInactive();
        currentButton.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
        updateItemStatus(_itemEntity, itemStatus);

        // Compares by reference with the dialog field, which matches because the rectification
        // listener passes that same field in.
        if (currentButton==diic_item_status_rectification_btn){
            diic_rectification_text_layout.setVisibility(View.VISIBLE);
        }
        else{
            // Picking any status other than Rectification also empties the rectification text, so
            // pressing OK then saves an empty string for it; for example, switching from
            // Rectification to Pass drops the earlier text.
            diic_rectification_text_layout.setVisibility(View.GONE);
            diic_rectification_text.setText("");
        }
    }

    /**
     * SRC_IN with the inactive colour repaints each icon in that colour, undoing any active tint
     * from an earlier click.
     */
    private void setAllStatusButtonInactive() {
        diic_item_status_ok_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
        diic_item_status_fail_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
        diic_item_status_rectification_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
        diic_item_status_na_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Loads the item by id and builds a non-cancelable dialog around it; OK saves status, comments
     * and rectification text and reloads the list, while Close leaves the database untouched.
     */
    public void showCommentsPrompt(UUID inspectionItemId) {
        final InspectionItemEntity _itemEntity = _inspectionItemManager.getInspectionItemById(inspectionItemId);

        // The dialog is not cancelable, so OK and Close are its only exits, and each of them
        // unlocks the orientation locked here.
        LockScreenOrientation();
        //Default configurations
        _activeDialog = new Dialog(this);
        RelativeLayout _dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_inspection_item_comments, null);

        //add title
        TextView _titleTxt = (TextView) _dialogView.findViewById(R.id.diic_titleTxt);
        _titleTxt.setText(_itemEntity.getInspectionItemDescription());

        //add sub title
        TextView sub_titleTxt = (TextView) _dialogView.findViewById(R.id.diic_sub_titleTxt);
        sub_titleTxt.setText(_itemEntity.getInspectionItemReferenceNumber());

        //init buttons
        diic_item_status_ok_btn = (ImageButton) _dialogView.findViewById(R.id.diic_item_status_ok_btn);
        diic_item_status_fail_btn = (ImageButton) _dialogView.findViewById(R.id.diic_item_status_fail_btn);
        diic_item_status_rectification_btn = (ImageButton) _dialogView.findViewById(R.id.diic_item_status_rectification_btn);
        diic_item_status_na_btn = (ImageButton) _dialogView.findViewById(R.id.diic_item_status_na_btn);
        diic_rectification_text_layout = (LinearLayout) _dialogView.findViewById(R.id.diic_rectification_text_layout);
        diic_item_status_na_btn_layout = (LinearLayout) _dialogView.findViewById(R.id.diic_item_status_na_btn_layout);
        // Items flagged as NA-prohibited get no NA option, because the whole NA button layout is
        // hidden.
        if (_itemEntity.isInspectionItemNaProhibitedFlag()) {
            diic_item_status_na_btn_layout.setVisibility(View.GONE);
        } else {
            diic_item_status_na_btn_layout.setVisibility(View.VISIBLE);
        }
        // Listeners are attached only after the four button fields point at this dialog's views.
        setStatusButtonsClickListener(_itemEntity);

        //init  Status  buttons
        diic_rectification_text_layout.setVisibility(View.GONE);
        switch (_itemEntity.getInspectionItemStatus_Enum()) {
            case Pass:
                diic_item_status_ok_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case Fail:
                diic_item_status_fail_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case NA:
                diic_item_status_na_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case Rectification:
                diic_item_status_rectification_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
                diic_rectification_text_layout.setVisibility(View.VISIBLE);
                break;
        }

        //add comments
        diic_comments_text = (EditText) _dialogView.findViewById(R.id.diic_comments_text);
        // Both text fields start with the stored values, so OK keeps the existing text unless the
        // user edits it.
        diic_comments_text.setText(_itemEntity.getInspectionItemComments());

        //add rectification
        diic_rectification_text = (EditText) _dialogView.findViewById(R.id.diic_rectification_text);
        diic_rectification_text.setText(_itemEntity.getInspectionItemRectification());

        //add OK button
        Button _dailogOkbtn = (Button) _dialogView.findViewById(R.id.diic_ok);
        _dailogOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //update comment
                _itemEntity.setInspectionItemComments(diic_comments_text.getText().toString());
                _itemEntity.setInspectionItemRectification(diic_rectification_text.getText().toString());
                _inspectionItemManager.CreateOrUpdateInspectionItem(_itemEntity);
                _activeDialog.dismiss();

                // Reloads after saving so the list and progress bar show the new status, while
                // keeping the scroll position.
                loadInspectionItemsDetails();
                UnLockScreenOrientation();
            }
        });

        //add close  button
        Button _dailogClosebtn = (Button) _dialogView.findViewById(R.id.diic_close);
        _dailogClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without saving; any status clicked only changed the in-memory entity,
                // which is dropped here.
                _activeDialog.dismiss();
                UnLockScreenOrientation();
            }
        });

        //setup the hide keyboard button
        ImageButton _softKeyboardButton = (ImageButton) _dialogView.findViewById(R.id.soft_keyboard);
        _softKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for whichever view currently has focus in the dialog's
                // window.
                hideSoftKeyboard(_activeDialog.getWindow().getCurrentFocus());
            }
        });

        //setup dialog view

        _activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _activeDialog.setContentView(_dialogView);
        _activeDialog.setCancelable(false);
        // Together with the focus request on the comments field, this opens the keyboard on
        // comments as the dialog appears.
        _activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        diic_comments_text.requestFocus();
        //show the dialog
        _activeDialog.show();
    }


    /**
     * Asks for confirmation; Yes resets each item in the group to Empty status with blank comments
     * and rectification, saving items one at a time, then reloads, while No only closes the
     * prompt.
     */
    private void clearAllGroupItemsPrompt() {

        //Default configurations
        final Dialog clearAllPrompt = new Dialog(this);
        RelativeLayout clearAllPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        //Text
        TextView text = (TextView) clearAllPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(getString(R.string.lsi_item_clear_all_prompt));

        //yesButton
        Button _yesbtn = (Button) clearAllPromptView.findViewById(R.id.d_yn_ok_btn);
        _yesbtn.setText(getString(R.string.gbt_yes));

        _yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset group items
                List<InspectionItemEntity> _allGroupItems = InspectionItemManager.getInstance().getInspectionItemsByGroupName(_intentInspectionId, _intentItemAreaGroupName);
                for (InspectionItemEntity _itemEntity : _allGroupItems) {
                    _itemEntity.setInspectionItemStatus(InspectionItemStatusTypes.Empty.getInspectionItemStatusTypeId());
                    _itemEntity.setInspectionItemRectification("");
                    _itemEntity.setInspectionItemComments("");
                    _inspectionItemManager.CreateOrUpdateInspectionItem(_itemEntity);
                }
                //reload the page
                loadInspectionItemsDetails();
                clearAllPrompt.dismiss();
            }
        });
        //noButton
        Button _noBtn = (Button) clearAllPromptView.findViewById(R.id.d_yn_close_btn);
        _noBtn.setText(getString(R.string.gbt_no));
        _noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllPrompt.dismiss();
            }
        });


        //show the dialog
        clearAllPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clearAllPrompt.setContentView(clearAllPromptView);
        clearAllPrompt.setCancelable(false);
        clearAllPrompt.show();

    }

    /**
     * Asks for confirmation; Yes sets every group item to Pass and saves each one, keeping its
     * comments and rectification text, unlike clear-all.
     */
    private void passAllGroupItemsPrompt() {

        //Default configurations
        final Dialog passAllPrompt = new Dialog(this);
        RelativeLayout passAllPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        //Text
        TextView text = (TextView) passAllPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(getString(R.string.lsi_item_pass_all_prompt));

        //yesButton
        Button _yesbtn = (Button) passAllPromptView.findViewById(R.id.d_yn_ok_btn);
        _yesbtn.setText(getString(R.string.gbt_yes));

        _yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set group items pass
                List<InspectionItemEntity> _allGroupItems = InspectionItemManager.getInstance().getInspectionItemsByGroupName(_intentInspectionId, _intentItemAreaGroupName);
                for (InspectionItemEntity _itemEntity : _allGroupItems) {
                    _itemEntity.setInspectionItemStatus(InspectionItemStatusTypes.Pass.getInspectionItemStatusTypeId());
                    _inspectionItemManager.CreateOrUpdateInspectionItem(_itemEntity);
                }
                //reload the page
                loadInspectionItemsDetails();
                passAllPrompt.dismiss();
            }
        });
        //noButton
        Button _noBtn = (Button) passAllPromptView.findViewById(R.id.d_yn_close_btn);
        _noBtn.setText(getString(R.string.gbt_no));
        _noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passAllPrompt.dismiss();
            }
        });

        //show the dialog
        passAllPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passAllPrompt.setContentView(passAllPromptView);
        passAllPrompt.setCancelable(false);
        passAllPrompt.show();

    }

    /**
     * Data loads here rather than in onCreate, so returning to this activity re-reads the items
     * and progress from storage.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInspectionGroupDetails();
    }

    /**
     * Rebuilds the screen inside the same instance: the layout is set again, views are rebound
     * because the old references belong to the replaced layout, and the group is reloaded, while
     * the intent values kept in fields carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_labour_safety_inspection_group_items);
        setActionBarAndTittle(R.string.action_bar_tittle_labour_inspection_items);
        loadActivityElements();
        loadInspectionGroupDetails();
    }


    @Override
    protected void onActionBarBackButtonClicked() {
        // Only closes the activity; item changes were already saved by the dialogs and bulk
        // actions.
        finish();
    }
}
