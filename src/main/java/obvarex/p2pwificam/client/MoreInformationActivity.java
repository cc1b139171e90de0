/*
 * Settings menu screen with two lists. The first has rows for R.string.about and R.string.exit;
 * the second has a single key-configuration row. Tapping a row opens MoreCameraActivity, an exit
 * confirmation dialog or ConfigureWifiActivity. initData must fill the item lists before onCreate
 * builds the adapters from them. A static helper reports whether Wi-Fi or mobile data is
 * connected.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.MoreListAdapter;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置界面（主界面）
 *
 */

public class MoreInformationActivity extends BaseActivity {

	private ListView mListView = null; //设置region
	private MoreListAdapter adapter = null; //设置region对应的adapter
	private List<String> listItems;
	/**
	 * The same detail-text list is given to both adapters.
	 */
	private List<String> moreMsgItems;
	Button more_camera_cancel = null;//返回主窗口
	private ListView wifiListView = null; //配置wifi对应的 listView
	private MoreListAdapter wifiadapter = null;//wifi对应的adapter
	private List<String> wifilistItems;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.more_camera);
		// Must run before the adapters are constructed, since they take these lists.
		initData();
		more_camera_cancel = (Button)findViewById(R.id.more_camera_cancel);
	    // The cancel button is hidden on this screen.
	    more_camera_cancel.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.more_camera_list);
		wifiListView = (ListView) findViewById(R.id.wifi_camera_list);
		wifiadapter = new MoreListAdapter(this, wifilistItems, moreMsgItems);
		adapter = new MoreListAdapter(this, listItems, moreMsgItems);	
		mListView.setAdapter(adapter);
		//对第一部分 region进行事件处理
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//对选择about进行区分
				switch (position) {
				// Row 0 is the about entry and row 1 is the exit entry, in the order initData adds
				// them.
				case 0:
					Intent intent1 = new Intent(
								MoreInformationActivity.this,
									MoreCameraActivity.class);
					startActivity(intent1);
					break;
					//对选择exit系统进行区分
				case 1:
					showSureDialog();
					break;
				default:
					break;
				}
			}
		});
		
		
		//对wifi对应的listView进行监听,用于配置设备wifi信息
		wifiListView.setAdapter(wifiadapter);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only row 0 exists in this list; other positions do nothing.
				switch (position) {
				case 0:
					Intent intent1 = new Intent( 
							MoreInformationActivity.this,
								ConfigureWifiActivity.class);
					startActivity(intent1);
					
					break;
				}
		}
	});
	
}
    //检测是否有网络的连接 
	public static boolean checkNetworkConnection(Context context) {
		// Example: Wi-Fi disconnected and mobile connected returns true; both disconnected returns
		// false.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // Returns true if Wi-Fi or mobile data is connected.
	        if (wifi.isConnected()
	                || mobile.isConnected()){
	                return true; 
	        }
			return false;
}
	
	//初始化相应的数据
	private void initData() {
		this.listItems = new ArrayList<String>();
		this.moreMsgItems = new ArrayList<String>();
		this.wifilistItems = new ArrayList<String>();
		Resources resource = this.getResources();
		//region中的数据
		listItems.add(resource.getString(R.string.about));
		listItems.add(resource.getString(R.string.exit));
		wifilistItems.add(getResources().getString(R.string.key_configuration));
	
		moreMsgItems.add("");
		moreMsgItems.add("");
		// Three empty detail strings, one per row index; the first list has two rows and the Wi-Fi
		// list has one.
		moreMsgItems.add("");
	}	
//	退出程序对应的dialog提示框
	private void showSureDialog() {
		 //更改对alertdialog的主题色
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
  		 // Below API 11 the builder is created without a theme, because the two-argument
  		 // constructor needs API 11. Apart from that, both branches build the same dialog.
  		 if (currentapiVersion<Build.VERSION_CODES.HONEYCOMB) {//2.3
    	    AlertDialog.Builder builder  = new AlertDialog.Builder(this);    	   
    	    builder.setIcon(R.drawable.app);
			builder.setTitle(getResources().getString(R.string.exit)+"  "+getResources().getString(R.string.app_name)); 
			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.str_cancel, null);
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					 // Sets the static AllVideoCheckActivity.isback flag before closing this
					 // activity.
					 AllVideoCheckActivity.isback = true;
					finish();
			}
			});
    	    builder.show();
         }else{//3.0+    	  	  
      	   AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
           builder.setIcon(R.drawable.app);
			builder.setTitle(getResources().getString(R.string.exit)+"  "+getResources().getString(R.string.app_name)); 
			builder.setNegativeButton(R.string.str_cancel, null);
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					 AllVideoCheckActivity.isback = true;
					finish();
			}
			});
    	    builder.show();
         }
		}
}
