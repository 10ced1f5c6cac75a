// Stand-in for MaterialDialogs' MaterialDialog and its Builder (com.afollestad.material-dialogs 0.9.x),
// built on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog whose buttons report to SingleButtonCallbacks. A button click closes the dialog
 * after its callback ran.
 */
public class MaterialDialog extends AlertDialog {

    /**
     * Called when one of the three buttons is clicked.
     */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /**
     * This stub is an AlertDialog, so the title, message, icon and buttons are AlertDialog's own
     * views, whereas the library's MaterialDialog extends Dialog through its own base class and
     * lays out its own views.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.mContext);
        if (builder.mTitle != null) setTitle(builder.mTitle);
        if (builder.mContent != null) setMessage(builder.mContent);
        if (builder.mIconRes != 0) setIcon(builder.mIconRes);
        setCancelable(builder.mCancelable);
        addButton(BUTTON_POSITIVE, builder.mPositiveText, builder.mOnPositive, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, builder.mNegativeText, builder.mOnNegative, DialogAction.NEGATIVE);
        addButton(BUTTON_NEUTRAL, builder.mNeutralText, builder.mOnNeutral, DialogAction.NEUTRAL);
    }

    private void addButton(int whichButton, CharSequence text, final SingleButtonCallback callback,
                           final DialogAction action) {
        if (text == null) return;
        setButton(whichButton, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onClick(MaterialDialog.this, action);
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence mNeutralText;
        private int mIconRes;
        private boolean mCancelable = true;
        private SingleButtonCallback mOnPositive;
        private SingleButtonCallback mOnNegative;
        private SingleButtonCallback mOnNeutral;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            mTitle = mContext.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            mContent = mContext.getText(contentRes);
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            mPositiveText = mContext.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            mNegativeText = mContext.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            mNeutralText = mContext.getText(textRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder iconRes(int iconRes) {
            mIconRes = iconRes;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            mOnNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            mOnNeutral = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
