/*
 * Shows a dialog with four wheels for year, month, day and hour, whose month and day labels are
 * solar or lunar depending on a radio group. Both constructors store the lunar index array and
 * call initView. initView parses the type string and fills every wheel from the solar or lunar
 * index array. Toggling the radio later sets type and rebuilds only the month and day wheels.
 * Callers read the chosen indexes, plus type, through getWheelDataArray, usually from the listener
 * attached to the OK button.
 */
package com.xq.zysmb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RadioGroup;

import com.xq.zysmb.Config;
import com.xq.zysmb.R;
import com.xq.zysmb.util.TagUtil;
import com.xq.zysmb.wheel.AbstractWheel;
import com.xq.zysmb.wheel.ArrayWheelAdapter;
import com.xq.zysmb.wheel.OnWheelChangedListener;
import com.xq.zysmb.wheel.OnWheelScrollListener;

public class TimeDialog extends Dialog {

	/**
	 * initWheel reads this to choose the month and day labels, and getWheelDataArray returns it as
	 * the fifth element.
	 */
	private int type = 1; // 1 阳历 2 阴历

	/**
	 * Kept so the radio listener can rebuild the month and day wheels from lunar indexes after
	 * construction.
	 */
	private int[] arrayLunar = null;

	/**
	 * Assigned by initWheel during construction; getWheelDataArray reads their current items.
	 */
	public AbstractWheel wheel1;
	public AbstractWheel wheel2;
	public AbstractWheel wheel3;
	public AbstractWheel wheel4;

	// Wheel scrolled flag
	private boolean wheelScrolled = false;

	// Wheel scrolled listener
	private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		// The flag stays true from the start of a drag until it settles, so changedListener can
		// tell user scrolling from programmatic changes.
		public void onScrollingStarted(AbstractWheel wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(AbstractWheel wheel) {
			wheelScrolled = false;
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {

			}
		}
	};

	/**
	 * This overload ignores width.
	 */
	public TimeDialog(Context context, int width, int[] arraySolar,
			int[] arrayLunar, String type) {
		super(context, R.style.CusDialog);
		this.arrayLunar = arrayLunar;
		initView(arraySolar, type);
	}

	/**
	 * Any type string other than "1" that parses as an integer selects lunar mode; a non-numeric
	 * string makes Integer.parseInt throw NumberFormatException.
	 */
	public TimeDialog(Context context, int[] arraySolar, int[] arrayLunar,
			String type) {
		super(context, R.style.CusDialog);
		this.arrayLunar = arrayLunar;
		initView(arraySolar, type);
	}

	/**
	 * time must hold at least four indexes ordered {year, month, day, hour}, or initWheel throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void initView(final int[] time, String type) {
		setContentView(R.layout.dialog_time);
		setCanceledOnTouchOutside(false);
		this.type = Integer.parseInt(type);
		final RadioGroup radioGroup = this
				.findViewById(R.id.radiogroup);
		if (this.type == 1) {

			initWheel(R.id.w_1, time);
			initWheel(R.id.w_2, time);
			initWheel(R.id.w_3, time);
			initWheel(R.id.w_4, time);

			// radio2 stands for solar and radio1 for lunar, matching the cases in the listener
			// below.
			radioGroup.check(R.id.radio2);
		} else {

			initWheel(R.id.w_1, arrayLunar);
			initWheel(R.id.w_2, arrayLunar);
			initWheel(R.id.w_3, arrayLunar);
			initWheel(R.id.w_4, arrayLunar);

			radioGroup.check(R.id.radio1);
		}
		// The listener is attached after the initial check() so that call does not rebuild the
		// wheels a second time; year and hour keep their positions on toggle.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.radio1:
							// type must change before initWheel runs, because initWheel reads it
							// to pick the month and day label arrays.
							TimeDialog.this.type = 2;
							initWheel(R.id.w_2, arrayLunar);
							initWheel(R.id.w_3, arrayLunar);
							break;
						case R.id.radio2:
							TimeDialog.this.type = 1;
							initWheel(R.id.w_2, time);
							initWheel(R.id.w_3, time);
							break;
						}

					}
				});

	}

	/**
	 * wheelIndexes holds the wheel indexes {year, month, day, hour}; each must fall inside the
	 * adapter range used for that wheel.
	 */
	private void initWheel(int id, int[] wheelIndexes) {
		// Dispatches on the view id, so each call configures exactly one wheel and reads only its
		// own slot of wheelIndexes.
		switch (id) {
		case R.id.w_1:
			wheel1 = getWheel(id);
			wheel1.setVisibleItems(5);
			String[] years = Config.getYears();
			ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
					getContext(), years);
			wheel1.setViewAdapter(adapter1);

			// The value is a position in the label array, not a year, e.g. 3 selects the fourth
			// label of Config.getYears().
			int pTime1 = wheelIndexes[0];
			TagUtil.TagDebug("年份:" + pTime1);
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
				months = Config.getLunarMonths();
			ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(
					getContext(), months);
			wheel2.setViewAdapter(adapter2);
			int pTime2 = wheelIndexes[1];
			TagUtil.TagDebug("月份:" + pTime2);
			wheel2.setCurrentItem(pTime2);
			wheel2.addChangingListener(changedListener);
			wheel2.addScrollingListener(scrolledListener);
			wheel2.setCyclic(true);
			wheel2.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_3:

			wheel3 = getWheel(id);
			String[] days;
			// Solar mode always offers 31 day labels here, whatever the month.
			if (type == 1)
				days = Config.get31Days();
			else
				days = Config.getLunarDays();
			ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(
					getContext(), days);
			wheel3.setViewAdapter(adapter3);
			int pTime3 = wheelIndexes[2];
			TagUtil.TagDebug("天数:" + pTime3);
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
					getContext(), hours);
			wheel4.setViewAdapter(adapter4);
			int pTime4 = wheelIndexes[3];
			TagUtil.TagDebug("小时:" + pTime4);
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
		return findViewById(id);
	}

	/**
	 * Returns {year, month, day, hour, type}, the first four being wheel positions, e.g. {30, 1,
	 * 14, 8, 1} for the 31st year label, second month, 15th day, ninth hour, solar.
	 */
	public int[] getWheelDataArray() {
		int[] array = new int[5];
		array[0] = wheel1.getCurrentItem();
		array[1] = wheel2.getCurrentItem();
		array[2] = wheel3.getCurrentItem();
		array[3] = wheel4.getCurrentItem();
		array[4] = type;
		return array;
	}

	/**
	 * The dialog does not dismiss itself; the listener decides when to read getWheelDataArray and
	 * close it.
	 */
	public void setOnBtnClickListener(View.OnClickListener listener) {
		findViewById(R.id.ok_btn).setOnClickListener(listener);
	}

}
