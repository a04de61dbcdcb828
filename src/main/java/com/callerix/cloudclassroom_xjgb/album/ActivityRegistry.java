/*
 * Static, process-wide holders: a shared list of activities and a selection limit of 10.
 */
package com.callerix.cloudclassroom_xjgb.album;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//Activity注册
public class ActivityRegistry {
	public static List<Activity> activities = new ArrayList<Activity>();
	public static int maxSelect=10;
}
