/*
 * Drives one app start by hand and prints what the user would see, for a host to read rather than
 * to assert on. After the setup in the class comment, a single polling loop keeps three trackers:
 * the last dialog shown, the last toast text and the last splash status text. Each pass prints
 * only what changed, answers the key dialog, and swaps to any activity the current screen started.
 * The pass then advances the main looper. The loop returns as soon as a started screen holds the
 * technician card list, or ends when its two-minute wall-clock deadline passes.
 */
package com.zalrorix.workshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The host's part of a start, kept out of the test run: points the HTTP and HTTPS proxies at the
 * stand-in (HTTPS on the port after its HTTP port) and trusts its certificate,
 * grants what the device's user grants, starts the launcher intent, types the installation key
 * given with -Dkey into the key dialog and prints what each screen, dialog and toast shows until
 * the log-on screen. -Ddevice leaves a device id file, as provisioning a device does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With no standin.port property the port is 8089, so HTTPS goes through 8090.
        int port = Integer.parseInt(System.getProperty("standin.port", "8089"));
        AppTestSupport.reachStandIn(port, port + 1);
        // The device id file is written before the launcher activity is built, so the app finds it
        // on its first start. createNewFile's result is ignored, so a file left by an earlier run
        // is simply kept.
        String device = System.getProperty("device");
        if (device != null) {
            PdaAppConstant.STORAGE_DEVICE_ID_FOLDER.mkdirs();
            new File(PdaAppConstant.STORAGE_DEVICE_ID_FOLDER, device + PdaAppConstant.APEX_DEVICE_ID_FILE_EXTENSION).createNewFile();
        }
        AppTestSupport.grantStartUpPermissions();

        // The launcher intent is resolved from the manifest, so the run starts at the same
        // activity a home-screen tap would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalrorix.workshop");
        Activity screen = show(launch);
        Dialog shown = null;
        String toast = null, status = null;
        // The deadline is real time, not looper time. When it passes, the loop ends and the method
        // returns without a failure.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the same dialog until another is created. Comparing
            // with shown prints each dialog once, and isShowing skips one that was already
            // dismissed.
            if (dialog != shown && dialog != null && dialog.isShowing()) {
                shown = dialog;
                System.out.println("[dialog] " + describe(dialog.getWindow().getDecorView()));
                // Only the installation key dialog has this field. Other dialogs are printed and
                // left open. Without -Dkey, an empty key is typed.
                EditText key = dialog.findViewById(R.id.dik_key_txt);
                if (key != null) {
                    key.setText(System.getProperty("key", ""));
                    System.out.println("[typed]  " + key.getText());
                    dialog.findViewById(R.id.dik_ok).performClick();
                }
            }
            // A toast is printed only when its text differs from the last one printed, so the same
            // text twice in a row appears once.
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast))
                System.out.println("[toast]  " + (toast = ShadowToast.getTextOfLatestToast()));
            // On screens without the splash status view this is null and nothing is printed.
            TextView statusView = screen.findViewById(R.id.splash_screen_update_txt);
            if (statusView != null && !statusView.getText().toString().equals(status))
                System.out.println("[status] " + (status = statusView.getText().toString()));
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // built only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = show(next);
                // The log-on screen is recognised by its technician card list. Any other started
                // screen becomes the one polled.
                if (screen.findViewById(R.id.technician_card_list) != null)
                    return;
            }
            // Half a second of app time per pass lets timers and posted callbacks run. The short
            // real sleep gives background threads time to finish their network calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /**
     * The component's class name is loaded reflectively, so any activity the app starts can be
     * built with its own intent. setup() runs it through create, start and resume.
     */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Zero is an UNSPECIFIED measure spec for both sides; the layout then gives the content a
        // fixed 1080 by 1920 frame.
        content.measure(0, 0);
        content.layout(0, 0, 1080, 1920);
        System.out.println("[screen] " + type.getSimpleName() + ": " + describe(content));
        return activity;
    }

    /**
     * Walks the tree depth first and drops any view that isn't VISIBLE together with its whole
     * subtree.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // EditText is a TextView too, so typed text is printed. A TextView's children, if any, are
        // never visited.
        if (view instanceof TextView)
            return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(describe(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
