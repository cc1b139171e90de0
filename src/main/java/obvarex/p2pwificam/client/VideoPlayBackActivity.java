/*
 * Plays back one recorded file from a camera, using the file list and start position passed in the
 * intent and a camera object looked up by index in IpcamClientActivity.ms_arrCamObjs.
 * startPlayCallback attaches the view, registers this activity as AV listener and asks the camera
 * to start at a second offset, and stopPlayCallback undoes all of that. While playing, a
 * one-second handler runnable advances the seek bar as a local clock. SDK callbacks arrive off the
 * UI thread and are forwarded as messages to mHandlerVideo, which stops at end of file or reports
 * a disconnect. The previous and next buttons step through the list and keep the highlighted row
 * in AllVideoCheckActivity's adapter in step.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewPlayBack;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;

/**
 * 视频回放播放界面
 */
public class VideoPlayBackActivity extends BaseActivity implements
		IAVListener {
	/**
	 * Message codes posted from the SDK callbacks to mHandlerVideo.
	 */
	private static final int WHAT_UPDATE_TIMESTAMP = 1;
	private static final int WHAT_CAM_DISCONNECT = 2;

	private Button button_back = null;
	private Button button_play = null;
	private Button button_left = null;
	private Button button_right = null;

	private TouchedViewPlayBack img_playvideo = null;
	private SeekBar progressBar;
	private TextView currentTime;
	private ProgressBar PlaybackProgress;

	private TextView sumTime;
	private TextView takevideo_title;

	/**
	 * Null when the intent had no camobj_index; the buttons and onStop check it first, because
	 * both start and stop dereference it.
	 */
	CamObj m_curCamObj = null;

	/**
	 * Position in m_listFileArray of the current file; the previous and next handlers bring it
	 * back into range after stepping.
	 */
	private int m_nCurFileIndex = 0;
	/**
	 * Set by start and cleared by stop; the play button reads it to choose which of the two to
	 * call.
	 */
	private boolean isPlaying = false;

	private ArrayList<RecFileInfo > m_listFileArray = null;

	Handler mHandlerTimer = new Handler();
	/**
	 * Playback position in seconds, updated by seek bar changes and by the timer tick, and used as
	 * the resume and stop position.
	 */
	private int m_nCurProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbackvideo_activity);

		img_playvideo = (TouchedViewPlayBack) findViewById(R.id.img_playvideo);

		button_play = (Button) findViewById(R.id.btn_play);
		button_left = (Button) findViewById(R.id.btn_left);
		button_right = (Button) findViewById(R.id.btn_right);
		currentTime = (TextView) findViewById(R.id.currenttime);
		sumTime = (TextView) findViewById(R.id.sumtime);
		takevideo_title = (TextView) findViewById(R.id.takevideo_title);
		progressBar = (SeekBar) findViewById(R.id.progressBar1);
		PlaybackProgress = (ProgressBar) findViewById(R.id.playbackprogress);

		Intent intent = this.getIntent();
		m_nCurFileIndex = intent.getIntExtra("playrecposition", 0);

		m_listFileArray = (ArrayList<RecFileInfo>) intent
				.getSerializableExtra("recmovieInfos");

		int nCurCamObjIndex = intent.getIntExtra("camobj_index", -1);

		if (nCurCamObjIndex > -1) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(nCurCamObjIndex);
		}

		// The seek bar maximum is the file length in seconds, so progress is in seconds; e.g. 3725
		// displays as 01:02:05.
		int nTimeLen_sec = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
		sumTime.setText(sec_nToStr(nTimeLen_sec));
		progressBar.setMax(nTimeLen_sec);

		// 进度条拖动
		progressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// A seek is a stop when the touch begins and a fresh start at the dropped
						// offset when it ends.
						startPlayCallback(m_nCurFileIndex, seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						stopPlayCallback(m_nCurFileIndex, seekBar.getProgress());
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Also fires for programmatic setProgress calls, so timer ticks update
						// this as well as drags.
						m_nCurProgress = progress;
					}
				});

		if (m_curCamObj != null) {
			// Playback starts at zero on entry only when a camera was found.
			startPlayCallback(m_nCurFileIndex, 0);
		}

		button_back = (Button) findViewById(R.id.back);
		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { // 返回列表界面
				if (m_curCamObj != null) {
					stopPlayCallback(m_nCurFileIndex, m_nCurProgress);
				}

				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		// 播放和暂停按钮事件
		button_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (m_curCamObj == null) {
					return;
				}

				if (isPlaying) {
					stopPlayCallback(m_nCurFileIndex, m_nCurProgress);
				} else {
					startPlayCallback(m_nCurFileIndex, m_nCurProgress);
				}
			}
		});
		// 左边按钮事件，播放上一个视频
		button_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (m_curCamObj == null) {
					return;
				}
				stopPlayCallback(m_nCurFileIndex, m_nCurProgress);

				// Stepping back from index 0 gives -1, which is reset to 0 with a toast instead of
				// starting a file.
				m_nCurFileIndex--;

				System.out.println("m_nCurFileIndex=" + m_nCurFileIndex);

				if (m_nCurFileIndex >= 0) {
					RecFileInfo recFileInfo = m_listFileArray.get(m_nCurFileIndex);

					int nTimeLen_sec = recFileInfo.getnTimeLen_sec();
					progressBar.setMax(nTimeLen_sec);
					sumTime.setText(sec_nToStr(nTimeLen_sec));

					startPlayCallback(m_nCurFileIndex, 0);
				} else {
					m_nCurFileIndex = 0;
					showToast(R.string.already_first_one_record);
				}
				// The adapter is a static field of the list screen; its highlight follows the
				// index, including after it is clamped.
				AllVideoCheckActivity.listadapter
						.setSelectItem(m_nCurFileIndex);
				AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();
			}
		});

		button_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (m_curCamObj == null) {
					return;
				}
				stopPlayCallback(m_nCurFileIndex, m_nCurProgress);

				m_nCurFileIndex++;
				System.out.println("m_nCurFileIndex=" + m_nCurFileIndex);
				if (m_nCurFileIndex < m_listFileArray.size()) {
					RecFileInfo recFileInfo = m_listFileArray.get(m_nCurFileIndex);

					int nTimeLen_sec = recFileInfo.getnTimeLen_sec();
					progressBar.setMax(nTimeLen_sec);
					sumTime.setText(sec_nToStr(nTimeLen_sec));

					startPlayCallback(m_nCurFileIndex, 0);
				} else {
					// Stepping past the last file returns the index to the last entry.
					m_nCurFileIndex--;
					showToast(R.string.already_end_one_record);
				}

				AllVideoCheckActivity.listadapter
						.setSelectItem(m_nCurFileIndex);
				AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();

			}
		});
	}

	protected void onStop() {
		// Leaving the screen stops playback, unregisters the listener and detaches the view.
		if (m_curCamObj != null) {
			stopPlayCallback(m_nCurFileIndex, m_nCurProgress);
		}

		super.onStop();
	}

	/**
	 * Starts nIndexFile at nBeginPos_sec seconds; m_curCamObj must be non-null, which callers
	 * check.
	 */
	public void startPlayCallback(final int nIndexFile, int nBeginPos_sec) {

		String strFilenameWithPath = m_listFileArray.get(nIndexFile).getChFilePath();

		img_playvideo.attachCamera(m_curCamObj);
		m_curCamObj.regAVListener(this);
		progressBar.setProgress(nBeginPos_sec);

		int nRet = m_curCamObj.startPlayback(0, nBeginPos_sec, strFilenameWithPath);
		// A negative return means failure: the listener registration and view attachment made just
		// above are undone.
		if (nRet < 0) {
			m_curCamObj.unregAVListener(this);
			img_playvideo.deattachCamera();

			System.out.println("startPlayCallback(" + nIndexFile + ","
					+ nBeginPos_sec + ",nRet=" + nRet);

			showToast(getResources().getString(R.string.pppp_status_disconnect));
		} else {
			PlaybackProgress.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			button_play.setBackgroundResource(R.drawable.video_play_play_selector);
			isPlaying = true;
			// Starts the one-second clock; stopPlayCallback removes it.
			mHandlerTimer.postDelayed(runnable, 1000);

			// The title is the text after the last '/', e.g. "/rec/a.avi" gives "a.avi"; a path
			// without '/' leaves it empty.
			int nPos = strFilenameWithPath.lastIndexOf('/');
			String strFilenamePart = "";
			if (nPos >= 0) {
				strFilenamePart = strFilenameWithPath.substring(nPos + 1);
			}

			takevideo_title.setText(strFilenamePart);

			System.out.println("startPlayCallback(" + nIndexFile + ","
					+ nBeginPos_sec);

			if (strFilenameWithPath != null) {
				showToast(getResources().getString(R.string.is_playing)
						+ strFilenamePart);
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the file, unregisters, cancels the clock and sets the bar and time label to
	 * nBeginPos_sec so they show where playback would resume.
	 */
	public void stopPlayCallback(int nIndexFile, int nBeginPos_sec) {
		String strFilenameWithPath = m_listFileArray.get(nIndexFile).getChFilePath();

		int nRet = m_curCamObj.stopPlayback(strFilenameWithPath);
		m_curCamObj.unregAVListener(this);
		img_playvideo.deattachCamera();
		mHandlerTimer.removeCallbacks(runnable);
		progressBar.setProgress(nBeginPos_sec);
		currentTime.setText(sec_nToStr(nBeginPos_sec));
		button_play.setBackgroundResource(R.drawable.video_play_pause_selector);
		isPlaying = false;

		System.out.println("stopPlayCallback(" + nIndexFile + ","
				+ nBeginPos_sec);

		// The pause runs only when the camera reported a successful stop.
		if (nRet >= 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The clock advances from the bar's own value, not from stream timestamps, and stops
			// reposting at the maximum; with max 60, the tick that sets 60 does not post again.
			m_nCurProgress = progressBar.getProgress() + 1;
			progressBar.setProgress(m_nCurProgress);

			currentTime.setText(sec_nToStr(m_nCurProgress));
			if (m_nCurProgress < progressBar.getMax())
				mHandlerTimer.postDelayed(runnable, 1000);
		}
	};

	/**
	 * Formats seconds as HH:MM:SS without wrapping hours, e.g. 90061 gives 25:01:01; zero or
	 * negative gives 00:00:00.
	 */
	private String sec_nToStr(int nTotalSec) {
		String strTime;

		if (nTotalSec <= 0) {
			strTime = "00:00:00";
		} else {
			int nHour = nTotalSec / 3600;
			int nMinute = (nTotalSec % 3600) / 60;
			int nSecond = nTotalSec % 60;

			strTime = String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
		}

		return strTime;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * the views may be touched.
	 */
	private Handler mHandlerVideo = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE_TIMESTAMP: {
				// arg2 holds nRawDataSize from updateFrameTimestamp.
				if (msg.arg2 == 0) { // 播放到文件的结尾
					System.out.println("juju, mHandlerVideo] Playback is over");

					mHandlerTimer.removeCallbacks(runnable);

					// Stopping with position 0 rewinds the bar and label to the start.
					stopPlayCallback(m_nCurFileIndex, 0);
					PlaybackProgress.setVisibility(View.GONE);
				}
				break;
			}
			case WHAT_CAM_DISCONNECT: {

				mHandlerTimer.removeCallbacks(runnable);

				// The spinner is shown on disconnect; a later successful start hides it again.
				PlaybackProgress.setVisibility(View.VISIBLE);

				showToast(getResources().getString(R.string.pppp_status_disconnect));
				break;
			}
			}
		}
	};

	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {

	}

	@Override
	public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {

	}

	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize,
			int pUserData) {
		// Start and stop responses are ignored; only connection status is acted on.
		switch (nMsgType) {
		case SEP2P_AppSDK.SEP2P_MSG_START_PLAY_REC_FILE_RESP:
			break;
		case SEP2P_AppSDK.SEP2P_MSG_STOP_PLAY_REC_FILE_RESP:
			break;
		case SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS: // 连接状态

			// 回调函数都是在子线程中调用的，
			// 所以不能直接操作控件，要用Handle.sendMessage()
			System.out.println("videoplayback] SEP2P_MSG_CONNECT_STATUS");
			// Parses the raw message bytes into a status object.
			MSG_CONNECT_STATUS stConnectStatus = new MSG_CONNECT_STATUS(pMsg);

			switch (stConnectStatus.getConnectStatus()) {
			case 4: { // 连接断开
				Message msg = new Message();
				msg.what = WHAT_CAM_DISCONNECT;
				mHandlerVideo.sendMessage(msg);

				break;
			}
			default:
				break;
			}

			break;
		}
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nElapsedSec,
			long nTimestamp, int nRawDataSize) {

		// Runs for each frame on an SDK thread; elapsed seconds go in arg1, which the handler does
		// not read, and the raw data size goes in arg2.
		Message msg = new Message();
		msg.what = WHAT_UPDATE_TIMESTAMP;
		msg.arg1 = (int) nElapsedSec;
		msg.arg2 = nRawDataSize;
		mHandlerVideo.sendMessage(msg);
	}

}
