/*
 * Binds a settings-style list from two parallel string lists. moreItems gives each row's title and
 * sets the row count, and moreMsgItems gives the text shown beside it at the same index. The first
 * row gets a top-rounded background, the last a bottom-rounded one, and the rest a plain selector.
 * Both lists are kept by reference, so the caller's changes show once the list is redrawn.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "SettingListAdapter";
	private LayoutInflater listContainer = null;
	private Context context = null;
	/**
	 * These empty lists are replaced by the constructor arguments.
	 */
	private List<String> moreItems = new ArrayList<String>();
	private List<String> moreMsgItems = new ArrayList<String>();

	public MoreListAdapter(Context ct, List<String> listItems, List<String>listMsgItems) {
		context = ct;
		moreItems = listItems;
		moreMsgItems = listMsgItems;
		listContainer = LayoutInflater.from(ct);
	}

	public int getCount() {
		return moreItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MoreListItem moreListItem = null;
		if (convertView == null) {
			moreListItem = new MoreListItem();

			convertView = listContainer.inflate(R.layout.more_list_item, null);
			moreListItem.SettingName = (TextView) convertView
					.findViewById(R.id.moreName);
			moreListItem.SettingVersion = (TextView) convertView
					.findViewById(R.id.moreVersion);
			moreListItem.SettingImg = (ImageView) convertView
					.findViewById(R.id.moreImg);

			convertView.setTag(moreListItem);
		} else {
			moreListItem = (MoreListItem) convertView.getTag();
		}

		// With a single item, position 0 is both first and last, and it gets only the top-corner
		// background.
		if (position == 0) {
			convertView
					.setBackgroundResource(R.drawable.listitem_pressed_top_corner_selector);
		} else if (position == moreItems.size() - 1) {
			convertView
					.setBackgroundResource(R.drawable.listitem_pressed_bottom_corner_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.listitem_pressed_selector);
		}
		moreListItem.SettingName.setText(moreItems.get(position));
		// moreMsgItems must be at least as long as moreItems, or this get throws
		// IndexOutOfBoundsException.
		moreListItem.SettingVersion.setText(moreMsgItems.get(position));
		return convertView;
	}

	public final class MoreListItem {
		public TextView SettingName;
		public TextView SettingVersion;
		public ImageView SettingImg;

	}

	/**
	 * Empties the caller's own moreItems list, so getCount drops to 0. moreMsgItems is left as it
	 * was.
	 */
	public void ClearAll() {
		moreItems.clear();
	}
}
