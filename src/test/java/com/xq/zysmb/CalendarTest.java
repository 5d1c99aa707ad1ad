/*
 * Drives the date picker that the page opens through the JavaScript bridge, and the lunar and
 * solar converters behind it. open calls opencalendar, drains the looper and takes the latest
 * PopupWindow. labels joins the four wheels' shown texts, so one string checks year, month, day
 * and hour together. Pressing ok must load a SetCalendar call into the browser. Its arguments are
 * the solar date text, the mode, the field name and, in lunar mode, the lunar text. The conversion
 * checks pin leap-month cases, where the year's month list gains an extra entry and later month
 * indexes shift by one.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.loaded;
import static com.xq.zysmb.TestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.xq.zysmb.util.LunarCalendar;
import com.xq.zysmb.util.LunarSolarConverter;
import com.xq.zysmb.util.LunarUtil;
import com.xq.zysmb.view.TimeDialog;
import com.xq.zysmb.view.TimePopupWindow;
import com.xq.zysmb.wheel.AbstractWheel;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The first argument comes back as the third SetCalendar argument. The expected labels show
     * that type "1" opens on solar wheels and "2" on lunar wheels.
     */
    private static TimePopupWindow open(MainActivity activity, String settime, String type) {
        bridge(activity).opencalendar("birth", settime, type);
        // The bridge call's work is drained from the main looper before the popup is looked up, so
        // the popup read is the one this call opened.
        idle();
        return (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads the text the adapter gives for the current index rather than the index itself, so
     * checks stay right when a leap month shifts the month indexes.
     */
    private static String label(AbstractWheel wheel) {
        return wheel.getViewAdapter().getItemText(wheel.getCurrentItem()).toString();
    }

    private static String labels(TimePopupWindow popup) {
        return label(popup.wheel1) + label(popup.wheel2) + label(popup.wheel3) + label(popup.wheel4);
    }

    @Test
    public void solarPickerSendsTheDateAndSwitchesToLunar() {
        MainActivity activity = start(MainActivity.class);
        TimePopupWindow popup = open(activity, "2024-03-05 08:00", "1");
        assertTrue(popup.isShowing());
        assertEquals("2024年03月05日08时", labels(popup));
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        // In solar mode the day and hour are split by a space and the fourth argument is empty.
        assertEquals("javascript:SetCalendar(\"2024年03月05日 08时\",\"1\",\"birth\",\"\")", loaded(activity));

        popup = open(activity, "2024-03-05 08:00", "1");
        // radio1 turns the same wheels to lunar, where 2024-03-05 shows as the first month, day
        // 25, with the hour kept. radio2 must bring back the exact solar date.
        popup.getContentView().findViewById(R.id.radio1).performClick();
        assertEquals("2024年一月廿五08时", labels(popup));
        popup.getContentView().findViewById(R.id.radio2).performClick();
        assertEquals("2024年03月05日08时", labels(popup));
    }

    @Test
    public void lunarPickerAfterALeapMonthSendsTheRightSolarDate() {
        MainActivity activity = start(MainActivity.class);
        TimePopupWindow popup = open(activity, "2023-05-01 10:00", "2");
        assertEquals("2023年三月十二10时", labels(popup));
        // The day wheel's length comes from daysInLunarMonth for the shown lunar month, not from a
        // fixed count.
        assertEquals(LunarCalendar.daysInLunarMonth(2023, 3), popup.wheel3.getItemsCount());
        // Index 3 is the plain third month, because 2023's month list has the leap second month at
        // index 2, as the list check below shows. Day index 0 is the first day, which the expected
        // call converts to 2023-04-20.
        popup.wheel2.setCurrentItem(3);
        popup.wheel3.setCurrentItem(0);
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        assertEquals("javascript:SetCalendar(\"2023年4月20日 10时\",\"2\",\"birth\",\"2023年三月初一 10时\")",
                loaded(activity));

        popup = open(activity, "2023-04-01 10:00", "2");
        // Solar 2023-04-01 falls in the leap second month, so the month wheel opens on that entry
        // and the day wheel holds its 29 days.
        assertEquals("2023年闰二月十一10时", labels(popup));
        assertEquals(29, popup.wheel3.getItemsCount());
        // Dragging instead of calling setCurrentItem goes through the wheel's scroll-and-settle
        // path. The 29-day count is checked after each move, going to the third month and back to
        // the leap month.
        drag(popup.wheel2, -0.7f);
        assertEquals("三月", label(popup.wheel2));
        assertEquals(29, popup.wheel3.getItemsCount());
        drag(popup.wheel2, 0.7f);
        assertEquals("闰二月", label(popup.wheel2));
        assertEquals(29, popup.wheel3.getItemsCount());
        // Index 10 is the eleventh day, which in the leap second month the expected call maps back
        // to 2023-04-01.
        popup.wheel3.setCurrentItem(10);
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        assertEquals("javascript:SetCalendar(\"2023年4月1日 10时\",\"2\",\"birth\",\"2023年闰二月十一 10时\")",
                loaded(activity));
    }

    /** Drags the wheel by a part of one item's height: up (negative) moves to the next item. */
    private static void drag(AbstractWheel wheel, float items) {
        long now = SystemClock.uptimeMillis();
        // Finger offset in pixels, taking one item as 40 dp times the density. For example, -0.7
        // moves the finger up seven tenths of an item from y 100.
        float y = 100 + items * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of idle lets the scroll animation finish, so the wheel rests on a whole item
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void draggingTheMonthWheelSettlesOnTheNextMonthAndRefreshesItsDays() {
        MainActivity activity = start(MainActivity.class);
        // Starting on January 31 means the move to February changes the day wheel's length. The
        // test expects 28 items with the first day selected.
        TimePopupWindow popup = open(activity, "2023-01-31 08:00", "1");
        AbstractWheel month = popup.wheel2;
        drag(month, -0.7f);
        assertEquals("02月", label(month));
        assertEquals(28, popup.wheel3.getItemsCount());
        assertEquals("01日", label(popup.wheel3));
    }

    @Test
    public void conversionWorksBothWaysAroundALeapMonth() {
        // lunarToSolar takes year, month, day and a leap flag, so month 2 day 1 gives different
        // dates for the leap and the plain second month. solarToLunar returns year, month, day and
        // a last value of 1 for a leap month or 0 otherwise. 2024-02-09 and 2024-02-10 fall on
        // either side of the lunar new year.
        assertArrayEquals(new int[]{2023, 3, 22}, LunarCalendar.lunarToSolar(2023, 2, 1, true));
        assertArrayEquals(new int[]{2023, 2, 20}, LunarCalendar.lunarToSolar(2023, 2, 1, false));
        assertArrayEquals(new int[]{2023, 4, 20}, LunarCalendar.lunarToSolar(2023, 3, 1, false));
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar.solarToLunar(2023, 3, 22));
        assertArrayEquals(new int[]{2024, 1, 1, 0}, LunarCalendar.solarToLunar(2024, 2, 10));
        assertArrayEquals(new int[]{2023, 12, 30, 0}, LunarCalendar.solarToLunar(2024, 2, 9));
        // LunarSolarConverter and LunarUtil are each checked on 2020-05-23, the first day of the
        // leap fourth month.
        Solar solar = new Solar();
        solar.solarYear = 2020;
        solar.solarMonth = 5;
        solar.solarDay = 23;
        Lunar lunar = LunarSolarConverter.SolarToLunar(solar);
        assertTrue(lunar.isleap && lunar.lunarYear == 2020 && lunar.lunarMonth == 4 && lunar.lunarDay == 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.MAY, 23);
        assertEquals("2020年闰四月初一", LunarUtil.getLunarUtil(calendar));
        assertEquals(29, LunarCalendar.daysInLunarMonth(2024, 1));
        assertEquals(30, LunarCalendar.daysInLunarMonth(2024, 2));
        // In the month list a leap month follows its plain month, so in 2023 the third month moves
        // from index 2 to index 3.
        assertArrayEquals(new String[]{"一月", "二月", "闰二月", "三月"},
                java.util.Arrays.copyOf(Config.getLunarMonthsForYear(2023), 4));
        assertEquals(4, Config.getIndexMonth("闰四月"));
    }

    @Test
    public void timeDialogOpensInBothModes() {
        MainActivity activity = start(MainActivity.class);
        // Each array holds year, month, day and hour as wheel indexes. Solar month 2 and day 4
        // show as 03月 and 05日, and lunar month 0 and day 24 show as 一月 and 廿五.
        int[] solar = {124, 2, 4, 8};
        int[] lunar = {124, 0, 24, 8};
        // The extra int argument selects the other constructor. With mode "2" the dialog opens on
        // the lunar wheels.
        TimeDialog lunarDialog = new TimeDialog(activity, 0, solar, lunar, "2");
        lunarDialog.show();
        assertEquals("一月", label(lunarDialog.wheel2));
        assertEquals("廿五", label(lunarDialog.wheel3));
        lunarDialog.findViewById(R.id.radio2).performClick();
        assertEquals("03月", label(lunarDialog.wheel2));
        // After radio2, getWheelDataArray returns the four solar indexes followed by one more
        // value, 1 here.
        assertArrayEquals(new int[]{124, 2, 4, 8, 1}, lunarDialog.getWheelDataArray());

        TimeDialog solarDialog = new TimeDialog(activity, solar, lunar, "1");
        solarDialog.show();
        assertEquals("05日", label(solarDialog.wheel3));
        solarDialog.findViewById(R.id.radio1).performClick();
        assertEquals("廿五", label(solarDialog.wheel3));
    }
}
