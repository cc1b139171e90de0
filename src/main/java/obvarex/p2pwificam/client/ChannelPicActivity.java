/*
 * Shows one camera's four channels, each with a thumbnail and a count of saved pictures; the
 * camera is the entry of IpcamClientActivity.ms_arrCamObjs at the "picposition" index. onCreate
 * binds the views, the database helper and the adapter. Every onResume starts a background thread
 * that reads each channel's picture rows, prunes rows whose file is gone, and stores the first
 * picture's bitmap and the count on the camera's channel objects. The thread reports through the
 * handler, which refreshes the adapter; tapping a row opens LocalPictureListActivity for that
 * channel.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.ChannelPicAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;

import java.io.File;

public class ChannelPicActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnBack = null;
	private TextView didTitle = null;
	ChannelPicAdapter channelPicAdapter = null;
	ListView picListView = null;
	private DataBaseHelper helper = null;
	private boolean isFirst = true;
	String did;

	String strCamName = "";
	CamObj bean = null;

	/**
	 * Message 0x0002 sets the adapter's finished flag and then falls through to default to refresh
	 * it; 0x0003 broadcasts an intent with action "other"; every other code only refreshes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0002:
				channelPicAdapter.setOver(true);
			default:
				channelPicAdapter.notifyDataSetChanged();

				break;
			case 0x0003:
				Intent intent = new Intent("other");
				sendBroadcast(intent);
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		initBmpAndSum();

	}

	/**
	 * The picposition extra defaults to 0, so without it the first camera in the shared list is
	 * shown.
	 */
	private void findView() {

		int picposition = getIntent().getIntExtra("picposition", 0);
		System.out.println("picposition=" + picposition);
		bean = IpcamClientActivity.ms_arrCamObjs.get(picposition);
		did = bean.getDid();

		picListView = (ListView) findViewById(R.id.localchannelpic_listview);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		didTitle = (TextView) findViewById(R.id.tv_title);
		strCamName = bean.getName();
		didTitle.setText(strCamName);

	}

	private void initBmpAndSum() {
		new Thread() {

			@Override
			public void run() {
				// Locking on the activity makes threads from repeated resumes run one after
				// another, so they never interleave writes to the same channel objects or the
				// shared isFirst flag.
				synchronized (ChannelPicActivity.this) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					did = bean.getDid();
					strCamName = bean.getName();
					for (int i = 0; i < 4; i++) {
						Cursor cursor = helper.queryAllPicture(did, i);
						// The count starts at the row count and drops by one per missing file;
						// five rows with two deleted files give 3.
						int sum = cursor.getCount();
						Bitmap bitmap = null;
						isFirst = true;
						while (cursor.moveToNext()) {
							String filePath = cursor.getString(cursor
									.getColumnIndex("filepath"));
							File file = new File(filePath);
							if (file == null || !file.exists()) {
								sum--;
								// The stale row is removed from the database, so the next scan no
								// longer sees it.
								boolean delResult = helper
										.deleteVideoOrPicture(did, filePath,
												"picture", i);
								Log.d("tag", "delResult:" + delResult);
								continue;
							}
							// Only the first existing file per channel is decoded; inSampleSize 8
							// shrinks each side to an eighth, so 1280x720 becomes 160x90. If no
							// file exists, the channel gets a null bitmap.
							if (isFirst) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 8;
								bitmap = BitmapFactory.decodeFile(filePath,
										options);
								isFirst = false;
							}
						}

						if (cursor != null) {
							cursor.close();
						}

						bean.m_nvrChannelObj[i].setBmp(bitmap);
						bean.m_nvrChannelObj[i].setSumPic(sum);

						// Message 1 takes the handler's default branch, so the list redraws after
						// each channel.
						handler.sendEmptyMessage(1);

					}
					handler.sendEmptyMessage(0x0002);

				}
			}

		}.start();

	}

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_pic);
		findView();
		// helper is set here, before onResume starts the thread that queries it.
		helper = DataBaseHelper.getInstance(this);
		channelPicAdapter = new ChannelPicAdapter(this, bean);
		picListView.setAdapter(channelPicAdapter);
		picListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list position is the channel number 0–3.
		switch (position) {
		case 0:
			Intent intentpic = new Intent(this, LocalPictureListActivity.class);
			intentpic.putExtra("cameraid", did);
			intentpic.putExtra("nvr_current_channel", 0);
			intentpic.putExtra("camera_name", strCamName);
			startActivity(intentpic);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 1:
			Intent intent1 = new Intent(this, LocalPictureListActivity.class);
			intent1.putExtra("cameraid", did);
			intent1.putExtra("nvr_current_channel", 1);
			intent1.putExtra("camera_name", strCamName);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 2:
			Intent intent2 = new Intent(this, LocalPictureListActivity.class);
			intent2.putExtra("cameraid", did);
			intent2.putExtra("nvr_current_channel", 2);
			intent2.putExtra("camera_name", strCamName);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case 3:
			Intent intent3 = new Intent(this, LocalPictureListActivity.class);
			intent3.putExtra("cameraid", did);
			intent3.putExtra("nvr_current_channel", 3);
			intent3.putExtra("camera_name", strCamName);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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
