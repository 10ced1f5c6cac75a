/*
 * Lets the user change their password: the username is shown read-only from the local database,
 * and the current password and the new password, typed twice, are entered. On save, the fields are
 * first checked for emptiness and then for a matching repeat, and each failure shows its own toast
 * and stops. Otherwise the current and new passwords are sent to the server. A successful reply
 * stores the new password locally and, while the UI is active, hides the keyboard.
 */
package com.velbevex.mobile.activities.frontfragments.others.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.setting.password.Password;
import com.velbevex.mobile.models.serverresponses.setting.password.PasswordResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ChangePasswordFragment extends FrontFragmentBase {

    private EditText mUsernameEdittext;
    private EditText mCurrentPasswordEdittext;
    private EditText mNewPasswordEdittext;
    private EditText mNewPasswordRepeatEdittext;
    private Button mSaveButton;

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.settingsPageChangePasswordText);
    }

    /**
     * Get classname.
     *
     * @return Classname.
     */
    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the fields and
        // save button can stay reachable above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        findControls(view);

        return view;
    }

    /**
     * Initialize all controls.
     *
     * @param view Inflated view for this fragment.
     */
    private void findControls(View view) {
        mSaveButton = (Button) view.findViewById(R.id.change_password_save_button);
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        mUsernameEdittext = (EditText) view.findViewById(R.id.change_password_username_edittext);
        // The username is for display only: it is disabled and is not sent, because the request
        // carries only the current and new passwords.
        mUsernameEdittext.setEnabled(false);
        mUsernameEdittext.setText(Repository.instance().getLocalDBManager().getUsername());
        mCurrentPasswordEdittext = (EditText) view.findViewById(R.id.change_password_oldusercode_edittext);
        mNewPasswordEdittext = (EditText) view.findViewById(R.id.change_password_newusercode_edittext);
        mNewPasswordRepeatEdittext = (EditText) view.findViewById(R.id.change_password_newusercoderepeat_edittext);
    }

    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checks run in order, so with an empty field only the empty-field toast shows,
            // even if the repeat also differs.
            if (!isAllFieldsFilled()) {
                return;
            } else if (!isNewPasswordSame()) {
                return;
            }

            Password password = new Password();
            password.setCurrentPassword(mCurrentPasswordEdittext.getText().toString());
            password.setNewPassword(mNewPasswordEdittext.getText().toString());
            // Captured as a final local so the callback stores exactly the text that was sent,
            // even if the field changes or the view is gone by the time the reply arrives.
            final String newPassword = mNewPasswordEdittext.getText().toString();

            // Logged when the request is sent, before the server answers, so it counts attempts
            // rather than confirmed changes.
            AnalyticsLogger.getInstance().logEvent("Change Password Screen", "Password Changed");

            Repository.instance().changePassword(password, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String responseString) {
                    // When isError is true this callback does nothing, so the user sees no
                    // message.
                    if (!isError) {
                        // The response is handled even when the fragment is no longer active, so
                        // the locally stored password is always updated. UI feedback is shown only
                        // while the fragment is active.
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        PasswordResponse passwordResponse = gson.fromJson(responseString, PasswordResponse.class);
                        if (passwordResponse.getError() == null) {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.passwordChanged), Toast.LENGTH_SHORT)
                                        .show();
                            }

                            // Keeps the locally stored password the same as the one the server
                            // accepted. The value is taken from the field when the request is
                            // sent.
                            Repository.instance().getLocalDBManager().setPassword(newPassword);

                            // onBackPressed here only hides the keyboard and returns false; it
                            // does not close the screen itself.
                            if (isFragmentUIActive()) {
                                onBackPressed();
                            }
                        } else {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getString(Utils.getErrorStringResource(passwordResponse.getError().getCode())), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            });
        }
    };

    private boolean isAllFieldsFilled() {
        // All three typed fields must be non-empty, and the disabled username field is not
        // checked; a field holding only spaces counts as filled.
        if (mCurrentPasswordEdittext.getText().length() > 0 &&
                mNewPasswordEdittext.getText().length() > 0 &&
                mNewPasswordRepeatEdittext.getText().length() > 0) {
            return true;
        }

        if (isFragmentUIActive()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.settingsPagePasswordsFieldsEmpty), Toast.LENGTH_SHORT)
                    .show();
        }

        return false;
    }

    private boolean isNewPasswordSame() {
        // Exact, case-sensitive string match, so "Secret1" against "secret1", or a trailing space,
        // gives the mismatch toast.
        if (mNewPasswordEdittext.getText().toString().equals(mNewPasswordRepeatEdittext.getText().toString())) {
            return true;
        }

        Toast.makeText(getActivity(), getActivity().getString(R.string.settingsPagePasswordsMismatch), Toast.LENGTH_SHORT)
                .show();
        return false;
    }

    /**
     * Hides the soft keyboard and returns false, so this fragment does not consume the back press.
     */
    @Override
    public boolean onBackPressed() {
        hideKeyboard(getActivity());
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_change_password;
    }
}
