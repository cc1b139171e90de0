/*
 * Shows IpcamClientActivity's shared camera list with name, DID, connection status and an optional
 * extra line, reading that list on every redraw instead of keeping a copy. Rows are redrawn on
 * onResume and whenever a camera status or camera list broadcast comes. A subclass sets the title
 * and may give the extra text and the tap action through open. The receiver is registered in
 * onCreate and removed in onDestroy, so the two must stay paired.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

/**
 * The camera list shared by the alarm, picture and video tabs. It follows the camera list's
 * broadcasts; a subclass gives the title, the row's extra text and the tap.
 */
public abstract class CameraTabActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate before the receiver is registered, so the receiver never meets a null
	 * adapter.
	 */
	private BaseAdapter adapter = null;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions just redraw; the rows then read the shared list afresh.
			adapter.notifyDataSetChanged();
		}
	};

	protected abstract int getTitleId();

	/** Text for the row's extra line, null hides it. */
	protected String getRowText(CamObj cam) {
		return null;
	}

	/**
	 * Does nothing by default, so rows on a tab that does not override it ignore taps.
	 */
	protected void onCameraClick(int position) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_tab);
		((TextView) findViewById(R.id.tab_title)).setText(getTitleId());
		ListView listView = (ListView) findViewById(R.id.tab_listview);
		// Shown whenever the count is 0, including when the shared list is null.
		listView.setEmptyView(findViewById(R.id.tab_empty));
		adapter = new CameraAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("camera_status_change");
		filter.addAction("del_add_modify_camera");
		// Status changes and added, edited or removed cameras both reach the same receiver.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// Back and menu are left to MainActivity, the tab host.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onCameraClick(position);
	}

	/** Opens a channel screen for the camera at position, e.g. ChannelPicActivity with "picposition". */
	protected void open(Class<?> clazz, String key, int position) {
		Intent intent = new Intent(this, clazz);
		// The subclass names the extra key, such as "picposition" or "videoposition", and the
		// position is the row's index in the shared list.
		intent.putExtra(key, position);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/** The status text of a connection state code, as the camera list shows it. */
	private static int getStatusId(int status) {
		// Each connection code maps to its text: 11 shows online and 3 connect failed, while any
		// code with no case, such as 0 or 9, shows connecting.
		switch (status) {
		case 3:
			return R.string.pppp_status_connect_failed;
		case 4:
			return R.string.pppp_status_disconnect;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 6:
			return R.string.device_not_on_line;
		case 7:
			return R.string.pppp_status_connect_timeout;
		case 8:
			return R.string.pppp_status_connect_log_errer;
		case 10:
			return R.string.pppp_status_exceedmaxuser;
		case 11:
			return R.string.pppp_status_online;
		case 0xFFFFFF:
			return R.string.pppp_status_unknown;
		default:
			return R.string.pppp_status_connecting;
		}
	}

	private class CameraAdapter extends BaseAdapter {

		public int getCount() {
			// A null shared list counts as no cameras rather than failing.
			return IpcamClientActivity.ms_arrCamObjs == null ? 0 : IpcamClientActivity.ms_arrCamObjs.size();
		}

		public Object getItem(int position) {
			return IpcamClientActivity.ms_arrCamObjs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old views, but all four texts and the extra line's
			// visibility are set on every call, so nothing stale shows.
			if (convertView == null) {
				convertView = LayoutInflater.from(CameraTabActivity.this).inflate(R.layout.camera_tab_item, null);
			}
			CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(position);
			((TextView) convertView.findViewById(R.id.tab_item_name)).setText(cam.getName());
			((TextView) convertView.findViewById(R.id.tab_item_did)).setText(cam.getDid());
			((TextView) convertView.findViewById(R.id.tab_item_status)).setText(getStatusId(cam.getStatus()));
			TextView extra = (TextView) convertView.findViewById(R.id.tab_item_extra);
			String text = getRowText(cam);
			extra.setText(text);
			// Null text hides the line; rows of a tab that does not override getRowText therefore
			// show none.
			extra.setVisibility(text == null ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
