/*
 * Lists the recording files kept on a remote camera for today, using the camera object chosen by
 * index from IpcamClientActivity.ms_arrCamObjs. onCreate reads that index, stores today's date in
 * static fields and, for device type 0, registers itself as listener before asking the camera for
 * the month's recording days and today's files. updateMsg receives the answers and hands them to
 * mHandler, which refreshes the list or turns the day strings into dateList. The date button opens
 * CalendarActivity with dateList and today's date, directly for type 0 or after a channel is
 * picked in a popup otherwise. Tapping a file opens VideoPlayBackActivity, and onDestroy
 * unregisters the listener.
 */
package obvarex.p2pwificam.client.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.AllVideoCheckAdapter;
import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.VideoPlayBackActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AllVideoCheckActivity extends BaseActivity implements IAVListener
{

	/**
	 * Message codes passed from updateMsg to mHandler, so list and date work runs on the thread
	 * that built the handler.
	 */
	private static final int					WHAT_GET_REMOTE_REC_FILE			= 1;
	private static final int					WHAT_REC_DAY_BY_MONTH				= 2;
	private Button								button_back							= null;
	private TextView							textView							= null;
	private ListView							listView							= null;
	private Button								date_button							= null;
	private AdapterView.AdapterContextMenuInfo	info								= null;

	/**
	 * Static, so the adapter made by the latest onCreate is the one the handler refreshes.
	 */
	public static AllVideoCheckAdapter			listadapter							= null;
	private int									position							= 0;
	/**
	 * Stays -1 when the intent carries no index, and then m_curCamObj stays null.
	 */
	private int									m_curIndex							= (-1);
	private CamObj								m_curCamObj							= null;
	private String								strDid								= "";

	public static String						path;

	List<RecFileInfo>							recmovieInfos						= null;
	public String								currentTime							= "";
	/**
	 * These three date fields are filled by getNowTime and are sent to the calendar as the current
	 * day, month and year.
	 */
	public static int							default_year						= (-1);
	public static int							default_month						= (-1);
	public static int							default_day							= (-1);
	/**
	 * Set to 1 for device type 0 and passed as the record type of the file request.
	 */
	public static int							m_nRecType							= (-1);
	/**
	 * Stays null until the month-days response has been handled, so an early calendar launch gets
	 * a null list.
	 */
	public List<String>							dateList;
	public static boolean						isback								= false;
	/**
	 * Written in updateMsg just before the handler message is sent, and read by the handler.
	 */
	String[]									str_day;
	ProgressDialog								progressDialog						= null;
	private PopupWindow							m_popupWindow;
	View										contentView;
	int											screenWidth;
	int											screenHeight;
	private Button								record_channel1, record_channel2, record_channel3, record_channel4;
	/**
	 * Channel 0 to 3, set by the popup button that was pressed and sent to the calendar.
	 */
	private int									recordChannel						= 0;

	private Handler								mHandler							= new Handler()
																					{

																						@Override
																						public void handleMessage(
																								Message msg)
																						{
																							switch(msg.what)
																							{
																								case WHAT_GET_REMOTE_REC_FILE:
																									// The adapter reads its rows itself, so a refresh is
																									// enough to show the new files.
																									listadapter
																											.notifyDataSetChanged();
																									// With no files the list is hidden and a toast
																									// explains why.
																									if( listadapter
																											.getCount() == 0 )
																									{
																										listView.setVisibility(View.GONE);
																										showToast(R.string.no_videoing_file);
																									}
																									else
																									{
																										listView.setVisibility(View.VISIBLE);
																									}
																									// Closes the spinner shown in onCreate; type 1
																									// devices close it there instead.
																									progressDialog.dismiss();
																									System.out
																											.println("AllVideoCheckActivity]updateMsg,SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP");
																									break;

																								case WHAT_REC_DAY_BY_MONTH:
																									// Arrays.asList gives a fixed-size list backed by
																									// str_day, for example "3,15" split earlier gives
																									// ["3", "15"].
																									dateList = Arrays
																											.asList(str_day);
																									System.out
																											.println("allvideocheckactivity size--"
																													+ dateList
																															.size());
																									break;
																							}
																						}

																					};

	private void showWindow(View parent)
	{
		// The popup is built once and reused, but dismissWindow clears it, so the next show
		// inflates a new one. On a screen 1080 wide it is 360 wide and shifted right by 27.
		if(m_popupWindow == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

			contentView = layoutInflater.inflate(R.layout.recordsearchpopup, null);

			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();

			m_popupWindow = new PopupWindow(contentView, screenWidth / 3, screenHeight / 4);
		}
		m_popupWindow.showAsDropDown(parent, screenWidth / 40, 0);
	}

	// Each recorder channel button opens the calendar for its channel.
	private void startCalendar()
	{
		// Same extras as the type 0 path in onCreate, plus the chosen recordChannel.
		Intent intent01 = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
		intent01.putExtra("camobj_index", m_curIndex);
		intent01.putExtra("datelist", (Serializable)dateList);
		intent01.putExtra("currentday", default_day);
		intent01.putExtra("currentmonth", default_month);
		intent01.putExtra("currentyear", default_year);
		intent01.putExtra("recordChannel", recordChannel);
		startActivity(intent01);
	}

	private void dismissWindow()
	{
		// Only a popup that is showing is closed and dropped.
		if(m_popupWindow != null && m_popupWindow.isShowing())
		{
			m_popupWindow.dismiss();
			m_popupWindow = null;
		}
	}

	private void getDataFromOther()
	{
		Intent intent = this.getIntent();
		// The camera is found only when an index was passed and the shared list exists.
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if( m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs != null )
		{
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			strDid = m_curCamObj.getDid();
		}
	}

	/**
	 * Formats today as yyyyMMdd, slices year, month and day into the static fields, and returns
	 * the whole string as an int day key. Each call rewrites these fields, and onCreate calls it
	 * three times.
	 */
	public int getNowTime()
	{
		Date nowdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		currentTime = dateFormat.format(nowdate);

		int year = Integer.parseInt(currentTime.substring(0, 4));
		int month = Integer.parseInt(currentTime.substring(4, 6));
		int day = Integer.parseInt(currentTime.substring(6, 8));

		default_year = year;
		default_month = month;
		default_day = day;
		System.out.println("juju, " + default_year + "-" + default_month + "-" + default_day);

		return Integer.parseInt(currentTime);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdcard_video);
		// The camera and today's date must be set before the requests and intents below use them.
		getDataFromOther();
		getNowTime();
		textView = (TextView)this.findViewById(R.id.takepic_title);
		button_back = (Button)this.findViewById(R.id.back);
		listView = (ListView)this.findViewById(R.id.loaded_act_listview);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.search_video_file));
		// Stays up until the handler receives the file response.
		progressDialog.show();

		date_button = (Button)findViewById(R.id.datesearch);
		date_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clears the row highlight before leaving for the calendar.
				if( listadapter != null )
				{
					listadapter.setSelectItem(-1);
					listadapter.notifyDataSetInvalidated();
				}
				// Type 0 goes straight to the calendar; other types choose a channel first.
				if( m_curCamObj.getM_nDeviceType() == 0 )
				{
					Intent intent01 = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
					intent01.putExtra("camobj_index", m_curIndex);
					intent01.putExtra("datelist", (Serializable)dateList);

					intent01.putExtra("currentday", default_day);
					intent01.putExtra("currentmonth", default_month);
					intent01.putExtra("currentyear", default_year);
					startActivity(intent01);
				}
				else
				{
					// other device types pick a recording channel first
					showWindow(v);
					// The buttons are looked up after showWindow because contentView is inflated
					// there, and their listeners are set again on each click.
					record_channel1 = (Button)contentView.findViewById(R.id.recordchannel1);
					record_channel2 = (Button)contentView.findViewById(R.id.recordchannel2);
					record_channel3 = (Button)contentView.findViewById(R.id.recordchannel3);
					record_channel4 = (Button)contentView.findViewById(R.id.recordchannel4);
					record_channel1.setText(getResources().getString(R.string.channel) + "1");
					record_channel2.setText(getResources().getString(R.string.channel) + "2");
					record_channel3.setText(getResources().getString(R.string.channel) + "3");
					record_channel4.setText(getResources().getString(R.string.channel) + "4");
					record_channel1.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							recordChannel = 0;
							dismissWindow();
							startCalendar();
						}
					});
					record_channel2.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							recordChannel = 1;
							dismissWindow();
							startCalendar();
						}
					});
					record_channel3.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							recordChannel = 2;
							dismissWindow();
							startCalendar();
						}
					});
					record_channel4.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							recordChannel = 3;
							dismissWindow();
							startCalendar();
						}
					});

				}
			}
		});
		if( m_curCamObj != null )
		{
			if( m_curCamObj.getM_nDeviceType() == 0 )
			{
				// Registered before the requests so that their responses reach updateMsg.
				m_curCamObj.regAVListener(this);
				m_nRecType = 1;
				// The month is padded to two digits, so month 5 becomes "05" after the four-digit
				// year.
				int yyyymm = Integer.parseInt(String.format("%04d%02d", default_year, default_month));
				System.out.println("juju, onCreate] " + yyyymm + ",getNowTime()=" + getNowTime() + ",m_nRecType=" + m_nRecType);
				m_curCamObj.getRemote_rec_day_by_yyyymm(yyyymm, 3);
				// getNowTime is called again here, so the day key matches the date fields just
				// logged.
				m_curCamObj.getRemote_rec_file_by_yyyymmdd(getNowTime(), m_nRecType, 0, 0);
			}
			// No request is made for type 1, so the spinner is closed at once.
			if( m_curCamObj.getM_nDeviceType() == 1 )
			{
				progressDialog.dismiss();
			}
		}
		if( m_curCamObj != null )
		{
			// Item clicks index this list by row position.
			recmovieInfos = m_curCamObj.getRecFileInfoList();
		}
		listadapter = new AllVideoCheckAdapter(AllVideoCheckActivity.this, m_curIndex, 0);
		listView.setAdapter(listadapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

				Intent intent01 = new Intent(AllVideoCheckActivity.this, VideoPlayBackActivity.class);
				// The tapped row position picks the file path and is also sent as the start
				// position.
				String m_strFilePlayback = recmovieInfos.get(arg2).getChFilePath();
				intent01.putExtra("playrecposition", arg2);
				intent01.putExtra("recmovieInfos", (Serializable)recmovieInfos);
				intent01.putExtra("strFilePlayback", m_strFilePlayback);
				intent01.putExtra("camobj_index", m_curIndex);
				// Marks the tapped row before playback starts.
				listadapter.setSelectItem(arg2);
				listadapter.notifyDataSetInvalidated();
				startActivity(intent01);
			}
		});

		button_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				finish();
				// Sets the exit animation for the back button.
				AllVideoCheckActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});

	}

	/**
	 * Sizes are cut down by integer division. Above 1024 and up to 1024*1024 they show as whole
	 * KB, for example 1536 gives "1KB". Up to 1024^3 they show as MB, and above that as G. Sizes
	 * up to 1024 are returned in bytes.
	 */
	private String getSize(long size)
	{
		// The limits are int constants; the largest, 1024*1024*1024, still fits in an int, and
		// each compares against the long size.
		if( size > 1024 && size <= 1024 * 1024 )
		{
			return (size / 1024) + "KB";
		}
		else if( size > (1024 * 1024) && size <= (1024 * 1024 * 1024) )
		{
			return (size / (1024 * 1024)) + "MB";
		}
		else if( size > (1024 * 1024 * 1024) )
		{
			return (size / (1024 * 1024 * 1024)) + "G";
		}
		else
		{
			return size + "B";
		}
	}





	@Override
	protected void onDestroy()
	{
		if( m_curCamObj != null )
		{
			// Stops camera callbacks from reaching this destroyed screen.
			m_curCamObj.unregAVListener(this);
		}
		dismissWindow();

		System.out.println("juju,AllVideoCheckActivity.onDestroy()] m_nRecType=" + m_nRecType);

		AllVideoCheckActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onDestroy();
	}

	/**
	 * This screen uses only camera messages, so the frame callbacks do nothing.
	 */
	@Override
	public void updateFrameInfo(Object user, int nWidth, int nHeigh)
	{

	}

	@Override
	public void updateBmpFrame(Object user, byte[] bmpFrame, Bitmap bmp)
	{

	}

	@Override
	public void updateMsg(Object user, int nType, byte[] pMsg, int nMsgSize, int pUserData)
	{
		// response with the recording files of one day
		if( nType == SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP )
		{
			// Only a signal; the handler refreshes the adapter, which holds the file data.
			mHandler.sendEmptyMessage(WHAT_GET_REMOTE_REC_FILE);
		}
		// response with the days of a month that have recordings
		if( nType == SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP )
		{
			MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP day_by_moth_resp;
			// The raw bytes are decoded by the response class, and its day string is comma
			// separated.
			day_by_moth_resp = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(pMsg);
			str_day = day_by_moth_resp.getnChDay().split(",");

			// str_day is set before this send, so the handler always finds it filled.
			mHandler.sendEmptyMessage(WHAT_REC_DAY_BY_MONTH);

			System.out.println("AllVideo day_by_moth" + day_by_moth_resp.getnChDay());
		}
	}

	@Override
	public void updateFrameTimestamp(Object user, long nElapsedSec, long nTimestamp, int nRawDataSize)
	{

	}
}
