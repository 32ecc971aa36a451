/*
 * Lets the user pick an opening and a closing time of day and returns them as "HH:MM" strings to
 * the screen that started it. initView reads both values from the intent extras, normalizes them
 * and parses them into the four hour and minute fields. Tapping a row opens a 24-hour
 * TimePickerDialog seeded from those fields, and its listener writes the choice back to the fields
 * and the label. OK formats the fields into the openTime and closeTime extras with RESULT_OK,
 * while Cancel returns RESULT_CANCELED with no times.
 */
package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlero.common.NetworkUtil;
import com.garlero.yh95013.R;

public class SettingOpenTimeActivity extends BaseActivity implements
		OnClickListener {
	private TextView tv_set_opentime_info, tv_set_closetime_info;
	static final int OPEN_TIME_DLG_ID = 0;
	static final int CLOSE_TIME_DLG_ID = 1;
	private int openTimeHour = 0;
	private int openTimeMinute = 0;
	private int closeTimeHour = 0;
	private int closeTimeMinute = 0;

	@Override
	protected int getContentView() {
		return R.layout.activity_setting_opentime;
	}

	@Override
	protected void initView() {

		Bundle extras = this.getIntent().getExtras();
		String openTime = extras.getString("openTime");
		String closeTime = extras.getString("closeTime");

		// Only a five-character value is parsed below, by fixed positions, so it must have the
		// form "HH:MM"; any other length falls back to the whole-day defaults 00:00 and 23:59.
		if (openTime.length() != 5) {
			openTime = "00:00";
		}
		if (closeTime.length() != 5) {
			closeTime = "23:59";
		}
		// The picker's hour runs from 0 to 23, so "24:00" is shown and returned as 23:59 instead.
		if (closeTime.equals("24:00")) {
			closeTime = "23:59";
		}

		// Characters 0-1 give the hour and 3-4 the minute, so "09:30" parses to 9 and 30.
		openTimeHour = Integer.parseInt(openTime.substring(0, 2));
		openTimeMinute = Integer.parseInt(openTime.substring(3, 5));
		closeTimeHour = Integer.parseInt(closeTime.substring(0, 2));
		closeTimeMinute = Integer.parseInt(closeTime.substring(3, 5));

		tv_set_closetime_info = (TextView) findViewById(R.id.tv_set_closetime_info);
		tv_set_opentime_info = (TextView) findViewById(R.id.tv_set_opentime_info);

		findViewById(R.id.rl_set_opentime).setOnClickListener(this);
		findViewById(R.id.rl_set_closetime).setOnClickListener(this);
		findViewById(R.id.btn_seting_opentime_cancel).setOnClickListener(this);
		findViewById(R.id.btn_seting_opentime_ok).setOnClickListener(this);

		tv_set_opentime_info.setText(openTime);
		tv_set_closetime_info.setText(closeTime);

	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
	}

	@Override
	public void registerListener() {
	}

	@Override
	public void unregisterListener() {
	}

	/**
	 * Picking a time changes only the fields and the label; nothing goes back to the caller until
	 * OK is pressed.
	 */
	private OnTimeSetListener mOpenTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			openTimeHour = hourOfDay;
			openTimeMinute = minute;
			String time = String.format("%02d:%02d", hourOfDay, minute);

			tv_set_opentime_info.setText(time);
		}
	};

	// the callback received when the user "sets" the time in the dialog
	private OnTimeSetListener mCloseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			closeTimeHour = hourOfDay;
			closeTimeMinute = minute;

			String time = String.format("%02d:%02d", hourOfDay, minute);
			tv_set_closetime_info.setText(time);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity builds each dialog on the first showDialog call for its id and reuses it
		// afterwards, so the seed time is read from the fields only once; an unknown id yields
		// null.
		Dialog dialog = null;

		switch (id) {
		case OPEN_TIME_DLG_ID:
			dialog = new TimePickerDialog(this, mOpenTimeSetListener,
					openTimeHour, openTimeMinute, true);
			dialog.setTitle("");
			break;
		case CLOSE_TIME_DLG_ID:
			dialog = new TimePickerDialog(this, mCloseTimeSetListener,
					closeTimeHour, closeTimeMinute, true);
			dialog.setTitle("");
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.rl_set_opentime:
			this.showDialog(OPEN_TIME_DLG_ID);
			break;
		case R.id.rl_set_closetime:
			this.showDialog(CLOSE_TIME_DLG_ID);
			break;
		case R.id.btn_seting_opentime_cancel:
			Intent intentCancel = new Intent();
			setResult(Activity.RESULT_CANCELED, intentCancel);
			finish();
			break;
		case R.id.btn_seting_opentime_ok:
			// Without a network the network dialog is shown and the screen stays open, so the
			// chosen times are not returned.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				NetworkUtil.networkDialog(this);
				break;
			}
			int open = openTimeHour * 100 + openTimeMinute;
			int close = closeTimeHour * 100 + closeTimeMinute;

			// %02d pads single digits, so hour 7 and minute 5 become "07:05", the same layout
			// initView accepts.
			String openTime = String.format("%02d:%02d", openTimeHour,
					openTimeMinute);
			String closeTime = String.format("%02d:%02d", closeTimeHour,
					closeTimeMinute);

			Intent intentOk = new Intent();
			intentOk.putExtra("openTime", openTime);
			intentOk.putExtra("closeTime", closeTime);
			setResult(Activity.RESULT_OK, intentOk);
			finish();
			break;
		default:
			break;
		}
	}

}
