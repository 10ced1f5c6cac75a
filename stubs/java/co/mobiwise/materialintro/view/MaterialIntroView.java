// Stand-in for MaterialIntroView (com.github.iammert:MaterialIntroView): a plain full-screen mask
// with the info text over the activity, shown once per usage id.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * Covers the activity until it is tapped or dismissed. A tap also clicks the target when
 * performClick was asked for. Each usage id is remembered, so the intro appears only once.
 */
public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro_preferences";

    private final Activity mActivity;
    private final TextView mInfoText;
    private View mTarget;
    private String mUsageId;
    private boolean mPerformClick;

    public MaterialIntroView(Activity activity) {
        super(activity);
        mActivity = activity;
        setClickable(true);
        mInfoText = new TextView(activity);
        mInfoText.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        mInfoText.setPadding(padding, padding, padding, padding);
        addView(mInfoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPerformClick && mTarget != null) mTarget.performClick();
            }
        });
    }

    private SharedPreferences getPreferences() {
        return mActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void show() {
        if (mUsageId != null) {
            if (getPreferences().getBoolean(mUsageId, false)) return;
            getPreferences().edit().putBoolean(mUsageId, true).apply();
        }
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    public static class Builder {
        private final MaterialIntroView mView;

        public Builder(Activity activity) {
            mView = new MaterialIntroView(activity);
        }

        /**
         * Ignores its argument in this stub, whereas MaterialIntroView shows an animated dot on
         * the target when this is enabled.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            mView.mPerformClick = performClick;
            return this;
        }

        /**
         * This setter, setFocusType and setShape all ignore their argument in this stub, so the
         * mask stays a plain colour over the whole screen, whereas MaterialIntroView leaves a
         * focus of the given shape and place around the target.
         */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setShape(ShapeType shapeType) {
            return this;
        }

        public Builder setMaskColor(int color) {
            mView.setBackgroundColor(color);
            return this;
        }

        public Builder setTextColor(int color) {
            mView.mInfoText.setTextColor(color);
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            mView.mInfoText.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            mView.mUsageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            mView.show();
            return mView;
        }
    }
}
