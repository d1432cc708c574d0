package com.brivarel.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.brivarel.R;
import com.brivarel.define.defineCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker for a "yyyy-MM-dd HH:mm:ss" field. The confirmed value also becomes
 * MainActivity.nCurdate, which the ST commands send.
 */
public class DateTimePickerDialog {
	private Activity activity;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the pickers set from inputDate's text (now, when it is not a valid date). type 0 is
	 * date and time, the only kind the callers ask for.
	 */
	public void dateTimePicKDialog(final EditText inputDate, int type) {
		Calendar calendar = Calendar.getInstance();
		format.setLenient(false);
		try {
			calendar.setTime(format.parse(inputDate.getText().toString().trim()));
		} catch (ParseException e) {
			// e.g. the initial "0000-00-00 00:00:00 "
		}
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity)
				.setView(view)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Calendar c = Calendar.getInstance();
								c.clear();
								c.set(datePicker.getYear(), datePicker.getMonth(),
										datePicker.getDayOfMonth(),
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute(), 0);
								String text = format.format(c.getTime());
								inputDate.setText(text);
								// pass_refresh_flag is raised only when the date really changes
								if (!text.equals(defineCode.globalMainActivity.nCurdate)) {
									defineCode.globalMainActivity.pass_refresh_flag = true;
									defineCode.globalMainActivity.nCurdate = text;
								}
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
	}
}
