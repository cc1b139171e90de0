/*
 * Lists IpcamClientActivity.ms_ipcarrCamObjs. UpdataCameraStatus can set a status text other than
 * the camera's own, and getView decides on each bind whether that text still applies or the entry
 * is dropped. The second constructor argument is not kept. The snapshot icon shows whether the
 * camera's video flag is set.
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

import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;

import java.util.HashMap;

/**
 * The side list of the four-window screen: the IPC cameras (IpcamClientActivity.ms_ipcarrCamObjs)
 * with name, DID and status.
 */
public class CameraMoreAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	/**
	 * DID -> {status shown, camera status when it was set}. It holds until the camera reports
	 * another status.
	 */
	private HashMap<String, int[]> mapStatus = new HashMap<String, int[]>();

	public CameraMoreAdapter(Context ct, MoreWindowActivity moreWindowActivity) {
		listContainer = LayoutInflater.from(ct);
	}

	public int getCount() {
		return IpcamClientActivity.ms_ipcarrCamObjs.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the camera; getOnItem gives the CamObj.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public CamObj getOnItem(int position) {
		return IpcamClientActivity.ms_ipcarrCamObjs.get(position);
	}

	// Shows status for the camera with this DID; false when no such camera is listed.
	public boolean UpdataCameraStatus(String did, int status) {
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs) {
			if (obj.getDid().equals(did)) {
				// Records the camera's status at this moment, so getView can tell when it has
				// changed.
				mapStatus.put(did, new int[] { status, obj.getStatus() });
				return true;
			}
		}
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = listContainer.inflate(R.layout.camera_more_channel_view, null);
		CamObj obj = getOnItem(position);
		int status = obj.getStatus();
		// Example: UpdataCameraStatus(did, 3) while the camera reports 5 stores {3, 5}. The row
		// shows 3 until the camera reports another value or 11; then the camera's own status is
		// shown and the entry is removed.
		int[] set = mapStatus.get(obj.getDid());
		// A set status never hides an online camera.
		if (set != null && set[1] == status && status != 11)
			status = set[0];
		else
			mapStatus.remove(obj.getDid());
		((ImageView) convertView.findViewById(R.id.morechannelimgSnapshot)).setBackgroundResource(
				obj.isStartVideo() ? R.drawable.vidicon : R.drawable.video_play_pause_normal);
		((TextView) convertView.findViewById(R.id.morechannelcameraDevName)).setText(obj.getName());
		((TextView) convertView.findViewById(R.id.morechannelcameraID)).setText(obj.getDid());
		((TextView) convertView.findViewById(R.id.morechannelcameraStatus)).setText(
				CameraMoreChannelAdapter.getStatusResId(status));
		return convertView;
	}
}
