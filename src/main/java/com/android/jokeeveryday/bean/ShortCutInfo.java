/*
 * Plain data holder with public name, icon, url, eventid and isshow fields.
 */
package com.android.jokeeveryday.bean;

public class ShortCutInfo {
    public String name;
    public String icon;
    public String url;
    public String eventid;
    public boolean isshow;
}
