/*
 * Fixed names, storage paths, delays and colours shared across the app. The three File paths are
 * built once at class load under the external storage directory: Workshop, Workshop/Photos and
 * Workshop/.DeviceId. The colour fields read PdaApp.context during class initialisation, so this
 * class must not be loaded before PdaApp.onCreate has set it.
 */
package com.zalrorix.workshop;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.zalrorix.workshop.utils.BasicUtils;

import java.io.File;

public class PdaAppConstant {

    /**
     * Only the file with this exact name holds the id. createDeviceIdFile treats any other name
     * ending in APEX_DEVICE_ID_FILE_EXTENSION as carrying an id in the name itself.
     */
    public static final String APEX_DEVICE_ID_FILE_NAME = "apexid.apexid";
    public static final String APEX_DEVICE_ID_FILE_EXTENSION = ".apexid";
    public static final String PHOTO_FILE_EXTENSION = ".jpg";

    /**
     * DeleteFoldersAndFilesFromSdCard matches this exact name to keep the Photos folder.
     */
    public static final String STORAGE_IMAGES_FOLDER_NAME = "Photos";
    public static final File STORAGE_ROOT_FILE = new File(Environment.getExternalStorageDirectory(), "Workshop");
    public static final File STORAGE_IMAGES_FILE = new File(STORAGE_ROOT_FILE, STORAGE_IMAGES_FOLDER_NAME);

    /**
     * Android's media scanner skips any folder that contains a file with this name; CreateFolder
     * adds one to each folder it creates.
     */
    public static final String STORAGE_IMAGES_FILE_NOMEDIA_NAME = ".nomedia";

    /**
     * Kept by DeleteFoldersAndFilesFromSdCard so that the device id survives purges.
     */
    public static final String STORAGE_DEVICE_ID_FOLDER_NAME = ".DeviceId";
    public static final File STORAGE_DEVICE_ID_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_DEVICE_ID_FOLDER_NAME);

    public static final int OUTGOING_MESSAGE_QUEUE_TASK_RUN_DELAY_NORMAL = 90000;
    public static final int OUTGOING_MESSAGE_QUEUE_TASK_RUN_DELAY_SHORT = 30000;

    public static final int GENERAL_RUNNABLE_DELAY = 100;
    public static final int CALL_WEB_METHOD_DELAY = 4000;
    public static final int CALL_WEB_METHOD_SCHEDULE_DELAY = 60000;
    public static final int MINIMUM_HEIGHT_REQUIRE_ON_HOME_SCREEN_DP = 420;
    public static final int MAX_TRY_TO_SEND_OUTGOING_MESSAGE = 3;
    public static final int PERMISSION_REQUEST_CODE = 4001;

    /**
     * Age in days after which DeleteFoldersAndFilesFromSdCard removes entries under the root,
     * daily log files included.
     */
    public static final int DAYS_TO_KEEP_LABOUR_DETAILS = 7;

    public static final int TECHNICIAN_LOGIN_CARD_WIDTH_DP = 150;
    public static final int THUMBNAIL_IMAGE_WIDTH_DP = 80;
    /**
     * Not final. It is computed once from the dp width when this class loads, so it reflects the
     * display metrics at that moment.
     */
    public static int THUMBNAIL_IMAGE_WIDTH_PX = BasicUtils.getPixelFromDP(THUMBNAIL_IMAGE_WIDTH_DP);

    // Display Colours
    public static final int INSPECTION_ITEM_STATUS_ACTIVE_COLOR = ContextCompat.getColor(PdaApp.context, R.color.item_image_button_icon_tint_active);
    /**
     * Each colour is resolved from resources once at class load; later changes to the resource
     * configuration do not update these values.
     */
    public static final int INSPECTION_ITEM_STATUS_INACTIVE_COLOR = ContextCompat.getColor(PdaApp.context, R.color.item_image_button_icon_tint_inactive);
    public static final int INSPECTION_ITEM_COMMENTS_BTN_ACTIVE_BG = ContextCompat.getColor(PdaApp.context, R.color.inspection_item_comment_btn_active);
    public static final int INSPECTION_ITEM_COMMENTS_BTN_INACTIVE_BG = ContextCompat.getColor(PdaApp.context, R.color.inspection_item_comment_btn_inactive);

    //Group Indicator Colours
    public static final int INSPECTION_ITEM_GROUP_DONE = ContextCompat.getColor(PdaApp.context, R.color.item_group_done);
    public static final int INSPECTION_ITEM_GROUP_IN_PROGRESS = ContextCompat.getColor(PdaApp.context, R.color.item_group_in_progress);

    public static final int PROGRESS_DIALOG_CLOSE_DELAY = 1000;

    //Activity Extras
    public static final String ACTIVITY_EXTRA_LABOUR_DETAILS_ID = "com.zalrorix.workshop.ACTIVITY_LABOUR_DETAILS_ID";
    /**
     * Intent extra keys, prefixed with the package name to keep them distinct from other keys in
     * the same Intent.
     */
    public static final String ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ITEM_GROUP_NAME = "com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ITEM_GROUP_NAME";
    public static final String ACTIVITY_EXTRA_INSPECTION_ITEM_GROUP_NAME = "com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_ITEM_GROUP_NAME";
    public static final String ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID = "com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_TEMPLATE_ID";
    public static final String ACTIVITY_EXTRA_INSPECTION_ID = "com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_ID";
    public static final String ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID = "com.zalrorix.workshop.ACTIVITY_EXTRA_INSPECTION_LABOUR_LINE_ID";
    public static final String ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE = "com.zalrorix.workshop.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE";
    public static final String ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_DIRECTORY = "com.zalrorix.workshop.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_DIRECTORY";
    public static final String ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX = "com.zalrorix.workshop.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX";

    // Inspection Item Groups
    public static final String INSPECTION_ITEM_GROUP_CONDITION_OF_TYRES = "Condition of Tyres";
    public static final String INSPECTION_ITEM_GROUP_BRAKE_WEAR = "Brake Wear";
    public static final String INSPECTION_ITEM_GROUP_BRAKE_TEST = "Brake Test";
}
