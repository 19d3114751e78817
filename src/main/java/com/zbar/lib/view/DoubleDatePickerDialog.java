/*
 * Alert dialog with two DatePickers, both starting at the given date. The positive button passes
 * both pickers, with each one's year, zero-based month and day, to the callback. The negative
 * button only closes the dialog. When dayVisible is false, each picker's day field is hidden,
 * leaving year and month.
 */
package com.zbar.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zbar.lib.R;

/**
 * 选择起止日期的对话框
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final DatePicker startPicker;
	private final DatePicker endPicker;
	private final OnDateSetListener callBack;

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean dayVisible) {
		super(context, theme);
		this.callBack = callBack;
		// The dialog handles both buttons itself through onClick, which branches on which.
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		startPicker = (DatePicker) view.findViewById(R.id.datePickerStart);
		endPicker = (DatePicker) view.findViewById(R.id.datePickerEnd);
		// No change listeners are set, so picker values are read only when the positive button is
		// pressed.
		startPicker.init(year, monthOfYear, dayOfMonth, null);
		endPicker.init(year, monthOfYear, dayOfMonth, null);
		if (!dayVisible) {// 隐藏“日”
			// Resolves the framework's "day" view id, which is then hidden inside each picker.
			int day = Resources.getSystem().getIdentifier("day", "id", "android");
			startPicker.findViewById(day).setVisibility(View.GONE);
			endPicker.findViewById(day).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative presses fall through, because AlertDialog closes itself after either button.
		if (which == BUTTON_POSITIVE) {
			callBack.onDateSet(startPicker, startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
					endPicker, endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
		}
	}
}
