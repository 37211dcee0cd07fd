/*
 * Wraps an AlertDialog holding a DatePicker that starts on today and keeps the chosen day as a
 * yyyy-MM-dd string. The constructor builds the dialog once, so showDatePicker can be called
 * repeatedly. Each picker change overwrites date. The confirm button writes date into the given
 * TextView and, when a JuyiNetWorker was supplied, sends it through clientSave with the current
 * user's token and "5".
 */
package com.welvatro.juyi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiNetWorker;
import com.welvatro.juyi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xtom.frame.XtomObject;

public class DatePickerDialog extends XtomObject implements
		DatePicker.OnDateChangedListener {

	private Context context;
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TextView tv;
	/**
	 * Holds the last chosen day, which the confirm button reads.
	 */
	private String date;
	private JuyiNetWorker worker;

	public DatePickerDialog(Context context, TextView tv,JuyiNetWorker worker) {
		this.context = context;
		this.tv = tv;
		this.worker = worker;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_datepicker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
		// The pattern formats date and time, and the split keeps only the part before the comma.
		// This seeds date, so confirming without touching the picker still submits today.
		date = sdf.format(calendar.getTime()).split(",")[0];
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		dialog = new AlertDialog.Builder(context)
				.setIcon(null)
				.setTitle("选择日期")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("static-access")
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								tv.setText(date);
								// The worker is optional; with null the dialog only fills the
								// TextView.
								if(worker!=null)
									worker.clientSave
									(JuyiApplication.getInstance().getUser().getToken(), "5", date);
							}
						}).setNegativeButton("取消", null).create();
	}

	public void showDatePicker() {
		dialog.show();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based like DatePicker's monthOfYear, so the value passes
		// straight through. The time of day is left at now but is cut off by the split.
		calendar.set(year, monthOfYear, dayOfMonth);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
		date = sdf.format(calendar.getTime()).split(",")[0];
	}

}
