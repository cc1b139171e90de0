/*
 * Lists the channels of one multi-channel camera, taken from the activity's camera object, as four
 * fixed rows. Each row shows a channel label from showChannel, an icon picked by whether that
 * channel's entry in m_nvrChannelObj has started video or is connected, and the parent camera's
 * status text and ID. getStatusResId turns a numeric connection state into a string resource. It
 * is static, so other code can call it without an adapter.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.MoreChannelViewActivity;

public class CameraMoreChannelAdapter extends BaseAdapter {
	private MoreChannelViewActivity morechannelViewActivity;
	private LayoutInflater listContainer = null;
	private DataBaseHelper helper = null;
	private Context context = null;
	/**
	 * Fixed row count. getView indexes showChannel and m_nvrChannelObj with positions 0 to 3, so
	 * both arrays must hold at least this many entries.
	 */
	public static final int MAX_LENGTH = 4;
	/**
	 * Channel numbers appended to the channel label, so position 0 reads as channel 1.
	 */
	public int[] showChannel = { 1, 2, 3, 4 };
	CamObj cameraBean = null;

	public CameraMoreChannelAdapter(Context ct,
			MoreChannelViewActivity morechannelViewActivity) {
		this.morechannelViewActivity = morechannelViewActivity;
		context = ct;
		listContainer = LayoutInflater.from(ct);
		helper = DataBaseHelper.getInstance(context);
		// Read once here, so a later change to the activity's camObj reference is not seen by this
		// adapter.
		cameraBean = morechannelViewActivity.camObj;
	}

	public int getCount() {
		return MAX_LENGTH;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Row binding holds this adapter's lock, so it cannot overlap other code that synchronizes
		// on the same instance.
		synchronized (this) {
			CameraMoreChannelListItem cameraMoreChannelListItem = null;
			// A recycled row already carries its view holder as its tag, so the view lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				cameraMoreChannelListItem = new CameraMoreChannelListItem();
				convertView = listContainer.inflate(
						R.layout.camera_more_channel_view, null);

				cameraMoreChannelListItem.imgSnapShot = (ImageView) convertView
						.findViewById(R.id.morechannelimgSnapshot);
				cameraMoreChannelListItem.devName = (TextView) convertView
						.findViewById(R.id.morechannelcameraDevName);
				cameraMoreChannelListItem.devStatus = (TextView) convertView
						.findViewById(R.id.morechannelcameraStatus);
				cameraMoreChannelListItem.devID = (TextView) convertView
						.findViewById(R.id.morechannelcameraID);
				convertView.setTag(cameraMoreChannelListItem);
			} else {
				cameraMoreChannelListItem = (CameraMoreChannelListItem) convertView
						.getTag();
			}
			cameraMoreChannelListItem.devName.setText(context.getResources()
					.getString(R.string.channel)
					+ showChannel[position]);
			// Either started video or a connection gives the camera icon. Only a channel with
			// neither gets the paused icon.
			if (cameraBean.m_nvrChannelObj[position].isStartVideo()
					|| cameraBean.m_nvrChannelObj[position].isConnected()) {
				cameraMoreChannelListItem.imgSnapShot
						.setBackgroundResource(R.drawable.vidicon);
			} else {
				cameraMoreChannelListItem.imgSnapShot
						.setBackgroundResource(R.drawable.video_play_pause_normal);
			}
			// Status and ID come from the parent camera, not the channel, so every row shows the
			// same status and the same ID.
			cameraMoreChannelListItem.devStatus.setText(getStatusResId(cameraBean.getStatus()));
			cameraMoreChannelListItem.devID
					.setText(cameraBean.getDid());
		}
		return convertView;
	}

	/**
	 * The status text of a connection state code (CameraMoreAdapter shows the same).
	 */
	public static int getStatusResId(int status) {
		// Connecting is the fallback. Codes 0 and 2 give it explicitly, and any code not listed,
		// such as 1 or 9, gets it through the default branch.
		int resid = R.string.pppp_status_connecting;
		// map the connection state code to its status text
		switch (status) {
		case 0:
			resid = R.string.pppp_status_connecting;
			break;
		case 2:
			resid = R.string.pppp_status_connecting;
			break;
		case 3:
			resid = R.string.pppp_status_connect_failed;
			break;
		case 4:
			resid = R.string.pppp_status_disconnect;
			break;
		case 5:
			resid = R.string.pppp_status_invalid_id;
			break;
		case 6:
			resid = R.string.device_not_on_line;
			break;
		case 7:
			resid = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			resid = R.string.pppp_status_connect_log_errer;
			break;
		case 10:
			resid = R.string.pppp_status_exceedmaxuser;
			break;
		case 11:
			resid = R.string.pppp_status_online;
			break;
		case 16777215:
			resid = R.string.pppp_status_unknown;
			break;
		default:
			resid = R.string.pppp_status_connecting;
			break;
		}
		return resid;
	}

	/**
	 * Holds the four views of one row, so rebinding a recycled row skips findViewById.
	 */
	public final class CameraMoreChannelListItem {
		public TextView devID;
		public TextView devName;
		public TextView devStatus;
		public ImageView imgSnapShot;
	}
}
