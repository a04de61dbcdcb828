/*
 * Holds one list row's child views in public fields, so an adapter can look them up once after
 * inflating and reuse them when the row is reused.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemHolder{
	public ImageView  iconView;
	public TextView   titleView;
	public ImageView  thumbView;
	public TextView   timeView;
	public RelativeLayout container;
	public TextView   sizeView;
	public TextView   actionView;
	public TextView   statusView;
	public TextView   extraView;
	public TextView   percentView;
	public TextView   progressText;
	public ProgressBar progressBar;
}
