/*
 * Mutable holder pairing an android.graphics.Point with two strings, dushu and title.
 */
package com.ixvarex.remoteyun.bean;

import android.graphics.Point;

public class PointBean {
    public Point point;
    public String dushu;
    public String title;
}
