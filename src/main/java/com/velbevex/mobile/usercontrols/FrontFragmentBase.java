package com.velbevex.mobile.usercontrols;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.ObservingService;

import java.util.ArrayList;

/**
 * Base of every page shown over the map in fragment_frame. It inflates getContentView, finds the
 * page's back button (back_button) and title (title_text) when the layout has them, and shows the
 * title. A back button click goes to the menu manager as an "onBackButtonClicked" notification.
 * A container page (isContainer) is never shown itself: its menu items are.
 */
public abstract class FrontFragmentBase extends Fragment implements View.OnClickListener {

    protected View mBackButton;
    protected TextView mTitleText;
    protected ArrayList<MenuItem> mMenuItems;

    private FrontFragmentBase mParent;

    protected abstract String getTitle();

    /**
     * The page layout; 0 for a container page that has none.
     */
    protected abstract int getContentView();

    protected abstract String getClassName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContentView() == 0) {
            return null;
        }
        View view = inflater.inflate(getContentView(), container, false);

        mBackButton = view.findViewById(R.id.back_button);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }
        mTitleText = view.findViewById(R.id.title_text);
        if (mTitleText != null) {
            mTitleText.setText(getTitle());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view == mBackButton) {
            ObservingService.instance().postNotification(Constants.NOTIFICATION_ON_BACK_BUTTON_CLICKED, null);
        }
    }

    /**
     * Returns true when the page handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isContainer() {
        return false;
    }

    public ArrayList<MenuItem> getMenuItems() {
        return mMenuItems == null && mParent != null ? mParent.getMenuItems() : mMenuItems;
    }

    /**
     * The number shown as a badge on the page's menu item.
     */
    public int getWarningCount() {
        return 0;
    }

    public FrontFragmentBase getParent() {
        return mParent;
    }

    public void setParent(FrontFragmentBase parent) {
        mParent = parent;
    }

    /**
     * True while the page is attached and its views exist, so a late server reply may touch them.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null && getView() != null;
    }

    public void showProgress(String message) {
        Activity activity = getActivity();
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).showProgress(message);
        }
    }

    public void showCommonProgress() {
        if (getActivity() != null) {
            showProgress(getActivity().getString(R.string.commonLoading));
        }
    }

    public void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).hideProgress();
        }
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the fragment in this page's place in fragment_frame; back returns to this page.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .addToBackStack(getClassName())
                .commit();
    }
}
