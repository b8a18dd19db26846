/*
 * Counters live in one private preferences file shared by all instances: launches, visits and an
 * answered flag. init and monitor only add to the counts, and nothing here lowers them, so once
 * the thresholds are met the dialog comes back on every showRateDialogIfNeeded call until a button
 * sets answered. Later leaves the flag alone. The Builder writes the dialog's texts and colours
 * into the instance it returns.
 */
package s8;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The rating dialog. The app's start counts launches (init), each monitored screen counts a visit,
 * and the dialog shows once there have been at least 2 launches and 3 visits, until the user rates
 * or declines.
 */
public class RateDialogConfig {
    /**
     * Both bounds are inclusive: 2 launches and 2 visits keep the dialog hidden, and the third
     * visit makes shouldShow true.
     */
    static final int MIN_LAUNCHES = 2, MIN_VISITS = 3;
    private static final String PREFS = "rate_dialog";
    private int normalColor, indicatorNormalColor, indicatorFocusColor, textColor, judgeTextColor;
    private String appName, feedbackEmail;

    /** The app's start-up: counts one launch. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context makes every activity read and write the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts one visit of the activity's screen. */
    public void monitor(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        // apply writes to disk later but updates the in-memory value at once, so a shouldShow call
        // right after this sees the new count.
        prefs.edit().putInt("visits", prefs.getInt("visits", 0) + 1).apply();
    }

    public boolean shouldShow(Context context) {
        SharedPreferences prefs = prefs(context);
        return !prefs.getBoolean("answered", false)
                && prefs.getInt("launches", 0) >= MIN_LAUNCHES && prefs.getInt("visits", 0) >= MIN_VISITS;
    }

    public void showRateDialogIfNeeded(final Activity activity) {
        if (!shouldShow(activity)) return;
        final SharedPreferences prefs = prefs(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("Enjoying " + appName + "? Please rate us. For problems, write to " + feedbackEmail + ".")
                .setPositiveButton("Rate Now", (d, which) -> {
                    // The flag is set before the store is opened, and a device with no handler for
                    // the store link only swallows the exception, so the dialog stays answered
                    // either way.
                    prefs.edit().putBoolean("answered", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No Thanks", (d, which) -> prefs.edit().putBoolean("answered", true).apply())
                .show();
        ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).setTextColor(textColor);
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(judgeTextColor);
        // Buttons are looked up only after show, when the dialog has created them: Rate Now takes
        // the focus colour, Later the indicator colour and No Thanks the normal one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(indicatorFocusColor);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(indicatorNormalColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(normalColor);
    }

    /**
     * Each setter writes straight into one config, and build returns that same object, so setters
     * called after build still change it; colours never set stay 0.
     */
    public static class Builder {
        private final RateDialogConfig config = new RateDialogConfig();

        public Builder setNormalColor(int color) {
            config.normalColor = color;
            return this;
        }

        public Builder setIndicatorNormalColor(int color) {
            config.indicatorNormalColor = color;
            return this;
        }

        public Builder setIndicatorFocusColor(int color) {
            config.indicatorFocusColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            config.textColor = color;
            return this;
        }

        public Builder setJudgeTextColor(int color) {
            config.judgeTextColor = color;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setFeedbackEmail(String feedbackEmail) {
            config.feedbackEmail = feedbackEmail;
            return this;
        }

        public RateDialogConfig build() {
            return config;
        }
    }
}
