/*
 * Runs process-wide setup when the application starts and tracks whether the app is in the
 * foreground. onCreate stores the application as a static context and registers with the process
 * lifecycle, so that ON_START and ON_STOP flip a static flag read through isAppRunning. It then
 * starts remote config, the repository's local database and analytics, and clears cached map files
 * once. Finally it picks one mobile services stack. With Google services it starts Firebase
 * Analytics and updates the security provider. Otherwise, with Huawei services, it turns on push
 * and stores the push token in the local database, where the login screen reads it.
 */
package com.velbevex.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.remoteconfigcm.ArvRemoteConfig;
import com.velbevex.mobile.repositories.LocalDBManager;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.utils.AnalyticsTrackers;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.io.File;

public class VelbevexApp extends MultiDexApplication implements LifecycleObserver {

    static String TAG = VelbevexApp.class.getSimpleName();

    /**
     * Set first in onCreate so the later setup steps and getContext() callers see it.
     */
    static Context context;
    /**
     * Starts false and changes only on process lifecycle events, so it reads false until the first
     * activity starts.
     */
    private static boolean mIsAppRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Lets the annotated methods below receive process-wide start and stop events instead of
        // per-activity ones.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ArvRemoteConfig.init(60 * 60 * 10, 10 * 1000, getBaseContext());
        Repository.instance().setLocalDBManager(context);
        this.checkGoogleBugFixed();
        AnalyticsTrackers.initialize(context);
        // The branches exclude each other: with Google services present, the Huawei push path
        // never runs.
        if (ServiceUtils.isGMSAvailable(this)) {
            FirebaseAnalytics.getInstance(getApplicationContext());
            try {
                // Failures here are only printed and startup continues.
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (ServiceUtils.isHMSAvailable(this)) {
            turnOnPushKit();
        }
    }

    private void turnOnPushKit() {
        // The token is requested only after push is turned on successfully; on failure only the
        // message is logged.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.e(TAG, "turnOnPush Complete");
                // getToken blocks, so it runs on its own thread instead of inside this callback.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // read from agconnect-services.json
                            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                            LocalDBManager dbManager = new LocalDBManager(context);
                            // LoginActivity sends this stored id with the login request.
                            dbManager.setPushRegistrationId(token);
                            Log.e(TAG, "get token succeeded");
                        } catch (ApiException e) {
                            Log.e(TAG, "get token failed, " + e);
                        }
                    }
                }.start();
            } else {
                Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
            }
        });
    }

    private void turnOffPushKit() {
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.e(TAG, "turnOffPush Complete");
                } else {
                    Log.e(TAG, "turnOffPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    private void checkGoogleBugFixed() {
        // Deletes the cached map data files once; the preference flag records that it has run.
        try {
            SharedPreferences googleBugPref = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // File.delete returns false for a missing file, so on a device without these files
            // nothing is removed, but the flag is still written.
            if (!googleBugPref.contains("fixed")) {
                File corruptedZoomTablesFile = new File(this.getFilesDir(),
                        "ZoomTables.data");
                File corruptedSavedClientParamsFile = new File(this.getFilesDir(),
                        "SavedClientParameters.data.cs");
                File corruptedSCPMFile = new File(this.getFilesDir(),
                        "DATA_ServerControlledParametersManager.data."
                                + getBaseContext().getPackageName());
                File corruptedSCPMFileV1 = new File(this.getFilesDir(),
                        "DATA_ServerControlledParametersManager.data.v1."
                                + getBaseContext().getPackageName());

                corruptedZoomTablesFile.delete();
                corruptedSavedClientParamsFile.delete();
                corruptedSCPMFile.delete();
                corruptedSCPMFileV1.delete();

                // apply writes in the background. If an exception occurred before this line, no
                // flag is stored and the deletion is tried again on the next start.
                googleBugPref.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {

        }
    }

    public static Context getContext() {
        return context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        // ProcessLifecycleOwner sends ON_STOP a short delay after the last activity stops, so
        // brief changes such as rotation do not clear the flag.
        mIsAppRunning = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        mIsAppRunning = true;
    }

    public static boolean isAppRunning() {
        return mIsAppRunning;
    }
}
