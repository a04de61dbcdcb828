// Stand-in for Android-PickerView 4's com.bigkoo.pickerview.view.OptionsPickerView (one level, a NumberPicker in a bottom dialog).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen: cancel, title and submit on top, a wheel of the options
 * below. Submit tells the listener the chosen index (the submit button as the View).
 */
public class OptionsPickerView<T> {

	private final Context context;
	private final OnOptionsSelectListener listener;
	private final String titleText;
	private final String submitText;
	private final int submitColor;
	private final int dividerColor;
	private final int selectOption;

	private List<T> options = new ArrayList<T>();
	private int selected;
	private Dialog dialog;
	private NumberPicker wheel;

	public OptionsPickerView(Context context, OnOptionsSelectListener listener, String titleText, String submitText,
			int submitColor, int dividerColor, int selectOption) {
		this.context = context;
		this.listener = listener;
		this.titleText = titleText;
		this.submitText = submitText;
		this.submitColor = submitColor;
		this.dividerColor = dividerColor;
		this.selectOption = selectOption;
	}

	/** Sets the options shown (their toString) and selects the builder's select option. */
	public void setPicker(List<T> optionsItems) {
		// This stub keeps only one level. Android-PickerView also takes second and third levels
		// through setPicker overloads, whereas here options2 and options3 are always reported as
		// 0.
		options = optionsItems == null ? new ArrayList<T>() : optionsItems;
		selected = options.isEmpty() ? 0 : Math.max(0, Math.min(selectOption, options.size() - 1));
		if (wheel != null) {
			fillWheel();
		}
	}

	public void show() {
		if (dialog == null) {
			createDialog();
			fillWheel();
		} else {
			// A cancelled scroll is not kept: the wheel opens on the last submitted option.
			wheel.setValue(selected);
		}
		dialog.show();
	}

	private void fillWheel() {
		String[] labels = new String[Math.max(1, options.size())];
		labels[0] = "";
		for (int i = 0; i < options.size(); i++) {
			labels[i] = String.valueOf(options.get(i));
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(labels.length - 1);
		wheel.setDisplayedValues(labels);
		wheel.setValue(selected);
	}

	private void createDialog() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setTextColor(submitColor);
		cancel.setBackgroundColor(Color.TRANSPARENT);
		TextView title = new TextView(context);
		title.setText(titleText);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		Button submit = new Button(context);
		submit.setText(submitText);
		submit.setTextColor(submitColor);
		submit.setBackgroundColor(Color.TRANSPARENT);
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(context);
		divider.setBackgroundColor(dividerColor);
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		wheel = new NumberPicker(context);
		wheel.setWrapSelectorWheel(false);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// This stub always opens a Dialog, whereas Android-PickerView by default attaches its view
		// to the activity's decor view instead.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Nothing to choose from an empty list: the listener is not told.
				if (options.isEmpty()) {
					return;
				}
				selected = wheel.getValue();
				if (listener != null) {
					// This stub passes the submit button here, whereas Android-PickerView passes
					// the view that was given to show(View).
					listener.onOptionsSelect(selected, 0, 0, v);
				}
			}
		});
	}
}
