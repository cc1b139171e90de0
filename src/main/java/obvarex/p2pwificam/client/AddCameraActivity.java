/*
 * Fills the four fields from the launching Intent, then on Done checks them and sends the camera
 * details as a broadcast. The broadcast action is the one the camera list listens for, limited to
 * this app's package. When the option is not 1, the DID the screen was opened with is added as
 * "camera_old_id", so the receiver can match the stored camera even after the DID field has been
 * edited.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import fisotech.p2pwificam.client.R;

/**
 * Asks for the name, DID, user and password of a camera and hands them to the camera list as the
 * add broadcast (camera_option 1, or the option it was given).
 */
public class AddCameraActivity extends BaseActivity {
	private EditText devNameEdit;
	private EditText didEdit;
	private EditText userEdit;
	private EditText pwdEdit;
	/**
	 * 1 is the add case; any other value comes from the "camera_option" extra.
	 */
	private int option = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_edit);

		devNameEdit = (EditText) findViewById(R.id.editDevName1);
		didEdit = (EditText) findViewById(R.id.editDID1);
		userEdit = (EditText) findViewById(R.id.editUser1);
		pwdEdit = (EditText) findViewById(R.id.editPwd1);
		// 添加时没有高级设置和布防
		findViewById(R.id.advanceLine).setVisibility(View.GONE);
		findViewById(R.id.baojingcheckedLine).setVisibility(View.GONE);

		Intent intent = getIntent();
		option = intent.getIntExtra("camera_option", 1);
		// A missing extra gives null, which setText shows as an empty field.
		devNameEdit.setText(intent.getStringExtra("camera_name"));
		didEdit.setText(intent.getStringExtra("cameraid"));
		userEdit.setText(intent.getStringExtra("camera_user"));
		pwdEdit.setText(intent.getStringExtra("camera_pwd"));

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	private void done() {
		String name = devNameEdit.getText().toString();
		String did = didEdit.getText().toString();
		String user = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// 与 EditCameraActivity 相同的检查顺序，密码可以为空
		if (name.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if (did.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}
		if (user.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}
		Intent in = new Intent("object.ipcam.client.camerainforeceiver");
		// setPackage limits delivery to receivers inside this app.
		in.setPackage(getPackageName());
		if (option != 1)
			in.putExtra("camera_old_id", getIntent().getStringExtra("cameraid"));
		in.putExtra("camera_option", option);
		// Passed on as -1 when this screen was not given an index.
		in.putExtra("camobj_index", getIntent().getIntExtra("camobj_index", -1));
		in.putExtra("camera_name", name);
		in.putExtra("cameraid", did);
		in.putExtra("camera_user", user);
		in.putExtra("camera_pwd", pwd);
		sendBroadcast(in);
		// Ends at once after sending; nothing waits for the receiver.
		finish();
	}
}
