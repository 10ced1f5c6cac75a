/*
 * Login screen that decides on each resume whether the user may log in, whether to warn about
 * disabled notifications, and whether to log in automatically with stored credentials. onResume
 * hides the form and, when online, fetches remote config before running executeVersionControl on
 * the UI thread. An app version below the remote minimum shows a blocking update dialog. Otherwise
 * either the notification warning or autoLogin runs. autoLogin fills the fields and clicks the
 * login button, so automatic and manual logins share one path in onClick. That path loads server
 * settings, logs in with the stored push token, checks the TrackVehicles right and opens
 * MainActivity.
 */
package com.velbevex.mobile.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.remoteconfigcm.ArvRemoteConfig;
import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.BuildConfig;
import com.velbevex.mobile.R;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.models.callbacks.Callback;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.ActivityBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.NotificationUtils;
import com.velbevex.mobile.utils.PreferenceManager;
import com.velbevex.mobile.utils.UserSettingsActivity;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.VelbevexWorld;

public class LoginActivity extends ActivityBase {

    /**
     * Remote config key whose long value is compared with BuildConfig.VERSION_CODE.
     */
    private final static String FIREBASE_MIN_APP_VERSION_CODE_KEY = "min_app_version_code";

    /**
     * Start time for the timing logs, reset before each request so each logSpeed covers one call.
     */
    private long mTime;

    private PreferenceManager mPrefManager;
    private EditText mTxtUsername;
    private EditText mTxtPassword;

    private Button mLoginButton;
    private ImageButton mPreferencesButton;
    private MaterialDialog mUpdateRequiredDialog;
    private MaterialDialog mNotificationWarningDialog;

    private View.OnClickListener mPrefButtonOnClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent i = new Intent(LoginActivity.this, UserSettingsActivity.class);
            startActivity(i);

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefManager = PreferenceManager.getInstance(this);

        boolean isPortraitOnly = getResources().getBoolean(R.bool.portrait_only);
        // The portrait_only resource chooses between locked portrait and any sensor orientation,
        // so the result can differ per device configuration.
        setRequestedOrientation(isPortraitOnly ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Clears repository state from an earlier session before this activity is registered with
        // it.
        Repository.instance().destroyRepository();
        Repository.instance().setActivity(this);

        ResourceHelper.setContext(getApplicationContext());
        Repository.instance().setLocalDBManager(getApplicationContext());

        VelbevexWorld.getInstance().mSettings.setContext(getApplicationContext());
        VelbevexWorld.getInstance().init();
        Repository.instance().setAnalyticsTracker();
        Utils.fillErrorStringHash();
        Utils.fillAlarmIconHash();
        Utils.fillAlarmStringHash();

        AnalyticsLogger.getInstance().logScreen("Login Screen");
        findControls();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, including a return from the store or notification settings, so
        // the form reappears only when a later step decides and the checks repeat.
        hideControls();
        if (Utils.isNetworkConnected(getBaseContext())) {
            Log.d("Velbevex", "Remote Config Started");
            getRemoteConfigsAndCheckVersion();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.statusMessageNoInternet),
                    Toast.LENGTH_LONG).show();
            showCredentialViews();
        }
    }

    private void getRemoteConfigsAndCheckVersion() {
        ArvRemoteConfig.fetchAndActivate(finished -> {
            Log.d("Velbevex", "Remote Config return :" + finished);
            // executeVersionControl touches views and shows dialogs, so it is posted to the UI
            // thread.
            runOnUiThread(() -> executeVersionControl(finished));
        }, R.xml.remote_config_defaults);
    }

    private void executeVersionControl(Boolean isDataFetchedFromFirebase){

        NotificationUtils.ChannelStatus notificationStatus = NotificationUtils.checkAreNotificationsEnabled(this);

        // When the fetch did not succeed, the version check is skipped and only the notification
        // check remains.
        if (isDataFetchedFromFirebase) {
            long minAppVersionCode = ArvRemoteConfig.getLongData(FIREBASE_MIN_APP_VERSION_CODE_KEY);
            Log.e("LoginActivity", "getRemoteConfigsAndCheckVersionSRF: " + minAppVersionCode);
            // Example: with a remote minimum of 40400, 40366 < 40400 shows the update dialog and
            // login stops here; with a minimum of 40366 the check passes.
            if (BuildConfig.VERSION_CODE < minAppVersionCode) {
                showUpdateDialog();
            } else {
                // The warning shows only while notifications are off and the user has not chosen
                // to hide it. In that case autoLogin is not called and the user logs in by hand.
                if (!notificationStatus.isEnabled() && mPrefManager.isShowAgain()) {
                    showNotificationWarningDialog(notificationStatus);
                } else
                    autoLogin();
            }
        } else {
            if (!notificationStatus.isEnabled() && mPrefManager.isShowAgain()) {
                showNotificationWarningDialog(notificationStatus);
            } else
                autoLogin();
        }
    }


    private void showUpdateDialog(){
        if (mUpdateRequiredDialog == null) {
            // Built once and not cancelable, so the store link is the only way out; after
            // returning, onResume runs the check again.
            mUpdateRequiredDialog = new MaterialDialog.Builder(this)
                    .title(R.string.updateRequired)
                    .content(R.string.updateRequiredMessage)
                    .positiveText(R.string.update)
                    .cancelable(false)
                    .iconRes(R.drawable.alarmexclamationturquoise)
                    .onPositive((dialog, which) -> {
                        startActivity(new Intent("android.intent.action.VIEW", ServiceUtils.getStoreLink(this)));
                        dialog.dismiss();
                    })
                    .build();
        }
        // isShowing keeps a repeated resume from showing a second copy.
        if (!mUpdateRequiredDialog.isShowing())  mUpdateRequiredDialog.show();
    }

    private void showNotificationWarningDialog(NotificationUtils.ChannelStatus notificationStatus) {
        // The form is shown first so it can be used once the dialog closes.
        showCredentialViews();
        if (mNotificationWarningDialog == null) {
            // Built once, so the message chosen from the first notificationStatus is reused later.
            // The neutral button clears isShowAgain so later resumes skip the dialog, and the
            // negative button only closes it.
            mNotificationWarningDialog = new MaterialDialog.Builder(this)
                    .title(R.string.notificationsNotEnabled)
                    .content(notificationStatus.equals(NotificationUtils.ChannelStatus.WITH_CHANNEL) ? R.string.enableNotificationDescriptionChannel : R.string.enableNotificationDescription)
                    .positiveText(R.string.enableNotifications)
                    .negativeText(R.string.later)
                    .neutralText(R.string.doNotShowAgain)
                    .iconRes(R.drawable.alarmexclamation)
                    .onPositive((dialog, which) -> {
                        try {
                            // If no settings screen can be opened, a generic error toast is shown
                            // instead.
                            NotificationUtils.redirectToNotificationSettings(this);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, R.string.commonError, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onNegative((dialog, which) -> {
                    })
                    .onNeutral((dialog, which) -> mPrefManager.setIsShowAgain(false))
                    .build();
        }
        if (!mNotificationWarningDialog.isShowing())  mNotificationWarningDialog.show();
    }

    private void findControls() {

        mTxtUsername = (EditText) findViewById(R.id.txtUsername);

        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        mTxtPassword.setTypeface(Typeface.DEFAULT);
        mTxtPassword.setTransformationMethod(new PasswordTransformationMethod());

        mPreferencesButton = (ImageButton) findViewById(R.id.btn_preferences);
        mPreferencesButton.setOnClickListener(mPrefButtonOnClicked);

        mLoginButton = (Button) findViewById(R.id.btnLogin);
        // The activity itself is the listener, so taps go to onClick below.
        mLoginButton.setOnClickListener(this);

    }

    private void autoLogin() {
        if (Repository.instance().getUsername() != null && Repository.instance().getPassword() != null) {
            // Auto login is skipped only when hasError is set and activityDestoryed is not.
            // Example: hasError=true with activityDestoryed=false shows the form; both true logs
            // in again.
            if (!getIntent().getBooleanExtra("hasError", false) || getIntent().getBooleanExtra("activityDestoryed", false)) {

                hideControls();

                mTxtUsername.setText(Repository.instance().getUsername());
                mTxtPassword.setText(Repository.instance().getPassword());
                // performClick sends the filled fields through the same onClick path as a manual
                // tap.
                mLoginButton.performClick();

            } else {
                showCredentialViews();
            }
        } else {
            showCredentialViews();
        }
    }

    private void showCredentialViews() {
        mTxtUsername.setText(Repository.instance().getUsername());
        mTxtPassword.setText(Repository.instance().getPassword());
        mTxtUsername.setVisibility(View.VISIBLE);
        mTxtPassword.setVisibility(View.VISIBLE);
        mLoginButton.setVisibility(View.VISIBLE);
        mPreferencesButton.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        // INVISIBLE keeps the views' layout space, so the form does not shift when shown again.
        mTxtUsername.setVisibility(View.INVISIBLE);
        mTxtPassword.setVisibility(View.INVISIBLE);
        mLoginButton.setVisibility(View.INVISIBLE);
        mPreferencesButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every view; only the login button is handled here.
        super.onClick(view);

        // hasEmptyFields shows its own toast, and because of the short-circuit it runs only for
        // the login button.
        if (view == mLoginButton && !hasEmptyFields()) {

            if (!Utils.isNetworkConnected(getBaseContext())) {
                Toast.makeText(getBaseContext(), getString(R.string.statusMessageNoInternet), Toast.LENGTH_LONG).show();
                showCredentialViews();
                return;
            }

            Repository.instance().startTimeForAll = System.currentTimeMillis();
            hideKeyboard();
            hideControls();
            ResourceHelper.setContext(getApplicationContext());
            showProgress(getString(R.string.commonLoading));
            mTime = System.currentTimeMillis();

            // Crash reports are tagged with the typed username before the requests and tagged
            // again after a successful login.
            ArvCrashLogger.getCrashLogger(this).setUserId("Username: " + mTxtUsername.getText().toString().trim());

            Repository.instance().getServerSettings(mTxtUsername.getText().toString().trim(), new Callback() {

                @Override
                public void call(boolean status) {
                    AnalyticsLogger.getInstance().logSpeed("Rest Call", "Fetch&Parse server settings (Retrofit)", mTime);

                    // A false status continues to login; a true status ends on the form with the
                    // string for code -1001.
                    if (!status) {
                        // Reset so the second logSpeed covers only the login call.
                        mTime = System.currentTimeMillis();
                        // Sends the push registration id from the local database, which
                        // VelbevexApp saves after getting a Huawei push token.
                        Repository.instance().login(mTxtUsername.getText().toString().trim(),
                                mTxtPassword.getText().toString().trim(),
                                Repository.instance().getLocalDBManager().getPushRegistrationId(),
                            (error, errorCode) -> {

                                // The progress indicator is hidden first on every outcome of the
                                // login callback.
                                hideProgress();

                                if (error) {
                                    showCredentialViews();
                                    showAlert("", getErrorString(errorCode));
                                    ArvCrashLogger.getCrashLogger(LoginActivity.this).logException(new Exception("Login Error status: " + errorCode));
                                    AnalyticsLogger.getInstance().logException("Login Error status:" + errorCode, false);
                                    return;
                                }

                                // A successful login without the TrackVehicles right still ends on
                                // the form with an alert.
                                if (!Repository.instance().isUserHasRight(UserRights.TrackVehicles)) {
                                    showCredentialViews();
                                    showAlert("", getString(R.string.insufficientUserRight));
                                    ArvCrashLogger.getCrashLogger(LoginActivity.this).logException(new Exception("You do not have right to use application!"));
                                    return;
                                }

                                ArvCrashLogger.getCrashLogger(LoginActivity.this).setUserId("User: " + mTxtUsername.getText().toString().trim());
                                AnalyticsLogger.getInstance().setUser(mTxtUsername.getText().toString().trim());
                                AnalyticsLogger.getInstance().logSpeed("Rest Call", "Fetch&Parse login (Retrofit)", mTime);

                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                AnalyticsLogger.getInstance().clearScreen();
                                // finish removes the login screen, so Back from MainActivity does
                                // not return here.
                                finish();
                        });
                    } else {
                        hideProgress();
                        showCredentialViews();
                        showAlert("", getErrorString(-1001));
                    }
                }
            });
        }
    }

    private boolean hasEmptyFields() {
        // Checks raw lengths, so a value of only spaces passes here even though trim() is applied
        // when sending.
        if (mTxtUsername.getText().length() == 0 || mTxtPassword.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.loginEnterUsernamePassword), Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * Maps a numeric code, such as a login error code or -1001, to a string resource through
     * Utils.
     */
    private String getErrorString(int errorCode) {
        int resID = Utils.getErrorStringResource(errorCode);
        return getString(resID);
    }

    /**
     * These map callback overrides do nothing on this screen.
     */
    @Override
    public void velbevexMapOnMapSingleTapped(ArvLocation arvLocation) {

    }

    @Override
    public void velbevexMapOnMapLongPressed(ArvLocation arvLocation) {

    }

    @Override
    public void velbevexMapOnMapObjectSelected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapOnMapObjectDeselected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapShowCurrenLocationPressed(boolean isAnimationNotFinished, boolean b, Location location) {

    }
}
