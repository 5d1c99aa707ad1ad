/*
 * Presents the same four-wheel year, month, day and hour picker as a full-screen popup, but keeps
 * the day list matched to the chosen month and converts the shown date when the calendar is
 * switched. The constructor stores the solar and lunar index arrays, inflates the layout and calls
 * initView, which fills the wheels from the array that matches type. When the year or month wheel
 * stops scrolling, scrolledListener rebuilds the dependent month or day list. Switching the radio
 * converts the current selection with getLunarTimes or getSolarTimes, then initCheckDialog flips
 * type and rebuilds all four wheels. The code treats a year wheel position as an offset from
 * LunarCalendar.MIN_YEAR.
 */
package com.xq.zysmb.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.xq.zysmb.Config;
import com.xq.zysmb.Lunar;
import com.xq.zysmb.R;
import com.xq.zysmb.Solar;
import com.xq.zysmb.util.LunarCalendar;
import com.xq.zysmb.util.LunarSolarConverter;
import com.xq.zysmb.util.TagUtil;
import com.xq.zysmb.wheel.AbstractWheel;
import com.xq.zysmb.wheel.ArrayWheelAdapter;
import com.xq.zysmb.wheel.OnWheelChangedListener;
import com.xq.zysmb.wheel.OnWheelScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

	private View mView;
	private Activity context;
	private int type = 1; // 1 阳历 2 阴历
	/**
	 * Solar and lunar wheel positions {year, month, day, hour}, read only by initView during
	 * construction.
	 */
	private int[] time;
	private int[] lunar;

	public AbstractWheel wheel1;
	public AbstractWheel wheel2;
	public AbstractWheel wheel3;
	public AbstractWheel wheel4;

	private boolean wheelScrolled = false;
	/**
	 * The rebuild work is done when scrolling finishes, so the adapters swap once per gesture
	 * rather than on every intermediate item.
	 */
	private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(AbstractWheel wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(AbstractWheel wheel) {
			wheelScrolled = false;
			// In lunar mode the month list depends on the year because a leap month may be
			// inserted, so the month wheel is rebuilt and reset to its first entry.
			if (wheel.getId() == R.id.w_1 && type == 2) {
				TagUtil.TagDebug("阴历年 scolling");
				int iYear = wheel.getCurrentItem() + LunarCalendar.MIN_YEAR;
				String[] lunarMonths = Config.getLunarMonthsForYear(iYear);
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						context, lunarMonths);
				wheel2.setViewAdapter(adapter);
				wheel2.setCurrentItem(0);
			} else if (wheel.getId() == R.id.w_2 && type == 2) {
				int iYear = wheel1.getCurrentItem() + LunarCalendar.MIN_YEAR;
				String[] lunarMonths = Config.getLunarMonthsForYear(iYear);
				// The day count comes from the selected month label, e.g. a 29-day month gets the
				// 29-label lunar list and any other count falls back to the 30-label list.
				int mDay = lunarMonthDays(iYear, lunarMonths[wheel2.getCurrentItem()]);
				String[] days;
				if (mDay == 29)
					days = Config.getLunar29Day();
				else if (mDay == 30)
					days = Config.getLunarDays();
				else {
					days = Config.getLunarDays();
				}
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						context, days);
				wheel3.setViewAdapter(adapter);
				wheel3.setCurrentItem(0);
			} else if (wheel.getId() == R.id.w_2 && type == 1) {
				TagUtil.TagDebug("阳历月 scolling");
				int iYear = wheel1.getCurrentItem() + LunarCalendar.MIN_YEAR;
				// Wheel position 0 is January, hence the +1; e.g. year 2024 with position 1 gives
				// daysInMonth(2024, 2) = 29 and the 29-day list.
				int iMonth = wheel2.getCurrentItem() + 1;
				int iDay = daysInMonth(iYear, iMonth);
				String[] daysArray = getDaysArray(iDay);
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						context, daysArray);
				wheel3.setViewAdapter(adapter);
				wheel3.setCurrentItem(0);
			} else if (wheel.getId() == R.id.w_1 && type == 1) {
				// Changing the solar year matters for February, where the leap-year rule changes
				// the day count.
				int iYear = wheel1.getCurrentItem() + LunarCalendar.MIN_YEAR;
				int iMonth = wheel2.getCurrentItem() + 1;
				int iDay = daysInMonth(iYear, iMonth);
				String[] daysArray = getDaysArray(iDay);
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						context, daysArray);
				wheel3.setViewAdapter(adapter);
				wheel3.setCurrentItem(0);
			}
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				
			}
		}
	};

	public TimePopupWindow(Activity context, int[] solar, int[] lunar,
			String type) {
		super(context);
		this.context = context;
		this.time = solar;
		this.lunar = lunar;
		// type is parsed before initView, which relies on it to choose the index array and labels.
		this.type = Integer.parseInt(type);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = inflater.inflate(R.layout.layout_popu_time, null);
		// 设置弹出窗体的View
		this.setContentView(mView);
		initView();
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// PopupWindow dismisses on an outside touch only when a background drawable is set; the
		// BitmapDrawable set last replaces the ColorDrawable.
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(
				R.color.white_transparent));

		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * The days of the lunar month that a month wheel label names: the label gives the month
	 * number, so a leap month in the list does not shift the months after it, and a leap month
	 * has its own length.
	 */
	private static int lunarMonthDays(int year, String label) {
		if (label.contains("闰")) {
			return LunarCalendar.leapDays(year);
		}
		// Regular months are looked up by the number Config.getIndexMonth derives from the label,
		// so a preceding leap month does not shift them.
		return LunarCalendar.daysInLunarMonth(year, Config.getIndexMonth(label));
	}

	private void initView() {
		final RadioGroup radioGroup = mView
				.findViewById(R.id.radiogroup);
		if (type == 1) {

			initWheel(R.id.w_1, time);
			initWheel(R.id.w_2, time);
			initWheel(R.id.w_3, time);
			initWheel(R.id.w_4, time);

			radioGroup.check(R.id.radio2);
		} else {

			initWheel(R.id.w_1, lunar);
			initWheel(R.id.w_2, lunar);
			initWheel(R.id.w_3, lunar);
			initWheel(R.id.w_4, lunar);

			radioGroup.check(R.id.radio1);
		}
		// Each branch reads the wheels in the calendar that is still shown and converts the date
		// into the newly selected one.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.radio1:
							initCheckDialog(getLunarTimes());
							break;
						case R.id.radio2:
							initCheckDialog(getSolarTimes());
							break;
						}

					}
				});

	}

	/**
	 * The w_3 case reads wheel1 and wheel2, so w_1 and w_2 must be initialised first, as initView
	 * and initCheckDialog do.
	 */
	private void initWheel(int id, int[] wheelIndexes) {
		switch (id) {
		case R.id.w_1:
			wheel1 = getWheel(id);
			wheel1.setVisibleItems(5);
			String[] years = Config.getYears();
			ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
					context, years);
			wheel1.setViewAdapter(adapter1);

			int pTime1 = wheelIndexes[0];
			wheel1.setCurrentItem(pTime1);
			wheel1.addChangingListener(changedListener);
			wheel1.addScrollingListener(scrolledListener);
			wheel1.setCyclic(true);
			wheel1.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_2:
			wheel2 = getWheel(id);
			wheel2.setVisibleItems(5);
			String[] months;
			if (type == 1)
				months = Config.getMonths();
			else
				months = Config.getLunarMonthsForYear(wheelIndexes[0] + LunarCalendar.MIN_YEAR);
			ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(
					context, months);
			wheel2.setViewAdapter(adapter2);
			int pTime2 = wheelIndexes[1];
			wheel2.setCurrentItem(pTime2);
			wheel2.addChangingListener(changedListener);
			wheel2.addScrollingListener(scrolledListener);
			wheel2.setCyclic(true);
			wheel2.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_3:
			wheel3 = getWheel(id);
			String[] days;
			if (type == 1) {
				// The solar day list is sized from the month already set on wheel2, e.g. April
				// gives 30 labels.
				int iMonth = wheel2.getCurrentItem() + 1;
				int iYear = wheel1.getCurrentItem() + LunarCalendar.MIN_YEAR;
				int iDay = daysInMonth(iYear, iMonth);
				days = getDaysArray(iDay);
			} else {
				int year = wheel1.getCurrentItem() + LunarCalendar.MIN_YEAR;
				int mDay = lunarMonthDays(year, Config.getLunarMonthsForYear(year)[wheel2.getCurrentItem()]);
				if (mDay == 29)
					days = Config.getLunar29Day();
				else if (mDay == 30)
					days = Config.getLunarDays();
				else {
					days = Config.getLunarDays();
				}
			}
			ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(
					context, days);
			wheel3.setViewAdapter(adapter3);
			// The position must fall inside the day list chosen above; the wheel is cyclic, so
			// scrolling wraps from the last day to the first.
			int pTime3 = wheelIndexes[2];
			wheel3.setCurrentItem(pTime3);
			wheel3.setVisibleItems(5);
			wheel3.addChangingListener(changedListener);
			wheel3.addScrollingListener(scrolledListener);
			wheel3.setCyclic(true);
			wheel3.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_4:
			wheel4 = getWheel(id);
			String[] hours = Config.getHours();
			ArrayWheelAdapter<String> adapter4 = new ArrayWheelAdapter<String>(
					context, hours);
			wheel4.setViewAdapter(adapter4);
			int pTime4 = wheelIndexes[3];
			wheel4.setCurrentItem(pTime4);
			wheel4.setVisibleItems(5);
			wheel4.addChangingListener(changedListener);
			wheel4.addScrollingListener(scrolledListener);
			wheel4.setCyclic(true);
			wheel4.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		}
	}

	private AbstractWheel getWheel(int id) {
		return mView.findViewById(id);
	}

	public int[] getWheelDataArray() {
		int[] array = new int[5];
		array[0] = wheel1.getCurrentItem();
		array[1] = wheel2.getCurrentItem();
		array[2] = wheel3.getCurrentItem();
		array[3] = wheel4.getCurrentItem();
		array[4] = type;
		return array;
	}

	public void setOnBtnClickListener(View.OnClickListener listener) {
		mView.findViewById(R.id.ok_btn).setOnClickListener(listener);
	}

	/**
	 * type is flipped before the wheels are rebuilt because initWheel reads it, and times already
	 * holds positions in the new calendar.
	 */
	private void initCheckDialog(int[] times) {
		if (type == 1)
			type = 2;
		else
			type = 1;
		// A conversion that failed returns an empty array, and then wheelIndexes[0] throws
		// ArrayIndexOutOfBoundsException.
		initWheel(R.id.w_1, times);
		initWheel(R.id.w_2, times);
		initWheel(R.id.w_3, times);
		initWheel(R.id.w_4, times);
	}

	@SuppressLint("SimpleDateFormat")
	private int[] getSolarTimes() {
		int[] arrays = new int[0];
		String[] years = Config.getYears();
		// Runs when switching to solar, so the wheels still show lunar labels and day positions
		// are read against the lunar day list.
		String[] days = Config.getLunarDays();
		String[] hours = Config.getHours();
		int[] wheelArrays = getWheelDataArray();
		String[] lunarMonthArray = Config.getLunarMonthsForYear(wheelArrays[0] + LunarCalendar.MIN_YEAR);
		// Wheel positions are mapped back to their labels, e.g. year position 0 gives the label
		// for LunarCalendar.MIN_YEAR.
		String strDate = lunarToSolar(years[wheelArrays[0]],
				lunarMonthArray[wheelArrays[1]], days[wheelArrays[2]]);
		// lunarToSolar builds the string in this year, month, day shape without zero padding;
		// SimpleDateFormat still parses the numeric fields.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date date = sf.parse(strDate);
			Calendar calendar = Calendar.getInstance();// 日历对象
			calendar.setTime(date);// 赋值
			arrays = new int[4];
			// Calendar.MONTH is zero-based, matching month wheel positions directly, while
			// DAY_OF_MONTH needs -1 to become a position.
			int nowYear = calendar.get(Calendar.YEAR) - LunarCalendar.MIN_YEAR;
			int nowMonth = calendar.get(Calendar.MONTH);
			int nowDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			arrays[0] = nowYear;
			arrays[1] = nowMonth;
			arrays[2] = nowDay;
			// The hour position carries over unchanged, since both calendars share the same hour
			// labels.
			arrays[3] = wheelArrays[3];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return arrays;
	}

	/**
	 * Turns wheel labels into a solar date string: the year suffix is stripped, the day becomes
	 * its position + 1 in the lunar day list (the label at position 4 gives day 5, and an
	 * unmatched label leaves 0), and a leap marker in the month label sets the leap flag.
	 */
	private String lunarToSolar(String yearLabel, String monthLabel, String dayLabel) {
		String iYear = yearLabel.replaceAll("年", "");
		int yearInt = Integer.parseInt(iYear);
		String[] lunarDays = Config.getLunarDays();
		int day = 0;
		for (int i = 0; i < lunarDays.length; i++) {
			if (lunarDays[i].equals(dayLabel))
				day = i + 1;
		}
		boolean isLeapMonth = false;
		if (monthLabel.contains("闰"))
			isLeapMonth = true;
		int[] solar = LunarCalendar.lunarToSolar(yearInt,
				Config.getIndexMonth(monthLabel), day, isLeapMonth);
		return solar[0] + "年" + solar[1] + "月" + solar[2] + "日";
	}

	/**
	 * 阴历
	 */
	private int[] getLunarTimes() {
		// Runs when switching to lunar, so the wheels show solar labels that are concatenated and
		// parsed into a date before conversion.
		int[] arrays = new int[0];
		String[] years = Config.getYears();
		String[] month = Config.getMonths();
		String[] days = Config.get31Days();
		String[] hours = Config.getHours();
		int[] wheelArrays = getWheelDataArray();
		String date = years[wheelArrays[0]] + month[wheelArrays[1]]
				+ days[wheelArrays[2]];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date date1 = sf.parse(date);
			Calendar calendar = Calendar.getInstance();// 日历对象
			calendar.setTime(date1);// 赋值
			arrays = new int[4];
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			Solar solarDate = new Solar();
			solarDate.solarDay = calendar.get(Calendar.DATE);
			solarDate.solarMonth = calendar.get(Calendar.MONTH) + 1;
			solarDate.solarYear = calendar.get(Calendar.YEAR);
			Lunar lunarDate = LunarSolarConverter.SolarToLunar(solarDate);
			String yearLabel = lunarDate.lunarYear + "年";
			// The month label is rebuilt in the same form as the Config month list, including the
			// leap marker, so the equals lookup below can find its position.
			String monthLabel = (lunarDate.isleap ? "闰" : "")
					+ chineseNumber[lunarDate.lunarMonth - 1] + "月";
			String dayLabel = getChinaDayString(lunarDate.lunarDay);
			TagUtil.TagDebug(yearLabel + monthLabel + dayLabel);
			// The trailing year suffix is removed so the number can be parsed and turned back into
			// a wheel position.
			String tempYear = yearLabel.subSequence(0, yearLabel.length() - 1)
					.toString();
			int lunarYear = Integer.parseInt(tempYear);
			int yearIndex = lunarYear - LunarCalendar.MIN_YEAR;
			String[] months = Config.getLunarMonthsForYear(lunarYear);
			String[] lunarDays = Config.getLunarDays();
			int monthIndex = 0, dayIndex = 0;
			// A label with no match leaves the position at 0, the first month or day.
			for (int i = 0; i < months.length; i++) {
				if (months[i].equals(monthLabel)) {
					monthIndex = i;
				}
			}
			for (int i = 0; i < lunarDays.length; i++) {
				if (lunarDays[i].equals(dayLabel)) {
					dayIndex = i;
				}
			}
			arrays[0] = yearIndex;
			arrays[1] = monthIndex;
			arrays[2] = dayIndex;
			arrays[3] = wheelArrays[3];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return arrays;
	}

	/**
	 * Numerals one through twelve; months use them directly, and getChinaDayString uses the first
	 * ten as the units digit of a day.
	 */
	final static String[] chineseNumber = new String[] { "一", "二", "三", "四", "五",
			"六", "七", "八", "九", "十", "十一", "十二" };

	/**
	 * Builds a lunar day label from a tens prefix and a units numeral, e.g. day 15 gives n = 4 and
	 * chineseTen[1] + chineseNumber[4]; day 30 gives n = 9 and chineseTen[3] + chineseNumber[9];
	 * days 10 and 20 are special-cased, and any day above 30 returns an empty string.
	 */
	public static String getChinaDayString(int day) {
		String chineseTen[] = new String[] { "初", "十", "廿", "三" };
		int n = day % 10 == 0 ? 9 : day % 10 - 1;
		if (day > 30)
			return "";
		if (day == 10)
			return "初十";
		else if (day == 20)
			return "二十";
		else
			return chineseTen[day / 10] + chineseNumber[n];
	}

	/**
	 * Gregorian month length for a 1-based month; e.g. 1900 is divisible by 100 but not 400, so
	 * February gives 28, while 2000 gives 29.
	 */
	private int daysInMonth(int iYear, int iMonth) {
		switch (iMonth) {
		case 1:
			return 31;
		case 3:
			return 31;
		case 5:
			return 31;
		case 7:
			return 31;
		case 8:
			return 31;
		case 10:
			return 31;
		case 12:
			return 31;
		case 2:
			if (((iYear % 4 == 0 && iYear % 100 != 0) || iYear % 400 == 0))
				return 29;
			else
				return 28;
		default:
			return 30;
		}
	}

	/**
	 * Any count other than 31, 28 or 29 falls through to the 30-day label list.
	 */
	private String[] getDaysArray(int days) {
		String[] daysArray;
		if (days == 31)
			daysArray = Config.get31Days();
		else if (days == 28) {
			daysArray = Config.get28Days();
		} else if (days == 29) {
			daysArray = Config.get29Days();
		} else {
			daysArray = Config.get30Days();
		}
		return daysArray;
	}

}
