/*
 * Collects a feedback form and sends it to the server. The form holds a category chosen from a
 * spinner of five string resources, plus subject, description, e-mail and phone. Clicking send
 * shows progress, checks that each text field is non-empty and that the e-mail matches the
 * platform pattern, then builds a Suggestion tagged with the app version and hands it to
 * Repository with a callback. The callback parses the reply as ArvResponse, shows a success or
 * error toast, hides progress and keyboard, and posts onBackButtonClicked. If validation fails,
 * progress is hidden and nothing is sent.
 */
package com.velbevex.mobile.activities.frontfragments.others;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.SuggestionSpinnerAdapter;
import com.velbevex.mobile.models.Suggestion;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.ObservingService;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class SuggestionsFragment extends FrontFragmentBase {

    //region Variables
    private Button mSendButton;
    private Spinner mTitleSpinner;
    private SuggestionSpinnerAdapter mSpinnerAdapter;
    /**
     * Holds string resource ids, not texts; the spinner's selected item is one of these ids and is
     * resolved only when sending.
     */
    private ArrayList<Integer> mItems;
    private EditText mSubjectEdittext;
    private EditText mInfoEdittext;
    private EditText mMailEdittext;
    private EditText mPhoneEdittext;
    //endregion

    //region Overrides
    @Override
    protected int getContentView() {
        return R.layout.front_fragment_suggestions;
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarSuggestions);
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    //endregion

    //region Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Resize the layout when the soft keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        findControls(view);

        return view;
    }
    //endregion

    //region Methods
    private void findControls(View view) {
        // List order sets spinner order, so position 0 is suggestionsPage and is the category sent
        // if the user picks nothing else.
        mItems = new ArrayList<>();
        mItems.add(R.string.suggestionsPage);
        mItems.add(R.string.suggestionsPageNewFeature);
        mItems.add(R.string.suggestionsPageError);
        mItems.add(R.string.suggestionsPageComplaint);
        mItems.add(R.string.suggestionsPageOther);

        mSendButton = view.findViewById(R.id.suggestions_send_button);
        mSendButton.setOnClickListener(mSendButtonOnClicked);

        mTitleSpinner = view.findViewById(R.id.suggestions_title_spinner);
        // The adapter receives the id list, so getSelectedItem returns an Integer id.
        mSpinnerAdapter = new SuggestionSpinnerAdapter(getActivity(), R.layout.row_spinner, mItems);
        mTitleSpinner.setAdapter(mSpinnerAdapter);

        mSubjectEdittext = view.findViewById(R.id.suggestions_subject_edittext);
        mInfoEdittext = view.findViewById(R.id.suggestions_description_edittext);
        mMailEdittext = view.findViewById(R.id.suggestions_email_edittext);
        mPhoneEdittext = view.findViewById(R.id.suggestions_phone_edittext);

        // Clearing here means every newly created view starts with an empty form.
        mSubjectEdittext.setText("");
        mInfoEdittext.setText("");
        mMailEdittext.setText("");
        mPhoneEdittext.setText("");
    }

    private boolean isAllFieldsFilled() {
        // Checks length only, so text made of spaces counts as filled; a single empty field is
        // enough to show the settingsPagePasswordsFieldsEmpty toast and return false.
        if (mSubjectEdittext.getText().toString().length() > 0 &&
                mInfoEdittext.getText().toString().length() > 0 &&
                mMailEdittext.getText().toString().length() > 0 &&
                mPhoneEdittext.getText().toString().length() > 0)
            return true;
        else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.settingsPagePasswordsFieldsEmpty), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean isEmailValid() {
        if (Patterns.EMAIL_ADDRESS.matcher(mMailEdittext.getText().toString()).matches())
            return true;
        else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.errorValidEmail), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    //endregion

    //region Listeners
    private View.OnClickListener mSendButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Progress is shown before validation, so the failure branch must hide it again.
            showProgress(getActivity().getString(R.string.commonLoading));
            // The && short-circuits, so the e-mail is checked only when all fields are filled and
            // at most one toast appears.
            if (isAllFieldsFilled() && isEmailValid()) {

                PackageInfo pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = pInfo.versionName;

                Suggestion suggestion = new Suggestion();
                // The cast gives the selected resource id, and getString turns it into the user's
                // localized category text.
                suggestion.setTitle(getString((Integer) mTitleSpinner.getSelectedItem()));
                suggestion.setSubject(mSubjectEdittext.getText().toString());
                suggestion.setInfo(mInfoEdittext.getText().toString());
                suggestion.setMail(mMailEdittext.getText().toString());
                suggestion.setPhone(mPhoneEdittext.getText().toString());
                // For example, a versionName of "2.1" is sent as "Android 2.1".
                suggestion.setVersion("Android " + version);

                Repository.instance().sendSuggestion(suggestion, new WebRequestManagerCallback() {
                    @Override
                    public void call(boolean result, String message) {
                        // serializeNulls only affects writing JSON, so it has no effect on this
                        // parse.
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse response = null;
                        try {
                            response = gson.fromJson(message, ArvResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A null message makes fromJson return null, and malformed JSON is caught
                        // above; in both cases only progress is hidden, no toast appears and the
                        // screen stays open.
                        if (response == null) {
                            hideProgress();
                            return;
                        }
                        if (response.getError() == null) {
                            // Toasts show only while the fragment UI is active, but the hide and
                            // close steps below run either way.
                            if (isFragmentUIActive())
                                Toast.makeText(getActivity(), getActivity().getString(R.string.suggestionsSentSuccessfully), Toast.LENGTH_SHORT).show();

                        } else {
                            // Utils.getErrorStringResource maps the server error code to a string
                            // resource id for the toast.
                            if (isFragmentUIActive())
                                Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                        // On both outcomes, the progress and the keyboard are hidden and
                        // "onBackButtonClicked" is posted, so the screen closes after any parsed reply.
                        hideProgress();
                        hideKeyboard(getActivity());
                        ObservingService.instance().postNotification("onBackButtonClicked", null);
                    }
                });

                // Logs as soon as the request is handed to Repository, before any reply arrives,
                // so the event is recorded even when sending later fails; the category is resolved
                // with Utils.getStringEn rather than getString.
                AnalyticsLogger.getInstance().logEvent("Suggestions Screen", "Suggestion sent", Utils.getStringEn(getActivity(), (int) mTitleSpinner.getSelectedItem()));

            } else {
                // Validation failed, so the progress shown at the start of onClick is hidden here.
                hideProgress();
            }
        }
    };
    //endregion
}
