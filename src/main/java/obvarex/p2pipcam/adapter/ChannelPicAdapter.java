/*
 * Shows one cell per channel of a multi-channel camera, with the count fixed at construction from
 * getNVRMaxChannelNum. Each cell takes that channel's bitmap and picture count from
 * m_nvrChannelObj and is labelled channel_N with a 1-based number. mode switches between PHONE,
 * which shows the count and frame, and REMOTE, which hides both. setOver hides the progress bar in
 * every cell bound after the call.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

public class ChannelPicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * This single field is reassigned on each getView call, so it refers only to the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	public int mode = 1;
	public final int PHONE = 1;
	public final int REMOTE = 2;
	private boolean isOver = false;
	CamObj bean = null;
	/**
	 * Set once in the constructor. getView indexes m_nvrChannelObj by position, so that array must
	 * be at least this long.
	 */
	public int MAX_CHANNEL_NUM = 1;

	public ChannelPicAdapter(Context context, CamObj cambean) {
		super();
		this.context = context;
		this.bean = cambean;
		MAX_CHANNEL_NUM = cambean.getNVRMaxChannelNum();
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
			convertView = inflater.inflate(R.layout.channel_pic_item, null);
			holder = new ViewHolder();
			holder.id = (TextView) convertView
					.findViewById(R.id.channel_show_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.channel_pic_num);

			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.pBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.frame = convertView.findViewById(R.id.frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CamObj currentChannelBean = bean.m_nvrChannelObj[position];
		Bitmap bmp = currentChannelBean.getBmp();
		int sum = currentChannelBean.getSumPic();
		// With a bitmap, the spinner is hidden. Without one, the default picture is shown and the
		// progress bar keeps whatever visibility the reused row had.
		if (bmp != null) {
			holder.pBar.setVisibility(View.GONE);
			Drawable d = new BitmapDrawable(bmp);
			holder.pic.setBackgroundDrawable(d);
		} else {
			holder.pic.setBackgroundResource(R.drawable.picture_default);
		}
		if (isOver) {
			holder.pBar.setVisibility(View.GONE);
		}
		// For example, a sum of 7 shows as "(7)".
		holder.number.setText("(" + sum + ")");

		String str_channel = context.getResources().getString(R.string.channel);
		// Position 0 gives the channel text followed by "_1".
		str_channel = str_channel + "_" + (position + 1);
		holder.id.setText(str_channel);
		// A mode other than PHONE or REMOTE leaves the count and frame visibility as the reused
		// row had them.
		switch (mode) {
		case PHONE:
			holder.number.setVisibility(View.VISIBLE);
			holder.frame.setVisibility(View.VISIBLE);
			break;
		case REMOTE:
			holder.number.setVisibility(View.GONE);
			holder.frame.setVisibility(View.GONE);
			break;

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
		View frame;
	}

	public void addBmpAndSum(Bitmap bmp, int sum) {

	}

	public void setOver(boolean b) {
		isOver = b;
	}

	public void setMode(int mode) {
		// The new mode only shows once rows are bound again, for example after
		// notifyDataSetChanged.
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

}
