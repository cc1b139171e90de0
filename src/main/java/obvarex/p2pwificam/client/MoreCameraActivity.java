/*
 * Shows a three-row list (rate the app, check for a new version, about) and compares the installed
 * version name with one scraped from the app's store page. onCreate builds the list, stores the
 * package name in a static field, reads the installed versionName with getAppVersionCode and
 * starts MyVersionAsyn. That task fetches the store page off the main thread and sets
 * serverVersionCode. Tapping the version row compares the two versions and either offers to open
 * the store or shows a toast; while serverVersionCode is still null the row does nothing.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.MoreListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreCameraActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Static and shared; filled by getAppVersionCode from the installed package's versionName.
	 */
	public static String appVersionCode = "";
	/**
	 * Must be set before getAppVersionCode runs, since that lookup uses this field instead of the
	 * context's package.
	 */
	public static String packageName = "";
	private List<String> listItems;
	/**
	 * Second-line texts for the rows; kept the same length as listItems, and all entries are
	 * empty.
	 */
	private List<String> moreMsgItems;
	private ListView mListView = null;
	public TextView app_current_ver, more_camera_txt;
	public String loadUrl = "";
	/**
	 * Stays null until the background fetch parses a version, and stays null if the fetch fails.
	 */
	public String serverVersionCode = null;
	private String showVersionCode = "";
	private String content;
	public Button more_camera_cancel;
	public int timeTag = 0;
	public int timeOne = 0;
	public int timeTwo = 0;
	public MoreListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_camera);
		more_camera_txt = (TextView) findViewById(R.id.textview_add_camera);
		more_camera_txt.setText(getResources().getString(R.string.about)
				+ "   " + getResources().getString(R.string.app_name));
		initData();
		mListView = (ListView) findViewById(R.id.more_camera_list);
		adapter = new MoreListAdapter(this, listItems, moreMsgItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		more_camera_cancel = (Button) findViewById(R.id.more_camera_cancel);
		more_camera_cancel.setVisibility(View.VISIBLE);
		more_camera_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MoreCameraActivity.this.finish();
			}
		});
		// Set before getAppVersionCode, which reads this static field.
		packageName = getPackageName();
		System.out.println("getAppInfo-" + MoreCameraActivity.packageName);
		// The store page for this package, fetched and searched for the version marker by
		// getServerVersionCode.
		loadUrl = "https://play.google.com/store/apps/details?id="
				+ MoreCameraActivity.packageName;
		getAppVersionCode(this);
		// The fetch runs in doInBackground, because Android rejects network access on the main
		// thread from API 11 on.
		new MyVersionAsyn().execute();
		
	}

	/**
	 * Row order must match the position cases in onItemClick: 0 rate, 1 version check, 2 about.
	 */
	private void initData() {
		listItems = new ArrayList<String>();
		moreMsgItems = new ArrayList<String>();
		Resources resources = this.getResources();
		listItems.add(resources.getString(R.string.to_score));
		listItems.add(resources.getString(R.string.check_new_version));
		listItems.add(resources.getString(R.string.string_about));

		moreMsgItems.add("");
		moreMsgItems.add("");
		moreMsgItems.add("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listItems.clear();
		listItems = null;
	}

	/**
	 * Only doInBackground does work; its result is discarded and nothing updates the list when it
	 * finishes.
	 */
	public class MyVersionAsyn extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			getServerVersionCode();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
	}
	
	// 获取软件版本名（versionName）
	public static String getAppVersionCode(Context context) {
		// If the package is not found, the trace is printed and the previous static value,
		// initially empty, is returned.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(
					MoreCameraActivity.packageName, 0);
			MoreCameraActivity.appVersionCode = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return MoreCameraActivity.appVersionCode;
	}

	public String getServerVersionCode() {

		// Runs on the background thread. Any exception during the fetch or parsing, such as a null
		// page or no "<" after the marker, is caught and printed and leaves serverVersionCode as
		// it was.
		try {
			content = NetworkTool.getContent(loadUrl);
			if (content.indexOf("softwareVersion") != -1) {
				// Takes the text from 3 past the end of the 15-character marker up to the next tag.
				// A marker at index 100 gives the text from index 118.
				serverVersionCode = content.substring(
						content.indexOf("softwareVersion") + 18,
						content.indexOf("<", content.indexOf("softwareVersion") + 18)).trim();
				System.out.println("getServerVersionCode() serverVersionCode"
						+ serverVersionCode);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serverVersionCode != null) {
			// Example: server "1.10" against installed "1.9" gives a positive result, so the
			// update text is chosen; equal versions give 0 and the up-to-date text.
			if (compareVersion(serverVersionCode, MoreCameraActivity.appVersionCode) > 0) {
				showVersionCode = getResources().getString(R.string.start_update);

			} else {
				showVersionCode = getResources().getString(R.string.end_update);
			}
		}
		return serverVersionCode;

	}
	
	// Compares dotted versions part by part, numeric parts as numbers, so 1.10 ranks above 1.9.
	private static int compareVersion(String a, String b) {
		// Missing trailing parts count as "0", so 1.2 equals 1.2.0. Parts of 1 to 18 digits
		// compare as longs; 18 digits always fit because the largest long has 19. Any other part
		// compares as a string.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int d = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
					? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			// The first differing part decides; callers use only the sign.
			if (d != 0)
				return d;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// The market scheme opens the store app for this package; NEW_TASK starts it in its
			// own task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 1:
			System.out.println("appVersionCode-"
					+ MoreCameraActivity.appVersionCode);
			// If the fetch has not finished or failed, tapping this row does nothing.
			if (serverVersionCode != null) {
				if (compareVersion(serverVersionCode,
						MoreCameraActivity.appVersionCode) > 0) {
					AlertDialog.Builder builder = null;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						builder = new AlertDialog.Builder(this);
					} else {
						builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
					}
					builder.setTitle(
							getResources().getString(
									R.string.software_upgrading))
							.setMessage(
									getResources().getString(
											R.string.upgrading_msg)
											+ serverVersionCode
											+ ","
											+ getResources().getString(
													R.string.download_now))
							.setPositiveButton(
									getResources().getString(R.string.str_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Uri uri = Uri.parse("market://details?id="
													+ getPackageName());
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									})
							.setNegativeButton(
									getResources()
											.getString(R.string.str_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				} else {
					// Shown when the server version is not higher, including when they are equal.
					showToast(R.string.end_update);
				}
			}
			break;
		case 2:
				Intent intent2 = new Intent(this, AboutActivity.class);
				startActivity(intent2);
				// Called right after startActivity so the about screen slides in from the right.
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	
	
	
	// 管理退出功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu shows the base class exit dialog and still falls through to the default handling;
		// back finishes only this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog(this);

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
