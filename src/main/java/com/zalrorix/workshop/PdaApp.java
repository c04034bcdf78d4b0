/*
 * Process-wide state and helpers kept in static fields: the application Context, the shared
 * ORMLite DatabaseHelper, the device id and a few one-time UI flags. onCreate stores the context
 * and wraps the default crash handler. initialise must then be called once to give the helper to
 * every entity manager, make sure the device-id file exists and create the storage folders. The
 * device id moves from a file under .DeviceId through the getDeviceId_2 cache into every log line,
 * and config receives a copy whenever it holds none. logToLogFile writes one file per day and runs
 * the storage purge each time it starts a new day's file.
 */
package com.zalrorix.workshop;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.entityManagers.HolidayDetailsManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeTestManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeWearManager;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTemplateManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTyreTestManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;
import com.zalrorix.workshop.db.entityManagers.TechnicianManager;
import com.zalrorix.workshop.log.Logger;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PdaApp extends Application {

    /**
     * Set in onCreate. The static methods here that use it, and the colour constants in
     * PdaAppConstant, need onCreate to have run first.
     */
    public static Context context;

    private static boolean initialStartupCompleted;

    /**
     * Obtained lazily by getDatabaseHelper and, after initialise, shared by all entity managers.
     */
    private static DatabaseHelper dbHelper = null;

    /**
     * Cache for getDeviceId_2. Null means the id has not been read yet or could not be read, so
     * the next call reads the file again.
     */
    private static String deviceId = null;
    
    /**
     * Both flags live in memory only and are false again after every process restart.
     */
    private static boolean cameraAutoFocusMessageDone = false;
    private static boolean imageDoubleTapMessageDone = false;

    private static RuntimePermissionHelper runtimePermissionsHelper;

    public static final int REQUEST_IMAGE_CAPTURE = 10000;
    public static final int SCREEN_ORIENTATION_UNSPECIFIED = 5001;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 5002;
    public static final int SCREEN_ORIENTATION_BOTH = 5003;

    /**
     * Stays SCREEN_ORIENTATION_UNSPECIFIED until doesSupportsAnyScreenOrientation sets it to
     * PORTRAIT or BOTH.
     */
    public static int SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_UNSPECIFIED;


    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so that static helpers and crash logging have a context to
        // use.
        context = getApplicationContext();

        // Replaces the default handler for every thread, so any crash goes through
        // handleUncaughtException, which then hands on to the handler that was in place and ends
        // the process.
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                handleUncaughtException(thread, exception);
                systemHandler.uncaughtException(thread, exception);
            }
        });
    }

    public static RuntimePermissionHelper getRuntimePermissionsHelper() {
        if(runtimePermissionsHelper == null) {
            runtimePermissionsHelper = new RuntimePermissionHelper();
        }

        return runtimePermissionsHelper;
    }

    public static boolean isIgnoringBatteryOptimizations(){
        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        String packageName = context.getPackageName();

        return (pm.isIgnoringBatteryOptimizations(packageName));
    }

    /**
     * Builds the stack trace text on the crashing thread, then shows the toast and writes the log
     * line from a new thread that has its own Looper. The caller blocks for 4 s before returning.
     * After that, the wrapper in onCreate passes the crash on to the previous default handler.
     */
    public void handleUncaughtException (Thread thread, Throwable e) {
        final String error = getStackTrace(e);

        Thread t = new Thread() {
            @Override
            public void run() {
                // Toast needs a thread with a Looper, and loop keeps this thread alive so the
                // toast can be displayed.
                Looper.prepare();

                Toast.makeText(getApplicationContext(), "Application crashed. Application will be closed now, please wait...", Toast.LENGTH_LONG).show();

                // isDebug is false, so this line is written to the file even when debugging is off
                // in config.
                logToLogFile("Application crashed. handleUncaughtException(): " + error, false);

                Looper.loop();
            }
        };

        t.start();

        // give the toast and the log write time to complete
        try {
            Thread.sleep(4000);
        } catch (InterruptedException ie) {
        }
    }

    private String getStackTrace(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Call this method once only at application startup.
     */
    public static void initialise() {
        // Goes through getDatabaseHelper so that a helper obtained earlier is reused, and every
        // manager below receives that same instance.
        dbHelper = getDatabaseHelper();

        ConfigManager.getInstance().setDatabaseHelper(dbHelper);
        TechnicianManager.getInstance().setDatabaseHelper(dbHelper);
        HolidayDetailsManager.getInstance().setDatabaseHelper(dbHelper);
        LabourDetailsManager.getInstance().setDatabaseHelper(dbHelper);
        OutgoingMsgQueueManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionTemplateManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionTemplateItemManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionItemManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionBrakeTestManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionTyreTestManager.getInstance().setDatabaseHelper(dbHelper);
        InspectionBrakeWearManager.getInstance().setDatabaseHelper(dbHelper);
        
        // generate the DeviceId file if it is missing or still holds a MAC address
        if(PdaApp.getDeviceId_2() == null || isMacAddress(PdaApp.getDeviceId_2())) {
            // createDeviceIdFile also stores the new id in the static cache, so its return value
            // is not needed here.
            createDeviceIdFile();
        }

        // Create the Root folder on external storage, if it does not already exist
        CreateFolder(PdaAppConstant.STORAGE_ROOT_FILE);

        // Create the Images folder on external storage, if it does not already exist
        CreateFolder(PdaAppConstant.STORAGE_IMAGES_FILE);
    }

    /**
     * Acts only when the folder is missing: mkdirs creates it along with any missing parents, and
     * an empty .nomedia file is added inside. An existing folder without .nomedia does not get
     * one, and a failure to create the file is ignored.
     */
    public static void CreateFolder(File FOLDER)
    {
        if (!FOLDER.exists()) {
            FOLDER.mkdirs();
            File nmf = new File(FOLDER, PdaAppConstant.STORAGE_IMAGES_FILE_NOMEDIA_NAME);
            try {
                nmf.createNewFile();
            } catch (IOException e) {}
        }
    }

    /**
     * Deletes every top-level entry of the Workshop root last modified more than
     * DAYS_TO_KEEP_LABOUR_DETAILS days ago. Photos, .nomedia and .DeviceId are kept, matched by
     * exact name. The dated log files live in this root, so old logs are removed too. A directory
     * is emptied only one level deep before it is deleted, so a directory holding a non-empty
     * subfolder stays.
     */
    public static void DeleteFoldersAndFilesFromSdCard()
    {
        List<String> filesToKeep = new ArrayList<String>();
        filesToKeep.add(PdaAppConstant.STORAGE_IMAGES_FOLDER_NAME);
        filesToKeep.add(PdaAppConstant.STORAGE_IMAGES_FILE_NOMEDIA_NAME);
        filesToKeep.add(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER_NAME);

        Calendar cal = Calendar.getInstance();
        // With 7 days, a run at 10:00 on the 15th sets the cutoff to 10:00 on the 8th, and
        // anything modified before then is removed.
        cal.add(Calendar.DAY_OF_MONTH, (PdaAppConstant.DAYS_TO_KEEP_LABOUR_DETAILS * -1));
        long filePurge = (cal.getTimeInMillis());

        File[] rootFiles = PdaAppConstant.STORAGE_ROOT_FILE.listFiles();
        if (rootFiles != null) {
            for (File f : rootFiles) {

                if (!filesToKeep.contains(f.getName()))
                {
                    if(f.lastModified() < filePurge)
                    {
                        if (f.isDirectory())
                        {
                            for (File fs : f.listFiles())
                            {
                                // The children go first because File.delete fails on a non-empty
                                // directory.
                                fs.delete();
                            }
                        }
                        f.delete();
                    }
                }
            }
        }
    }

    public static void PurgeInspectionImages(int daysToKeep){
        Calendar cal = Calendar.getInstance();
        // The cutoff is daysToKeep days ago. Every image except .nomedia modified before it is
        // deleted.
        cal.add(Calendar.DAY_OF_MONTH, -daysToKeep);
        // With daysToKeep 30, a call at noon deletes images last modified before noon 30 days
        // earlier; with 0, the cutoff is the moment of the call. A subfolder of Photos is deleted
        // only if it is empty.
        long imagePurge = (cal.getTimeInMillis());

        File[] imageFiles = PdaAppConstant.STORAGE_IMAGES_FILE.listFiles();
        if (imageFiles != null) {
            for(File f: imageFiles){
                if(!f.getName().equals(PdaAppConstant.STORAGE_IMAGES_FILE_NOMEDIA_NAME)){
                    if(f.lastModified() < imagePurge){
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Free bytes on external storage are the available blocks times the block size, floored to
     * whole KB: 1000 blocks of 4096 bytes give 4000. The long getters keep the product from
     * overflowing an int.
     */
    public static long getAvailableSpaceInKB() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return ((stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1024);
    }

    /**
     * Not synchronized. The first call fixes the helper for the rest of the process, and nothing
     * in this class releases it through OpenHelperManager.
     */
    public static DatabaseHelper getDatabaseHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }

        return dbHelper;
    }

    public static boolean hasCamera(Context context) {
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasPhone(Context context) {
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasGPS(Context context) {
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasExternalStorageInstalled() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasCameraFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Always writes to the same file, pic_.jpg in the Workshop root, so each call replaces the
     * previous image. A failed write is only logged to logcat.
     */
    public static void createImageFile(byte[] data_) {
        File f = new File(PdaAppConstant.STORAGE_ROOT_FILE, "pic_" + PdaAppConstant.PHOTO_FILE_EXTENSION);
        if(f.exists()){
            f.delete();
        }
        // Save the JPEG buffer to a file
        try (FileOutputStream fos = new FileOutputStream(f.getPath())) {
            fos.write(data_);
        } catch (IOException e) {
            Log.e("PictureDemo", "Exception in photoCallback", e);
        }
    }
    
    /**
     * Every message goes to logcat. It is also appended to the day's file when isDebug is false or
     * debugging is enabled in config. Files are named from the yyyyMMdd date plus _log.txt. The
     * first write of a day finds no file and runs the storage purge before the new file exists.
     * I/O errors are swallowed, so a failed write does not reach the caller.
     */
    public static void logToLogFile(String log, boolean isDebug) {
        Log.d(Logger.TAG, log);

        try {
            if(isDebug == false || ConfigManager.getInstance().isDebuggingEnabled(context)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                String str = df.format(new Date(System.currentTimeMillis()));
                File f = new File(PdaAppConstant.STORAGE_ROOT_FILE, str + "_log.txt");
                boolean doesExist = f.exists();
                if (!doesExist) {
                    DeleteFoldersAndFilesFromSdCard();
                }
                try (FileWriter fw = new FileWriter(f, true)) {
                    // Each line is the timestamp, then the last six characters of the device id,
                    // then the message, separated by " | " and ended with CRLF; append mode keeps
                    // earlier lines.
                    fw.append(DisplayUtils.formatDateAsDDMMYYHHMMSS(new Date()) + " | " + getDeviceIdToDisplayUI() + " | " + log + "\r\n");
                }
            }
        } catch (FileNotFoundException e) {
            
        } catch (IOException e) {
            
        }
    }
    
    public static boolean hasCameraAutofocusMessageBeenShown() {
        return cameraAutoFocusMessageDone;
    }

    public static boolean hasImageDoubleTapMessageBeenShown() {
        return imageDoubleTapMessageDone;
    }

    public static void setImageDoubleTapMessageDone() {
        imageDoubleTapMessageDone = true;
    }
    
    public static void setAutoFocusMessageDone() {
        cameraAutoFocusMessageDone = true;
    }

    public static boolean hasInitialStartupCompleted() {
        return initialStartupCompleted;
    }

    /**
     * Matches six groups of one or two hex digits joined by ':' or '-', and the two separators may
     * be mixed. For example, 00:1A:2B:3C:4D:5E and 0-1-2-3-4-5 both match, while a UUID string
     * does not.
     */
    private static boolean isMacAddress(String macAddress) {
        String regex = "^([0-9A-Fa-f]{1,2}[:-]){5}([0-9A-Fa-f]{1,2})$";
        return macAddress.matches(regex);
    }

    /**
     * Picks an id and writes it to apexid.apexid, replacing a file that holds no id or a MAC
     * address, then copies it to config if config has none. Returns null when the file cannot be
     * written.
     */
    private static String createDeviceIdFile() {

        String deviceId = null;

        try {

            if (!PdaAppConstant.STORAGE_DEVICE_ID_FOLDER.exists())
                PdaAppConstant.STORAGE_DEVICE_ID_FOLDER.mkdirs();

            // Any other file ending in .apexid carries a candidate id in its name: a1b2.apexid
            // yields a1b2 and is then deleted. Names are lowercased first. When there are several
            // such files, all are deleted and the last one listed wins.
            File[] listFile = PdaAppConstant.STORAGE_DEVICE_ID_FOLDER.listFiles();
            if(listFile != null) {
                int size = listFile.length;

                for (int i = 0; i < size; i++) {
                    File f2 = listFile[i];
                    if(!f2.getName().toLowerCase().equals(PdaAppConstant.APEX_DEVICE_ID_FILE_NAME) && f2.getName().toLowerCase().endsWith(PdaAppConstant.APEX_DEVICE_ID_FILE_EXTENSION))
                    {
                        deviceId = f2.getName().toLowerCase().replace(PdaAppConstant.APEX_DEVICE_ID_FILE_EXTENSION, "");
                        f2.delete();
                    }
                }
            }
        }
        catch (Exception e) {
            
            // log the exception
            logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(e), false);
        }

        // Fallback order: the id held in config, unless it is empty or a MAC address, otherwise a
        // random UUID.
        if(TextUtils.isEmpty(deviceId)) {
            // now try to create the DeviceId using earlier method which was based on MAC Address or UUID
            deviceId = ConfigManager.getInstance().getDeviceId(context); // try to get from database
            if(TextUtils.isEmpty(deviceId) || PdaApp.isMacAddress(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }

        try {

            File f = new File(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER, PdaAppConstant.APEX_DEVICE_ID_FILE_NAME);
            boolean doesExist = f.exists();
            // initialise calls this only when the file is missing or its id is unusable, so an
            // existing file is removed first
            if(!doesExist || f.delete()) {
                // The id is written with no line break; getDeviceIdFromFile reads it back with
                // readLine and trim.
                f.createNewFile();

                FileWriter fw = new FileWriter(f, true);
                fw.append(deviceId);
                fw.flush();
                fw.close();
                PdaApp.deviceId = deviceId;

                PdaApp.logToLogFile("DeviceId file created. value: " + deviceId, false);

                // Config is filled only when it is empty, so a value already there is left
                // unchanged.
                if(TextUtils.isEmpty(ConfigManager.getInstance().getDeviceId(context))) {
                    ConfigManager.getInstance().setDeviceId(context, deviceId);
                }

                return deviceId;
            }
        }
        catch (IOException e) {
            // log the exception
            logToLogFile("createDeviceIdFile(): " + Log.getStackTraceString(e), false);
        }

        // Reached when the old file cannot be deleted or the write fails; the cache is then left
        // unchanged.
        return null;
    }
    // to get Device Id from File
    private static String getDeviceIdFromFile() {
        try {
            File f = new File(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER, PdaAppConstant.APEX_DEVICE_ID_FILE_NAME);
            boolean doesExist = f.exists();
            if(doesExist) {
                String deviceId;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
                    deviceId = br.readLine().trim();
                }

                if(TextUtils.isEmpty(ConfigManager.getInstance().getDeviceId(context))) {
                    ConfigManager.getInstance().setDeviceId(context, deviceId);
                }

                return deviceId;
            }
        } catch (Exception e) {
            // Not logged to the log file: each of its lines carries the device id, which would
            // read this file again.
            Log.e(Logger.TAG, "getDeviceIdFromFile(): " + Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Reads the file only while the cache is null, so a missing file is looked for again on every
     * call until an id appears.
     */
    public static String getDeviceId_2() {
        try {
            if (deviceId == null) {
                deviceId = getDeviceIdFromFile();
            }

        } catch (Exception e) {
            // log the exception
            logToLogFile("getDeviceId(): " + Log.getStackTraceString(e), false);
        }

        return deviceId;
    }

    /**
     * Shows at most the last six characters: abcdef123456 becomes 123456, a shorter id is shown
     * whole, and no id gives an empty string.
     */
    public static String getDeviceIdToDisplayUI() {
        try {
            String deviceId = getDeviceId_2();

            if (!TextUtils.isEmpty(deviceId)) {
                if (deviceId.length() > 6) {
                    return deviceId.substring(deviceId.length() - 6);
                }
                return deviceId;
            }
            return "";
        } catch (Exception e) {
            // log the exception
            logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(e), false);
        }

        return null;
    }

    public static void setInitialStartupCompleted() {
        initialStartupCompleted = true;
    }

    /**
     * Reads versionName from this package's PackageInfo, and returns "???" when the package lookup
     * fails.
     */
    public static String getApplicationVersion() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(Logger.TAG, "Version number not found in the Manifest" + e.toString());
            return "???";
        }
    }

    /**
     * Pixels divided by density, truncated: 1920 px at density 3.0 gives 640 dp. The result is -1
     * only when no display metrics are returned.
     */
    public static int getDeviceHeightDp() {

        int device_Height_DP = -1;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            device_Height_DP = (int) (displayMetrics.heightPixels / displayMetrics.density);
        }

        return device_Height_DP;
    }

    public static int getDeviceWidthDp() {

        int device_Width_DP = -1;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            device_Width_DP = (int) (displayMetrics.widthPixels / displayMetrics.density);
        }

        return device_Width_DP;
    }

    /**
     * BOTH requires both sides to exceed 478 dp. For example, 1280x800 px at density 1.5 gives
     * 853x533 dp and returns true, while a 640x360 dp phone gets PORTRAIT. Besides returning the
     * answer, the method records it in SUPPORTED_SCREEN_ORIENTATION. On an exception the field
     * keeps its old value and false is returned.
     */
    public static boolean doesSupportsAnyScreenOrientation() {
        try {
            if (PdaApp.getDeviceHeightDp() > 478 && PdaApp.getDeviceWidthDp() > 478) {
                SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_BOTH;
                return true;
            } else {
                SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_PORTRAIT;
                return false;
            }
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Check if the device is connected to the internet or not.
     */
    public static Boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Requires the active network to be both available and connected. A missing
            // ConnectivityManager or no active network gives false.
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }
}
