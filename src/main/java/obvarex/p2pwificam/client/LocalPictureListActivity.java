/*
 * Shows the stored pictures of one camera channel as a grid and a full-size view on top of it. A
 * background thread reads the picture rows for the DID and channel from DataBaseHelper, skips
 * files no longer on disk and decodes reduced thumbnails. The two new lists are handed to the main
 * thread and swapped in together before the adapter is told. paths and thumbs are parallel lists
 * that the adapter and the tap handler read by the same position.
 */
package obvarex.p2pwificam.client;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The local pictures of one camera channel as thumbnails; a tapped one opens large over the grid.
 */
public class LocalPictureListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Parallel to thumbs: index i of each belongs to the same file, and both are replaced, never
	 * edited in place.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();
	private BaseAdapter adapter = null;
	private ImageView bigView = null;
	/**
	 * Made on the main thread with the activity, so posted Runnables run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_picture_list);
		final String did = getIntent().getStringExtra("cameraid");
		final int channel = getIntent().getIntExtra("nvr_current_channel", 0);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("camera_name")
				+ " " + getString(R.string.channel) + "_" + (channel + 1));
		findViewById(R.id.back).setOnClickListener(this);
		bigView = (ImageView) findViewById(R.id.local_pic_big);
		bigView.setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.local_pic_grid);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		new Thread() {
			@Override
			public void run() {
				final ArrayList<String> newPaths = new ArrayList<String>();
				final ArrayList<Bitmap> newThumbs = new ArrayList<Bitmap>();
				// With no DID, empty lists are still posted, so the grid shows nothing.
				if (did != null) {
					Cursor cursor = DataBaseHelper.getInstance(LocalPictureListActivity.this)
							.queryAllPicture(did, channel);
					while (cursor.moveToNext()) {
						String path = cursor.getString(cursor.getColumnIndex("filepath"));
						// A row whose file was deleted is skipped but stays in the database.
						if (!new File(path).exists()) {
							continue;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 decodes a quarter of each side: a 1280x720 picture
						// becomes 320x180, a sixteenth of the pixels.
						options.inSampleSize = 4;
						// The path and its thumbnail are added together, so the two lists stay the
						// same length.
						newPaths.add(path);
						newThumbs.add(BitmapFactory.decodeFile(path, options));
					}
					cursor.close();
				}
				handler.post(new Runnable() {
					public void run() {
						// Both lists are swapped on the main thread before the adapter is told, so
						// it never sees lists of different lengths.
						paths = newPaths;
						thumbs = newThumbs;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The picture is decoded at full size on the main thread each time it is tapped.
		bigView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
		bigView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == bigView) {
			hideBig();
		} else {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	}

	@Override
	public void onBackPressed() {
		if (bigView.getVisibility() == View.VISIBLE) {
			hideBig();
		} else {
			super.onBackPressed();
		}
	}

	private void hideBig() {
		bigView.setVisibility(View.GONE);
		// Dropping the bitmap means the full-size picture is no longer held by the view while
		// hidden.
		bigView.setImageBitmap(null);
	}

	private class PictureAdapter extends BaseAdapter {

		public int getCount() {
			return paths.size();
		}

		public Object getItem(int position) {
			return paths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid only hands back views this adapter made, so the cast holds.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(LocalPictureListActivity.this);
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (90 * getResources().getDisplayMetrics().density)));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			image.setImageBitmap(thumbs.get(position));
			return image;
		}
	}
}
