/*
 * Connection state lives on the parent object. connectDev puts the parent in a static DID map, and
 * the single static SDK callback looks each DID up and calls that parent's onMessage or onFrame.
 * These update status, device info or the record list, then notify listeners. Channel objects read
 * identity, status and codec values from the parent through root(), so connecting, sending or
 * disconnecting from any of them acts on the whole device. initAPI must run before connectDev so
 * the callback is installed, and deinitAPI empties the map so later answers are dropped.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.SEP2P_AppSDK;

import obvarex.p2pipcam.bean.RecFileInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One camera or recorder (NVR) and its P2P connection. A parent object holds four channel objects
 * (m_nvrChannelObj) that share its DID, user, password, status and record list, with their own
 * listeners and video flag. SDK answers arrive on the SDK's thread and are passed on to the
 * registered IAVListeners: 256/297 to the parent's, 423/425 to the asking object's and the
 * parent's, frames to the object they were asked on.
 */
public class CamObj {

	public static boolean IS_RUN = false;
	public static int checkSDStatu = 0;

	/**
	 * Fixes the number of channel objects and asker slots. startVideo and stopVideo reject channel
	 * indexes outside 0..3, and onFrame drops live frames for them.
	 */
	private static final int MAX_NVR_CHANNEL = 4;

	/** DID -> the object that connected it, for routing the SDK's answers. */
	private static final Map<String, CamObj> ms_mapConnected = new ConcurrentHashMap<String, CamObj>();

	/**
	 * One callback serves every device. A DID with no map entry, because it was never connected,
	 * was disconnected or deinitAPI ran, has its messages and frames silently dropped.
	 */
	private static final SEP2P_AppSDK.Callback ms_callback = new SEP2P_AppSDK.Callback() {
		@Override
		public void onMessage(String did, int nMsgType, byte[] pMsg) {
			CamObj obj = ms_mapConnected.get(did);
			if (obj != null)
				obj.onMessage(nMsgType, pMsg);
		}

		@Override
		public void onFrame(String did, int nChannel, boolean bPlayback, byte[] pJpeg, long nElapsedSec, long nTimestamp) {
			CamObj obj = ms_mapConnected.get(did);
			if (obj != null)
				obj.onFrame(nChannel, bPlayback, pJpeg, nElapsedSec, nTimestamp);
		}
	};

	/**
	 * On a parent it always holds four objects. Channel objects leave it null, since their
	 * constructor never sets it.
	 */
	public CamObj[] m_nvrChannelObj = null;

	/**
	 * Null on a parent. root() uses it to send shared-state reads and writes to the parent.
	 */
	private final CamObj m_parent;
	private final int m_nChannel;
	private long m_nDBId;
	private String m_strName, m_strDid, m_strUser, m_strPwd;
	/**
	 * Kept apart from m_strDid, so disconnectDev still removes the right map entry and disconnects
	 * the DID that was really connected after setDid has changed m_strDid.
	 */
	private String m_strConnectedDid = null;
	/**
	 * Only CONNECT_STATUS messages change it. The start value is not 11, so isConnected stays
	 * false until the device reports.
	 */
	private volatile int m_nStatus = 0xFFFFFF;
	private volatile int m_nDeviceType;
	private volatile int m_nMaxChannel;
	private int m_nCurVideoCodecID = 1;
	private int m_nCurAudioCodecID = 0;
	/**
	 * getAVcharmeter returns this array itself, so callers see and can change the same two values.
	 * TouchedViewActivity passes element 0 to startVideo as the resolution.
	 */
	private final int[] m_arrAVParam = { 1, 1 };
	private String m_strSeries = "", m_strAdminName = "", m_strFWVer = "", m_strP2pVer = "", m_strBuildTime = "";
	private Bitmap m_bmp = null;
	private int m_nSumPic = 0;
	private volatile boolean m_bStartVideo = false;
	/**
	 * Copy-on-write lets the SDK thread iterate while the UI thread registers or removes
	 * listeners, with no locking and no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<IAVListener> m_arrListener = new CopyOnWriteArrayList<IAVListener>();
	/**
	 * The parent's list, handed by reference to all four channel objects. Adapters that hold it
	 * see the refilled contents without asking again.
	 */
	private final ArrayList<RecFileInfo> m_arrRecFile;
	/** Parent only: the object that asked for each channel's live video, records and playback. */
	private final CamObj[] m_arrLiveAsker;
	/**
	 * There is one slot per device, so a later request from another channel object redirects the
	 * pending answer to that object.
	 */
	private volatile CamObj m_objRecAsker = null, m_objPlayAsker = null;

	/**
	 * Always builds four channel objects, even for a camera (type 0), so m_nvrChannelObj can be
	 * indexed 0..3 on any parent.
	 */
	public CamObj(long dbId, String name, String did, String user, String pwd, int type, int maxChannel) {
		m_parent = null;
		m_nChannel = 0;
		m_nDBId = dbId;
		m_strName = name;
		m_strDid = did;
		m_strUser = user;
		m_strPwd = pwd;
		m_nDeviceType = type;
		m_nMaxChannel = maxChannel;
		m_arrRecFile = new ArrayList<RecFileInfo>();
		m_arrLiveAsker = new CamObj[MAX_NVR_CHANNEL];
		m_nvrChannelObj = new CamObj[MAX_NVR_CHANNEL];
		for (int i = 0; i < MAX_NVR_CHANNEL; i++)
			m_nvrChannelObj[i] = new CamObj(this, i);
	}

	/**
	 * A channel object keeps only its own listeners, bitmap, picture count and video flag.
	 * Everything else is read from the parent, and it has no asker slots of its own.
	 */
	private CamObj(CamObj parent, int channel) {
		m_parent = parent;
		m_nChannel = channel;
		m_arrRecFile = parent.m_arrRecFile;
		m_arrLiveAsker = null;
	}

	private CamObj root() {
		return m_parent != null ? m_parent : this;
	}

	/**
	 * The callback is installed whatever SEP2P_Initialize returns. Callers must check the returned
	 * code themselves.
	 */
	public static int initAPI() {
		int nRet = SEP2P_AppSDK.SEP2P_Initialize();
		SEP2P_AppSDK.SEP2P_SetCallback(ms_callback);
		return nRet;
	}

	public static int deinitAPI() {
		// The map is cleared before the SDK shuts down, so anything still arriving during teardown
		// finds no object.
		ms_mapConnected.clear();
		return SEP2P_AppSDK.SEP2P_DeInitialize();
	}

	public static String getP2PAPIVer() {
		return SEP2P_AppSDK.SEP2P_GetAPIVersion();
	}

	public long getDBId() { return root().m_nDBId; }
	public void setDBId(long id) { root().m_nDBId = id; }
	public String getName() { return root().m_strName; }
	public void setName(String name) { root().m_strName = name; }
	public String getDid() { return root().m_strDid; }
	public void setDid(String did) { root().m_strDid = did; }
	public String getUser() { return root().m_strUser; }
	public void setUser(String user) { root().m_strUser = user; }
	public String getPwd() { return root().m_strPwd; }
	public void setPwd(String pwd) { root().m_strPwd = pwd; }

	public int getStatus() { return root().m_nStatus; }
	/**
	 * 11 is the only value the code treats as connected. Every other status, including the start
	 * value, counts as not connected.
	 */
	public boolean isConnected() { return getStatus() == 11; }
	public int getM_nDeviceType() { return root().m_nDeviceType; }
	public int getnMaxChannel() { return root().m_nMaxChannel; }
	public int getNVRMaxChannelNum() { return root().m_nMaxChannel; }
	public int getM_nvr_nchannel() { return m_nChannel; }

	/**
	 * Not forwarded through root(): each channel object keeps its own snapshot and picture count.
	 */
	public Bitmap getBmp() { return m_bmp; }
	public void setBmp(Bitmap bmp) { m_bmp = bmp; }
	public int getSumPic() { return m_nSumPic; }
	public void setSumPic(int n) { m_nSumPic = n; }

	public int getm_nCurVideoCodecID() { return root().m_nCurVideoCodecID; }
	public int getm_nCurAudioCodecID() { return root().m_nCurAudioCodecID; }
	public int[] getAVcharmeter() { return root().m_arrAVParam; }

	public String getProductSeriesStr() { return root().m_strSeries; }
	public String getDevAdminName() { return root().m_strAdminName; }
	public String getFWDdnsAppVer() { return root().m_strFWVer; }
	public String getP2pAppVer() { return root().m_strP2pVer; }
	public String getP2pAPIVer() { return getP2PAPIVer(); }
	public String getP2pAppBuildTime() { return root().m_strBuildTime; }

	/** Asks the device for its info again; the answer refreshes the getters above. */
	public void getVersionInfo() {
		// Sent with an empty body. The reply arrives as SEP2P_MSG_DEVICE_INFO and is parsed in
		// onMessage.
		send(SEP2P_AppSDK.SEP2P_MSG_GET_DEVICE_INFO, "");
	}

	public boolean isStartVideo() { return m_bStartVideo; }

	public ArrayList<RecFileInfo> getRecFileInfoList() { return m_arrRecFile; }

	/**
	 * A null listener is ignored, and a listener already registered is not added twice, so it is
	 * never called twice per event.
	 */
	public void regAVListener(IAVListener listener) {
		if (listener != null)
			m_arrListener.addIfAbsent(listener);
	}

	public void unregAVListener(IAVListener listener) {
		m_arrListener.remove(listener);
	}

	/**
	 * Works from a channel object too, because it always connects the parent. The map entry is
	 * made before SEP2P_Connect, so a status callback that arrives before the call returns already
	 * finds its object.
	 */
	public int connectDev() {
		CamObj p = root();
		p.m_strConnectedDid = p.m_strDid;
		ms_mapConnected.put(p.m_strDid, p);
		return SEP2P_AppSDK.SEP2P_Connect(p.m_strDid, p.m_strUser, p.m_strPwd);
	}

	/** Ends the connection and its video; the status is left as it was. */
	public void disconnectDev() {
		CamObj p = root();
		if (p.m_strConnectedDid != null) {
			// The two-argument remove deletes the entry only while it still points to this parent,
			// so another parent connected under the same DID keeps its routing.
			ms_mapConnected.remove(p.m_strConnectedDid, p);
			SEP2P_AppSDK.SEP2P_Disconnect(p.m_strConnectedDid);
			p.m_strConnectedDid = null;
		}
		// Clears the video flags and live askers of the parent and every channel, so no live frame
		// has a target afterwards. m_objRecAsker is left set.
		p.m_bStartVideo = false;
		for (int i = 0; i < MAX_NVR_CHANNEL; i++) {
			p.m_nvrChannelObj[i].m_bStartVideo = false;
			p.m_arrLiveAsker[i] = null;
		}
		p.m_objPlayAsker = null;
	}

	/** A camera (type 0) has one channel: channel is then taken as 0. */
	private int channelOf(int channel) {
		return getM_nDeviceType() == 0 ? 0 : channel;
	}

	/**
	 * Example: a recorder's channel object calling startVideo(1, 1, 2) takes slot 2 and sends
	 * "2|1|1". On a camera the channel argument is ignored, so the body starts with 0.
	 */
	public int startVideo(int videoCodec, int reso, int channel) {
		CamObj p = root();
		int ch = channelOf(channel);
		if (ch < 0 || ch >= MAX_NVR_CHANNEL)
			return -1;
		// The slot is set before sending, so a first frame that comes before SEP2P_SendMsg returns
		// already has a target. It is rolled back when the send returns a negative code.
		p.m_arrLiveAsker[ch] = this;
		int nRet = send(SEP2P_AppSDK.SEP2P_MSG_START_VIDEO, ch + "|" + videoCodec + "|" + reso);
		if (nRet >= 0)
			m_bStartVideo = true;
		else
			p.m_arrLiveAsker[ch] = null;
		return nRet;
	}

	public void stopVideo(int channel) {
		CamObj p = root();
		int ch = channelOf(channel);
		if (ch < 0 || ch >= MAX_NVR_CHANNEL)
			return;
		send(SEP2P_AppSDK.SEP2P_MSG_STOP_VIDEO, String.valueOf(ch));
		// Clears the flag on whichever object asked for this channel, which may not be the caller,
		// and then the caller's own flag. STOP is sent even when no one asked.
		if (p.m_arrLiveAsker[ch] != null)
			p.m_arrLiveAsker[ch].m_bStartVideo = false;
		p.m_arrLiveAsker[ch] = null;
		m_bStartVideo = false;
	}

	/** recType 1 plan, 2 alarm, 3 all; answer 423 (MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP). */
	public int getRemote_rec_day_by_yyyymm(int yyyymm, int recType) {
		// The answer goes to this object's listeners as well as the parent's. The last body field
		// is this object's own index, 0 for the parent.
		root().m_objRecAsker = this;
		return send(SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_REQ, yyyymm + "|" + recType + "|" + m_nChannel);
	}

	/** The whole day's files (a and b are not used); answer 425, after getRecFileInfoList() is refilled. */
	public int getRemote_rec_file_by_yyyymmdd(int yyyymmdd, int recType, int a, int b) {
		root().m_objRecAsker = this;
		return send(SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_REQ, yyyymmdd + "|" + recType + "|" + m_nChannel);
	}

	/**
	 * x is not used. For path p and beginSec 30 the body is "p|30", and the playback frames that
	 * follow go to this object.
	 */
	public int startPlayback(int x, int beginSec, String path) {
		root().m_objPlayAsker = this;
		return send(SEP2P_AppSDK.SEP2P_MSG_START_PLAY_REC_FILE_REQ, path + "|" + beginSec);
	}

	public int stopPlayback(String path) {
		// m_objPlayAsker stays set, so the STOP answer and any late playback frames still reach
		// the object that started playback.
		return send(SEP2P_AppSDK.SEP2P_MSG_STOP_PLAY_REC_FILE_REQ, path);
	}

	private int send(int nMsgType, String body) {
		// Always sent to the parent's current DID, since getDid goes through root(), encoded as
		// UTF-8.
		return SEP2P_AppSDK.SEP2P_SendMsg(getDid(), nMsgType, body.getBytes(StandardCharsets.UTF_8));
	}

	/** On the SDK thread, on the parent object. */
	private void onMessage(int nMsgType, byte[] pMsg) {
		CamObj asker = null;
		switch (nMsgType) {
		case SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS:
			m_nStatus = new MSG_CONNECT_STATUS(pMsg).getConnectStatus();
			break;
		case SEP2P_AppSDK.SEP2P_MSG_DEVICE_INFO: {
			// The -1 limit keeps trailing empty fields, so "0|1|a|b|c|d|" still gives seven
			// entries. The body must have at least seven fields, and the first two must be
			// integers.
			String[] f = new String(pMsg, StandardCharsets.UTF_8).split("\\|", -1);
			m_nDeviceType = Integer.parseInt(f[0]);
			m_nMaxChannel = Integer.parseInt(f[1]);
			m_strSeries = f[2];
			m_strAdminName = f[3];
			m_strFWVer = f[4];
			m_strP2pVer = f[5];
			m_strBuildTime = f[6];
			break;
		}
		case SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP: {
			// Lines without exactly four |-separated fields, such as an empty last line, are
			// skipped. The third and fourth fields must be integers. The list is built first and
			// then copied into the shared list.
			ArrayList<RecFileInfo> list = new ArrayList<RecFileInfo>();
			for (String line : new String(pMsg, StandardCharsets.UTF_8).split("\n")) {
				String[] f = line.split("\\|");
				if (f.length == 4)
					list.add(new RecFileInfo(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
			}
			m_arrRecFile.clear();
			m_arrRecFile.addAll(list);
			asker = m_objRecAsker;
			break;
		}
		case SEP2P_AppSDK.SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP:
			asker = m_objRecAsker;
			break;
		case SEP2P_AppSDK.SEP2P_MSG_START_PLAY_REC_FILE_RESP:
		case SEP2P_AppSDK.SEP2P_MSG_STOP_PLAY_REC_FILE_RESP:
			asker = m_objPlayAsker;
			break;
		}
		// The asker check stops the parent being told twice when it asked itself. The parent's
		// listeners get every message, whatever its type.
		if (asker != null && asker != this)
			asker.fireMsg(nMsgType, pMsg);
		fireMsg(nMsgType, pMsg);
	}

	private void fireMsg(int nMsgType, byte[] pMsg) {
		// nMsgSize is always the array length and pUserData always 0.
		for (IAVListener l : m_arrListener)
			l.updateMsg(this, nMsgType, pMsg, pMsg.length, 0);
	}

	/** On the SDK thread, on the parent object: JPEG frames become a Bitmap for the asking object. */
	private void onFrame(int nChannel, boolean bPlayback, byte[] pJpeg, long nElapsedSec, long nTimestamp) {
		// Playback frames go to the playback asker, or to the parent when none is set. Live frames
		// go only to the object that asked for that channel and are dropped otherwise.
		CamObj target;
		if (bPlayback)
			target = m_objPlayAsker != null ? m_objPlayAsker : this;
		else
			target = (nChannel >= 0 && nChannel < MAX_NVR_CHANNEL) ? m_arrLiveAsker[nChannel] : null;
		if (target == null)
			return;
		// Decoded once and shared by all listeners. An empty or undecodable JPEG gives null:
		// playback listeners still get the timestamp, but live listeners get nothing.
		Bitmap bmp = pJpeg.length > 0 ? BitmapFactory.decodeByteArray(pJpeg, 0, pJpeg.length) : null;
		for (IAVListener l : target.m_arrListener) {
			if (bmp != null)
				l.updateBmpFrame(target, pJpeg, bmp);
			if (bPlayback)
				l.updateFrameTimestamp(target, nElapsedSec, nTimestamp, pJpeg.length);
			else if (bmp != null)
				l.updateFrameInfo(target, bmp.getWidth(), bmp.getHeight());
		}
	}
}
