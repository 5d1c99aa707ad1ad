/*
 * Plain data holder pairing a number string with an integer id.
 */
package com.xq.zysmb;

public class NumberInfo {
    public String numberString;
    public int id;
}
