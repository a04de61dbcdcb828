// Stand-in for Android-PickerView 4's com.bigkoo.pickerview.builder.OptionsPickerBuilder.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Collects the picker's settings; build() makes the picker. */
public class OptionsPickerBuilder {

	private final Context context;
	private final OnOptionsSelectListener listener;
	private String titleText = "";
	private String submitText = "确定";
	private int dividerColor = Color.LTGRAY;
	/**
	 * The picker in this stub also paints its cancel button with this colour, unlike
	 * Android-PickerView, which has a separate cancel-colour setter.
	 */
	private int submitColor = Color.BLUE;
	private int selectOption;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public OptionsPickerBuilder setTitleText(String text) {
		titleText = text;
		return this;
	}

	public OptionsPickerBuilder setSubmitText(String text) {
		submitText = text;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int color) {
		dividerColor = color;
		return this;
	}

	public OptionsPickerBuilder setSubmitColor(int color) {
		submitColor = color;
		return this;
	}

	/** The index selected when the picker opens. */
	public OptionsPickerBuilder setSelectOptions(int option1) {
		selectOption = option1;
		return this;
	}

	public <T> OptionsPickerView<T> build() {
		return new OptionsPickerView<T>(context, listener, titleText, submitText, submitColor, dividerColor, selectOption);
	}
}
