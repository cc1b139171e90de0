/*
 * Gives every screen short toasts and the exit confirmation. OK on that dialog sets
 * AllVideoCheckActivity.isback and finishes the whole task from the tab host, or from this screen
 * when it has no parent.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import fisotech.p2pwificam.client.R;

import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

/**
 * Base of the app's screens: short toasts and the exit confirmation.
 */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// 退出确认，与 MainActivity 的相同
	public void showSureDialog(Context context) {
		// The dialog uses the context passed in, which may be a different activity from the one
		// whose resources build the title.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.app);
		// The app name and the exit text are joined with nothing between them.
		builder.setTitle(getResources().getString(R.string.app_name)
				+ getResources().getString(R.string.exit));
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				AllVideoCheckActivity.isback = true;
				// Inside the tab bar the parent is MainActivity, whose onDestroy tears down; elsewhere
				// finishAffinity also ends the screens below this one, MainActivity among them.
				Activity top = getParent() != null ? getParent() : BaseActivity.this;
				top.finishAffinity();
			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
