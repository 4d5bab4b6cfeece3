/*
 * Starts another activity from a given one, with overloads that add extras, a request code or
 * closing of the caller. Every overload does nothing for a null activity and performs the start
 * inside runOnUiThread, so it can be called from background threads.
 */
package hx.infrastructure.android.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Router {
    public static void go(final Activity currentActivity, final Class<? extends Activity> newActivity) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                Intent intent = new Intent(currentActivity, newActivity);
                currentActivity.startActivity(intent);
            });
        }
    }

    /**
     * finish runs after startActivity in the same UI-thread task, so the new screen is launched
     * before the caller closes.
     */
    public static void go(final Activity currentActivity, final Class<? extends Activity> newActivity, final boolean closeCurrent) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                Intent intent = new Intent(currentActivity, newActivity);
                currentActivity.startActivity(intent);
                if (closeCurrent) {
                    currentActivity.finish();
                }
            });
        }
    }

    public static void go(final Activity currentActivity, final Class<? extends Activity> newActivity, final Bundle bundle) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                Intent intent = new Intent(currentActivity, newActivity);
                intent.putExtras(bundle);
                currentActivity.startActivity(intent);
            });
        }
    }

    /**
     * The result comes back to currentActivity's onActivityResult under requestCode, and the
     * started activity receives the bundle's entries as intent extras.
     */
    public static void go(final Activity currentActivity, final Class<? extends Activity> newActivity, final Bundle bundle, final int requestCode) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                Intent intent = new Intent(currentActivity, newActivity);
                intent.putExtras(bundle);
                currentActivity.startActivityForResult(intent, requestCode);
            });
        }
    }

    public static void go(final Activity currentActivity, final Class<? extends Activity> newActivity, final int requestCode) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                Intent intent = new Intent(currentActivity, newActivity);
                currentActivity.startActivityForResult(intent, requestCode);
            });
        }
    }
}
