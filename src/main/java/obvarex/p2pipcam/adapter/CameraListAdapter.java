/*
 * Every member reads the static IpcamClientActivity.ms_arrCamObjs through cams(), so all adapter
 * instances see the same cameras. Checks are kept by DID in a static set, not by position, so they
 * survive row recycling and reordering. Cameras are found by a linear DID search. A new adapter
 * clears every check, including those made through a CameraEditAdapter. getView ties the settings
 * button to showSetting with the row position and keeps the check box in step with the set.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of IpcamClientActivity.ms_arrCamObjs: snapshot, name, DID, status, settings button and the
 * delete check box.
 */
public class CameraListAdapter extends BaseAdapter {

	/** DIDs of the checked rows, shared with CameraEditAdapter. */
	protected static final HashSet<String> checkedDids = new HashSet<String>();
	private IpcamClientActivity activity;
	private LayoutInflater listContainer;
	private Context context;

	public CameraListAdapter(Context ct, IpcamClientActivity activity) {
		this.activity = activity;
		context = ct;
		listContainer = LayoutInflater.from(ct);
		// 新的摄像头列表没有勾选
		checkedDids.clear();
	}

	protected static ArrayList<CamObj> cams() {
		return IpcamClientActivity.ms_arrCamObjs;
	}

	/**
	 * The first camera whose DID equals the argument, or null. Every listed camera must have a
	 * non-null DID.
	 */
	private static CamObj getCamera(String did) {
		ArrayList<CamObj> list = cams();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDid().equals(did))
				return list.get(i);
		}
		return null;
	}

	public int getCount() {
		return cams().size();
	}

	public Object getItem(int position) {
		return getOnItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public CamObj getOnItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < cams().size() ? cams().get(position) : null;
	}

	public CamObj getItemCamera(int position) {
		return getOnItem(position);
	}

	/** Returns null when the DID is already listed. */
	public CamObj AddCamera(long dbId, String name, String did, String user, String pwd, int type, int maxchannel) {
		// DIDs are compared exactly, so the same DID in another case counts as a new camera.
		if (getCamera(did) != null)
			return null;
		CamObj obj = new CamObj(dbId, name, did, user, pwd, type, maxchannel);
		cams().add(obj);
		return obj;
	}

	/**
	 * Sets the camera listed under oldDid, or already under did when an earlier call moved it, to
	 * the given values. The check follows the DID.
	 */
	public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Example: UpdateCamera("A", n, "B", u, p) moves camera A to B. A second identical call
		// finds nothing under A, finds B and succeeds again.
		CamObj obj = getCamera(oldDid);
		if (obj == null)
			obj = getCamera(did);
		if (obj == null)
			return false;
		if (checkedDids.remove(obj.getDid()))
			checkedDids.add(did);
		obj.setName(name);
		// Only the stored DID changes. A connected device stays connected under its old DID until
		// disconnectDev.
		obj.setDid(did);
		obj.setUser(user);
		obj.setPwd(pwd);
		return true;
	}

	public boolean UpdateCameraImage(String did, Bitmap bmp) {
		CamObj obj = getCamera(did);
		// A null bitmap is refused, so the row keeps its earlier image or the default one.
		if (obj == null || bmp == null)
			return false;
		obj.setBmp(bmp);
		return true;
	}

	public void delCamera(String did) {
		CamObj obj = getCamera(did);
		if (obj != null)
			cams().remove(obj);
		// The check is removed even when no listed camera had this DID.
		checkedDids.remove(did);
	}

	public void delipcCamera(String did) {
		ArrayList<CamObj> list = IpcamClientActivity.ms_ipcarrCamObjs;
		// Walking backwards means a removal never skips the next element. Every match is removed,
		// while delCamera removes only the first.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getDid().equals(did))
				list.remove(i);
		}
	}

	/** Number of checked rows. */
	public int getCountToDel() {
		// Only checks of listed cameras are counted, so DIDs left over in the set do not count.
		int n = 0;
		for (CamObj obj : cams()) {
			if (checkedDids.contains(obj.getDid()))
				n++;
		}
		return n;
	}

	public void sendCameraStatus() {
		for (int i = 0; i < cams().size(); i++) {
			// One broadcast per list index. The receiver gets only the index and must read the
			// status itself.
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("camobj_index", i);
			context.sendBroadcast(intent);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = listContainer.inflate(R.layout.camera_list_item, null);
		final CamObj obj = cams().get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.list_item_img);
		// Falls back to the default drawable, so a recycled row never shows another camera's
		// snapshot.
		if (obj.getBmp() != null)
			img.setImageBitmap(obj.getBmp());
		else
			img.setImageResource(R.drawable.vidicon);
		((TextView) convertView.findViewById(R.id.list_item_name)).setText(obj.getName());
		((TextView) convertView.findViewById(R.id.list_item_did)).setText(obj.getDid());
		((TextView) convertView.findViewById(R.id.list_item_status))
				.setText(CameraMoreChannelAdapter.getStatusResId(obj.getStatus()));
		// A new listener on each bind, so a recycled row reports its current position.
		convertView.findViewById(R.id.list_item_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showSetting(position);
			}
		});
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.list_item_check);
		check.setChecked(checkedDids.contains(obj.getDid()));
		// A click listener rather than a change listener, so the setChecked call above does not
		// write back into the set.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked())
					checkedDids.add(obj.getDid());
				else
					checkedDids.remove(obj.getDid());
			}
		});
		return convertView;
	}
}
