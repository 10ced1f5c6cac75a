/*
 * Decides when to ask for a rating and shows the dialog, keeping an install time, a launch count
 * and an opt-out flag in a private preferences file. Each onStart call adds one launch and stamps
 * the install time the first time it runs. init must supply a Config before showRateDialogIfNeeded
 * can show anything. The positive and negative buttons set the opt-out flag, while the neutral one
 * restamps the install time and zeroes the count so both thresholds start over.
 */
package com.velbevex.mobile.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;

import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app once it has been installed for Config's number of days or
 * launched Config's number of times. "Yes" opens the store page and "No" stops the prompt for
 * good; "Remind me later" starts both counts again.
 */
public class RateThisApp {

    private static final String PREFERENCES = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_LAUNCH_TIMES = "launchTimes";
    private static final String KEY_OPT_OUT = "optOut";

    /**
     * Null until init runs; shouldShowRateDialog returns false while it is null, so
     * showRateDialogIfNeeded reads its fields only after that check.
     */
    private static Config mConfig;

    /**
     * Thresholds and the dialog texts (string resources; 0 leaves a text out).
     */
    public static class Config {
        private final int mInstallDays;
        private final int mLaunchTimes;
        private int mTitleId;
        private int mMessageId;
        private int mYesButtonId;
        private int mNoButtonId;
        private int mCancelButtonId;

        public Config(int installDays, int launchTimes) {
            mInstallDays = installDays;
            mLaunchTimes = launchTimes;
        }

        public void setTitle(int stringId) {
            mTitleId = stringId;
        }

        public void setMessage(int stringId) {
            mMessageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            mYesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            mNoButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            mCancelButtonId = stringId;
        }
    }

    public static void init(Config config) {
        mConfig = config;
    }

    /**
     * Counts one launch; the first call also records the install date.
     */
    public static void onStart(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the first call writes the install date, so the day threshold runs from the first
        // launch or from the last "remind me later".
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // check right after onStart already sees the new count.
        editor.apply();
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (mConfig == null || preferences.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        // With no install date stored, defaulting to now makes the age zero, so only the launch
        // threshold can be met.
        long installDate = preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        long installedFor = System.currentTimeMillis() - installDate;
        // Either threshold is enough: with Config(7, 10), the ninth launch eight days after
        // install shows the dialog, and so does the tenth launch on the first day.
        return preferences.getInt(KEY_LAUNCH_TIMES, 0) >= mConfig.mLaunchTimes
                || installedFor >= TimeUnit.DAYS.toMillis(mConfig.mInstallDays);
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        if (!shouldShowRateDialog(context)) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (mConfig.mTitleId != 0) builder.setTitle(mConfig.mTitleId);
        if (mConfig.mMessageId != 0) builder.setMessage(mConfig.mMessageId);
        // Not cancelable, so the dialog closes only through one of its three buttons, each of
        // which updates the stored state.
        builder.setCancelable(false);
        builder.setPositiveButton(textOr(context, mConfig.mYesButtonId, android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The opt-out is stored before the store is opened, so the prompt stays off even
                // when no activity can handle the link.
                setOptOut(context);
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, ServiceUtils.getStoreLink(context)));
                } catch (ActivityNotFoundException e) {
                    L.l("No store to rate the app: " + e);
                }
            }
        });
        builder.setNegativeButton(textOr(context, mConfig.mNoButtonId, android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setOptOut(context);
            }
        });
        builder.setNeutralButton(textOr(context, mConfig.mCancelButtonId, android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both counts start again from this moment; the opt-out flag stays unset, so the
                // dialog can come back.
                getPreferences(context).edit()
                        .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                        .putInt(KEY_LAUNCH_TIMES, 0)
                        .apply();
            }
        });
        builder.show();
        return true;
    }

    private static CharSequence textOr(Context context, int stringId, int defaultId) {
        // A string id of 0 means the Config left this text unset, so the platform's default text
        // is used instead.
        return context.getText(stringId != 0 ? stringId : defaultId);
    }

    private static void setOptOut(Context context) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
