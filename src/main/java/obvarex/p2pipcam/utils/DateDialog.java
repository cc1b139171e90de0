/*
 * A dialog that lets the user pick a day and a recording type, then asks the current camera for
 * its recorded files from that day. On newer Android versions it uses a CalendarView, and on older
 * ones a DatePicker. In both cases it restores the last choice from the "selectdate"
 * SharedPreferences, using keys that start with the camera's did, unless
 * AllVideoCheckActivity.isback is set. OK sends the request and saves the choice. The progress
 * dialog shown in the constructor is closed by Cancel or by the file-list response in updateMsg.
 */
package obvarex.p2pipcam.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as an IAVListener so that a file-list response can close the progress dialog.
 */
public class DateDialog extends Dialog implements IAVListener {

	private Context context = null;

	private CamObj m_curCamObj = null;
	/**
	 * The listener registered with the camera just before the file request is sent from OK.
	 */
	private IAVListener iavlistener = null;
	private DatePicker date_picker = null;
	/**
	 * These start as today's date with a 0-based month; the change listeners overwrite them with a
	 * 1-based month.
	 */
	private int year;
	private int month;
	private int day = 0;
	/**
	 * Values restored from preferences. The stored month is 1-based, and obtain_type holds a
	 * playback type from 1 to 3.
	 */
	public int obtain_year;
	public int obtain_month;
	public int obtain_day;
	private Button btn_ok = null;
	private Button btn_cancel = null;
	private EditText select_date = null;
	private Spinner dev_spinner = null;
	/**
	 * The day sent to the camera as an 8-digit yyyyMMdd string, which is parsed to an int on OK.
	 */
	private String select_year_month_day = "";
	private String[] record_series = null;
	private String currentTime;
	/**
	 * Milliseconds of the CalendarView selection, kept under a "datetime" key that is not prefixed
	 * with the did.
	 */
	public long datetime;
	private Spinner record_picker_spinner;
	/**
	 * Playback type 1, 2 or 3, matching spinner positions 0, 1 and 2.
	 */
	private int PLAY_BACK_TYPE = 1;
	private static final String MYSHARE = "selectdate";
	/**
	 * Set only by a date-change listener; it tells OK whether year, month and day hold a picked
	 * date with a 1-based month.
	 */
	public boolean isTouchDate = false;
	private boolean isback = false;
	private ProgressDialog progressDialog;
	public String obtain_did;
	public int obtain_type;

	/**
	 * The camera is read at once for its did, which prefixes every per-camera preference key.
	 */
	public DateDialog(Context context, CamObj m_curCamObj, IAVListener iavlistener,
			ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
		this.context = context;
		this.m_curCamObj = m_curCamObj;
		this.iavlistener = iavlistener;
		this.obtain_did = m_curCamObj.getDid();
		// The progress dialog stays up until Cancel or until updateMsg sees the file-list
		// response.
		progressDialog.show();

	}

	/**
	 * Returns today as a yyyyMMdd int, so March 5 ends in the digits 0305, and also keeps the
	 * string in currentTime.
	 */
	public int getNowTime() {
		Date date = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		currentTime = sdf1.format(date);
		return Integer.parseInt(currentTime);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Any SDK level above HONEYCOMB gets the CalendarView layout; older levels fall through to
		// the DatePicker layout.
		int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		System.out.println("sysVersion---" + sysVersion);
		if (sysVersion > Build.VERSION_CODES.HONEYCOMB) {
			setContentView(R.layout.calendar);
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			select_date = (EditText) findViewById(R.id.select_date);

			CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView1);

			dev_spinner = (Spinner) findViewById(R.id.record_search_type);

			record_series = new String[] { context.getResources().getString(R.string.plan_record),
					context.getResources().getString(R.string.alarm_record),
					context.getResources().getString(R.string.all_record) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, record_series);
			dev_spinner.setAdapter(adapter);

			dev_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Position 0 selects type 1, position 1 type 2 and position 2 type 3; any
					// other position leaves the type unchanged.
					if (arg2 == 0) {
						PLAY_BACK_TYPE = 1;
					}
					if (arg2 == 1) {
						PLAY_BACK_TYPE = 2;
					}
					if (arg2 == 2) {
						PLAY_BACK_TYPE = 3;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Without isback, the last saved type and calendar position are restored, and the
			// spinner index is the saved type minus 1.
			if (AllVideoCheckActivity.isback == false) {
				SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
						Context.MODE_PRIVATE);

				obtain_year = sharedPreferences.getInt(obtain_did + "year", 0);
				obtain_month = sharedPreferences.getInt(obtain_did + "month", 0);

				obtain_day = sharedPreferences.getInt(obtain_did + "day", 0);

				obtain_type = sharedPreferences.getInt(obtain_did + "record_type", 0);
				dev_spinner.setSelection(obtain_type - 1);
				datetime = sharedPreferences.getLong("datetime", 0);

				System.out.println("obtain_day--" + obtain_day + "datetime---" + datetime);

				// When no millis were saved, the calendar's own current date is kept and then set
				// back on it.
				if (datetime == 0) {

					datetime = calendarView.getDate();

				}
				calendarView.setDate(datetime);

			} else {
				// With isback, the calendar stays on its current date, the spinner goes back to
				// the first type, and that date overwrites the saved "datetime".
				SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
						Context.MODE_PRIVATE);
				obtain_year = sharedPreferences.getInt(obtain_did + "default_year", 0);
				obtain_month = sharedPreferences.getInt(obtain_did + "default_month", 0);

				obtain_day = sharedPreferences.getInt(obtain_did + "default_day", 0);

				dev_spinner.setSelection(0);
				datetime = 0;
				datetime = calendarView.getDate();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("datetime", datetime);
				editor.commit();

			}

			// Each tap stores the calendar's millis, so the next opening without isback shows the
			// same day.
			calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
				@Override
				public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
					DateDialog.this.year = year;
					// CalendarView months are 0-based, so 1 is added here, just as the OK handler
					// expects for a touched date.
					DateDialog.this.month = month + 1;
					DateDialog.this.day = dayOfMonth;
					isTouchDate = true;
					select_date.setText("-year-" + year + "-month-" + (month + 1) + "-day-" + dayOfMonth);
					StringBuilder dateTime = new StringBuilder();
					dateTime.append(year).append("年").append(month + 1).append("月").append(dayOfMonth)
							.append("日");

					long date1 = calendarView.getDate();
					System.out.println("date1------" + date1);

					SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // 实例化SharedPreferences对象

					SharedPreferences.Editor editor = sharedPreferences.edit(); // 实例化SharedPreferences.Editor对象
					editor.putLong("datetime", date1);
					editor.commit();

					System.out.println("date1---" + date1);
				}
			});

		} else {

			// This is the older-version path, which uses the same spinner mapping with a
			// DatePicker.
			setContentView(R.layout.date_picker_view);
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			select_date = (EditText) findViewById(R.id.select_date);
			date_picker = (DatePicker) findViewById(R.id.datePicker);

			record_picker_spinner = (Spinner) findViewById(R.id.record_picker_search_type);

			record_series = new String[] { context.getResources().getString(R.string.plan_record),
					context.getResources().getString(R.string.alarm_record),
					context.getResources().getString(R.string.all_record) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, record_series);
			record_picker_spinner.setAdapter(adapter);

			record_picker_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg2 == 0) {
						PLAY_BACK_TYPE = 1;
					}
					if (arg2 == 1) {
						PLAY_BACK_TYPE = 2;
					}
					if (arg2 == 2) {
						PLAY_BACK_TYPE = 3;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

			if (AllVideoCheckActivity.isback == false) {
				SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
						Context.MODE_PRIVATE);

				obtain_year = sharedPreferences.getInt(obtain_did + "year", 0);
				obtain_month = sharedPreferences.getInt(obtain_did + "month", 0);
				// A missing saved month of 0 is read as January.
				if (obtain_month == 0) {
					obtain_month = 1;
				}
				obtain_day = sharedPreferences.getInt(obtain_did + "day", 0);

				obtain_type = sharedPreferences.getInt(obtain_did + "record_type", 0);
				record_picker_spinner.setSelection(obtain_type - 1);
			} else {
				SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
						Context.MODE_PRIVATE);
				obtain_year = sharedPreferences.getInt(obtain_did + "default_year", 0);
				obtain_month = sharedPreferences.getInt(obtain_did + "default_month", 0);

				obtain_day = sharedPreferences.getInt(obtain_did + "default_day", 0);

				record_picker_spinner.setSelection(0);

			}
			// The picker starts on today, with the Calendar month passed as 0-based; any change
			// stores a 1-based month and sets isTouchDate.
			date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker arg0, int year, int month, int day) {
					DateDialog.this.year = year;
					DateDialog.this.month = month + 1;
					DateDialog.this.day = day;
					isTouchDate = true;
					select_date.setText("-year-" + year + "-month-" + (month + 1) + "-day-" + day);

				}
			});

			System.out.println("obtain_year--" + obtain_year + "--obtain_month--" + obtain_month
					+ "--obtain_day--" + obtain_day);

			// When a year was saved, the picker moves to the saved date, and 1 is taken off the
			// stored 1-based month.
			if (obtain_year != 0 && obtain_month != 1 && obtain_day != 0) {
				date_picker.updateDate(obtain_year, obtain_month - 1, obtain_day);
			} else if (obtain_year != 0) {
				date_picker.updateDate(obtain_year, obtain_month - 1, obtain_day);
			}

		}

		// OK works out the day string, registers the listener, requests the files for that day and
		// type, saves the choice for this did, clears isback and closes the dialog.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no date touched, the last touched date for this camera is reused, or today
				// when isback is set or none was saved.
				if (isTouchDate == false) {

					SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
							Context.MODE_PRIVATE);

					int istouched_Year = sharedPreferences.getInt(obtain_did + "touchedyear", 0);
					int istouched_Month = sharedPreferences.getInt(obtain_did + "touchedmonth", 0);
					int istouched_Day = sharedPreferences.getInt(obtain_did + "touchedday", 0);
					if (AllVideoCheckActivity.isback || istouched_Year == 0) {
						istouched_Year = year;
						istouched_Month = month + 1;
						istouched_Day = day;

					}
					System.out.println("touchedyear--" + istouched_Year + "touchedmonth--" + istouched_Month
							+ "touchedday---" + istouched_Day + "istouched false");
					// Zero padding gives a fixed 8-digit form; year y, month 3 and day 5 become y
					// padded to four digits followed by 0305.
					select_year_month_day = String.format("%04d%02d%02d", istouched_Year,
							istouched_Month, istouched_Day);
				} else {
					// 将获得数值赋值给select_year_month_day
					select_year_month_day = String.format("%04d%02d%02d", year, month, day);

					System.out.println("day---" + day + "istouched true");
					// The picked date, with its 1-based month, becomes the touched date reused by
					// later OKs that pick no date.
					SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(obtain_did + "record_type", PLAY_BACK_TYPE);
					editor.putInt(obtain_did + "touchedyear", year);
					editor.putInt(obtain_did + "touchedmonth", month);
					editor.putInt(obtain_did + "touchedday", day);
					editor.commit();

				}

				// With no camera, no request is sent, but the choice is still saved and the dialog
				// still closes.
				if (m_curCamObj != null) {
					m_curCamObj.regAVListener(iavlistener);
					System.out.println("select_year_month_day---" + select_year_month_day);
					// The request is sent only after the listener is registered, so the file list
					// response can reach it.
					m_curCamObj.getRemote_rec_file_by_yyyymmdd(
							Integer.parseInt(select_year_month_day), PLAY_BACK_TYPE, 0, 0);
				}

				System.out.println("ok year--" + year + "--month--" + month + "--day--" + day);

				// Clearing isback makes the next opening restore this saved choice instead of
				// today.
				AllVideoCheckActivity.isback = false;
				SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(obtain_did + "record_type", PLAY_BACK_TYPE);
				editor.putInt(obtain_did + "year", year);
				// month is still 0-based when no date was touched; it is stored 1-based.
				editor.putInt(obtain_did + "month", isTouchDate ? month : month + 1);
				editor.putInt(obtain_did + "day", day);
				editor.commit();
				DateDialog.this.dismiss();

			}
		});

		// Cancel sends no request and saves nothing, and it also closes the progress dialog.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			}
		});
	}

	/**
	 * Frame, bitmap and frame-info callbacks do nothing here, because the dialog handles only
	 * messages.
	 */
	@Override
	public void updateFrameTimestamp(Object caller, long elapsedSec, long utcSec, int frameCount) {

	}

	@Override
	public void updateMsg(Object caller, int msgType, byte[] msgContent, int n, int userData) {
		// Only the file-list-by-day response is handled, and it just closes the progress dialog;
		// every other message type is ignored.
		switch (msgType) {
		case SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP: { // record file list response
			System.out.println("progressDialog dateDialog");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}

		}

	}

	@Override
	public void updateBmpFrame(Object caller, byte[] bmpByte, Bitmap bmp) {

	}

	@Override
	public void updateFrameInfo(Object caller, int n1, int n2) {

	}

}
