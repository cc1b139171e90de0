/*
 * Picks the camera from IpcamClientActivity's shared list by the "camobj_index" extra, or that
 * camera's recorder channel, then shows the month's recorded days and opens DateDialog. The days
 * come from the "datelist" extra when it is present, and otherwise from a request answered through
 * dayListener. SDK callbacks never touch views themselves: they post to mHandler, which shows the
 * days, or refreshes AllVideoCheckActivity's adapter and dismisses the progress dialog. Every way
 * out goes through that dialog's dismiss listener, which finishes the screen, and onDestroy
 * removes both listeners from the object they were added to.
 */
package obvarex.p2pipcam.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DateDialog;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Hosts DateDialog for one camera (or one recorder channel) and shows the days of the month that
 * have recordings. OK asks for the day's files and the screen ends when they have come (425), so
 * the record list shows them; Cancel ends it at once.
 */
public class CalendarActivity extends Activity implements IAVListener {

	/**
	 * Handler codes: WHAT_REC_FILE ends the screen once the day's files have come, and
	 * WHAT_REC_DAY shows the days of the month carried in msg.obj.
	 */
	private static final int WHAT_REC_FILE = 1;
	private static final int WHAT_REC_DAY = 2;

	private CamObj m_curCamObj = null;
	private DateDialog dateDialog = null;
	private ProgressDialog progressDialog = null;
	private TextView rec_days = null;
	private int year, month;

	/**
	 * Built in a field initialiser while the activity is constructed on the main thread, so its
	 * messages run there and may touch the TextView and the dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REC_FILE:
				if (AllVideoCheckActivity.listadapter != null) {
					AllVideoCheckActivity.listadapter.notifyDataSetChanged();
				}
				// Dismissing also runs the dismiss listener set in onCreate, which calls finish as
				// well, so the screen ends either way.
				progressDialog.dismiss();
				finish();
				break;
			case WHAT_REC_DAY:
				// The cast holds because only dayListener sends this code, always with the list
				// built from the split.
				showDays((List<String>) msg.obj);
				break;
			}
		}
	};

	/**
	 * Asks for the month's days when the list did not bring them (a recorder channel); it is a
	 * listener of its own, so that it never meets the registration DateDialog makes on OK.
	 */
	private IAVListener dayListener = new IAVListener() {
		public void updateMsg(Object obj, int nType, byte[] pMsg, int nMsgSize, int pUserData) {
			if (nType == SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP) {
				// The days arrive as one comma-separated string, for example "3,7,21".
				String days = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(pMsg).getnChDay();
				// "3,7,21" becomes the list [3, 7, 21], which showDays prints as "3, 7, 21";
				// Arrays.asList gives a fixed-size list, which is only read here.
				mHandler.obtainMessage(WHAT_REC_DAY, Arrays.asList(days.split(","))).sendToTarget();
			}
		}

		public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
		}

		public void updateBmpFrame(Object obj, byte[] bmpFrame, Bitmap bmp) {
		}

		public void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_activity);
		rec_days = (TextView) findViewById(R.id.calendar_rec_days);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, so the check below ends the screen before
		// m_curCamObj is set, and onDestroy then skips the unregister calls.
		int index = intent.getIntExtra("camobj_index", -1);
		if (index < 0 || IpcamClientActivity.ms_arrCamObjs == null) {
			finish();
			return;
		}
		m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(index);
		// A recorder is searched on the chosen channel.
		if (m_curCamObj.getM_nDeviceType() == 1) {
			// A missing "recordChannel" picks channel 0; from here on m_curCamObj is the channel
			// object, so the listeners, DateDialog and onDestroy all use that object.
			m_curCamObj = m_curCamObj.m_nvrChannelObj[intent.getIntExtra("recordChannel", 0)];
		}
		year = intent.getIntExtra("currentyear", 0);
		month = intent.getIntExtra("currentmonth", 0);
		// Unchecked cast: the extra is expected to be a serialised List of day strings, and null
		// means the days must be asked for.
		List<String> dateList = (List<String>) intent.getSerializableExtra("datelist");
		if (dateList != null) {
			showDays(dateList);
		} else {
			m_curCamObj.regAVListener(dayListener);
			// year * 100 + month packs the month into the last two digits: month 7 of year y gives
			// y * 100 + 7.
			m_curCamObj.getRemote_rec_day_by_yyyymm(year * 100 + month, 3);
		}

		// Built here but not shown here; it is handed to DateDialog below, so it must exist before
		// that dialog is made.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.search_video_file));
		// The progress dialog goes away on Cancel, on back, or when the day's list has come:
		// each time the screen ends.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		// This activity goes in as the listener for the day's-files answer (see updateMsg), and
		// the progress dialog goes in for the dialog to use.
		dateDialog = new DateDialog(this, m_curCamObj, this, progressDialog);
		// Back on the date dialog cancels it without its Cancel button.
		dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		dateDialog.show();
	}

	private void showDays(List<String> days) {
		// The formatted resource text with year and month comes first and the days follow, joined
		// by ", ": [3, 7] appends "3, 7".
		rec_days.setText(getString(R.string.rec_days_with_records, year, month) + TextUtils.join(", ", days));
	}

	@Override
	protected void onDestroy() {
		// Null only when onCreate ended early; both listeners are removed from the same object
		// they were added to, which is the channel object for a recorder.
		if (m_curCamObj != null) {
			m_curCamObj.unregAVListener(dayListener);
			m_curCamObj.unregAVListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void updateMsg(Object obj, int nType, byte[] pMsg, int nMsgSize, int pUserData) {
		// The day's list, asked by DateDialog's OK; the camera has refilled the record list.
		if (nType == SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP) {
			// Every other message type is ignored; only this one ends the screen through
			// WHAT_REC_FILE.
			mHandler.sendEmptyMessage(WHAT_REC_FILE);
		}
	}

	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
	}

	@Override
	public void updateBmpFrame(Object obj, byte[] bmpFrame, Bitmap bmp) {
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize) {
	}
}
