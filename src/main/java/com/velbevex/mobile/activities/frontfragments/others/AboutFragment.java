/*
 * Fills an about screen after the base class has inflated its layout: findControls looks up each
 * widget, wires the call image, sets the phone and last-update texts, then writes the version
 * name. Every widget field is assigned only there, so each one is null until onCreateView has run.
 */
package com.velbevex.mobile.activities.frontfragments.others;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the app's version name, when the "velbevex.main" package file was last modified, and a
 * support phone number with an image that dials it.
 */
public class AboutFragment extends FrontFragmentBase {

    private TextView mVersionText;
    private TextView mLastUpdateText;
    private TextView mPhoneNumberText;
    private ImageView mCallImage;

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_about;
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarAbout);
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    //region Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout first; findControls needs the returned view to find
        // its widgets.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        findControls(view);
        return view;
    }
    //endregion

    //region Methods
    private void findControls(View view) {
        mVersionText = view.findViewById(R.id.about_version_number_text);
        mCallImage = view.findViewById(R.id.about_call_image);
        // The listener field is initialized when the fragment is constructed, so it is already
        // non-null here.
        mCallImage.setOnClickListener(mCallButtonOnClicked);
        mPhoneNumberText = view.findViewById(R.id.phone_number_text);
        mPhoneNumberText.setText(R.string.aboutPhoneNumber);
        mLastUpdateText = view.findViewById(R.id.about_last_update_text);
        // Gets an empty string when the package lookup fails, which leaves the label blank.
        mLastUpdateText.setText(getLastUpdateDate());

        setVersionText();
    }

    private void setVersionText() {
        PackageInfo pInfo = null;
        try {
            // Flags value 0 requests no optional package data; only versionName is read from the
            // result.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        mVersionText.setText(version);
    }

    /**
     * Formats the modification time of the "velbevex.main" package's installed file as hour:minute,
     * two spaces, then year/month/day. Returns an empty string if that package is not installed.
     */
    private String getLastUpdateDate() {
        String dateTime = "";
        try {
            ApplicationInfo app = requireContext().getPackageManager().getApplicationInfo("velbevex.main", 0);
            String filePath = app.sourceDir;

            // File.lastModified gives 0 for an unreadable path, which would format as the epoch in
            // the device time zone.
            long lastModificationTime = new File(filePath).lastModified();
            // Locale.ENGLISH keeps the digits and separators the same on every device, while the
            // time zone is still the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  yyyy/MM/dd", Locale.ENGLISH);
            dateTime = sdf.format(new Date(lastModificationTime));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return dateTime;
    }
    //endregion

    //region Listeners
    private final View.OnClickListener mCallButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dials the phoneNumber resource, a separate string from aboutPhoneNumber, which is
            // the one shown in the text view.
            Utils.call(getActivity(), getActivity().getString(R.string.phoneNumber));
        }
    };
    //endregion
}
