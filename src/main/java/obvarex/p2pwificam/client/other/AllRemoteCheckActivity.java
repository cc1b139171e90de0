/*
 * Shows one channel's local recordings, with the channel index from the "zhaogeng" extra and the
 * recordings as an array of MovieInfo from "zhaoxing". Each recording gives one row holding its
 * name, and its size and date. movies and the rows are filled in the same loop, so a tapped
 * position finds its file in movies. The file then opens through an ACTION_VIEW Intent for the
 * system's video player.
 */
package obvarex.p2pwificam.client.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pwificam.client.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The local recordings of one channel ("zhaoxing", from ChannelVideoActivity) with size and date;
 * a tapped one plays in the system's video player.
 */
public class AllRemoteCheckActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<MovieInfo> movies = new ArrayList<MovieInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_remote_check);
		int channel = getIntent().getIntExtra("zhaogeng", 0);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.channel) + "_" + (channel + 1));
		findViewById(R.id.back).setOnClickListener(this);

		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// 24-hour pattern, giving year-month-day then hour:minute:second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The extra is read back as an Object array, and each element is cast to MovieInfo below;
		// a missing extra leaves the list empty.
		Object[] objs = (Object[]) getIntent().getSerializableExtra("zhaoxing");
		if (objs != null) {
			for (Object obj : objs) {
				MovieInfo movie = (MovieInfo) obj;
				// Added in the same loop as its row, so movies.get(position) matches the tapped
				// row.
				movies.add(movie);
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", movie.getVideoName());
				// Size and date are split by three spaces on the second line of the row.
				row.put("info", movie.getSize() + "   " + format.format(movie.getDate()));
				rows.add(row);
			}
		}
		ListView listView = (ListView) findViewById(R.id.remote_listview);
		listView.setEmptyView(findViewById(R.id.remote_empty));
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type is always video/mp4, whatever the file's extension.
		intent.setDataAndType(Uri.fromFile(new File(movies.get(position).getPath())), "video/mp4");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so any click here leaves the screen with the
		// slide-out animation.
		finish();
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}
}
