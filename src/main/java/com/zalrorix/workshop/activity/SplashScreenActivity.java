/*
 * Runs the start-up sequence on the splash screen and moves to technician log-in once every step
 * succeeds. The steps run in a fixed order: the battery-optimisation exemption, then runtime
 * permissions, then app initialisation, then an installation key and server configuration, then a
 * software-update check, then device validation, then the technician list. Each web step is a
 * Runnable posted on webCallHandler after CALL_WEB_METHOD_DELAY, and its listener posts the next
 * step. Any failure stops the chain, shows a message and status text, and brings up the quit and
 * new-key buttons. A second handler hides the system bars and schedules the move to the log-in
 * screen.
 */
package com.zalrorix.workshop.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.listener.CheckSoftwareUpdateListener;
import com.zalrorix.workshop.listener.ReadConfigurationListener;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.log.Logger;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.webService.WebServiceManager;

/**
 * The status line splash_screen_update_txt is overwritten at every stage, so it always shows the
 * last step reached.
 */
public class SplashScreenActivity extends BaseActivity {
    private static final boolean AUTO_HIDE = true;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Delay in milliseconds between hiding the action bar and applying the immersive system UI
     * flags in hideStatusAndNavBar.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * Shared by the bar-hiding Runnables and by the delayed move to the log-in screen, so
     * onDestroy clears the log-in Runnable from this handler.
     */
    private final Handler mHideHandler = new Handler();

    /**
     * Request code for the battery-optimisation settings screen, matched again in
     * onActivityResult.
     */
    int REQUEST_IGNORE_BATERY_OPTIMISATION = 10001;

    protected ConfigManager configManager;

    protected WebServiceManager webServiceManager;

    private View mContentView;

    /**
     * Applies the immersive flags to the logo view. The sticky immersive flag makes the bars hide
     * again after the user swipes them in.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        public void run() {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private View mControlsView;

    /**
     * Does the reverse of the hiding: it shows the action bar and the controls container.
     * hideStatusAndNavBar removes any pending run of it before it hides.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.show();
            mControlsView.setVisibility(View.VISIBLE);
        }
    };

    private TextView splash_screen_update_txt;
    private LinearLayout splash_screen_buttons_container;
    private ProgressBar splash_screen_progress;
    private TextView splash_screen_bottom_info_txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The inherited flag is cleared each time this screen is created.
        isSendAllOMsgTaskRunning = false;
        splash_screen_update_txt = (TextView) findViewById(R.id.splash_screen_update_txt);
        splash_screen_buttons_container = (LinearLayout) findViewById(R.id.splash_screen_buttons_container);
        splash_screen_progress = (ProgressBar) findViewById(R.id.splash_screen_progress);
        splash_screen_bottom_info_txt = (TextView) findViewById(R.id.splash_screen_bottom_info_txt);

        configManager = ConfigManager.getInstance();
        webServiceManager = WebServiceManager.getInstance();

        mControlsView = findViewById(R.id.splash_screen_content_controls);
        mContentView = findViewById(R.id.splash_screen_workshop_logo);

        // Passing false means a stored installation key is reused. Only the new-key button and a
        // granted battery exemption force the key dialog.
        doBatteryOptimisationCheck(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending web-call steps and the move to the login screen are removed so none of them runs
        // after the activity is destroyed. A step that a late web-call reply posts afterwards
        // returns at once.
        webCallHandler.removeCallbacks(webCallRunnable_checkSoftUpdate);

        webCallHandler.removeCallbacks(webCallRunnable_validateDevice);

        webCallHandler.removeCallbacks(webCallRunnable_getTechnicianList);

        mHideHandler.removeCallbacks(mGoToLogInScreenRunnable);

        Log.d(Logger.TAG, "Closing Activity: SplashScreen Activity");
    }

    /**
     * The quit and new-key buttons replace the spinner whenever the chain stops. They let the user
     * leave or restart the sequence with a fresh key.
     */
    private void showButtons() {
        splash_screen_buttons_container.setVisibility(View.VISIBLE);
        splash_screen_progress.setVisibility(View.GONE);

        hideStatusAndNavBar();
    }

    private void hideButtons() {
        splash_screen_buttons_container.setVisibility(View.GONE);
    }

    @Override
    protected void onActionBarBackButtonClicked() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the bars 100 ms after creation, once the window is set up.
        delayedHide(100);
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideStatusAndNavBar();
        }
    };

    /**
     * Closes the splash screen before it starts the log-in screen, so Back from log-in does not
     * return here.
     */
    private final Runnable mGoToLogInScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) return;

            finish();

            Intent intent = new Intent(SplashScreenActivity.this, TechnicianLogInActivity.class);

            startActivity(intent);
        }
    };

    /**
     * The three web-call Runnables all share this handler, so onDestroy can cancel whichever one
     * is pending.
     */
    private final Handler webCallHandler = new Handler();

    /**
     * Third web step, posted by ValidateDevice. Success leads on to the technician list. Failure
     * and timeout each stop the chain with their own message.
     */
    private final Runnable webCallRunnable_validateDevice = new Runnable() {
        public void run() {
            if (isDestroyed()) return;
            if (!PdaApp.isOnline()) {
                displayUserMessage(R.string.no_network_available, false);
                hideStatusAndNavBar();
                hideProgress();
            } else {
                updateUpdateText("Validating Device...");
                webServiceManager.ValidateDevice(new WebServiceCallListener() {

                    @Override
                    public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                        onValidateDeviceSuccess();
                    }

                    @Override
                    public void onServiceCallFailure() {
                        onValidateDeviceFail();
                    }

                    @Override
                    public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                        onValidateDeviceTimeOut(url_ToConnect, methodName);
                    }
                });
            }

        }
    };

    /**
     * Last web step. A timeout is logged and then handled the same way as a failure.
     */
    private final Runnable webCallRunnable_getTechnicianList = new Runnable() {
        public void run() {
            if (isDestroyed()) return;
            if (!PdaApp.isOnline()) {
                displayUserMessage(R.string.no_network_available, false);
                hideProgress();
            } else {
                webServiceManager.GetTechnicianList(new WebServiceCallListener() {
                    @Override
                    public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                        onGetTechnicianListSuccess(isResultEmptyOrNull);
                    }

                    @Override
                    public void onServiceCallFailure() {
                        onGetTechnicianListFail();
                    }

                    @Override
                    public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                        WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);

                        onGetTechnicianListFail();
                    }
                });
            }
        }
    };

    @SuppressLint("DefaultLocale")
    private void onValidateDeviceSuccess() {
        PdaApp.logToLogFile(getString(R.string.splash_screen_sucs_validation_msg), false);

        // Local technicians are wiped before the fresh list is requested. If that request then
        // fails, no technicians remain stored.
        TechnicianManager.getInstance().deleteAllTechnicians();

        updateUpdateText("Getting list of technicians...");
        webCallHandler.removeCallbacks(webCallRunnable_getTechnicianList);
        // Removing the Runnable before posting keeps at most one copy pending. Posting the same
        // Runnable twice would make it run twice.
        webCallHandler.postDelayed(webCallRunnable_getTechnicianList, PdaAppConstant.CALL_WEB_METHOD_DELAY);
    }

    private void onValidateDeviceFail() {
        displayUserMessage(R.string.splash_screen_failed_validation_msg, false);
        updateUpdateText("Invalid device...");
        hideProgress();
    }

    private void onValidateDeviceTimeOut(String url_ToConnect, String methodName) {
        WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);

        displayUserMessage("Connection timed out to url: " + DisplayUtils.newLine() + url_ToConnect, false);
        updateUpdateText("Connection timed out.");
        hideProgress();
    }

    private void onGetTechnicianListSuccess(boolean isResultEmptyOrNull) {
        // An empty or null result stops the chain with a message. Only a non-empty list schedules
        // the log-in screen, 500 ms later.
        if (isResultEmptyOrNull) {
            hideProgress();
            displayUserMessage(R.string.splash_screen_empty_technicians_msg, true);
            updateUpdateText("No technicians available...");
            hideProgress();
        } else {
            updateUpdateText(getString(R.string.splash_screen_sucs_technician_list_msg));
            mHideHandler.removeCallbacks(mGoToLogInScreenRunnable);
            mHideHandler.postDelayed(mGoToLogInScreenRunnable, 500);
        }
    }

    private void onGetTechnicianListFail() {
        displayUserMessage(R.string.splash_screen_failed_technician_list_msg, true);
        updateUpdateText("Failed to receive technicians...");
        hideProgress();
    }

    /**
     * If the app is not yet exempt, the system settings request is launched and the flow resumes
     * in onActivityResult. Otherwise it goes straight on to permissions.
     */
    private void doBatteryOptimisationCheck(boolean foceInstallationDialog){
        if (!PdaApp.isIgnoringBatteryOptimizations()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));
                startActivityForResult(intent, REQUEST_IGNORE_BATERY_OPTIMISATION);
            } catch (Exception e) {
                PdaApp.logToLogFile(getString(R.string.splash_status_battery_optimisations_failed_to_run_intent), false);
                // When the settings screen cannot be opened, the sequence stops here. No
                // permission check or start-up follows until the user acts again.
                displayUserMessage(getString(R.string.splash_status_battery_optimisations_set_manually_msg), true);
            }
        } else {
            doPermissionChecks(foceInstallationDialog);
        }
    }

    private void doPermissionChecks(boolean foceInstallationDialog){
        // askPermissions is handed this activity, so its answer arrives in
        // onRequestPermissionsResult below.
        if (!PdaApp.getRuntimePermissionsHelper().areAllRequiredPermissionsGranted()) {
            PdaApp.getRuntimePermissionsHelper().askPermissions(this);
        } else {
            //All permissions are available
            startUp(foceInstallationDialog);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The helper is asked again instead of reading grantResults. Start-up goes ahead only when
        // every required permission is granted, whatever this particular request contained.
        if (!PdaApp.getRuntimePermissionsHelper().areAllRequiredPermissionsGranted()) {
            updateUpdateText(getString(R.string.splash_status_permissions_ungranted));
            // The buttons let the user quit or retry through the new-key path, which runs the
            // battery and permission checks again.
            showButtons();

            // Only results for PERMISSION_REQUEST_CODE are scanned one by one. grantResults has
            // one entry for each entry in permissions.
            if (requestCode == PdaAppConstant.PERMISSION_REQUEST_CODE) {
                int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        // A denied permission with no rationale to show means the system will not
                        // ask again. The status text is replaced with an instruction to enable it
                        // in settings.
                        if (!showRationale) {
                            // user denied flagging NEVER ASK AGAIN
                            updateUpdateText("One or more permission been set as never ask again, please allow manually!");
                            PdaApp.logToLogFile("User set Permission["+ permission + "] as never ask again; user need to allow manually from settings." , false);
                        }
                    }
                }
            }
        }else{
            // Starts up with false, so a stored key is reused even when the battery path had asked
            // to force the key dialog.
            startUp(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_IGNORE_BATERY_OPTIMISATION) {
            if (!PdaApp.isIgnoringBatteryOptimizations()) {
                //User has not allowed ignoring battery optimisations; it is asked again on next start.
                updateUpdateText(getString(R.string.splash_status_battery_optimisations_status));
            } else {
                // Reached only after the user grants the exemption from the settings screen.
                // Passing true makes start-up open the installation-key dialog.
                doPermissionChecks(true);
            }
        }
    }

    /**
     * Initialises the app, logs the screen metrics to the log file, and fills the version line
     * before it moves on to the key step.
     */
    private void startUp(boolean forceInstallationDialog){
        PdaApp.initialise();
        DisplayMetrics displayMetrics = PdaApp.context.getResources().getDisplayMetrics();

        if(displayMetrics != null) {
            PdaApp.logToLogFile("Device Info: " +
                    "Height: " + displayMetrics.heightPixels +
                    "; Width: " + displayMetrics.widthPixels +
                    "; density(ppi-Y): " + displayMetrics.ydpi +
                    "; density(ppi-X): " + displayMetrics.xdpi +
                    "; DP-Y: " + PdaApp.getDeviceHeightDp() +
                    "; DP-X: " + PdaApp.getDeviceWidthDp(), true);
        }

        // For version 1.2 and device id ABC, the text reads "[v1.2]  Device: ABC", with two spaces
        // before Device.
        splash_screen_bottom_info_txt.setText("[v" + PdaApp.getApplicationVersion() + "]  Device: " + PdaApp.getDeviceIdToDisplayUI());

        promptForInstallationKey(forceInstallationDialog);
    }

    private void promptForInstallationKey(boolean foceInstallationDialog) {
        // A stored key is reused only when the dialog is not forced. A null key always opens the
        // dialog.
        if (!foceInstallationDialog && ConfigManager.getInstance().getInstallationKey(SplashScreenActivity.this) != null) {
            String serverUrl = ConfigManager.getInstance().getWebServiceUrl(PdaApp.context);

            // With both a key and a server URL stored, configuration is not read again and the
            // chain begins at the update check.
            if (!BasicUtils.isNullOrEmpty(serverUrl)) {
                showProgress();
                showServerInformation();

                webCallHandler.removeCallbacks(webCallRunnable_checkSoftUpdate);
                webCallHandler.postDelayed(webCallRunnable_checkSoftUpdate, PdaAppConstant.CALL_WEB_METHOD_DELAY);
            } else {
                // A key is stored but there is no URL, so the configuration is read without
                // forcing.
                readConfigData(false);
            }
        } else {
            showInstallationKeyDialog();
        }
    }

    /**
     * it shows a dialog box to allow user to install an installation key and
     * get appropriate configuration.
     */
    private void showInstallationKeyDialog() {
        // The spinner gives way to the buttons, so closing the dialog leaves the user a way out.
        hideProgress();

        final Dialog dialog = new Dialog(this);

        RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_installation_key, null);
        final EditText txtPin = (EditText) dialogView.findViewById(R.id.dik_key_txt);
        int maxLengthofEditText = 6;
        // The length filter caps input at six characters. Together with the OK check below, only a
        // key of exactly six characters is accepted.
        txtPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthofEditText)});

        String installationkey = ConfigManager.getInstance().getInstallationKey(this);
        // The field is pre-filled with the stored key so it can be edited or resubmitted.
        if (!BasicUtils.isNullOrEmpty(installationkey)) {
            txtPin.setText(installationkey);
        }

        Button dik_ok = (Button) dialogView.findViewById(R.id.dik_ok);
        dik_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // For example, "12345" has length 5, so the prompt message is shown and the dialog
                // stays open.
                if (txtPin.getText().toString().equals("") | txtPin.getText().toString().length() != 6) {
                    displayUserMessage(R.string.splash_screen_enter_installation_key_msg, true);
                } else {
                    ConfigManager.getInstance().setInstallationKey(SplashScreenActivity.this, txtPin.getText().toString());
                    updateUpdateText("Retrieving Server Info...");
                    // The key is saved before the read, and the read is forced so the
                    // configuration is fetched for this key rather than reused.
                    readConfigData(true);
                    dialog.dismiss();
                    delayedHide(0);
                    showProgress();
                }
            }
        });

        Button dik_close = (Button) dialogView.findViewById(R.id.dik_close);
        dik_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                delayedHide(0);
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The dialog cannot be cancelled, so it closes only through OK with a valid key or through
        // the close button.
        dialog.setCancelable(false);

        // Opens the soft keyboard together with the dialog so the key can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        txtPin.requestFocus();

        // The width comes from a dimension resource; the height wraps the content.
        int width = getResources().getDimensionPixelSize(R.dimen.installation_key_dialog_width);

        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }


    /**
     * quit button click handler.
     */
    public void splash_screen_quit_btn_click(View v) {
        finish();
    }

    /**
     * enter new key button click handler.
     */
    public void splash_screen_new_key_btn_click(View v) {
        hideButtons();

        // Runs the whole sequence again from the battery check, with true so the key dialog opens
        // even when a key is already stored.
        doBatteryOptimisationCheck(true);
    }

    private void showProgress() {
        splash_screen_progress.setVisibility(View.VISIBLE);
        hideButtons();
    }

    /**
     * Every stop in the chain comes through here, so the buttons always reappear when the spinner
     * goes.
     */
    private void hideProgress() {
        splash_screen_progress.setVisibility(View.GONE);

        showButtons();
    }

    private void readConfigData(boolean forceRead) {
        // On success the chain goes on to the update check. On failure the flags of the
        // web-service manager pick the message.
        webServiceManager.readInstallationConfig(getApplicationContext(), forceRead, new ReadConfigurationListener() {

            @Override
            public void onReadConfigurationSuccess() {
                showServerInformation();

                webCallHandler.removeCallbacks(webCallRunnable_checkSoftUpdate);
                webCallHandler.postDelayed(webCallRunnable_checkSoftUpdate, PdaAppConstant.CALL_WEB_METHOD_DELAY);
            }

            @Override
            public void onReadConfigurationFailure() {
                hideProgress();

                // The flags are checked in order, so if the network is unavailable and the pin is
                // also invalid, the network message is shown.
                if (webServiceManager.networkUnavailable) {
                    Toast.makeText(getApplicationContext(),
                            "Failed to get server details, Networks Unavailable",
                            Toast.LENGTH_SHORT).show();
                    updateUpdateText("Failed to get server details");

                } else if (webServiceManager.invalidPin) {
                    Toast.makeText(getApplicationContext(), "Failed to get server details, Invalid installation key",
                            Toast.LENGTH_SHORT).show();
                    updateUpdateText("Invalid installation key");

                } else {
                    Toast.makeText(getApplicationContext(), "Failed to get server details, try again.", Toast.LENGTH_SHORT)
                            .show();
                    updateUpdateText("Failed to get server details");
                }
            }
        });
    }

    /**
     * First web step. Its result never stops the chain: success and failure alike go on to device
     * validation.
     */
    private final Runnable webCallRunnable_checkSoftUpdate = new Runnable() {
        public void run() {
            if (isDestroyed()) return;
            if (!PdaApp.isOnline()) {
                displayUserMessage(R.string.no_network_available, false);
                hideStatusAndNavBar();
                hideProgress();
            } else {
                updateUpdateText("Checking for software update...");
                webServiceManager.checkForSoftwareUpdate(new CheckSoftwareUpdateListener() {
                    @Override
                    public void onCheckSoftwareUpdateSuccess(boolean isUpdateAvailable, String updateVersion, String updateURL, String updateNotes) {

                        // The update details are only stored here; this screen does not act on
                        // them.
                        configManager.setSoftUpdateInfo(isUpdateAvailable, updateVersion, updateURL, updateNotes);

                        ValidateDevice();
                    }

                    @Override
                    public void onCheckSoftwareUpdateFailure() {
                        PdaApp.logToLogFile(getString(R.string.technician_hm_update_check_failed), false);

                        // A failed update check is only logged, so start-up is not blocked by the
                        // update server.
                        ValidateDevice();
                    }
                });
            }
        }
    };

    /**
     * Posts the validation step after the standard delay, keeping at most one copy pending.
     */
    private void ValidateDevice() {
        webCallHandler.removeCallbacks(webCallRunnable_validateDevice);
        webCallHandler.postDelayed(webCallRunnable_validateDevice, PdaAppConstant.CALL_WEB_METHOD_DELAY);
    }

    private void updateUpdateText(String text) {
        splash_screen_update_txt.setText(text);
    }

    private void showServerInformation() {
        String serverUrl = ConfigManager.getInstance().getWebServiceUrl(PdaApp.context);
        // With a null URL the status text keeps its previous message.
        if (serverUrl != null) {
            updateUpdateText("Server: " + serverUrl);
        }
    }

    private void hideStatusAndNavBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mHideHandler.removeCallbacks(mShowPart2Runnable);
        // The action bar is hidden at once, and the system bars are hidden UI_ANIMATION_DELAY
        // milliseconds later.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Restarts the countdown: a pending hide is dropped, so repeated calls hide only once, after
     * the latest delay.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
