/*
 * Holds one recording's file path, start time text, length in seconds and record type, all set
 * once by the constructor and read only through getters; being Serializable lets whole objects
 * travel in an Intent extra or a Bundle.
 */
package obvarex.p2pipcam.bean;

import java.io.Serializable;

/**
 * One recording file on the camera, as the day's record list (message 425) gives it.
 */
public class RecFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String chFilePath;
	private String chStartTime;
	/**
	 * Whole seconds, so a clip of a minute and a half holds 90.
	 */
	private int nTimeLen_sec;
	private int nRecType;

	public RecFileInfo(String chFilePath, String chStartTime, int nTimeLen_sec, int nRecType) {
		this.chFilePath = chFilePath;
		this.chStartTime = chStartTime;
		this.nTimeLen_sec = nTimeLen_sec;
		this.nRecType = nRecType;
	}

	public String getChFilePath() {
		return chFilePath;
	}

	public String getChStartTime() {
		return chStartTime;
	}

	public int getnTimeLen_sec() {
		return nTimeLen_sec;
	}

	/** 1 plan, 2 alarm. */
	public int getnRecType() {
		return nRecType;
	}
}
