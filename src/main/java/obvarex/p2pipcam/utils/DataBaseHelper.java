/*
 * Keeps two SQLite tables, saved cameras and the picture and video rows of each camera channel,
 * behind one shared helper made by getInstance. Camera rows are found by DID for update and
 * delete; media rows are found by DID, channel and type together. Every method opens the database
 * through getWritableDatabase, which creates both tables on first use through onCreate.
 */
package obvarex.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the saved cameras and the pictures/videos rows of each camera channel.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ipcam.db";
	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_MEDIA = "media";
	private static DataBaseHelper instance = null;
	private Context appContext;

	private DataBaseHelper(Context context) {
		// Schema version 1; onCreate builds both tables the first time the file is opened.
		super(context, DB_NAME, null, 1);
		appContext = context;
	}

	// 每个应用 context 一个实例
	public static synchronized DataBaseHelper getInstance(Context context) {
		// Keyed to the application context, not the caller's, so an Activity passed in is not held
		// by the shared instance.
		Context app = context.getApplicationContext();
		// The same application context keeps the existing instance; a different one replaces it.
		if (instance == null || instance.appContext != app)
			instance = new DataBaseHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// did has no UNIQUE constraint, so two saved cameras may share one DID, and updateCamera
		// and deleteCamera then act on every such row.
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT,"
				+ " user TEXT, pwd TEXT, type INTEGER, maxchannel INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_MEDIA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT,"
				+ " type TEXT, channel INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Columns in the order id, name, did, user, pwd, type, maxchannel. */
	public Cursor fetchAllCameras() {
		// Sorted by id, which is insertion order under AUTOINCREMENT.
		return getWritableDatabase().query(TABLE_CAMERA, new String[] { "id", "name", "did", "user", "pwd",
				"type", "maxchannel" }, null, null, null, null, "id");
	}

	public long createCamera(String name, String did, String user, String pwd, int type, int maxchannel) {
		ContentValues values = cameraValues(name, did, user, pwd);
		values.put("type", type);
		values.put("maxchannel", maxchannel);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(TABLE_CAMERA, null, values);
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// oldDid finds the row, so the DID itself can change; type and maxchannel are left as they
		// were. True when at least one row changed.
		return getWritableDatabase().update(TABLE_CAMERA, cameraValues(name, did, user, pwd), "did=?",
				new String[] { oldDid }) > 0;
	}

	public boolean deleteCamera(String did) {
		return getWritableDatabase().delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	/**
	 * Shared by createCamera and updateCamera, so both write the same four columns.
	 */
	private ContentValues cameraValues(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}

	/** type is "picture" or "video". */
	public long addVideoOrPicture(String did, String filePath, String type, int channel) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filePath);
		values.put("type", type);
		values.put("channel", channel);
		return getWritableDatabase().insert(TABLE_MEDIA, null, values);
	}

	public Cursor queryAllPicture(String did, int channel) {
		// The channel is bound as text; SQLite applies the INTEGER column's affinity to it, so "2"
		// matches a stored 2.
		return getWritableDatabase().query(TABLE_MEDIA, new String[] { "id", "did", "filepath", "type", "channel" },
				"did=? AND channel=? AND type=?", new String[] { did, String.valueOf(channel), "picture" },
				null, null, "id");
	}

	public boolean deleteVideoOrPicture(String did, String filePath, String type, int channel) {
		// All four values must match: asking to delete a video path with type "picture" removes
		// nothing and returns false.
		return getWritableDatabase().delete(TABLE_MEDIA, "did=? AND filepath=? AND type=? AND channel=?",
				new String[] { did, filePath, type, String.valueOf(channel) }) > 0;
	}
}
