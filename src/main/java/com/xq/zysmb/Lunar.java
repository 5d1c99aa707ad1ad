/*
 * Plain holder for a lunar calendar date with a leap flag.
 */
package com.xq.zysmb;

public class Lunar {
    public boolean isleap;
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;

}
