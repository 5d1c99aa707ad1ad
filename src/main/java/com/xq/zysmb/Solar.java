/*
 * Plain holder for a solar calendar date as year, month and day.
 */
package com.xq.zysmb;

public class Solar {
    public int solarYear;
    public int solarMonth;
    public int solarDay;
}
