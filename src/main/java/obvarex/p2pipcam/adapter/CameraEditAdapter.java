/*
 * Uses the same static check set and camera list as CameraListAdapter, so checks made here show in
 * the list rows and the other way round. It changes cameras only through UpdateCamera and never
 * adds or removes list entries.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

/**
 * The delete selection of the camera list. Its checks are the ones the list rows show (the
 * shared set of CameraListAdapter), so it reuses the list's rows.
 */
public class CameraEditAdapter extends CameraListAdapter {

	public CameraEditAdapter(Context ct) {
		// The context must be the IpcamClientActivity itself, or the cast throws.
		super(ct, (IpcamClientActivity) ct);
	}

	/** Checks every camera, or clears every check. */
	public void selectAll(boolean checked) {
		checkedDids.clear();
		if (checked) {
			for (CamObj obj : cams())
				checkedDids.add(obj.getDid());
		}
	}

	/** Inverts the check of every camera. */
	public void reverseSelect(boolean unused) {
		for (CamObj obj : cams()) {
			// remove returns false when the DID was not checked, and the DID is then added, so one
			// pass flips every row.
			if (!checkedDids.remove(obj.getDid()))
				checkedDids.add(obj.getDid());
		}
	}

	/** DIDs of the checked cameras, in list order. The checks go when the rows are deleted. */
	public ArrayList<String> delCamera() {
		ArrayList<String> dids = new ArrayList<String>();
		for (CamObj obj : cams()) {
			if (checkedDids.contains(obj.getDid()))
				dids.add(obj.getDid());
		}
		return dids;
	}

	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		// The order changes here: UpdateCamera takes the name before the DID.
		return UpdateCamera(oldDid, name, did, user, pwd);
	}
}
