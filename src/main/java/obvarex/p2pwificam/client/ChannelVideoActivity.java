/*
 * Lists a camera's locally recorded MP4 videos grouped by channel; the camera is the entry of
 * IpcamClientActivity.ms_arrCamObjs at the "videoposition" index. On each resume an AsyncTask
 * walks IPcamer/video on external storage and collects matching files into playList. It then
 * splits them per channel by the channel's device id and channel number, writes each count to the
 * channel object and to the "videosum" preferences, and keeps each list in maps under the channel
 * index as a string. Tapping a row hands that channel's list to AllRemoteCheckActivity.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.ChannelVideoAdapter;
import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pwificam.client.other.AllRemoteCheckActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelVideoActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnBack = null;
	private TextView tv_title = null;
	ListView videoListView = null;
	ChannelVideoAdapter channelVideoAdapter = null;
	CamObj bean = null;
	private List<MovieInfo> playList = null;
	int videoposition;

	private Map<String, List<MovieInfo>> maps = null;

	/**
	 * 0x0002 marks the adapter finished and falls through to the refresh in default; 0x0003
	 * broadcasts an intent with action "other"; any other code only refreshes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0002:
				channelVideoAdapter.setOver(true);
			default:
				channelVideoAdapter.notifyDataSetChanged();

				break;
			case 0x0003:
				Intent intent = new Intent("other");
				sendBroadcast(intent);
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_video);
		findView();

	}

	public void findView() {
		videoposition = getIntent().getIntExtra("videoposition", 0);
		bean = IpcamClientActivity.ms_arrCamObjs.get(videoposition);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(bean.getName());
		videoListView = (ListView) findViewById(R.id.localchannelvideo_listview);
		channelVideoAdapter = new ChannelVideoAdapter(this, bean);
		videoListView.setAdapter(channelVideoAdapter);
		// One second after setup, message 0x0003 makes the handler broadcast action "other".
		handler.sendEmptyMessageDelayed(0x0003, 1000);
		videoListView.setOnItemClickListener(this);

	}

	/**
	 * listFiles serves only as a recursive walk: the filter adds each match to playList as a side
	 * effect, and the returned array is dropped.
	 */
	private void getVideoFile(final File file) {
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				int i = name.lastIndexOf(".");
				int k = i - 1;
				int j = name.indexOf("!");
				// A name counts only if it has both a '.' and a '!'. Names missing either are
				// scanned recursively when they are directories, while a file or folder having
				// both but not ending in .mp4 is skipped.
				if (i != -1 && j != -1) {
					if (name.substring(i).equalsIgnoreCase(".mp4")) {
						MovieInfo mi = new MovieInfo();
						mi.setDisplayName(name);
						mi.setPath(file.getAbsolutePath());
						mi.setDate(new Date(file.lastModified()));
						// For "CAM!rec3.mp4" the camera name is "CAM", the video name "rec3.mp4",
						// and the channel is the single character before the dot, 3; a non-digit
						// there makes parseInt throw NumberFormatException.
						mi.setCamerName(name.substring(0, name.indexOf("!")));
						mi.setVideoName(name.substring(name.indexOf("!") + 1));
						mi.setSize(getSize(file.length()));
						mi.setRecordChannel(Integer.parseInt(name.substring(k, i)));

						playList.add(mi);
						return true;
					}
				} else {
					if (file.isDirectory()) {
						getVideoFile(file);

					}
				}
				return false;
			}
		});

	}

	/**
	 * Integer division truncates: 1024 bytes gives "1024B", 1536 gives "1KB", 3,145,728 gives
	 * "3MB", and anything above 1,073,741,824 is reported in "G".
	 */
	private String getSize(long size) {
		if (size > 1024 && size <= 1048576) {
			return size / 1024 + "KB";
		} else if (size > 1048576 && size <= 1048576 * 1024) {
			return size / 1048576 + "MB";
		} else if (size > 1048576 * 1024) {
			return size / (1048576 * 1024) + "G";
		} else
			return size + "B";
	}

	@Override
	protected void onResume() {
		new AsyncTask<Void, Void, Void>() {
			// Each load shows and closes its own dialog, also when an earlier one is still running.
			private ProgressDialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(ChannelVideoActivity.this,
						AlertDialog.THEME_TRADITIONAL);
				dialog.setMessage(getResources().getString(
						R.string.data_loading));
				// Fresh collections are created on every resume, on the UI thread, so the counts
				// are rebuilt rather than added to. A load still running from an earlier resume
				// fills these too, so each load empties playList before it scans.
				playList = new ArrayList<MovieInfo>();
				maps = new HashMap<String, List<MovieInfo>>();
				dialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {
				playList.clear();
				File div = new File(Environment.getExternalStorageDirectory(),
						"IPcamer/video");

				// A missing folder is created, so the first scan finds nothing and playList stays
				// empty.
				if (!div.exists()) {
					div.mkdirs();
				}
				getVideoFile(div);
				int j;
				// A file joins channel i only when its camera name equals that channel's device id
				// and its recorded channel equals the channel's number; setSumPic on the channel
				// object receives the video count.
				for (int i = 0; i < bean.getnMaxChannel(); i++) {
					List<MovieInfo> movie = new ArrayList<MovieInfo>();
					for (j = 0; j < playList.size(); j++) {
						if (bean.m_nvrChannelObj[i].getDid().equals(
								playList.get(j).getCamerName())
								&& bean.m_nvrChannelObj[i].getM_nvr_nchannel() == playList.get(
										j).getRecordChannel()) {
							movie.add(playList.get(j));
						}
					}
					bean.m_nvrChannelObj[i].setSumPic(movie.size());
					System.out.println("adapter activity sum" + movie.size());
					SharedPreferences share = getSharedPreferences("videosum",
							Context.MODE_APPEND);
					SharedPreferences.Editor editor = share.edit();

					// Counts are stored under the camera id, "videosum" and the index, so camera
					// ABC channel 2 uses the key "ABCvideosum2".
					editor.putInt(bean.getDid() + "videosum" + i, movie.size());
					editor.commit();
					maps.put(i + "", movie);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.cancel();
				channelVideoAdapter.notifyDataSetChanged();
				// A toast reports when no video file matched at all.
				if (playList.size() == 0) {
					showToast(R.string.no_videoing_file);
				}
			};
		}.execute();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			Intent intent = new Intent(this, AllRemoteCheckActivity.class);
			// maps is created on the UI thread before the scan, but a channel's entry appears only
			// once the scan has filled it; until then list is null and the intent carries just the
			// channel index in "zhaogeng".
			List<MovieInfo> list = maps.get((position) + "");
			if (list != null) {
				intent.putExtra("zhaoxing", list.toArray());
			}
			intent.putExtra("zhaogeng", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 1:
			Intent intent1 = new Intent(this, AllRemoteCheckActivity.class);
			List<MovieInfo> list1 = maps.get((position) + "");
			if (list1 != null) {
				intent1.putExtra("zhaoxing", list1.toArray());
			}
			intent1.putExtra("zhaogeng", 1);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 2:
			Intent intent2 = new Intent(this, AllRemoteCheckActivity.class);
			List<MovieInfo> list2 = maps.get((position) + "");
			if (list2 != null) {
				intent2.putExtra("zhaoxing", list2.toArray());
			}
			intent2.putExtra("zhaogeng", 2);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 3:
			Intent intent3 = new Intent(this, AllRemoteCheckActivity.class);
			List<MovieInfo> list3 = maps.get((position) + "");
			if (list3 != null) {
				intent3.putExtra("zhaoxing", list3.toArray());
			}
			intent3.putExtra("zhaogeng", 3);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;

		default:
			break;
		}

	}

}
