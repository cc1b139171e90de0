/*
 * A plain serializable holder for one local video's display data. The setters store values as
 * given and parse nothing, so whoever builds it must split the file name into camera name, video
 * name and channel. The size is kept as text, already formatted.
 */
package obvarex.p2pipcam.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A local video file named "<did>!<name><channel>.mp4".
 */
public class MovieInfo implements Serializable {
	/**
	 * Fixed, so instances serialized earlier stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String displayName;
	private String path;
	private Date date;
	private String camerName;
	private String videoName;
	private String size;
	private int recordChannel;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getCamerName() {
		return camerName;
	}

	public void setCamerName(String camerName) {
		this.camerName = camerName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getRecordChannel() {
		return recordChannel;
	}

	public void setRecordChannel(int recordChannel) {
		this.recordChannel = recordChannel;
	}
}
