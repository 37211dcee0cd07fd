/*
 * Lets the user pick up to limit pictures from the device's image store and returns compressed
 * copies of them. onCreate reads every image path, newest first, into paths, and PicAdapter draws
 * them as square cells, dimming those in selected. Each grid tap adds or removes one path, then
 * refreshes the title counter and the grid. The title's right button starts CopyPicsTask. It
 * compresses each selected path into the temporary folder on a background thread, then finishes
 * with RESULT_OK and the copies under "images", or shows an error and keeps the screen open.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 相册：从设备图片中选最多limit张，结果 "images"（本地路径）
 */
public class AlbumActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleText;
	private Button titleRight;
	private GridView grid;
	private int limit;
	/**
	 * Image file paths in grid order; position n in the grid is paths.get(n).
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Chosen paths in tap order, never more than limit long; CopyPicsTask copies them in this
	 * order.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		// Only the DATA column is read, sorted by DATE_ADDED descending, so position 0 is the most
		// recently added image.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty, so the adapter shows its single empty-message cell.
		if (c != null) {
			while (c.moveToNext())
				paths.add(c.getString(0));
			c.close();
		}
		adapter = new PicAdapter();
		adapter.setEmptyString("相册里没有图片");
		grid.setAdapter(adapter);
		freshTitle();
	}

	private void freshTitle() {
		// With two picks and the default limit this reads 完成(2/8).
		titleRight.setText("完成(" + selected.size() + "/" + limit + ")");
	}

	private class PicAdapter extends HemaAdapter {

		PicAdapter() {
			super(AlbumActivity.this);
		}

		@Override
		public boolean isEmpty() {
			return paths.size() == 0;
		}

		@Override
		public int getCount() {
			// With no images the count is 1, so the grid still has one cell, which getView fills
			// with the empty message.
			return isEmpty() ? 1 : paths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isEmpty())
				return getEmptyView(parent);
			// Reuses a recycled cell when it is an ImageView; the empty-message view is not reused
			// as a picture cell.
			ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
			// A third of the grid width makes three square cells per row, e.g. a 720 px wide grid
			// gives 240 px cells; 160 is used while the parent has no width yet.
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 160;
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = paths.get(position);
			// Selected cells are drawn half transparent over a different background color; the
			// grid is redrawn after every tap to update this.
			boolean on = selected.contains(path);
			iv.setAlpha(on ? 0.5f : 1f);
			iv.setBackgroundColor(on ? 0xFF2E9E4F : 0xFFDDDDDD);
			imageWorker.loadImage(new XtomImageTask(iv, path, mContext));
			return iv;
		}
	}

	/**
	 * The forms delete the pictures they are handed when they close or drop one, so they get
	 * compressed copies in the temporary folder, as for a camera shot, never the phone's own files.
	 */
	private class CopyPicsTask extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在处理图片");
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// Copies are returned in the same order as selected.
			ArrayList<String> copies = new ArrayList<String>();
			String savedir = XtomFileUtil.getTempFileDir(mContext);
			// One IOException abandons the whole batch and returns null, so partial results are
			// never returned.
			try {
				for (String path : selected)
					copies.add(XtomImageUtil.compressPictureWithSaveDir(path, 3000, 640, 100, savedir, mContext));
			} catch (IOException e) {
				return null;
			}
			return copies;
		}

		@Override
		protected void onPostExecute(ArrayList<String> copies) {
			cancelProgressDialog();
			// On failure the selection is kept, so the user can tap 完成 again to retry.
			if (copies == null) {
				showTextDialog("图片压缩失败");
				return;
			}
			Intent it = new Intent();
			it.putStringArrayListExtra("images", copies);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		grid = (GridView) findViewById(R.id.album_grid);
	}

	@Override
	protected void getExras() {
		// Without a "limit" extra the user may pick 8 pictures.
		limit = getIntent().getIntExtra("limit", 8);
	}

	@Override
	protected void setListener() {
		titleText.setText("相册");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing with nothing chosen is refused, so a RESULT_OK result always carries
				// at least one copy.
				if (selected.size() == 0) {
					showJuyiToast("请选择图片");
					return;
				}
				new CopyPicsTask().execute();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps on the empty-message cell, which has no path behind it.
				if (paths.size() == 0)
					return;
				String path = paths.get(position);
				// A tap toggles the path. A new pick beyond limit only shows a toast: with limit 8
				// and 8 chosen, a ninth picture stays unselected.
				if (selected.contains(path))
					selected.remove(path);
				else if (selected.size() < limit)
					selected.add(path);
				else
					showJuyiToast("最多只能选" + limit + "张");
				freshTitle();
				adapter.notifyDataSetChanged();
			}
		});
	}
}
