/*
 * Takes the chosen camera from IpcamClientActivity.ms_arrCamObjs once, at construction. Each
 * RecFileInfo is shown as file name, start time, length and record type, and setSelectItem
 * highlights one row. The adapter does not watch the list, so the caller must call
 * notifyDataSetChanged after an answer 425 refills it.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.List;

/**
 * Rows of one camera's record list. The list is read on every call, because the camera refills it
 * in place when a day's list (425) comes.
 */
public class AllVideoCheckAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private CamObj m_curCamObj = null;
	private int selectItem = -1;

	/**
	 * The third argument is not used. A camIndex at or past the end of the list throws from
	 * ArrayList.get.
	 */
	public AllVideoCheckAdapter(Context context, int camIndex, int unused) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// -1 means no camera: the list stays empty.
		if (camIndex >= 0 && IpcamClientActivity.ms_arrCamObjs != null) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(camIndex);
		}
	}

	/**
	 * Pass -1 to highlight no row. The change shows only after the list is redrawn.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	private List<RecFileInfo> getList() {
		return m_curCamObj == null ? null : m_curCamObj.getRecFileInfoList();
	}

	@Override
	public int getCount() {
		List<RecFileInfo> list = getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// With no camera getList is null and this throws, but getCount is then 0, so a ListView
		// never asks.
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_video_check_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.rec_file_name);
			holder.start = (TextView) convertView.findViewById(R.id.rec_file_start);
			holder.length = (TextView) convertView.findViewById(R.id.rec_file_len);
			holder.type = (TextView) convertView.findViewById(R.id.rec_file_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecFileInfo info = getList().get(position);
		String path = info.getChFilePath();
		// Keeps only the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole
		// path is kept.
		holder.name.setText(path.substring(path.lastIndexOf('/') + 1));
		holder.start.setText(info.getChStartTime());
		int sec = info.getnTimeLen_sec();
		// Example: 3725 seconds gives 3725/3600 = 1, 125/60 = 2 and 5, shown as "01:02:05".
		holder.length.setText(String.format("%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60));
		// Only type 2 is labelled alarm. Every other value, including 3, is shown as plan.
		holder.type.setText(info.getnRecType() == 2 ? R.string.alarm_record : R.string.plan_record);
		// The chosen row is highlighted, the others keep no background.
		convertView.setBackgroundColor(position == selectItem ? 0xFF9CC8F0 : 0);
		return convertView;
	}

	/**
	 * Holds the four TextViews on a recycled row, so findViewById runs once per row view.
	 */
	class ViewHolder {
		TextView name, start, length, type;
	}
}
