/*
 * Collects the fields of a new activity, checks them, and posts them to the server as an
 * ACTIVITY_ADD request. Once the server returns the new activity id, it uploads the poster and the
 * gallery images one at a time as FILE_UPLOAD requests, then broadcasts and closes. Picker screens
 * started for a result fill the form, and onActivityResult routes each result by its request code.
 * Camera shots and single album picks are compressed off the UI thread by CompressPicTask. The
 * images list is shared by the grid adapter, the upload chain and onDestroy, which deletes the
 * files still listed there.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.AddActImgAdapter;
import com.welvatro.juyi.model.ActivityFirst;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiGridView;
import com.welvatro.juyi.view.JuyiImageWay;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 发布活动页面
 * 
 */
public class AddActivityActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText titleEdit;
	private TextView holdtime_before, entertime_before, loc_tv, type_tv;// 时间的两个控件在未选择活动时间，报名时间之前显示
	private View holdtime_after, entertime_after, locView, typeView;// 时间的两个控件在选择活动时间，报名时间之后显示
	private View holdtime_start_view, holdtime_end_view, entertime_start_view,
			entertime_end_view;
	private TextView holdtime_start_tv, holdtime_end_tv, entertime_start_tv,
			entertime_end_tv;
	private EditText maxnumEdit, feeEdit, contentEdit;
	private CheckBox box;
	private View others;
	private JuyiGridView gv;
	private Button confirmBtn;

	private User user;
	private AddActImgAdapter adapter;
	/**
	 * Holds the gallery image paths shown by the adapter, and later serves as the upload queue:
	 * the head is sent, and it is removed only when the server accepts it.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private JuyiImageWay imageWay;
	/**
	 * Stays null until ACTIVITY_ADD succeeds; the confirm button checks it to decide between
	 * adding the activity and resuming the image uploads.
	 */
	private String act_id;// 活动的id号
	/**
	 * Order value sent with each upload. It is set to -1 when a poster goes first and rises by one
	 * after each accepted file.
	 */
	private Integer orderby = 0;
	private String mainbegin, mainend, signupbegin, signupend, lng, lat,
			address;
	private int posterOrImg = 0;// 0代表海报，1代表图片墙
	/**
	 * Defaults sent with the activity unless the settings screen (request 9) returns new values;
	 * paytype and payprice are also changed by the fee checkbox.
	 */
	private String paytype = "1", payprice = "0", repeatflag = "0",
			checkflag = "0", areatype = "1", areaids = "无", signupids = "28";
	/**
	 * Stays null until a type is picked with request 8; confirming without one stops with a
	 * prompt.
	 */
	private ActivityFirst af;// 活动类型大类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. gv, which findView assigns, is used right after
		// super.onCreate returns.
		setContentView(R.layout.activity_addactivity);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		adapter = new AddActImgAdapter(mContext, images, titleLeft);
		gv.setAdapter(adapter);
		// 10 and 11 are the request codes that onActivityResult handles as album and camera
		// results.
		imageWay = new JuyiImageWay(mContext, 10, 11) {
			@Override
			public void album() {
				// Poster mode uses the system picker for one image. Gallery mode opens
				// AlbumActivity with the remaining room out of 8; for example, with 3 images
				// already listed the limit is 5.
				if (posterOrImg == 0) {
					Intent it = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					AddActivityActivity.this.startActivityForResult(it, albumRequestCode);
				} else {
					Intent it = new Intent(AddActivityActivity.this.mContext, AlbumActivity.class);
					it.putExtra("limit", 8 - images.size());
					AddActivityActivity.this.startActivityForResult(it, albumRequestCode);
				}
			}
		};
	}

	/**
	 * 显示相机和相册供用户选择的窗口
	 */
	public void showImageWay(int type) {
		// Must be set before the chooser opens, because the album, camera and compression results
		// read it later to decide whether a path is the poster or a gallery image.
		posterOrImg = type;
		imageWay.show();
	}

	/**
	 * 执行拍照后的动作
	 */
	private void camera() {
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	/**
	 * 执行从相册选图成功后的动作
	 */
	private void album(Intent data) {
		if (data != null) {
			// Resolves the picked content URI to a file path through the DATA column, loaded
			// asynchronously. The listener compresses the file, then stops the loader and closes
			// the cursor.
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imagepath = cursor.getString(column_index);
					new CompressPicTask().execute(imagepath);
					loader.stopLoading();
					cursor.close();
				}
			});

			loader.startLoading();
		}
	}

	/**
	 * 该页面用完后，将本地的照片删除
	 */
	private void deleteCompressPics() {
		// Only the paths still in the list at destroy time are deleted. Paths removed after a
		// successful upload, and a poster that was never queued, are left alone.
		for (String string : images) {
			File file = new File(string);
			file.delete();
		}
	}

	@Override
	protected void onDestroy() {
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Each request kind gets its own progress text; callAfterDataBack and
		// callBackForGetDataFailed close the same dialog.
		switch (info) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case ACTIVITY_ADD:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case ACTIVITY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Chain step: count the accepted file, drop it from the queue head, and send the next
			// one. Example with a poster and two images: the orders sent are -1, 0, then 1, and
			// the fourth pass finds the list empty and calls addSuccess.
			orderby = orderby + 1;
			images.remove(0);
			uploadNext();
			break;
		case ACTIVITY_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first returned object is taken as the new activity id, which every following
			// upload carries.
			act_id = sResult.getObjects().get(0);
			// The poster is queued in front of the gallery images so that it is uploaded first,
			// with order -1.
			if (!isNull(adapter.getPoster())) {
				images.add(0, adapter.getPoster());
				orderby = -1;
			}
			uploadNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the head of images; its success removes it, so images doubles as the pending-upload
	 * queue and shrinks by one per uploaded image.
	 */
	private void imgUpload() {
		String token = user.getToken();
		String imagePath = images.get(0);
		getNetWorker().fileUpload(token, "11", act_id, "0", orderby.toString(),
				"无", imagePath);
	}

	/** Sends the next image left, or ends with addSuccess. */
	private void uploadNext() {
		if (images.size() > 0) {
			imgUpload();
		} else {
			addSuccess();
		}
	}

	private void addSuccess() {
		// Runs only after the queue is empty, whether or not any image was queued.
		showTextDialog("活动发布成功");
		Intent in = new Intent();
		in.setAction("com.welvatro.juyi.addact");
		sendBroadcast(in);
		// Delays finish by 2000 ms so that the success dialog stays visible; posting through a
		// view runs the Runnable on the UI thread.
		titleLeft.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Shows the server message and leaves images, orderby and act_id untouched, so pressing
		// confirm again resends the same file with the same order value.
		switch (information) {
		case FILE_UPLOAD:
		case ACTIVITY_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only closes the dialog; the queue and act_id are kept, so confirm resumes the uploads.
		switch (information) {
		case FILE_UPLOAD:
		case ACTIVITY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		titleEdit = (EditText) findViewById(R.id.addact_title);
		holdtime_before = (TextView) findViewById(R.id.addact_holdtime_before);
		holdtime_after = findViewById(R.id.addact_holdtime_after);
		holdtime_start_view = findViewById(R.id.addact_holdstart_view);
		holdtime_start_tv = (TextView) findViewById(R.id.addact_holdstart_tv);
		holdtime_end_view = findViewById(R.id.addact_holdend_view);
		holdtime_end_tv = (TextView) findViewById(R.id.addact_holdend_tv);
		entertime_before = (TextView) findViewById(R.id.addact_entertime_before);
		entertime_after = findViewById(R.id.addact_entertime_after);
		entertime_start_view = findViewById(R.id.addact_enterstart_view);
		entertime_start_tv = (TextView) findViewById(R.id.addact_enterstart_tv);
		entertime_end_view = findViewById(R.id.addact_enterend_view);
		entertime_end_tv = (TextView) findViewById(R.id.addact_enterend_tv);
		locView = findViewById(R.id.addact_loc_view);
		loc_tv = (TextView) findViewById(R.id.addact_loc_tv);
		maxnumEdit = (EditText) findViewById(R.id.addact_maxnum);
		box = (CheckBox) findViewById(R.id.addact_box);
		feeEdit = (EditText) findViewById(R.id.addact_fee);
		typeView = findViewById(R.id.addact_type);
		type_tv = (TextView) findViewById(R.id.addact_type_tv);
		gv = (JuyiGridView) findViewById(R.id.addact_grid);
		contentEdit = (EditText) findViewById(R.id.addact_content);
		others = findViewById(R.id.addact_others);
		confirmBtn = (Button) findViewById(R.id.addact_confirm);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("发布活动");
		titleRight.setVisibility(View.GONE);

		// Request codes for results: 1 and 4 choose a whole activity or signup range, 2, 3, 5 and
		// 6 change one end, 7 is the location, 8 the type and 9 the other settings. The type extra
		// 1, 2 or 3 tells ShowTimeActivity which part to edit, and it gets the current range for
		// the edits.
		holdtime_before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 1);
				it.putExtra("start", "");
				it.putExtra("end", "");
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		holdtime_start_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 2);
				it.putExtra("start", mainbegin);
				it.putExtra("end", mainend);
				startActivityForResult(it, 2);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		holdtime_end_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 3);
				it.putExtra("start", mainbegin);
				it.putExtra("end", mainend);
				startActivityForResult(it, 3);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		entertime_before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 1);
				it.putExtra("start", "");
				it.putExtra("end", "");
				startActivityForResult(it, 4);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		entertime_start_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 2);
				it.putExtra("start", signupbegin);
				it.putExtra("end", signupend);
				startActivityForResult(it, 5);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		entertime_end_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 3);
				it.putExtra("start", signupbegin);
				it.putExtra("end", signupend);
				startActivityForResult(it, 6);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		locView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActivityLocationActivity.class);
				startActivityForResult(it, 7);
			}
		});
		// The fee field is shown only while the box is checked, and paytype follows the box.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					feeEdit.setVisibility(View.VISIBLE);
					paytype = "2";
				} else {
					feeEdit.setVisibility(View.GONE);
					paytype = "1";
				}
			}
		});
		typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActivityTypeListActivity.class);
				startActivityForResult(it, 8);
			}
		});
		others.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddActSettingActivity.class);
				boolean more;
				// more is true only when an activity time is set and it spans 7 or more whole
				// days.
				if (isNull(mainbegin)) {
					it.putExtra("more", false);
				} else {
					more = doChaMoreThan7(mainbegin, mainend);
					if (more) {
						it.putExtra("more", true);
					} else {
						it.putExtra("more", false);
					}
				}
				it.putExtra("repeat", repeatflag);
				it.putExtra("check", checkflag);
				it.putExtra("areatype", areatype);
				it.putExtra("areaids", areaids);
				it.putExtra("signupids", signupids);
				startActivityForResult(it, 9);
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: title, activity time, signup time, address, fee, type,
				// content. The first one that fails shows a prompt and nothing is sent.
				String title = titleEdit.getText().toString().trim();
				if (isNull(title)) {
					showTextDialog("请输入活动标题");
					return;
				}
				if (isNull(mainbegin)) {
					showTextDialog("请选择活动时间");
					return;
				}
				if (isNull(signupbegin)) {
					showTextDialog("请选择报名时间");
					return;
				}
				if (isNull(address)) {
					showTextDialog("请选择活动地点");
					return;
				}
				String maxnum = maxnumEdit.getText().toString();
				// An empty max count is sent as 10000.
				if (isNull(maxnum)) {
					maxnum = "10000";
				}
				// paytype is "2" while the box is checked and "1" otherwise. payprice is read from
				// the fee field only when the box is checked; otherwise "0" is sent.
				if (box.isChecked()) {
					payprice = feeEdit.getText().toString();
					if (isNull(payprice)) {
						showTextDialog("请输入活动费用");
						return;
					}
				} else {
					payprice = "0";
				}
				// The type and content checks come after payprice is set, so a rejected submit can
				// still update payprice from the fee field.
				if (af == null) {
					showTextDialog("请选择活动类型");
				} else {
					String content = contentEdit.getText().toString().trim();
					if (isNull(content)) {
						showTextDialog("请输入活动介绍");
					} else if (act_id != null) {
						// The activity was added already and an upload failed: only the images left go up.
						uploadNext();
					} else {
						getNetWorker().activityAdd(user.getToken(), "0", title,
								content, af.getId(), getCityName(), mainbegin,
								mainend, signupbegin, signupend, lng, lat,
								address, maxnum, paytype, payprice, repeatflag,
								checkflag, areatype, areaids, signupids);
					}
				}
			}
		});
	}

	/**
	 * 检查活动时间是否不少于7天
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @return 不少于7天则返回true，否则返回false
	 */
	private boolean doChaMoreThan7(String start, String end) {
		Date s = null, e = null;
		// Both strings must match the pattern "yyyy-MM-dd HH:mm" written by the time picker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			s = sdf.parse(start);
			e = sdf.parse(end);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Integer division by 86,400,000 ms truncates to whole days. A span of 6 days 23 hours
		// gives 6, which is false; exactly 7 days gives 7, which is true.
		return (e.getTime() - s.getTime()) / (1 * 24 * 60 * 60 * 1000) >= 7;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the form keeps its earlier values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 活动时间
				mainbegin = data.getStringExtra("start");
				mainend = data.getStringExtra("end");
				holdtime_before.setVisibility(View.GONE);
				holdtime_after.setVisibility(View.VISIBLE);
				holdtime_start_tv.setText(mainbegin);
				holdtime_end_tv.setText(mainend);
				break;
			case 2:// 活动开始时间
				mainbegin = data.getStringExtra("start");
				holdtime_start_tv.setText(mainbegin);
				break;
			case 3:// 活动结束时间
				mainend = data.getStringExtra("end");
				holdtime_end_tv.setText(mainend);
				break;
			case 4:// 报名
				signupbegin = data.getStringExtra("start");
				signupend = data.getStringExtra("end");
				entertime_before.setVisibility(View.GONE);
				entertime_after.setVisibility(View.VISIBLE);
				entertime_start_tv.setText(signupbegin);
				entertime_end_tv.setText(signupend);
				break;
			case 5:// 报名开始
				signupbegin = data.getStringExtra("start");
				entertime_start_tv.setText(signupbegin);
				break;
			case 6:// 报名结束
				signupend = data.getStringExtra("end");
				entertime_end_tv.setText(signupend);
				break;
			case 7:// 活动地点选择
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				address = data.getStringExtra("address");
				loc_tv.setText(address);
				break;
			case 8:// 活动类型
				af = (ActivityFirst) data.getSerializableExtra("af");
				type_tv.setText(af.getName());
				break;
			case 9:// 其他设置
				repeatflag = data.getStringExtra("repeat");
				checkflag = data.getStringExtra("check");
				areatype = data.getStringExtra("areatype");
				areaids = data.getStringExtra("areaids");
				signupids = data.getStringExtra("signupids");
				break;
			case 10:// 相册
				// In poster mode the returned URI is resolved and compressed. In gallery mode the
				// paths from AlbumActivity are added as returned, without going through
				// CompressPicTask.
				if (posterOrImg == 0) {
					album(data);
				} else {
					ArrayList<String> imgs = (ArrayList<String>) data
							.getStringArrayListExtra("images");
					images.addAll(imgs);
					adapter.notifyDataSetChanged();
				}
				break;
			case 11:// 相机
				camera();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Compresses one image path into the app's temp directory. compressPath is written in
	 * doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread after the
	 * background step finishes.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// The result code is 0 on success and 1 when compression throws IOException.
				String path = params[0];
				String savedir = XtomFileUtil
						.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, mContext);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			// On success a poster replaces the adapter's current poster, while a gallery image is
			// appended to images and so becomes part of the upload queue.
			switch (result) {
			case 0:
				if (posterOrImg == 0) {
					adapter.setPoster(compressPath);
					adapter.notifyDataSetChanged();
				} else {
					images.add(compressPath);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
	}
}
