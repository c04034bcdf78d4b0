/*
 * Runs the technician's home screen, starting from the technician id last stored in config, which
 * TechnicianManager turns into the entity behind the header, photo and clock button. Clock and
 * reload actions post runnables to main-thread Handlers; those runnables call webServiceManager,
 * and their callbacks update the stored technician or reload the Jobs page at pager position 0.
 * The labour poller reloads the same page from every successful reply. The outgoing message queue
 * appears when back is pressed, where messages can be deleted or all resent, and logoff returns to
 * the login screen. Most state here, such as technicianLoggedIn, adapter and the message list
 * view, is set once and shared by these callbacks.
 */
package com.zalrorix.workshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.OutgoingMsgCardAdapter;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.enums.OutgoingMsgQueueSendStatusTypes;
import com.zalrorix.workshop.listener.CardClickListener;
import com.zalrorix.workshop.listener.CheckSoftwareUpdateListener;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen for the logged-in technician. It shows the Jobs and Holidays tabs, clock in/out and the
 * employee portal button. While it lives it refreshes labour details every minute, runs the
 * outgoing message task and checks for a software update every hour. onDestroy stops all three.
 */
public class TechnicianHomeTabActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Holds the last record found by labourCardClicked; only its id leaves this class, as an
     * intent extra.
     */
    private LabourDetailsEntity currentLabourDetailsEntity;
    /**
     * Loaded once in loadTechnicianDetails and changed in place by the clock callbacks; stays null
     * when no technician id is stored, which fh_technician_clock_in_out_btn_click checks before
     * building its prompt.
     */
    private TechnicianEntity technicianLoggedIn;
    private TechnicianManager technicianManager = TechnicianManager.getInstance();
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Owns the two page fragments; reLoadLabourJobs and the reload button reach the pages through
     * it rather than through the FragmentManager.
     */
    private ViewPagerAdapter adapter;
    TextView fh_technician_name, fh_technician_clock_in_out_txt;
    TextView fh_technician_clock_in_out_time_txt;
    private Button fh_technician_clock_in_out_btn, fh_technician_employee_portal_btn;
    WebView myWebView;
    /**
     * These Handlers use the no-argument constructor while the activity is built on the main
     * thread, so everything posted to them runs on the UI thread, where the callbacks below update
     * views.
     */
    private final Handler handler_intent_opener = new Handler();
    private final Handler handler_getLabourTask = new Handler();
    private final Handler webCallHandler = new Handler();
    /**
     * Posted by the Yes button of the clock prompt, so connectivity is checked when the runnable
     * runs, not when the button is tapped.
     */
    private final Runnable webCallRunnable_clockIn = new Runnable() {
        @Override
        public void run() {
            if (!PdaApp.isOnline()) {
                unableToConnect();
                return;
            }

            // The time is taken once and used both in the request and, on success, in the local
            // record, so the shown last clock-in time equals the time sent.
            final Date clockIn_Date = new Date();
            webServiceManager.ClockInTechnician(configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(), clockIn_Date, new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    updateProgressText("Clock In success");
                    Toast.makeText(getApplicationContext(), "Clock In success", Toast.LENGTH_SHORT).show();
                    // Local state changes only after the server accepts; the entity is saved
                    // before setClockInOutDetails reads it back, so the screen matches the stored
                    // record.
                    technicianLoggedIn.setLastClockedInDateTime(clockIn_Date);
                    technicianLoggedIn.setClockedIn(true);
                    technicianManager.createOrUpdateTechnician(technicianLoggedIn);
                    setClockInOutDetails();
                    hideProgressDialog();
                }

                @Override
                public void onServiceCallFailure() {
                    Toast.makeText(getApplicationContext(), "Clock In failed", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                    Toast.makeText(getApplicationContext(), "Clock In failed", Toast.LENGTH_SHORT).show();
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                }
            });
        }
    };
    /**
     * Same flow as the clock-in runnable, but it records a clock-out time and sets the technician
     * as not clocked in.
     */
    private final Runnable webCallRunnable_clockOut = new Runnable() {
        @Override
        public void run() {
            if (!PdaApp.isOnline()) {
                unableToConnect();
                return;
            }

            // Like the clock-in time, this one value goes both to the server and into the local
            // record.
            final Date clockOut_Date = new Date();
            webServiceManager.ClockOutTechnician(configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(), clockOut_Date, new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    updateProgressText("Clock Out success");
                    Toast.makeText(getApplicationContext(), "Clock Out success", Toast.LENGTH_SHORT).show();
                    technicianLoggedIn.setLastClockedOutDateTime(clockOut_Date);
                    technicianLoggedIn.setClockedIn(false);
                    technicianManager.createOrUpdateTechnician(technicianLoggedIn);
                    setClockInOutDetails();
                    hideProgressDialog();
                }

                @Override
                public void onServiceCallFailure() {
                    Toast.makeText(getApplicationContext(), "Clock out failed", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                    Toast.makeText(getApplicationContext(), "Clock out failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Each run sends a request and queues the next run straight away, without waiting for the
     * reply, so the interval is counted from send to send. Failures and timeouts are ignored; the
     * next poll acts as the retry.
     */
    private final Runnable runnable_getDailyLabourDetailsTask = new Runnable() {
        @Override
        public void run() {
            webServiceManager.GetDailyLabourDetails(true, new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    // Reloads the Jobs page from local data after new labour details arrive.
                    reLoadLabourJobs();
                }

                @Override
                public void onServiceCallFailure() {
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                }
            });
            PdaApp.logToLogFile("###*** getting daily labour ***###", false);
            // Removing first keeps at most one queued run, even when run() is called directly by
            // startGetLabourDetailsMessagesTask while a post is already waiting.
            handler_getLabourTask.removeCallbacks(runnable_getDailyLabourDetailsTask);
            // One minute between polls.
            handler_getLabourTask.postDelayed(runnable_getDailyLabourDetailsTask, PdaAppConstant.CALL_WEB_METHOD_SCHEDULE_DELAY);
        }
    };
    private Dialog _activeDialog;
    /**
     * Assigned only in showPendingMsgDialog; loadOutgoingMessageList dereferences it, so the
     * dialog must be built before the list can be refreshed.
     */
    private RecyclerView dpom_msg_card_list;
    private RecyclerView.Adapter dpom_msg_card_list_adapter;
    private RecyclerView.LayoutManager dpom_msg_card_list_manager;
    /**
     * One-shot fetch behind the reload button; unlike the poller it checks connectivity first,
     * tells the user the outcome and closes the progress dialog that
     * technician_labour_reload_btn_click opened.
     */
    private final Runnable webCallRunnable_getDailyLabourDetails = new Runnable() {
        @Override
        public void run() {
            if (!PdaApp.isOnline()) {
                displayUserMessage(R.string.no_network_available, false);
                hideProgressDialog();
                return;
            }

            webServiceManager.GetDailyLabourDetails(true, new WebServiceCallListener() {
                @Override
                public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
                    onGetDailyLabourDetailsSuccess(isResultEmptyOrNull);
                }

                @Override
                public void onServiceCallFailure() {
                    onGetDailyLabourDetailsFail();
                }

                @Override
                public void onServiceCallTimeOut(String url_ToConnect, String methodName) {
                    // A timeout is reported to the user as a failure and also written to the log
                    // with the URL and method name.
                    onGetDailyLabourDetailsFail();
                    WebCallTimedOutOrFailedToConnectLog(url_ToConnect, methodName);
                }
            });

        }
    };
    /**
     * Static, so one timer serves every instance of this class; starting it cancels whatever timer
     * is running, so a newer instance replaces the earlier schedule.
     */
    private static Timer softwareUpdateTimer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_home_tab);

        // The title spans two lines: the screen title, a newline, then "v" and the app version.
        setActionBarAndTittle(getString(R.string.technician_hm_tittle) + "\nv" + PdaApp.getApplicationVersion());
        fh_technician_clock_in_out_txt = (TextView) findViewById(R.id.fh_technician_clock_in_out_txt);
        fh_technician_name = (TextView) findViewById(R.id.fh_technician_name);
        fh_technician_clock_in_out_time_txt = (TextView) findViewById(R.id.fh_technician_clock_in_out_time_txt);
        fh_technician_clock_in_out_btn = (Button) findViewById(R.id.fh_technician_clock_in_out_btn);
        fh_technician_employee_portal_btn = (Button) findViewById(R.id.EmployeePortalButton);

        // The pager and its adapter are set up before the labour poller starts below, because the
        // poller's replies call reLoadLabourJobs, which reads adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // Needs the header views found above, since it fills them and attaches the button
        // listeners.
        loadTechnicianDetails();

        handler_sendOutgoingMessages = new Handler();
        startSendOutgoingMessagesTask();

        // The first labour request is sent during onCreate itself; later ones follow the poller's
        // delay.
        startGetLabourDetailsMessagesTask();

        startSoftwareUpdateCheckTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSendOutgoingMessagesTask();
        stopGetLabourDetailsMessagesTask();

        // Clears the shared static timer, so a later instance starts a fresh schedule.
        stopSoftwareUpdateCheckTimer();
    }

    protected void startGetLabourDetailsMessagesTask() {
        // Calls run() directly on the calling thread instead of posting it, so the first request
        // starts at once.
        runnable_getDailyLabourDetailsTask.run();
    }

    protected void stopGetLabourDetailsMessagesTask() {
        // Drops only the queued next run; a request already sent still delivers its callback.
        handler_getLabourTask.removeCallbacks(runnable_getDailyLabourDetailsTask);
    }


    private void stopSoftwareUpdateCheckTimer() {
        // The null check makes repeated stops harmless, and the field is cleared because a
        // cancelled Timer cannot schedule again.
        if (softwareUpdateTimer != null) {
            softwareUpdateTimer.cancel();
            softwareUpdateTimer = null;
        }
    }

    private void startSoftwareUpdateCheckTimer() {
        stopSoftwareUpdateCheckTimer();

        // A java.util.Timer runs its tasks on its own background thread, so checkSoftwareUpdate
        // runs off the UI thread.
        softwareUpdateTimer = new Timer();
        // First check after 1000 * 2 = 2,000 ms, then a fixed delay of 1000 * 60 * 60 * 1 =
        // 3,600,000 ms, one hour, between checks.
        softwareUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkSoftwareUpdate();
            }
        }, 1000 * 2, 1000 * 60 * 60 * 1);
    }

    /**
     * The result goes only into configManager through setSoftUpdateInfo; this screen does not show
     * it.
     */
    private void checkSoftwareUpdate() {
        PdaApp.logToLogFile(getString(R.string.technician_hm_timer_clicked), false);

        if (!PdaApp.isOnline()) {
            PdaApp.logToLogFile(getString(R.string.no_network_available), false);
        }

        webServiceManager.checkForSoftwareUpdate(new CheckSoftwareUpdateListener() {
            @Override
            public void onCheckSoftwareUpdateSuccess(boolean isUpdateAvailable, String updateVersion, String updateURL, String updateNotes) {
                // All four values are stored as received, including a negative answer, so stored
                // update info is replaced on every successful check.
                configManager.setSoftUpdateInfo(isUpdateAvailable, updateVersion, updateURL, updateNotes);
            }

            @Override
            public void onCheckSoftwareUpdateFailure() {
                PdaApp.logToLogFile(getString(R.string.technician_hm_update_check_failed), false);
            }
        });
    }

    /**
     * FragmentJobs is added first, so position 0 is always FragmentJobs. reLoadLabourJobs relies on
     * that. FragmentHoliday is the second page.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentJobs(), getString(R.string.technician_hm_tab_job));
        adapter.addFragment(new FragmentHoliday(), getString(R.string.technician_hm_tab_holiday));

        viewPager.setAdapter(adapter);
    }

    /**
     * The empty-result flag is not used, so an empty reply is still reported to the user as
     * reloaded.
     */
    private void onGetDailyLabourDetailsSuccess(boolean isResultEmptyOrNull) {
        hideProgressDialog();
        reLoadLabourJobs();
        displayUserMessage("Labour details reloaded.", true);
    }

    private void onGetDailyLabourDetailsFail() {
        hideProgressDialog();
        displayUserMessage("Failed to reload labour details", true);
    }

    private void reLoadLabourJobs() {
        // adapter is null until onCreate runs setupViewPager, and the guard turns early calls into
        // no-ops.
        if (adapter != null) {
            ((FragmentJobs) adapter.getItem(0)).loadJobs();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab index and pager index match because the tabs are built from the pager's pages in the
        // order setupViewPager added them.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Two parallel lists, where entry i of the titles names entry i of the fragments; addFragment
     * is the only writer, so both lists always have the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance held in the list instead of creating one; a position past the
            // last page throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * When no id is stored, nothing below runs: the header stays empty, neither button gets a
     * listener, and technicianLoggedIn stays null.
     */
    private void loadTechnicianDetails() {
        final Short _technicianId = configManager.getLastTechnicianLoggedInId(PdaApp.context);
        if (_technicianId != null) {
            technicianLoggedIn = TechnicianManager.getInstance().getTechnicianById(_technicianId);
            fh_technician_name.setText(technicianLoggedIn.getName());

            fh_technician_clock_in_out_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fh_technician_clock_in_out_btn_click();
                }
            });

            fh_technician_employee_portal_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmployeePortalLogin();
                }
            });

            ImageView fh_photo = (ImageView) findViewById(R.id.fh_photo);
            if (technicianLoggedIn.getImageData() != null) {
                // The photo is stored as Base64 text and is decoded to bytes and then to a bitmap;
                // if the bytes are not an image, decodeByteArray returns null and the view shows
                // nothing.
                byte[] data = Base64.decode(technicianLoggedIn.getImageData(), Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                fh_photo.setImageBitmap(bm);
            } else {
                fh_photo.setImageResource(R.drawable.blank_technician_photo);
            }

            setClockInOutDetails();
        }
    }

    /**
     * Requires a non-null technicianLoggedIn. The button always offers the opposite of the current
     * state, and the label names the last event of the current state, so a clocked-in technician
     * sees a clock-out button under the last clock-in time.
     */
    private void setClockInOutDetails() {
        if (technicianLoggedIn.isClockedIn()) {
            fh_technician_clock_in_out_btn.setText(getString(R.string.technician_hm_clock_out_btn_text));
            fh_technician_clock_in_out_txt.setText(getString(R.string.technician_hm_last_clock_in_text));

            if (technicianLoggedIn.getLastClockedInDateTime() != null) {
                fh_technician_clock_in_out_txt.setVisibility(View.VISIBLE);
                // The time is shown in brackets, as "[" + formatted date + "]", using the common
                // display pattern.
                fh_technician_clock_in_out_time_txt.setText("[" + DisplayUtils.formatDateByPattern(technicianLoggedIn
                        .getLastClockedInDateTime(), DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE) + "]");
            } else {
                // Only the label view is hidden when no time is recorded.
                fh_technician_clock_in_out_txt.setVisibility(View.GONE);
            }
        } else {
            fh_technician_clock_in_out_btn.setText(getString(R.string.technician_hm_clock_in_btn_text));
            fh_technician_clock_in_out_txt.setText(getString(R.string.technician_hm_last_clock_out_text));

            if (technicianLoggedIn.getLastClockedOutDateTime() != null) {
                fh_technician_clock_in_out_txt.setVisibility(View.VISIBLE);
                fh_technician_clock_in_out_time_txt.setText("[" + DisplayUtils.formatDateByPattern(technicianLoggedIn.getLastClockedOutDateTime(), DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE) + "]");
            } else {
                fh_technician_clock_in_out_txt.setVisibility(View.GONE);
            }
        }
    }  //setClockInOutDetails

    /**
     * Needs a network connection and a stored employee GUID; each missing part ends in a message
     * to the user and opens nothing.
     */
    public void EmployeePortalLogin() {
        if (!PdaApp.isOnline()) {
            displayUserMessage(R.string.no_network_available, false);
            return;
        } else {

            String _empGUID = ConfigManager.getInstance().getEmployeeGUID(PdaApp.context);
            if (!BasicUtils.isNullOrEmpty(_empGUID)) {
                String url = ConfigManager.getInstance().getWebServiceUrl(PdaApp.context);
                // Swaps the web service path in the configured URL for the portal login page with
                // an empty empGUID query; if the configured URL lacks that path, replace leaves it
                // unchanged and the query is appended to the service address.
                url = url.replace("/Sites/RAndR/WsAPI/WsWebService.asmx", "/Employee/EmployeePortalLogin.aspx?empGUID=");
                // the employee GUID acts as a login credential, so it is kept out of the log
                PdaApp.logToLogFile("Employee Portal url: " + url, false);
                url = url + _empGUID;
                // ACTION_VIEW hands the URL to whichever installed app handles it, usually a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                displayUserMessage("You have no PIN set up in your employee record in RMS, please set one up and login again",
                        false);
            }
        }
    } //employee portal login

    /**
     * Takes a View parameter, the signature a layout onClick attribute requires.
     */
    public void technician_labour_reload_btn_click(View view) {
        Fragment _currentTab = adapter.getItem(viewPager.getCurrentItem());
        // Compares the exact class, so a tap while the Holidays page is showing does nothing.
        if (_currentTab.getClass() == FragmentJobs.class) {
            showProgressDialog("Getting Labour Details...");
            // Removing before posting means several taps within the delay send only one request.
            webCallHandler.removeCallbacks(webCallRunnable_getDailyLabourDetails);
            webCallHandler.postDelayed(webCallRunnable_getDailyLabourDetails, PdaAppConstant.CALL_WEB_METHOD_DELAY);
            return;
        }
    }

    /**
     * Asks for confirmation before a clock action; the prompt text and Yes label follow the
     * current state.
     */
    public void fh_technician_clock_in_out_btn_click() {
        if (technicianLoggedIn != null) {
            final Dialog yesNoPrompt = new Dialog(TechnicianHomeTabActivity.this);
            RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

            TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
            // For example, a technician who is clocked in sees "Are you sure you want to clock
            // out?" and a Yes button labelled with button_text_clock_out.
            text.setText("Are you sure you want to " + (technicianLoggedIn.isClockedIn() ? "clock out?" : "clock in?"));

            final Button _yesBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
            final String _actionText = getString(technicianLoggedIn.isClockedIn() ? R.string.button_text_clock_out : R.string.button_text_clock_in);
            _yesBtn.setText(_actionText);
            _yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoPrompt.dismiss();


                    showProgressDialog("Sending " + _actionText);

                    // The state is read again at tap time to choose the runnable, and the pending
                    // post of that runnable is removed first so a double tap sends once.
                    if (technicianLoggedIn.isClockedIn()) {
                        webCallHandler.removeCallbacks(webCallRunnable_clockOut);
                        webCallHandler.postDelayed(webCallRunnable_clockOut, PdaAppConstant.CALL_WEB_METHOD_DELAY);
                    } else {
                        webCallHandler.removeCallbacks(webCallRunnable_clockIn);
                        webCallHandler.postDelayed(webCallRunnable_clockIn, PdaAppConstant.CALL_WEB_METHOD_DELAY);
                    }

                    return;
                }
            });

            Button _noBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_close_btn);
            _noBtn.setText(getString(R.string.button_text_no));
            _noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoPrompt.dismiss();
                }
            });

            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content has been added.
            yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
            yesNoPrompt.setContentView(yesNoPromptView);
            // Not cancelable: back presses and taps outside the dialog are ignored, so only the
            // two buttons close it.
            yesNoPrompt.setCancelable(false);
            yesNoPrompt.show();
        }

    }

    /**
     * Looks the record up locally before opening the details screen, so a stale card id gets a
     * message instead of an empty screen.
     */
    public void labourCardClicked(int labourDetailsId) {

        currentLabourDetailsEntity = LabourDetailsManager.getInstance().getLabourDetailsById(labourDetailsId);

        if (currentLabourDetailsEntity != null) {
            Intent intent = new Intent(this, LabourDetailsActivity.class);
            // Only the id goes into the intent, never the entity itself.
            intent.putExtra(PdaAppConstant.ACTIVITY_EXTRA_LABOUR_DETAILS_ID, currentLabourDetailsEntity.getId());
            startActivity(intent);

        } else {
            displayUserMessage(R.string.fhj_labour_details_no_record, false);
        }

    }

    /**
     * Confirms and then deletes one queued outgoing message chosen from the pending message list.
     */
    public void deleteOutgoingMessage_click(final int outgoingMsgId) {
        final Dialog yesNoPrompt = new Dialog(TechnicianHomeTabActivity.this);
        RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText("Delete this message?");

        Button _yesBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
        _yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The record is fetched again when Yes is tapped, because the queue may have
                    // changed since the card was drawn; null means the record is gone.
                    OutgoingMsgQueueEntity _entity = outgoingMsgQueueManager.getOutgoingMsgQueueById(outgoingMsgId);

                    if (_entity != null) {
                        if (_entity.isOmqInProgress()) {
                            displayUserMessage("This message is in progress to send.", true);
                        } else {
                            // The type is read before deletion so the log line can still name it.
                            String type = _entity.getOutgoingMsgQueueTypes_enum().toString();
                            outgoingMsgQueueManager.DeleteOutgoingMsgQueue(_entity);

                            // Rebuilds the list so the deleted card disappears; this relies on
                            // dpom_msg_card_list having been set by showPendingMsgDialog.
                            loadOutgoingMessageList();
                            PdaApp.logToLogFile("User deleted outgoing record[Type:" + type + "]", false);
                        }
                    } else {
                        displayUserMessage("Error deleting this message, may be sent already.", true);
                        loadOutgoingMessageList();
                    }
                } catch (Exception e) {
                    PdaApp.logToLogFile(Log.getStackTraceString(e), false);
                }
                // Dismissed after the try/catch, so the prompt closes even when the lookup or the
                // delete throws.
                yesNoPrompt.dismiss();
            }
        });

        Button _closeBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_close_btn);
        _closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoPrompt.dismiss();
            }
        });

        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers a return to the login screen; onActionBarBackButtonClicked only opens it when the
     * outgoing queue is empty.
     */
    private void showLogoffDialog() {
        final Dialog yesNoPrompt = new Dialog(this);
        RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_yes_no_prompt, null);

        TextView text = (TextView) yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
        text.setText(getString(R.string.technician_hm_go_login_screen));

        Button _yesBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_ok_btn);
        _yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdaApp.logToLogFile("logoff, ok clicked", false);
                yesNoPrompt.dismiss();

                Intent intent = new Intent(TechnicianHomeTabActivity.this, TechnicianLogInActivity.class);
                startActivity(intent);

                // finish leads to onDestroy, which stops the send task, the labour poller and the
                // update timer.
                finish();

                // Clears this app's notifications as part of logging off.
                NotificationUtils.GetInstance().cancelAll();
            }
        });

        Button _noBtn = (Button) yesNoPromptView.findViewById(R.id.d_yn_close_btn);
        _noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yesNoPrompt.dismiss();
            }
        });

        yesNoPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoPrompt.setContentView(yesNoPromptView);
        yesNoPrompt.setCancelable(false);
        yesNoPrompt.show();
    }

    /**
     * Builds a new layout manager and adapter from the current queue on every call, so the same
     * method serves as the refresh after a delete.
     */
    private void loadOutgoingMessageList() {
        dpom_msg_card_list_manager = new LinearLayoutManager(getBaseContext());
        dpom_msg_card_list.setLayoutManager(dpom_msg_card_list_manager);

        dpom_msg_card_list_adapter = new OutgoingMsgCardAdapter(this, outgoingMsgQueueManager.getAllOutgoingMsgQueue(), new CardClickListener() {
            @Override
            public void onCardClick(int itemId, String value1, String value2, String value3) {
                // A card tap only shows the item id to the user.
                displayUserMessage(String.valueOf(itemId), true);

            }
        });
        dpom_msg_card_list.setAdapter(dpom_msg_card_list_adapter);
    }

    /**
     * Shown instead of the logoff prompt while messages are queued; it binds the shared
     * dpom_msg_card_list that loadOutgoingMessageList and the delete handler use.
     */
    private void showPendingMsgDialog(final int totalMsg) {
        final Dialog pendingMsgPrompt = new Dialog(this);

        RelativeLayout pendingMsgPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_pending_outgoing_msg, null);

        TextView dpom_sub_titleTxt = (TextView) pendingMsgPromptView.findViewById(R.id.dpom_sub_titleTxt);
        dpom_sub_titleTxt.setText(getString(R.string.technician_hm_pending_outgoing_msg));

        dpom_msg_card_list = (RecyclerView) pendingMsgPromptView.findViewById(R.id.dpom_msg_card_list);
        loadOutgoingMessageList();

        Button dpom_send_all_btn = (Button) pendingMsgPromptView.findViewById(R.id.dpom_send_all_btn);
        dpom_send_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if phone is connected?
                if (!PdaApp.isOnline()) {
                    displayUserMessage(R.string.no_network_available, false);
                    hideProgressDialog();
                    return;
                }

                // reset force-failed records back to failed
                List<OutgoingMsgQueueEntity> _allForceFailedMsgs = outgoingMsgQueueManager.getAllOutgoingMsgBySendStatus(OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed);
                outgoingMsgQueueManager.UpdateOutgoingMsgQueueSendStatus(_allForceFailedMsgs, OutgoingMsgQueueSendStatusTypes.Failed);

                // enable running again
                PdaApp.logToLogFile("send all outgoing message task started running.", false);
                // This handler sends nothing itself: it resets statuses, raises the send-all flag
                // and shows progress, leaving the sending to the outgoing message task.
                setIsSendAllOMsgTaskRunning(true);

                // show progressbar
                showProgressDialog("Sending all outgoing messages...");
                // The prompt is dismissed after the progress dialog is shown, so the progress
                // dialog stays on screen.
                pendingMsgPrompt.dismiss();


            }
        });

        Button dpom_close_btn = (Button) pendingMsgPromptView.findViewById(R.id.dpom_close_btn);
        dpom_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingMsgPrompt.dismiss();
            }
        });

        pendingMsgPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pendingMsgPrompt.setContentView(pendingMsgPromptView);
        pendingMsgPrompt.setCancelable(false);
        pendingMsgPrompt.show();
    }

    /**
     * Acts only on devices shorter than the required height in dp; taller devices keep whatever
     * orientation they had, since nothing here unlocks it.
     */
    private void setScreenOrientationOnThisScreen() {
        if (PdaApp.getDeviceHeightDp()< PdaAppConstant.MINIMUM_HEIGHT_REQUIRE_ON_HOME_SCREEN_DP){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The second request replaces the first; LOCKED holds the orientation the screen is in
            // at that moment.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            return;
        }
    }

    @Override
    protected void onActionBarBackButtonClicked() {
        // A null or empty queue both lead to the logoff prompt; any queued message shows the
        // pending list first, with its count.
        List<OutgoingMsgQueueEntity> _omq_List = outgoingMsgQueueManager.getAllOutgoingMsgQueue();
        if (_omq_List != null && _omq_List.size() > 0) {
            showPendingMsgDialog(_omq_List.size());
            return;
        }

        showLogoffDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the Jobs page and applies the orientation lock again after a configuration
        // change.
        super.onConfigurationChanged(newConfig);

        reLoadLabourJobs();
        setScreenOrientationOnThisScreen();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, for example from LabourDetailsActivity, so the Jobs
        // page shows the latest local data and the orientation lock is applied again.
        super.onResume();
        reLoadLabourJobs();
        setScreenOrientationOnThisScreen();
    }




}
