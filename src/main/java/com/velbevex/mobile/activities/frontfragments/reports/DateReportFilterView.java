/*
 * Lets the user choose a report's date range and writes it into a DateReportFilter. init builds a
 * list of preset ranges from the clock at that moment, gives it to the spinner and wires the
 * controls. It must run before setFilter, fillFilter or validate, which use the calendars and
 * controls it creates. Choosing a preset copies its bounds into four calendars and their button
 * labels, and the pickers replace single calendars through the shared mCal. setFilter resets the
 * controls, validate checks the merged range, and fillFilter copies dates, times, weekday flags
 * and the hour interval into the filter.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.DateReportFilterSpinnerAdapter;
import com.velbevex.mobile.models.reports.filters.DateReportFilter;
import com.velbevex.mobile.models.reports.filters.DateReportFilterDate;
import com.velbevex.mobile.models.reports.filters.DateReportFilterIntervalType;
import com.velbevex.mobile.models.reports.filters.DateReportFilterType;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.utils.DatePickerFragment;
import com.velbevex.mobile.utils.TimePickerFragment;
import com.velbevex.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class DateReportFilterView extends ReportFilterViewBase {

	/**
	 * Target of fillFilter. It stays null until setFilter gets a non-null filter, and while it is
	 * null fillFilter writes nothing.
	 */
	private DateReportFilter mFilter;
	/**
	 * The Detailed preset, kept last in mHistoryDates; choosing it is the only case that shows the
	 * start and end date rows.
	 */
	private DateReportFilterDate mDetailedHistoryDate;

	private RelativeLayout mDetailedFilterStartDateRelative, mDetailedFilterEndDateRelative, mDaysRelative, mDayByDayRelative;
	private Button mDetailedFilterStartDateButton, mDetailedFilterStartTimeButton, mDetailedFilterEndDateButton, mDetailedFilterEndTimeButton;
	private Button mDetailedHourIntervalStartTimeButton, mDetailedHourIntervalEndTimeButton;
	private CheckBox mMondayCheckBox, mTuesdayCheckBox, mWednesdayCheckBox, mThursdayCheckBox, mFridayCheckBox, mSaturdayCheckBox, mSundayCheckBox;
	private CheckBox mDayByDayCheckBox;
	private LinearLayout mDetailedHourIntervalLinear;

	private Spinner mTimeIntervalSpinner;

	/**
	 * Presets in spinner order. The adapter is built from this same list, so a spinner position
	 * indexes it directly.
	 */
	private ArrayList<DateReportFilterDate> mHistoryDates;

	private CheckBox mDetailedHourIntervalCheckBox;

	/**
	 * The date calendars supply only the day, and the time calendars only hour, minute and second;
	 * fillFilter and validate merge each pair. The two interval calendars are read only as hour
	 * and minute.
	 */
	private Calendar mStartDate, mEndDate, mStartTime, mEndTime, mTimeIntervalStartTime, mTimeIntervalEndTime;
	/**
	 * Shared by both picker listeners. After a pick it is the same object as the field that pick
	 * assigned, until the next pick clones it, so setTime on that field also changes mCal.
	 */
	public Calendar mCal;
	private Context mContext;

	/**
	 * All three constructors only pass to the base class; no field is set until init runs.
	 */
	@SuppressWarnings("unused")
	public DateReportFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	public DateReportFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public DateReportFilterView(Context context) {
		super(context);
	}

	/**
	 * findControls looks up children by id, so they must already be inside this view when init is
	 * called. The calendars are created first because findControls reads them for the button
	 * labels.
	 */
	public void init(Context context) {

		mContext = context;

		setDefaultTime();

		mStartTime = addDayToToday(0);
		mEndTime = Calendar.getInstance();

		mStartDate = addDayToToday(0);
		mEndDate = Calendar.getInstance();

		mTimeIntervalStartTime = addDayToToday(0);
		mTimeIntervalEndTime = Calendar.getInstance();

		// Same bounds as Today, midnight to now; the user then edits them with the pickers.
		mDetailedHistoryDate = new DateReportFilterDate(R.string.vehicleHistorySelectionDetailedTimeInterval, mContext.getString(R.string.vehicleHistorySelectionDetailedTimeInterval),
				addDayToToday(0).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Detailed, DateReportFilterIntervalType.Last3Days);

		// set history dates
		mHistoryDates = new ArrayList<>();
		// Each preset's bounds are fixed here from the clock at init. Run on a Thursday afternoon,
		// the last-three-days entry spans Monday 00:00:00 to that afternoon, and Yesterday spans
		// Wednesday 00:00:00 to 23:59:59. The presets from three days up all share type Week and
		// differ only by interval type.
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionToday, mContext.getString(R.string.vehicleHistorySelectionToday),
				addDayToToday(0).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Today, DateReportFilterIntervalType.Last3Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionYesterday, mContext.getString(R.string.vehicleHistorySelectionYesterday),
				addDayToToday(-1).getTime(), getYesterday().getTime(), DateReportFilterType.Yesterday, DateReportFilterIntervalType.Last3Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastThreeDays, mContext.getString(R.string.vehicleHistorySelectionLastThreeDays),
				addDayToToday(-3).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last3Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastFiveDays, mContext.getString(R.string.vehicleHistorySelectionLastFiveDays),
				addDayToToday(-5).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last5Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastSevenDays, mContext.getString(R.string.vehicleHistorySelectionLastSevenDays),
				addDayToToday(-7).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last7Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastTenDays, mContext.getString(R.string.vehicleHistorySelectionLastTenDays),
				addDayToToday(-10).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last10Days));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastTwoWeeks, mContext.getString(R.string.vehicleHistorySelectionLastTwoWeeks),
				addDayToToday(-14).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last2Weeks));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastThreeWeeks, mContext.getString(R.string.vehicleHistorySelectionLastThreeWeeks),
				addDayToToday(-21).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.Last3Weeks));
		mHistoryDates.add(new DateReportFilterDate(R.string.vehicleHistorySelectionLastOneMonth, mContext.getString(R.string.vehicleHistorySelectionLastOneMonth),
				addDayToToday(-30).getTime(), Calendar.getInstance().getTime(), DateReportFilterType.Week, DateReportFilterIntervalType.LastMonth));
		mHistoryDates.add(mDetailedHistoryDate);

		findControls();
	}

	/**
	 * The spinner position indexes mHistoryDates because the adapter holds that same list.
	 */
	public int getSelectedHistoryDateStringResource() {
		return mHistoryDates.get(mTimeIntervalSpinner.getSelectedItemPosition()).getmTitleResource();
	}

	/**
	 * mCal starts as today at 00:00:00. Each date or time pick writes its value into a copy of
	 * it, which becomes mCal.
	 */
	private void setDefaultTime() {
		mCal = Calendar.getInstance();
		mCal.set(Calendar.HOUR_OF_DAY, 0);
		mCal.set(Calendar.MINUTE, 0);
		mCal.set(Calendar.SECOND, 0);
	}

	/**
	 * Returns midnight of today shifted by dayCount days, with milliseconds left as they were.
	 * Calendar.add carries across month ends, so -3 on the 2nd of a month lands on the
	 * second-to-last day of the previous month.
	 */
	private Calendar addDayToToday(int dayCount) {
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		todayCal.add(Calendar.DAY_OF_MONTH, dayCount);

		return todayCal;
	}

	/**
	 * On the 1st the day field is set to 0, which a lenient Calendar, the default, rolls to the
	 * last day of the previous month.
	 */
	private Calendar getYesterday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		return c;
	}

	/**
	 * Sets each button's first label from the calendars init created. Both date buttons share
	 * mDetailedDateButtonsClicked and all four time buttons share mDetailedTimeButtonsClicked;
	 * each listener tells its buttons apart by id.
	 */
	private void findControls() {
		mTimeIntervalSpinner = (Spinner) findViewById(R.id.report_view_date_filter_time_interval_spinner);

		mDetailedFilterStartDateRelative = (RelativeLayout) findViewById(R.id.report_view_date_filter_startdate_relative);
		mDetailedFilterStartDateButton = (Button) findViewById(R.id.report_view_date_filter_startdate_btn);
		mDetailedFilterStartTimeButton = (Button) findViewById(R.id.report_view_date_filter_starttime_btn);

		mDetailedFilterStartDateButton.setText(Utils.convertDateToStringWithMonthName(mStartDate.getTime()));
		mDetailedFilterStartTimeButton.setText(Utils.convertDateToStringToTime(mStartTime.getTime()));
		mDetailedFilterStartDateButton.setOnClickListener(mDetailedDateButtonsClicked);
		mDetailedFilterStartTimeButton.setOnClickListener(mDetailedTimeButtonsClicked);

		mDetailedFilterEndDateRelative = (RelativeLayout) findViewById(R.id.report_view_date_filter_enddate_relative);
		mDetailedFilterEndDateButton = (Button) findViewById(R.id.report_view_date_filter_enddate_btn);
		mDetailedFilterEndTimeButton = (Button) findViewById(R.id.report_view_date_filter_endtime_btn);

		mDetailedFilterEndDateButton.setText(Utils.convertDateToStringWithMonthName(mEndDate.getTime()));
		mDetailedFilterEndTimeButton.setText(Utils.convertDateToStringToTime(mEndTime.getTime()));
		mDetailedFilterEndDateButton.setOnClickListener(mDetailedDateButtonsClicked);
		mDetailedFilterEndTimeButton.setOnClickListener(mDetailedTimeButtonsClicked);

		mDetailedHourIntervalCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_hour_interval_checkbox);
		mDetailedHourIntervalLinear = (LinearLayout) findViewById(R.id.report_view_date_filter_hour_interval_btn_linear);
		mDetailedHourIntervalStartTimeButton = (Button) findViewById(R.id.report_view_date_filter_hour_interval_start_btn);
		mDetailedHourIntervalEndTimeButton = (Button) findViewById(R.id.report_view_date_filter_hour_interval_end_btn);

		mDetailedHourIntervalStartTimeButton.setText(Utils.convertDateToStringToTime(mTimeIntervalStartTime.getTime()));
		mDetailedHourIntervalEndTimeButton.setText(Utils.convertDateToStringToTime(mTimeIntervalEndTime.getTime()));

		mDetailedHourIntervalStartTimeButton.setOnClickListener(mDetailedTimeButtonsClicked);
		mDetailedHourIntervalEndTimeButton.setOnClickListener(mDetailedTimeButtonsClicked);

		mDaysRelative = (RelativeLayout) findViewById(R.id.report_view_date_filter_days_relative);
		mMondayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_monday_checkbox);
		mTuesdayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_tuesday_checkbox);
		mWednesdayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_wednesday_checkbox);
		mThursdayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_thursday_checkbox);
		mFridayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_friday_checkbox);
		mSaturdayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_saturday_checkbox);
		mSundayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_sunday_checkbox);

		mDayByDayRelative = (RelativeLayout) findViewById(R.id.report_view_date_filter_daybyday_relative);
		mDayByDayCheckBox = (CheckBox) findViewById(R.id.report_view_date_filter_daybyday_checkbox);

		// The adapter shows mHistoryDates in list order. getSelectedHistoryDateStringResource and
		// onItemSelected rely on that order when they index by position.
		mTimeIntervalSpinner.setAdapter(new DateReportFilterSpinnerAdapter(mContext, R.layout.row_spinner, mHistoryDates));
		mTimeIntervalSpinner.setOnItemSelectedListener(mSpinnerItemSelected);
		mDetailedHourIntervalCheckBox.setOnCheckedChangeListener(mCheckChanged);
	}

	/**
	 * Opens a date picker for whichever date button was clicked. The captured v decides which
	 * field receives the result.
	 */
	private View.OnClickListener mDetailedDateButtonsClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			DatePickerFragment newFragment = new DatePickerFragment();

			newFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Each pick gets its own calendar, so a later pick does not move an earlier one.
					mCal = (Calendar) mCal.clone();
					// DatePicker months start at 0 like Calendar.MONTH, so monthOfYear needs no
					// adjustment. The hour and minute left from the previous pick stay in this
					// calendar, but fillFilter and validate replace them from mStartTime or
					// mEndTime before use.
					mCal.set(Calendar.YEAR, year);
					mCal.set(Calendar.MONTH, monthOfYear);
					mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					Button startEndButton = (Button) v;
					startEndButton.setText(Utils.convertDateToStringWithMonthName(mCal.getTime()));

					// An id other than the two date buttons stores nothing, though the label has
					// already changed.
					switch (startEndButton.getId()) {
						case R.id.report_view_date_filter_enddate_btn:
							mEndDate = mCal;
							break;
						case R.id.report_view_date_filter_startdate_btn:
							mStartDate = mCal;
							break;
					}
				}
			});

			// mContext must be a FragmentActivity for this cast, which reaches the support
			// fragment manager.
			newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "datePicker");
		}
	};

	/**
	 * Same pattern for the four time buttons. The picked hour and minute go into a fresh copy of
	 * mCal, and the button id chooses which of the four time calendars takes it.
	 */
	private View.OnClickListener mDetailedTimeButtonsClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			TimePickerFragment newFragment = new TimePickerFragment();

			newFragment.setTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mCal = (Calendar) mCal.clone();
					// Seconds are not set, so they carry over from mCal. Picking 14:30 on the
					// interval end button makes mTimeIntervalEndTime 14:30, later sent as 870
					// minutes.
					mCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					mCal.set(Calendar.MINUTE, minute);

					Button hourBtn = (Button) v;
					hourBtn.setText(Utils.convertDateToStringToTime(mCal.getTime()));

					switch (hourBtn.getId()) {
						case R.id.report_view_date_filter_starttime_btn:
							mStartTime = mCal;
							break;
						case R.id.report_view_date_filter_hour_interval_start_btn:
							mTimeIntervalStartTime = mCal;
							break;
						case R.id.report_view_date_filter_endtime_btn:
							mEndTime = mCal;
							break;
						case R.id.report_view_date_filter_hour_interval_end_btn:
							mTimeIntervalEndTime = mCal;
							break;
					}
				}
			});

			newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "timePicker");
		}
	};

	/**
	 * Shows or hides rows for the chosen preset. It resets the four start and end calendars and
	 * their labels to the preset's stored bounds, which drops earlier picks.
	 */
	private AdapterView.OnItemSelectedListener mSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
			// Comparing ordinals matches the same constant. Today and Yesterday hide the weekday
			// row; every other type, Detailed included, shows it.
			if (((DateReportFilterDate) parent.getSelectedItem()).getFilterType().ordinal() == DateReportFilterType.Today.ordinal()) {
				mDaysRelative.setVisibility(View.GONE);
			} else if (((DateReportFilterDate) parent.getSelectedItem()).getFilterType().ordinal() == DateReportFilterType.Yesterday.ordinal()) {
				mDaysRelative.setVisibility(View.GONE);
			} else {
				mDaysRelative.setVisibility(View.VISIBLE);
			}

			// Only Detailed shows the start and end pickers; other presets use the bounds below as
			// they are.
			if (((DateReportFilterDate) parent.getSelectedItem()).getFilterType().ordinal() == DateReportFilterType.Detailed.ordinal()) {
				mDetailedFilterStartDateRelative.setVisibility(View.VISIBLE);
				mDetailedFilterEndDateRelative.setVisibility(View.VISIBLE);
			} else {
				mDetailedFilterStartDateRelative.setVisibility(View.GONE);
				mDetailedFilterEndDateRelative.setVisibility(View.GONE);
			}

			// setTime changes these calendar objects in place, so one still shared with mCal
			// changes too. The date and time calendar of each end get the same instant, so the
			// later merge gives back the preset bound unchanged.
			mStartTime.setTime((mHistoryDates.get(position).getStartDate()));
			mEndTime.setTime((mHistoryDates.get(position).getEndDate()));
			mStartDate.setTime((mHistoryDates.get(position).getStartDate()));
			mEndDate.setTime((mHistoryDates.get(position).getEndDate()));
			mDetailedFilterStartDateButton.setText(Utils.convertDateToStringWithMonthName(mStartDate.getTime()));
			mDetailedFilterStartTimeButton.setText(Utils.convertDateToStringToTime(mStartTime.getTime()));
			mDetailedFilterEndDateButton.setText(Utils.convertDateToStringWithMonthName(mEndDate.getTime()));
			mDetailedFilterEndTimeButton.setText(Utils.convertDateToStringToTime(mEndTime.getTime()));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Shows the interval start and end buttons only while the box is checked. fillFilter reads the
	 * box itself for the active flag.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mDetailedHourIntervalLinear.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public void setFilter(ReportFilterBase filter) {
		// A null filter is ignored and the previous one is kept. A filter of another type fails
		// the cast.
		if (filter != null) {
			mFilter = (DateReportFilter) filter;

			// Resets to the first preset, Today, with the interval and every weekday unchecked.
			// The day-by-day checkbox keeps its state; only its row is shown or hidden.
			mTimeIntervalSpinner.setSelection(0, true);
			mDetailedHourIntervalCheckBox.setChecked(false);
			mMondayCheckBox.setChecked(false);
			mTuesdayCheckBox.setChecked(false);
			mWednesdayCheckBox.setChecked(false);
			mThursdayCheckBox.setChecked(false);
			mFridayCheckBox.setChecked(false);
			mSaturdayCheckBox.setChecked(false);
			mSundayCheckBox.setChecked(false);

			mDayByDayRelative.setVisibility(mFilter.hasDayByDay() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void fillFilter() {
		// Does nothing until setFilter has supplied a filter.
		if (mFilter != null) {

			// Seven 0/1 flags, Monday first; Monday and Friday checked give [1,0,0,0,1,0,0].
			ArrayList<Integer> selectedDays = new ArrayList<>();
			selectedDays.add(mMondayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mTuesdayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mWednesdayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mThursdayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mFridayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mSaturdayCheckBox.isChecked() ? 1 : 0);
			selectedDays.add(mSundayCheckBox.isChecked() ? 1 : 0);

			// Takes the day from the date calendar and hour, minute and second from the time
			// calendar, changing mStartDate and mEndDate in place. A start date on the 5th and a
			// start time of 08:15 give the 5th at 08:15.
			mStartDate.set(Calendar.HOUR_OF_DAY, (mStartTime.get(Calendar.HOUR_OF_DAY)));
			mStartDate.set(Calendar.MINUTE, (mStartTime.get(Calendar.MINUTE)));
			mStartDate.set(Calendar.SECOND, (mStartTime.get(Calendar.SECOND)));

			mEndDate.set(Calendar.HOUR_OF_DAY, (mEndTime.get(Calendar.HOUR_OF_DAY)));
			mEndDate.set(Calendar.MINUTE, (mEndTime.get(Calendar.MINUTE)));
			mEndDate.set(Calendar.SECOND, (mEndTime.get(Calendar.SECOND)));

			mFilter.setIsTimeIntervalActive(mDetailedHourIntervalCheckBox.isChecked());

			// interval bounds are sent as minutes since midnight
			mFilter.setTimeIntervalStartTime(mTimeIntervalStartTime.get(Calendar.HOUR_OF_DAY) * 60 + mTimeIntervalStartTime.get(Calendar.MINUTE));
			// 17:45 gives 17*60+45 = 1065. Both interval values are written even when the checkbox
			// is off.
			mFilter.setTimeIntervalEndTime(mTimeIntervalEndTime.get(Calendar.HOUR_OF_DAY) * 60 + mTimeIntervalEndTime.get(Calendar.MINUTE));

			// Type and interval type come from the selected preset, so a Detailed range carries
			// Last3Days as its interval type.
			mFilter.setType(((DateReportFilterDate) mTimeIntervalSpinner.getSelectedItem()).getFilterType());
			mFilter.setIntervalType(((DateReportFilterDate) mTimeIntervalSpinner.getSelectedItem()).getFilterIntervalType());

			mFilter.setSelectedDays(selectedDays);
			// Epoch milliseconds of the merged calendars.
			mFilter.setStartTime((mStartDate.getTimeInMillis()));
			mFilter.setEndTime((mEndDate.getTimeInMillis()));
			mFilter.setIsListingDayByDay((mDayByDayCheckBox.isChecked()));
		}
	}

	/**
	 * Returns null when the range passes, otherwise the message to show. The locals are the
	 * fields' own objects, so the merge below also changes mStartDate and mEndDate. startTimeCal
	 * holds mStartDate and startDateCal holds mStartTime.
	 */
	@Override
	public String validate() {

		Calendar startTimeCal = mStartDate;
		Calendar endTimeCal = mEndDate;
		Calendar startDateCal = mStartTime;
		Calendar endDateCal = mEndTime;

		startTimeCal.set(Calendar.HOUR_OF_DAY, startDateCal.get(Calendar.HOUR_OF_DAY));
		startTimeCal.set(Calendar.MINUTE, startDateCal.get(Calendar.MINUTE));
		startTimeCal.set(Calendar.SECOND, startDateCal.get(Calendar.SECOND));

		endTimeCal.set(Calendar.HOUR_OF_DAY, endDateCal.get(Calendar.HOUR_OF_DAY));
		endTimeCal.set(Calendar.MINUTE, endDateCal.get(Calendar.MINUTE));
		endTimeCal.set(Calendar.SECOND, endDateCal.get(Calendar.SECOND));

		long startDateLong = startTimeCal.getTimeInMillis();
		long endDateLong = endTimeCal.getTimeInMillis();

		long diff = endDateLong - startDateLong;
		// Long division by one day in milliseconds drops the remainder before the conversion to
		// double. 31 days and 23 hours gives 31, which passes the check below, while 32 full days
		// gives 32 and is refused.
		double multipleDay = diff / (24 * 60 * 60 * 1000);

		// A negative difference means the end lies before the start.
		if (diff < 0) {
			return mContext.getString(R.string.startDateMustBeEarlierThanEndDate);
		}

		// Tested only after the order check, so a reversed range always gets the order message.
		if (multipleDay > 31) {
			return mContext.getString(R.string.reportFilter30DayWarning);
		}

		return null;
	}
}
