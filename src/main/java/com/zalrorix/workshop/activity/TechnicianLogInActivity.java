/*
 * Shows the technicians as a grid of cards. Tapping a card opens a dialog that checks a four-digit
 * pin and then fetches the day's data before opening the home tab screen. onCreate builds the
 * layout and the list. A card tap calls showTechnicianLoginPinDialog, which posts
 * webCallRunnable_getDailyData through webCallHandler, and the web call's result goes to
 * onDailyDataReceivedSuccess or onDailyDataReceivedFail; _activeDialog carries the pin dialog
 * across that gap. The update path runs from the update image click to the details dialog, then
 * DownloadTask, then a PackageInstaller session whose status comes back as an intent handled in
 * onNewIntent.
 */
package com.zalrorix.workshop.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.TechnicianLogInCardAdapter;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.enums.DeviceWidth;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.model.TechnicianDetails;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
Title: TechnicianLogInActivity.java
Module: Technician Clock In Activity
Technician log on screen. Tapping a technician card opens a Dialog box where the technician can enter his pin code and
tap OK to log on. A progress dialog opens and the days data is requested from the server using WebServiceManager.
When the days data has been received the Home tab activity (TechnicianHomeTabActivity) is launched.
 */
public class TechnicianLogInActivity extends BaseActivity
{
    /**
     * The Handler is created with the activity on the main thread, so the runnables it posts run
     * on the UI thread. It is used only to delay the daily data call.
     */
    private final android.os.Handler webCallHandler = new android.os.Handler();
    /**
     * Action set on the intent the package installer sends back; onNewIntent matches on it to tell
     * install status intents apart from any other intent.
     */
    private static final String PACKAGE_INSTALLED_ACTION = "com.zalrorix.workshop.SESSION_API_PACKAGE_INSTALLED";

    /**
     * Holds the pin dialog that is currently open, so the success handler of the asynchronous
     * daily data call can dismiss it later. It is replaced each time a pin dialog opens.
     */
    private Dialog _activeDialog = null;
    private RecyclerView technician_card_list;
    private RecyclerView.Adapter technician_card_list_adapter;
    private RecyclerView.LayoutManager technician_card_list_manager;
    private TechnicianManager technicianEntityManager;

    /**
     * Update download area, shown only when the configuration holds a new software version URL.
     */
    private RelativeLayout soft_update_download_layout;
    /**
     * Kept as a field so the details dialog's OK listener can reuse its final text, with the
     * minimum SDK value appended, as the alert message.
     */
    private TextView software_update_prompt_min_SDK_version;

    /**
     * Running byte count of the current download. It is reset at the start of each download,
     * incremented on the worker thread and read by the progress runnables on the UI thread.
     */
    private long totalDownloaded = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The API level warning is built before the layout is set. When both flags are set, the
        // expired message wins. The expires-soon message replaces the placeholder "xxxx" with the
        // expiry date as DD/MM/YYYY text. The alert cannot be cancelled, so only its OK button
        // closes it.
        if (ApilevelExpiresIn2Months || ApilevelExpired)
        {
            AlertDialog.Builder _alert = new AlertDialog.Builder(this);
            if (ApilevelExpired)
            {
                _alert.setTitle(R.string.technician_hm_API_level_expired_title);
                _alert.setMessage(getString(R.string.technician_hm_API_level_expired));
            }
            else if (ApilevelExpiresIn2Months)
            {
                _alert.setTitle(R.string.technician_hm_API_level_espires_in_2months_title);
                _alert.setMessage(getString(R.string.technician_hm_API_level_expires_in_2months).replace("xxxx", DisplayUtils.formatDateAsDDMMYYYY(ApilevelExpiryDate)));
            }
            _alert.setCancelable(false);
            _alert.setPositiveButton("Ok", null);
            _alert.show();
        }

        // The layout must be in place before loadElements and loadList look up views with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_clock_in);
        setActionBarAndTittle(R.string.action_bar_tittle_log_on);

        // Order matters here, because showHideElements uses the layout field that loadElements
        // finds.
        loadElements();
        showHideElements();
        loadList();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void deviceWidthInfo()
    {
        Integer deviceWidth_Int;
        try
        {
            deviceWidth_Int = getResources().getInteger(R.integer.device_width_info);
        }
        catch (Exception ex)
        {
            // When the width resource cannot be read, the code treats the device as width value 1.
            deviceWidth_Int = 1;
        }

        DeviceWidth deviceWidth = DeviceWidth.parse(deviceWidth_Int);

        switch (deviceWidth)
        {
            default:
            {
                break;
            }
        }
    }

    private void loadElements()
    {
        soft_update_download_layout = (RelativeLayout) findViewById(R.id.soft_update_download_layout);
    }

    private void showHideElements()
    {
        // GONE rather than INVISIBLE, so the hidden update area takes no space in the layout.
        soft_update_download_layout.setVisibility(!BasicUtils.isNullOrEmpty(configManager.getNewSoftwareVersionUrl()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a fresh layout manager and adapter on every call. onConfigurationChanged relies on
     * this to recompute the column count for the new width.
     */
    private void loadList()
    {
        technicianEntityManager = TechnicianManager.getInstance();

        technician_card_list = (RecyclerView) findViewById(R.id.technician_card_list);

        // The column count comes from calculateNoOfColumn, so the grid width follows the device
        // width in dp.
        technician_card_list_manager = new GridLayoutManager(this, calculateNoOfColumn());

        technician_card_list.setLayoutManager(technician_card_list_manager);

        // The adapter reports the technician id as the item id. It is narrowed to short, and the
        // entity is looked up to pass its employee GUID along with the id.
        technician_card_list_adapter = new TechnicianLogInCardAdapter(getData(), new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
               TechnicianEntity tech = TechnicianManager.getInstance().getTechnicianById((short)id);
               showTechnicianLoginPinDialog((short)id, tech.getEmployeeGUID());
            }
        });

        technician_card_list.setAdapter(technician_card_list_adapter);
    }

    /**
     * Posted by the pin dialog after a correct pin. It starts the daily data web call, and each
     * outcome ends in either the success handler or the failure handler. A timeout first logs the
     * URL and method name and is then treated as a failure.
     */
    private final Runnable webCallRunnable_getDailyData = new Runnable()
    {
        @Override
        public void run()
        {
            webServiceManager.GetDailyData(new WebServiceCallListener()
            {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull)
                {
                    // The call counts as a success whatever the value of isResultEmptyOrNull.
                    onDailyDataReceivedSuccess();
                }

                @Override
                public void onServiceCallFailure()
                {
                    onDailyDataReceivedFail();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName)
                {
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                    onDailyDataReceivedFail();
                }
            });
        }
    };

    /**
     * Closes the progress dialog and the pin dialog held in _activeDialog, opens the home tab
     * screen and finishes this activity, so back from home does not return to the log-on screen.
     */
    private void onDailyDataReceivedSuccess()
    {
        hideProgressDialog();
        _activeDialog.dismiss();
        Intent intent = new Intent(this, TechnicianHomeTabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The pin dialog stays open after a failure, so the technician can tap OK again to retry.
     */
    private void onDailyDataReceivedFail()
    {
        displayUserMessage(R.string.technician_ci_failed_to_receive_days_data, false);
        hideProgressDialog();
    }

    /**
     * Integer division drops the remainder. For example, a 700 dp wide screen with a 150 dp card
     * width gives 4 columns, the same as 600 dp.
     */
    private int calculateNoOfColumn()
    {
        return PdaApp.getDeviceWidthDp() / PdaAppConstant.TECHNICIAN_LOGIN_CARD_WIDTH_DP;
    }

    private void showSoftwareUpdateDetailsDialog()
    {
        String _newSoftVersionNumber = configManager.getNewSoftwareVersionNo();
        final String _newSoftVersionUrl = configManager.getNewSoftwareVersionUrl();
        String _newSoftVersionNotes = configManager.getNewSoftwareVersionReleaseNote();

        // The minimum SDK is the text between the first ':' and the first ']' of the release
        // notes, so notes beginning "[x:21]" give "21". Both characters must be present, with ':'
        // before ']', and the text between them must parse as an integer.
        final String minSDK = _newSoftVersionNotes.substring(_newSoftVersionNotes.indexOf(":") + 1, _newSoftVersionNotes.indexOf("]"));
        StringBuilder _releaseNotes = new StringBuilder();

        try
        {
            // Lines whose trimmed text starts with "//" are left out of the displayed notes. Every
            // other line is kept and ends with a newline.
            BufferedReader reader = new BufferedReader(new StringReader(_newSoftVersionNotes));
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.trim().startsWith("//"))
                    continue;
                _releaseNotes.append(line);
                _releaseNotes.append('\n');
            }
            reader.close();
        }
        catch (IOException ex)
        {
            // A read error only prints the stack trace; the dialog still shows whatever notes were
            // gathered before it.
            ex.printStackTrace();
        }

        // With no update URL configured, no dialog is shown at all.
        if (!BasicUtils.isNullOrEmpty(_newSoftVersionUrl))
        {
            final Dialog yesNoPrompt = new Dialog(this);
            RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_soft_update_details, null);

            software_update_prompt_min_SDK_version = (TextView) yesNoPromptView.findViewById(R.id.software_update_prompt_min_SDK_version);

            // On a device older than the minimum, the warning is shown with the minimum in
            // brackets. For example, a device at API 19 with minSDK "21" shows the warning text
            // followed by " [21]".
            if (android.os.Build.VERSION.SDK_INT < Integer.valueOf(minSDK))
            {
                software_update_prompt_min_SDK_version.setVisibility(View.VISIBLE);
                software_update_prompt_min_SDK_version.setText(software_update_prompt_min_SDK_version.getText() + " [" + minSDK + "]");
            }
            else { software_update_prompt_min_SDK_version.setVisibility(View.GONE); }

            TextView _text = (TextView) yesNoPromptView.findViewById(R.id.dsud_title_soft_update_version_txt);
            _text.setText("Version: " + _newSoftVersionNumber + "\nRelease Notes:");
            _text = (TextView) yesNoPromptView.findViewById(R.id.dsud_release_notes_details_txt);
            _text.setText(_releaseNotes.toString());

            Button OkBtn = (Button) yesNoPromptView.findViewById(R.id.dsud_ok_btn);
            OkBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The same SDK check is repeated at click time. A device that is too old only
                    // gets an alert repeating the warning. Otherwise the download starts and the
                    // details dialog closes, while progress is shown through the progress dialog.
                    if (android.os.Build.VERSION.SDK_INT < Integer.valueOf(minSDK)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Cannot Install App !");
                        builder.setMessage(software_update_prompt_min_SDK_version.getText());
                        builder.setCancelable(true);
                        builder.setPositiveButton(android.R.string.ok, null);

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(_newSoftVersionUrl);
                        yesNoPrompt.dismiss();
                    }
                }
            });

            Button CloseBtn = (Button) yesNoPromptView.findViewById(R.id.dsud_close_btn);
            CloseBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    yesNoPrompt.dismiss();
                }
            });

            yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
            yesNoPrompt.setContentView(yesNoPromptView);
            yesNoPrompt.setCancelable(false);
            yesNoPrompt.show();
        }
    }

    private void showTechnicianLoginPinDialog(final short technicianId, final String empGUID)
    {
        // Keep the screen orientation fixed while the pin dialog is showing.
        LockScreenOrientation();

        // The technician is looked up again by id here, so the dialog uses the stored name, photo
        // and pin code.
        final TechnicianEntity _technician = TechnicianManager.getInstance().getTechnicianById(technicianId);

        _activeDialog = new Dialog(this);
        final RelativeLayout _dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_log_in_pin, null);

        TextView dlp_titleTxt = (TextView) _dialogView.findViewById(R.id.dlp_titleTxt);
        dlp_titleTxt.setText(_technician.getName());

        ImageView dlp_technician_photo = (ImageView) _dialogView.findViewById(R.id.dlp_technician_photo);

        // The photo is stored as Base64 text; with no image data the blank placeholder drawable is
        // shown instead.
        if (_technician.getImageData() != null) {
            // convert from base64 encoded string to byte array
            byte[] data = Base64.decode(_technician.getImageData(), Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            dlp_technician_photo.setImageBitmap(bm);
        }
        else
            // load blank technician photo when the technician has no photo
            dlp_technician_photo.setImageResource(R.drawable.blank_technician_photo);

        final EditText txtPin = (EditText) _dialogView.findViewById(R.id.dlp_technician_pin);
        // The filter caps input at 4 characters, and the OK handler also requires exactly 4, so
        // shorter pins are rejected with a message.
        int maxLengthofEditText = 4;
        txtPin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLengthofEditText)});

        final Button OkBtn = (Button) _dialogView.findViewById(R.id.dlp_ok);
        OkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The empty check is covered by the length test as well. Note that the progress
                // dialog appears before the pin is compared, and a wrong pin hides it again before
                // showing the error.
                if (!txtPin.getText().toString().equals("") && txtPin.getText().toString().length() == 4)
                {
                    showProgressDialog("Valid pin" + DisplayUtils.newLine() + "Getting days data.");
                    // On a match, the code stores the technician id and employee GUID. getData
                    // reads the stored id back to put this technician first next time. It then
                    // clears the in-progress flag on all queued outgoing messages and schedules
                    // the daily data fetch.
                    if (_technician.getPinCode().equals(txtPin.getText().toString()))
                    {
                        configManager.setLastTechnicianLoggedInId(PdaApp.context, technicianId);
                        configManager.setEmployeeGUID(PdaApp.context, empGUID);
                        OutgoingMsgQueueManager.getInstance().UpdateAllOutgoingMsgInProgressField(false);

                        // Any pending post is removed first, so repeated OK taps within the delay
                        // leave only one daily data call queued.
                        webCallHandler.removeCallbacks(webCallRunnable_getDailyData);
                        webCallHandler.postDelayed(webCallRunnable_getDailyData, PdaAppConstant.CALL_WEB_METHOD_DELAY);
                    }
                    else
                    {
                        hideProgressDialog();
                        displayUserMessage(R.string.technician_ci_incorrect_pin, true);
                    }
                }
                else
                {
                    displayUserMessage(getString(R.string.technician_ci_dialog_enter_4digit_txt), true);
                }
            }
        });

        final Button CloseBtn = (Button) _dialogView.findViewById(R.id.dlp_close);
        CloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Close undoes what opening the dialog set up: it hides the keyboard, dismisses
                // the dialog and unlocks the orientation locked at the start of
                // showTechnicianLoginPinDialog.
                hideSoftKeyboard(getCurrentFocus());
                _activeDialog.dismiss();
                UnLockScreenOrientation();
            }
        });

        ImageButton keyboard = (ImageButton) _dialogView.findViewById(R.id.soft_keyboard);
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard button only hides the soft keyboard for the view focused in the
                // dialog's window; the dialog stays open.
                hideSoftKeyboard(_activeDialog.getWindow().getCurrentFocus());
            }
        });

        _activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _activeDialog.setContentView(_dialogView);
        _activeDialog.setCancelable(false);

        // The soft input mode, together with focusing the pin field, brings up the keyboard on the
        // pin box as soon as the dialog shows.
        _activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        txtPin.requestFocus();

        _activeDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the list recomputes the grid columns for the new screen width.
        loadList();
    }

    /**
     * Builds the card data with the last logged-in technician first, when that id is stored and
     * still found. It is followed by the list getAllTechnicians returns when given that id.
     * Otherwise the full list from getAllTechnicians() is used, and a null list gives an empty
     * result.
     */
    public List<TechnicianDetails> getData()
    {
        List<TechnicianDetails> data = new ArrayList<>();
        List<TechnicianEntity> _allTechnicians = new ArrayList<TechnicianEntity>();

        Short _lastLogInId = ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context);

        if (_lastLogInId != null)
        {
            TechnicianEntity _lastTechnician = TechnicianManager.getInstance().getTechnicianById(_lastLogInId);
            if (_lastTechnician != null)
            {
                _allTechnicians.add(_lastTechnician);
            }
        }

        if (_allTechnicians.size() > 0)
        {
            // _lastLogInId cannot be null here, since the list only has an entry when that id was
            // found.
            _allTechnicians.addAll(technicianEntityManager.getAllTechnicians(_lastLogInId.shortValue()));
        }
        else
            _allTechnicians = technicianEntityManager.getAllTechnicians();

        if (_allTechnicians != null)
        {
            for(TechnicianEntity technicianEntity : _allTechnicians)
            {
                // Each card receives the id, name, pin code and Base64 photo text copied from the
                // entity.
                TechnicianDetails technicianDetails = new TechnicianDetails();
                technicianDetails.setTechnicianId(technicianEntity.getId());
                technicianDetails.setTechnicianName(technicianEntity.getName());
                technicianDetails.setTechnicianPinCode(technicianEntity.getPinCode());
                technicianDetails.setTechnicianPhoto(technicianEntity.getImageData());
                data.add(technicianDetails);
            }
        }
        return data;
    }

    @Override
    protected void onActionBarBackButtonClicked()
    {
        // Back on the action bar asks for confirmation. OK logs the choice and finishes the
        // activity, while Close only dismisses the prompt.
        final Dialog yesNoPrompt = new Dialog(this);
        RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView)yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(getString(R.string.technician_ci_quit_prompt));

        Button OkBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
        OkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PdaApp.logToLogFile("quit the app ok clicked", false);
                yesNoPrompt.dismiss();
                finish();
            }
        });

        Button CloseBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_close_btn);
        CloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                yesNoPrompt.dismiss();
            }
        });
        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }

    /**
     * Downloads the update file on a worker thread. doInBackground saves the file and reports
     * success as a Boolean, and onPostExecute then installs it through a PackageInstaller session.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean>
    {
        public DownloadTask()
        {
        }

        @Override
        protected Boolean doInBackground(String... sUrl)
        {
            // The shared counter is reset so the percentage starts from zero on every new
            // download.
            totalDownloaded = 0;

            PdaApp.logToLogFile("downloading update from: " + sUrl[0], false);

            // Progress dialog calls must run on the UI thread, so they are wrapped in
            // runOnUiThread from the worker.
            runOnUiThread(new Runnable() {
                public void run() {
                    showProgressDialog("Downloading...");
                }
            });

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            Boolean success = false;

            try
            {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    PdaApp.logToLogFile("Failed to download update from: " + sUrl[0], false);
                    return false;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                final int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // The file goes to a fixed name in the storage root, overwriting any earlier copy.
                // onPostExecute builds its URI from this same path.
                output = new FileOutputStream(new File(PdaAppConstant.STORAGE_ROOT_FILE, "ApexRMSWorkshop.apk"));

                byte data[] = new byte[4096];
                int count;

                // The file is read 4096 bytes at a time. A percentage is posted only when the
                // server sent a length. For example, 500000 of 2000000 bytes gives 25; the long
                // counter keeps totalDownloaded * 100 from overflowing int.
                while ((count = input.read(data)) != -1)
                {
                    // allow cancelling
                    if (isCancelled())
                    {
                        input.close();
                        // A cancelled task returns null. AsyncTask then calls onCancelled instead
                        // of onPostExecute, so no install is attempted.
                        return null;
                    }
                    totalDownloaded += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int _percentageDownload = (int)(totalDownloaded * 100 / fileLength);
                                updateProgressText("Downloading..." + String.valueOf(_percentageDownload) + "%");
                            }
                        });
                    output.write(data, 0, count);
                }
                // Success is set only after the whole stream has been copied. Any exception logs
                // and returns false, and the finally block closes both streams and disconnects on
                // every path, early returns included.
                success = true;
            }
            catch (Exception e)
            {
                PdaApp.logToLogFile("Failed to download update from: " + sUrl[0], false);
                return false;
            }
            finally
            {
                try
                {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {}

                if (connection != null)
                    connection.disconnect();
            }
            return success;
        }

        /**
         * Copy buffer size, 16 KB, for writing the APK into the install session.
         */
        static final int BUF_SIZE = 16384;
        /**
         * Streams the file behind the content URI into the session entry named "package", from
         * offset 0 with length -1 meaning unknown. The loop stops when read returns -1, and
         * try-with-resources closes both streams even on error.
         */
        private void addApkToInstallSession(Uri uri, PackageInstaller.Session session) throws IOException {
            try (OutputStream packageInSession = session.openWrite("package", 0, -1); InputStream is = getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[BUF_SIZE];
                int n;
                while ((n = is.read(buffer)) >= 0) {
                    packageInSession.write(buffer, 0, n);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // onPostExecute already runs on the UI thread, so the runnable passed to runOnUiThread
            // executes at once.
            if (result)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgressDialog();
                        displayUserMessage("Download Complete", true);

                        try
                        {
                            // The authority string must match the FileProvider declared for the
                            // app, or getUriForFile throws and the manual install message is
                            // shown.
                            Uri urlapk = FileProvider.getUriForFile(TechnicianLogInActivity.this, "com.zalrorix.workshop.fileProvider", new File(PdaAppConstant.STORAGE_ROOT_FILE, "ApexRMSWorkshop.apk"));

                            final PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
                            // The installer creates a full-install session, opens it, fills it
                            // with the APK and then commits it.
                            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                            int sessionId = packageInstaller.createSession(params);
                            PackageInstaller.Session session = packageInstaller.openSession(sessionId);

                            addApkToInstallSession(urlapk, session);

                            // Create an install status receiver.
                            Context context = TechnicianLogInActivity.this;
                            Intent intent = new Intent(context, TechnicianLogInActivity.class);
                            intent.setAction(PACKAGE_INSTALLED_ACTION);
                            // The install result is sent to this activity as an intent carrying
                            // PACKAGE_INSTALLED_ACTION, which onNewIntent handles.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                            IntentSender statusReceiver = pendingIntent.getIntentSender();

                            // Commit the session (this actually installs it.)
                            session.commit(statusReceiver);
                        }
                        catch (Exception ex)
                        {
                            // Any failure while building or committing the session tells the user
                            // to install the downloaded APK by hand.
                            displayUserMessage("Update failed! Please use file explorer to navigate to the Workshop folder and install the APK file from there.", false);
                        }
                    }
                });
            }
            else
            {
                // A false result only hides the progress dialog and reports the failure; the file
                // is not installed.
                hideProgressDialog();
                displayUserMessage("Download failed", false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        // Only intents carrying the installer action are handled; any other new intent is ignored
        // here.
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction()))
        {
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            switch (status)
            {
                // Pending user action carries a confirmation intent in EXTRA_INTENT, which is
                // launched so the user can approve the install.
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The user has to confirm the install.
                    Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                    startActivity(confirmIntent);
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    // Every failure status shows a toast and writes a log entry with both the
                    // status code and the installer's message.
                    Toast.makeText(this, "Install failed! " + status + ", " + message, Toast.LENGTH_SHORT).show();
                    PdaApp.logToLogFile("Install failed! " + status + ", " + message, false);
                    break;
                default:
                    Toast.makeText(this, "Unrecognized status received from installer: " + status, Toast.LENGTH_SHORT).show();
                    PdaApp.logToLogFile("Unrecognized status received from installer: " + status, false);
            }
        }
    }

    /**
     * Click handler for the update image; it opens the update details dialog.
     */
    public void soft_update_download_img_click(View v)
    {
        showSoftwareUpdateDetailsDialog();
    }

    public void send_log_files_click(View v)
    {
        // Asks for confirmation before sending logs. OK logs the choice, calls SendErrorLogs and
        // then dismisses the prompt, while Close only dismisses it.
        final Dialog yesNoPrompt = new Dialog(this);
        RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView)yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText("Send PDA log files?");

        Button OkBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
        OkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PdaApp.logToLogFile("Send PDA log files ok clicked", false);
                SendErrorLogs();
                yesNoPrompt.dismiss();
            }
        });

        Button CloseBtn = (Button)yesNoPromptView.findViewById(R.id.d_yn_close_btn);
        CloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                yesNoPrompt.dismiss();
            }
        });
        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }
}
