/*
 * Feeds a drop-down with one text row per string in the given time zone list, reusing a row's view
 * holder when its view is recycled. getItem returns the string at a position, and getItemId
 * returns the position itself.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义适配器:下拉框的样式
 *
 */
public class ZonePopupAdapter extends BaseAdapter {

	private Context context = null;
	List<String> timeZoneList = new ArrayList<String>();
	private LayoutInflater inflater = null;
	BufferedReader bufferedReader = null;

	public ZonePopupAdapter(Context con,List<String> list) {
		this.context = con;
		// The list is kept by reference, so the caller's later changes appear once the adapter is
		// refreshed.
		timeZoneList = list;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return timeZoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeZoneList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_zone, null);
			holder = new ViewHolder();
			holder.txtView = (TextView) convertView.findViewById(R.id.spinner_zone_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// position must lie within the list, since List.get throws for an index out of range.
		String showTimeZone = timeZoneList.get(position);
		holder.txtView.setText(showTimeZone);
		return convertView;
	}
	
	public class ViewHolder {
		TextView txtView;
	}

}
