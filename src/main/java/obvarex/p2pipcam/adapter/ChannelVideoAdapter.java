/*
 * Shows four channel rows for a camera's video recordings, with MAX_CHANNEL_NUM fixed at 4 rather
 * than read from the camera. Each row gets a default video picture, a 1-based channel_N label and
 * a recording count. The count is read from the "videosum" shared preferences under a key built
 * from the channel's DID and position. PHONE mode shows the count and arrow. REMOTE mode hides the
 * count and shows the arrow only for some product series and device types.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

public class ChannelVideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public, but reassigned on each getView call, so it refers only to the last row bound.
	 */
	public ViewHolder holder;
	public int mode = 1;
	public final int PHONE = 1;
	public final int REMOTE = 2;
	private boolean isOver = false;
	CamObj bean = null;
	/**
	 * getView reads m_nvrChannelObj[position] for every row, so that array must have at least four
	 * entries.
	 */
	public int MAX_CHANNEL_NUM = 4;

	public ChannelVideoAdapter(Context context, CamObj camobj) {
		super();
		this.context = context;
		this.bean = camobj;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return MAX_CHANNEL_NUM;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_video_item, null);
			holder = new ViewHolder();
			holder.id = (TextView) convertView
					.findViewById(R.id.videochannel_did);
			holder.number = (TextView) convertView
					.findViewById(R.id.videochannel_num);

			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.videoFlag = (ImageView) convertView
					.findViewById(R.id.video_flag);

			holder.pBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.frame = convertView.findViewById(R.id.frame);
			holder.arrowFlag = (ImageView) convertView
					.findViewById(R.id.videochannelarrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.pic.setImageResource(R.drawable.video_default);
		// Once setOver(true) is called, rows bound afterwards hide the spinner. Rows already on
		// screen keep theirs until they are rebound.
		if (isOver) {
			holder.pBar.setVisibility(View.GONE);
		}
		String did = bean.m_nvrChannelObj[position].getDid();
		int nType = bean.m_nvrChannelObj[position].getM_nDeviceType();
		SharedPreferences preferences = context.getSharedPreferences("videosum", Context.MODE_APPEND);
		// For a channel DID of ABC at position 2, the key is "ABCvideosum2". A key never written
		// gives a count of 0.
		int sum = preferences.getInt(did + "videosum" + position, 0);
		holder.number.setText("(" + sum + ")");

		String str_channel = context.getResources().getString(R.string.channel);
		str_channel = str_channel + "_" + (position + 1);
		holder.id.setText(str_channel);
		switch (mode) {
		case PHONE:
			holder.number.setVisibility(View.VISIBLE);
			holder.arrowFlag.setVisibility(View.VISIBLE);
			break;
		case REMOTE:
			holder.number.setVisibility(View.GONE);
			// only X1 and M2 series show the arrow, and only for device type 0
			if (bean.getProductSeriesStr().equals("X1") || bean.getProductSeriesStr().equals("M2")) {
				if (nType == 0) {
					holder.arrowFlag.setVisibility(View.VISIBLE);
				} else {
					holder.arrowFlag.setVisibility(View.GONE);
				}
			}else {
				holder.arrowFlag.setVisibility(View.GONE);
			}
			break;
		// Other mode values leave the count and arrow visibility as the reused row had them.
		default:
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView id;
		TextView number;
		ProgressBar pBar;
		ImageView pic;
		ImageView videoFlag;
		View frame;
		ImageView arrowFlag;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
