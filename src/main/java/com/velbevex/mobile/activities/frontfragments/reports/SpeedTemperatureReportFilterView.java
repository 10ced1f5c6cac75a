/*
 * Edits a SpeedTemperatureReportFilter as two optional ranges, speed and temperature, each a
 * checkbox over a pair of number fields. init builds both rows through addRange and must run
 * before setFilter. setFilter hides the rows the filter does not offer and loads each range
 * through showRange. validate checks only ranges that are both offered and ticked, stopping at the
 * first error. fillFilter writes each range back, with zeros for an inactive one; parse falls back
 * to 0, so fillFilter never throws on bad text.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.reports.filters.SpeedTemperatureReportFilter;

/**
 * Filter view with an optional speed range and an optional temperature range. Each range is a
 * checkbox with a lower and an upper bound; only the ranges the filter offers are shown. A ticked
 * range needs both bounds, the lower not above the upper.
 */
public class SpeedTemperatureReportFilterView extends ReportFilterViewBase {

    private SpeedTemperatureReportFilter mFilter;
    /**
     * Kept from init so addRange can build views and validateRange can read strings.
     */
    private Context mContext;

    /**
     * Wraps the whole speed range, so setFilter can hide the checkbox and both fields as one unit.
     */
    private LinearLayout mSpeedLinear;
    private CheckBox mSpeedCheckBox;
    private EditText mMinSpeedEditText;
    private EditText mMaxSpeedEditText;

    private LinearLayout mTemperatureLinear;
    private CheckBox mTemperatureCheckBox;
    private EditText mMinTemperatureEditText;
    private EditText mMaxTemperatureEditText;

    public SpeedTemperatureReportFilterView(Context context) {
        super(context);
    }

    public SpeedTemperatureReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedTemperatureReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds both ranges inside this view. Temperatures may be negative, speeds may not.
     */
    public void init(Context context) {
        mContext = context;
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        addView(linear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSpeedCheckBox = new CheckBox(context);
        mMinSpeedEditText = new EditText(context);
        mMaxSpeedEditText = new EditText(context);
        // Speed fields take only unsigned digits, so the keyboard offers no minus sign.
        mSpeedLinear = addRange(linear, R.string.reportsSpeedInterval, mSpeedCheckBox, mMinSpeedEditText, mMaxSpeedEditText, InputType.TYPE_CLASS_NUMBER);

        mTemperatureCheckBox = new CheckBox(context);
        mMinTemperatureEditText = new EditText(context);
        mMaxTemperatureEditText = new EditText(context);
        // The signed flag lets a minus be typed, e.g. -20 as the lowest temperature.
        mTemperatureLinear = addRange(linear, R.string.reportsTemperatureInterval, mTemperatureCheckBox, mMinTemperatureEditText, mMaxTemperatureEditText, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * The bound fields are enabled only while the range is ticked.
     */
    private LinearLayout addRange(LinearLayout parent, int titleResource, CheckBox checkBox, final EditText minEditText, final EditText maxEditText, int inputType) {
        LinearLayout range = new LinearLayout(mContext);
        range.setOrientation(LinearLayout.VERTICAL);
        parent.addView(range);

        checkBox.setText(titleResource);
        range.addView(checkBox);

        LinearLayout bounds = new LinearLayout(mContext);
        bounds.setOrientation(LinearLayout.HORIZONTAL);
        range.addView(bounds);
        // Zero width with weight 1 makes the two bounds split the row's width equally.
        for (EditText editText : new EditText[]{minEditText, maxEditText}) {
            editText.setInputType(inputType);
            // The fields start disabled to match the unticked box. setChecked fires the listener
            // below only on a change, so ticking in setFilter enables them and an already unticked
            // box keeps them disabled.
            editText.setEnabled(false);
            bounds.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                minEditText.setEnabled(isChecked);
                maxEditText.setEnabled(isChecked);
            }
        });
        return range;
    }

    @Override
    public void setFilter(ReportFilterBase filterBase) {
        mFilter = (SpeedTemperatureReportFilter) filterBase;
        if (mFilter != null) {
            // A hidden row keeps its values. fillFilter and validate test hasSpeed and
            // hasTemperature again, so a hidden range is never validated and is written back as
            // inactive.
            mSpeedLinear.setVisibility(mFilter.hasSpeed() ? View.VISIBLE : View.GONE);
            mTemperatureLinear.setVisibility(mFilter.hasTemperature() ? View.VISIBLE : View.GONE);
            showRange(mSpeedCheckBox, mMinSpeedEditText, mMaxSpeedEditText, mFilter.isSpeedActive(), mFilter.getMinSpeed(), mFilter.getMaxSpeed());
            showRange(mTemperatureCheckBox, mMinTemperatureEditText, mMaxTemperatureEditText, mFilter.isTemperatureActive(), mFilter.getMinTemperature(), mFilter.getMaxTemperature());
        }
    }

    private void showRange(CheckBox checkBox, EditText minEditText, EditText maxEditText, boolean isActive, int min, int max) {
        checkBox.setChecked(isActive);
        // An inactive range shows blank fields rather than its stored numbers.
        minEditText.setText(isActive ? String.valueOf(min) : "");
        maxEditText.setText(isActive ? String.valueOf(max) : "");
    }

    @Override
    public void fillFilter() {
        if (mFilter != null) {
            // A range counts only if the filter offers it and its box is ticked. Otherwise it is
            // stored as inactive with 0 and 0, and its fields are not read.
            boolean isSpeedActive = mFilter.hasSpeed() && mSpeedCheckBox.isChecked();
            mFilter.setSpeed(isSpeedActive, isSpeedActive ? parse(mMinSpeedEditText) : 0, isSpeedActive ? parse(mMaxSpeedEditText) : 0);
            boolean isTemperatureActive = mFilter.hasTemperature() && mTemperatureCheckBox.isChecked();
            mFilter.setTemperature(isTemperatureActive, isTemperatureActive ? parse(mMinTemperatureEditText) : 0, isTemperatureActive ? parse(mMaxTemperatureEditText) : 0);
        }
    }

    @Override
    public String validate() {
        if (mFilter == null)
            return null;
        String error = null;
        // Speed is checked first. Temperature is checked only when speed gave no error, so one
        // message is returned at a time.
        if (mFilter.hasSpeed() && mSpeedCheckBox.isChecked())
            error = validateRange(mMinSpeedEditText, mMaxSpeedEditText);
        if (error == null && mFilter.hasTemperature() && mTemperatureCheckBox.isChecked())
            error = validateRange(mMinTemperatureEditText, mMaxTemperatureEditText);
        return error;
    }

    private String validateRange(EditText minEditText, EditText maxEditText) {
        // Text is trimmed first, so a field holding only spaces counts as empty.
        if (minEditText.getText().toString().trim().isEmpty() || maxEditText.getText().toString().trim().isEmpty())
            return mContext.getString(R.string.emptyFieldMessage);
        // Equal bounds pass: 50 to 50 is valid, while 60 to 50 returns the common error. A lone
        // minus parses as 0, so '-' to '5' passes as 0 to 5.
        return parse(minEditText) <= parse(maxEditText) ? null : mContext.getString(R.string.commonError);
    }

    /**
     * A bound that is not a number (such as a lone minus sign) counts as 0. The wizard starts the
     * report from the last step without validating it, so this must not throw.
     */
    private static int parse(EditText editText) {
        try {
            // Trimming first turns ' 12 ' into 12. Text too large for an int, such as 99999999999,
            // also throws NumberFormatException and gives 0.
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
