package com.zalrorix.workshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalrorix.workshop.activity.BaseActivity;
import com.zalrorix.workshop.activity.SplashScreenActivity;
import com.zalrorix.workshop.activity.TechnicianHomeTabActivity;
import com.zalrorix.workshop.activity.TechnicianLogInActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import standin.WorkshopServer;

/**
 * Runs the app as its host does here: the stand-in server on loopback, reached through the JVM's
 * HTTP and HTTPS proxy settings, and the device user's grants. Each test starts from a fresh app state.
 */
public abstract class AppTestSupport {
    public static final String INSTALLATION_KEY = "ZWS001";
    public static final String ACTIVE_DEVICE = "standin-device-0001";
    public static final String INACTIVE_DEVICE = "standin-device-0002";

    protected static WorkshopServer server;

    protected static synchronized WorkshopServer server() throws Exception {
        if (server == null) {
            File received = new File("target/standin-received-" + System.nanoTime());
            server = new WorkshopServer(new File("stubs/standin-data.json"), received, 0).start();
            reachStandIn(server.getPort(), server.getHttpsProxyPort());
        }
        return server;
    }

    /** Points the JVM's HTTP and HTTPS proxies at the stand-in; the device trusts its certificate. */
    public static void reachStandIn(int httpPort, int httpsProxyPort) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(httpsProxyPort));
        HttpsURLConnection.setDefaultSSLSocketFactory(WorkshopServer.trustingSocketFactory(new File("stubs")));
    }

    private static int logMark;

    /** The calls the stand-in received during this test. */
    protected static java.util.List<String> serverCalls() {
        java.util.List<String> log = server.getLog();
        return log.subList(logMark, log.size());
    }

    @Before
    public void resetApp() throws Exception {
        logMark = server().getLog().size();
        resetStaticsLikeARestart();
        // the app keeps its storage root from the first start of the process; the device's
        // external storage stays where it was then
        File externalStorage = PdaAppConstant.STORAGE_ROOT_FILE.getParentFile();
        externalStorage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.toPath());
        deleteTree(PdaAppConstant.STORAGE_ROOT_FILE);
    }

    /** Clears what the app holds in memory, as a new process would start. */
    protected static void resetStaticsLikeARestart() throws Exception {
        for (Class<?> c : new Class<?>[]{PdaApp.class, BaseActivity.class, TechnicianHomeTabActivity.class})
            resetStatics(c, false);
        String[] singletons = {"config.ConfigManager", "webService.WebServiceManager", "LabourImageLoader", "utils.NotificationUtils",
                "db.entityManagers.InspectionBrakeTestManager", "db.entityManagers.InspectionItemManager",
                "db.entityManagers.InspectionTemplateItemManager", "db.entityManagers.InspectionBrakeWearManager",
                "db.entityManagers.OutgoingMsgQueueManager", "db.entityManagers.InspectionTemplateManager",
                "db.entityManagers.InspectionTyreTestManager", "db.entityManagers.LabourDetailsManager",
                "db.entityManagers.HolidayDetailsManager", "db.entityManagers.TechnicianManager", "db.entityManagers.InspectionManager"};
        for (String name : singletons)
            resetStatics(Class.forName("com.zalrorix.workshop." + name), true);
        PdaApp.context = RuntimeEnvironment.getApplication();
        OpenHelperManager.setHelper(null);
    }

    /** Nulls the static fields a process restart would clear; singletons lose their instance. */
    private static void resetStatics(Class<?> c, boolean singleton) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive() && f.getType() != boolean.class)
                continue;
            if (singleton && f.getType() != c)
                continue;
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.Timer)
                ((java.util.Timer) f.get(null)).cancel();
            f.set(null, f.getType() == boolean.class ? false : null);
        }
    }

    protected static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        f.delete();
    }

    // region what the device's user and the host do

    protected static void grantStartUpPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Application.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        // the device's default notification sound, which the new-job notification plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
    }

    /** A device id file left in Workshop/.DeviceId before the first start becomes the device's id. */
    protected static void provisionDevice(String deviceId) throws IOException {
        File folder = PdaAppConstant.STORAGE_DEVICE_ID_FOLDER;
        folder.mkdirs();
        assertTrue(new File(folder, deviceId + PdaAppConstant.APEX_DEVICE_ID_FILE_EXTENSION).createNewFile());
    }

    /** Lets the main looper run for the given time of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, half a second of app time per step, while calls go to the stand-in. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            idle(500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogText(int textViewId) {
        return ((TextView) latestDialog().findViewById(textViewId)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
    }

    protected static void type(View editText, String text) {
        ((EditText) editText).setText(text);
    }

    // endregion

    // region the app's flows

    /** Launches the app and types the installation key into its key dialog. */
    protected static SplashScreenActivity launchAndEnterKey(String key) {
        return launchScreenAndEnterKey(key).get();
    }

    protected static ActivityController<SplashScreenActivity> launchScreenAndEnterKey(String key) {
        grantStartUpPermissions();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Dialog keyDialog = latestDialog();
        assertNotNull("installation key dialog", keyDialog);
        type(keyDialog.findViewById(R.id.dik_key_txt), key);
        click(keyDialog, R.id.dik_ok);
        return splash;
    }

    /** The start-up chain up to the log-on screen, which it returns. */
    protected static TechnicianLogInActivity startUpToLogOn() throws Exception {
        return startUpToLogOnScreen().get();
    }

    protected static ActivityController<TechnicianLogInActivity> startUpToLogOnScreen() throws Exception {
        provisionDevice(ACTIVE_DEVICE);
        SplashScreenActivity splash = launchAndEnterKey(INSTALLATION_KEY);
        Intent[] next = new Intent[1];
        waitFor("the log-on screen", () -> (next[0] = nextStarted(splash)) != null);
        return Robolectric.buildActivity(TechnicianLogInActivity.class, next[0]).setup();
    }

    /** Taps the technician's card, types the PIN and waits for the home screen. */
    protected static ActivityController<TechnicianHomeTabActivity> logOn(TechnicianLogInActivity logOn, String name, String pin) {
        tapTechnician(logOn, name);
        Dialog pinDialog = latestDialog();
        type(pinDialog.findViewById(R.id.dlp_technician_pin), pin);
        click(pinDialog, R.id.dlp_ok);
        Intent[] next = new Intent[1];
        waitFor("the home screen", () -> (next[0] = nextStarted(logOn)) != null);
        return Robolectric.buildActivity(TechnicianHomeTabActivity.class, next[0]).setup();
    }

    protected static void tapTechnician(TechnicianLogInActivity logOn, String name) {
        RecyclerView list = logOn.findViewById(R.id.technician_card_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            if (((TextView) card.findViewById(R.id.technician_name)).getText().toString().equals(name)) {
                card.performClick();
                return;
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /** Lays the list out as the screen shows it and returns its card at that position. */
    protected static View card(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The card a holder shows after showing another position first, as scrolling reuses holders. */
    @SuppressWarnings("unchecked")
    protected static View reusedCard(RecyclerView list, int first, int then) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    // endregion
}
