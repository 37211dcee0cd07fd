/*
 * Lets the user write a review of a shop (type 0) or of a coupon (any other type), with a star
 * rating, text with emoji and up to four pictures, and then submits it. The submit button sends
 * REPLY_ADD. Its success stores reply_id, and the chosen images are then uploaded one at a time as
 * FILE_UPLOAD calls. Each success drops the head of images and calls uploadNext again, until the
 * empty list leads to addSuccess, which returns RESULT_OK. Pictures come from the camera,
 * compressed in a background task, or from AlbumActivity, and each path lives both in images and
 * as a thumbnail view in mLL. The camera and emoji panels close each other, so at most one is open
 * at a time.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.Shop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 *  功能：添加商家或优惠券点评
 */
public class AddQuanReplyActivity extends JuyiActivity {

	private ImageView titleLeft, star0, star1, star2, star3, star4;
	private TextView titleTxt, shopname, imgnum, imgflag;
	private Button titleRight, btn;
	private EditText edit;
	private CheckBox cameraBox, faceBox;
	private View cameraView, cameraBtn, albumBtn, faceView;
	private LinearLayout mLL;

	private Shop shop;
	private Coupon quan;
	/**
	 * 0 means the review targets shop; any other value targets quan. It is read from the "type"
	 * extra, which defaults to 0 when absent.
	 */
	private int type;
	private SelectFaceHelper mFaceHelper;
	/**
	 * Star rating as a string from "1" to "5". It stays null until a star is tapped, and submit
	 * refuses to proceed while it is null.
	 */
	private String replytype;
	/**
	 * Id returned by REPLY_ADD and sent with every image upload. Once it is set, a later submit
	 * skips REPLY_ADD and only uploads the images left.
	 */
	private String reply_id;
	/**
	 * The head is always the next image to upload. The camera button refuses to add past four, and
	 * the album is told how many slots remain.
	 */
	private ArrayList<String> images = new ArrayList<String>();// 选中的压缩好的图片路径集合
	/**
	 * Position sent with each upload. It starts at 0 and rises after each successful upload, so
	 * three images go up as 0, 1 and 2.
	 */
	private Integer orderby = 0;
	private String imagePathByCamera;// 拍照时返回的照片路径,未压缩前的
	/**
	 * Viewer for the full-size picture; each thumbnail tap replaces it with a new one.
	 */
	private ShowLargeImageView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addquanreply);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Deletes only the paths still in images; a path removed after a successful upload is not
		// touched here.
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// The progress text depends on which request is starting; other request kinds show
		// nothing.
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case REPLY_ADD:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Bump the order first, then drop the uploaded head so images.get(0) in imgUpload
			// becomes the following image.
			orderby++;
			images.remove(0);
			uploadNext();
			break;
		case REPLY_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The new reply's id is the first object of the array result. It must be stored before
			// uploadNext, because every upload sends it.
			reply_id = sResult.getObjects().get(0);
			uploadNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 点评成功
	 */
	/** Sends the next image left, or ends with addSuccess. */
	private void uploadNext() {
		// With no pictures chosen, a successful REPLY_ADD goes straight to addSuccess.
		if (images.size() > 0) {
			imgUpload();
		} else {
			addSuccess();
		}
	}

	private void addSuccess() {
		showTextDialog("点评成功");
		// The 2000 ms delay, posted on titleTxt, keeps the success message visible before the
		// activity returns RESULT_OK and closes.
		titleTxt.postDelayed(new Runnable() {

			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}

	/**
	 * 上传图片
	 */
	private void imgUpload() {
		String token = getApplicationContext().getUser().getToken();
		// Always uploads the head of the list. It is removed when its upload succeeds, so the
		// next call picks up the following image.
		String imagePath = images.get(0);
		// The fixed arguments are passed as they stand. reply_id links the file to the reply just
		// added, and orderby gives its position.
		getNetWorker().fileUpload(token, "12", reply_id, "0", orderby.toString(), "无", imagePath);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Only the server message is shown. images and reply_id keep their state, so tapping
		// submit again resumes from the image that failed.
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// On a transport failure the dialog is closed and no message is shown.
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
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
		shopname = (TextView) findViewById(R.id.shop_name);
		star0 = (ImageView) findViewById(R.id.reply_star0);
		star1 = (ImageView) findViewById(R.id.reply_star1);
		star2 = (ImageView) findViewById(R.id.reply_star2);
		star3 = (ImageView) findViewById(R.id.reply_star3);
		star4 = (ImageView) findViewById(R.id.reply_star4);
		edit = (EditText) findViewById(R.id.reply_edit);
		btn = (Button) findViewById(R.id.reply_btn);
		cameraBox = (CheckBox) findViewById(R.id.addreply_camera_box);
		imgflag = (TextView) findViewById(R.id.addreply_img_flag);
		faceBox = (CheckBox) findViewById(R.id.addreply_face_box);
		cameraView = findViewById(R.id.addreply_camera_view);
		cameraBtn = findViewById(R.id.addreply_camera);
		albumBtn = findViewById(R.id.addreply_album);
		mLL = (LinearLayout) findViewById(R.id.addreply_hsv_content);
		imgnum = (TextView) findViewById(R.id.addreply_imgnum);
		faceView = findViewById(R.id.addreply_face_view);
	}

	@Override
	protected void getExras() {
		// Only one of shop and quan is filled, and every later use branches on type the same way.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			shop = (Shop) getIntent().getSerializableExtra("shop");
		} else {
			quan = (Coupon) getIntent().getSerializableExtra("quan");
		}
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("点评");
		titleRight.setVisibility(View.GONE);
		if (type == 0) {
			shopname.setText(shop.getName());
		} else {
			shopname.setText(quan.getShop_name());
		}
		// Each star lights itself and every star to its left, then sets replytype to its count.
		// For example, star2 lights three stars and sets "3".
		star0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				star0.setImageResource(R.drawable.reply_star_y);
				star1.setImageResource(R.drawable.reply_star_n);
				star2.setImageResource(R.drawable.reply_star_n);
				star3.setImageResource(R.drawable.reply_star_n);
				star4.setImageResource(R.drawable.reply_star_n);
				replytype = "1";
			}
		});
		star1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				star0.setImageResource(R.drawable.reply_star_y);
				star1.setImageResource(R.drawable.reply_star_y);
				star2.setImageResource(R.drawable.reply_star_n);
				star3.setImageResource(R.drawable.reply_star_n);
				star4.setImageResource(R.drawable.reply_star_n);
				replytype = "2";
			}
		});
		star2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				star0.setImageResource(R.drawable.reply_star_y);
				star1.setImageResource(R.drawable.reply_star_y);
				star2.setImageResource(R.drawable.reply_star_y);
				star3.setImageResource(R.drawable.reply_star_n);
				star4.setImageResource(R.drawable.reply_star_n);
				replytype = "3";
			}
		});
		star3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				star0.setImageResource(R.drawable.reply_star_y);
				star1.setImageResource(R.drawable.reply_star_y);
				star2.setImageResource(R.drawable.reply_star_y);
				star3.setImageResource(R.drawable.reply_star_y);
				star4.setImageResource(R.drawable.reply_star_n);
				replytype = "4";
			}
		});
		star4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				star0.setImageResource(R.drawable.reply_star_y);
				star1.setImageResource(R.drawable.reply_star_y);
				star2.setImageResource(R.drawable.reply_star_y);
				star3.setImageResource(R.drawable.reply_star_y);
				star4.setImageResource(R.drawable.reply_star_y);
				replytype = "5";
			}
		});
		// Tapping the text field closes both the camera and the emoji panels.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraBox.setChecked(false);
				faceBox.setChecked(false);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: a rating must be chosen, then the converted text must
				// be non-empty, then REPLY_ADD is sent only if no reply exists yet.
				if (isNull(replytype)) {
					showTextDialog("请选择点评星级");
				} else {
					// The emoji spans are converted to message text, and the emptiness check runs
					// on that converted string.
					String content = ParseEmojiMsgUtil.convertToMsg(edit.getText(), mContext);
					if (isNull(content)) {
						showTextDialog("点评不能为空");
					} else if (reply_id != null) {
						// The reply was added already and an upload failed: only the images left go up.
						uploadNext();
					} else {
						// A shop review sends "10" with the shop id, a coupon review sends "7"
						// with the coupon id; the other arguments are the same.
						if (type == 0) {
							getNetWorker().addReply(getApplicationContext().getUser().getToken(), "10",
									shop.getId(), content, "0", "无", replytype);
						} else {
							getNetWorker().addReply(getApplicationContext().getUser().getToken(), "7", quan.getId(),
									content, "0", "无", replytype);
						}
					}
				}
			}
		});
		cameraBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The panel follows the checkbox state, and the emoji panel is always closed.
				if (cameraBox.isChecked()) {
					cameraView.setVisibility(View.VISIBLE);
				} else {
					cameraView.setVisibility(View.GONE);
				}
				faceBox.setChecked(false);
				faceView.setVisibility(View.GONE);
			}
		});
		faceBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (faceBox.isChecked()) {
					faceView.setVisibility(View.VISIBLE);
				} else {
					faceView.setVisibility(View.GONE);
				}
				cameraBox.setChecked(false);
				cameraView.setVisibility(View.GONE);
				// The face helper is created on first open, bound to faceView, and reused
				// afterwards.
				if (mFaceHelper == null) {
					mFaceHelper = new SelectFaceHelper(AddQuanReplyActivity.this, faceView);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
			}
		});
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit counts images already held, whether compressed camera shots or album
				// picks.
				if (images.size() >= 4) {
					showTextDialog("最多只能添加4张图片");
					return;
				}
				camera();
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AlbumActivity.class);
				// The album is given the remaining slots; with one image held, it gets 3.
				it.putExtra("limit", 4 - images.size());
				startActivityForResult(it, 2);
			}
		});
	}

	/**
	 * 拍照
	 */
	private void camera() {
		String imageName = XtomBaseUtil.getFileName() + ".jpg";
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageDir = XtomFileUtil.getTempFileDir(mContext);
		// The path is kept in the field because onActivityResult reads it from there, not from the
		// returned intent.
		imagePathByCamera = imageDir + imageName;// 拍照时返回的照片路径,也是待压缩的
		File file = new File(imageDir);
		// mkdir creates only the last directory level.
		if (!file.exists())
			file.mkdir();
		File out = new File(file, imageName);
		Uri uri = Uri.fromFile(out);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(it, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or album pick changes nothing.
		if (resultCode == RESULT_OK) {
			// Request 1 is the camera and 2 is the album; these match the codes passed to
			// startActivityForResult.
			switch (requestCode) {
			case 1:
				// The shot is compressed off the UI thread, and the compressed path is added when
				// the task finishes.
				new CompressPicTask().execute(imagePathByCamera);
				break;
			case 2:
				ArrayList<String> imgs = data.getStringArrayListExtra("images");
				// Album paths go into images in the same order their views are added to mLL.
				images.addAll(imgs);
				for (String imgPath : imgs) {
					setGallery(imgPath);
				}
				showNum();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param imgPath 图片路径
	 */
	private void setGallery(String imgPath) {
		// Each thumbnail stores its path as a tag, so the view and delete handlers read the path
		// from the tapped view.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_addreply_gallery, null);
		final View item = v;
		ImageView iv = (ImageView) v.findViewById(R.id.gallery_img);
		ImageView delete = (ImageView) v.findViewById(R.id.gallery_delete);
		imageWorker.loadImage(new XtomImageTask(iv, imgPath, mContext));
		iv.setTag(R.id.TAG, imgPath);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				mView = new ShowLargeImageView(mContext, titleTxt);
				mView.setImagePath(path);
				mView.show();
			}
		});
		delete.setTag(R.id.TAG, imgPath);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				File file = new File(path);
				// The file at that path is deleted from disk before the path leaves images.
				file.delete();
				// The thumbnail's own view is removed, so its position in images does not matter.
				images.remove(path);
				mLL.removeView(item);
				showNum();
			}
		});
		mLL.addView(v);
	}

	/**
	 * 设置图片显示数量
	 */
	private void showNum() {
		// INVISIBLE rather than GONE keeps the layout space. With two images, the labels read
		// "2张图片" and "2".
		if (images.size() == 0) {
			imgnum.setVisibility(View.INVISIBLE);
			imgflag.setVisibility(View.INVISIBLE);
		} else {
			imgnum.setVisibility(View.VISIBLE);
			imgnum.setText(images.size() + "张图片");
			imgflag.setVisibility(View.VISIBLE);
			imgflag.setText("" + images.size());
		}
	}

	/**
	 * 删除压缩图片
	 */
	private void deleteCompressPics() {
		for (String image : images) {
			File file = new File(image);
			file.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of back is handled. A first press closes an open panel, and a press
		// with no panel open finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (cameraView.getVisibility() == View.VISIBLE || faceView.getVisibility() == View.VISIBLE) {
				cameraBox.setChecked(false);
				faceBox.setChecked(false);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 压缩图片
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written in the background and read in onPostExecute on the UI thread; it is only valid
		 * when the result is 0.
		 */
		String compressPath;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result 0 means compressed and 1 means an IOException; onPostExecute switches on this
			// code.
			int code = 0;
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path, 3000, 640, 100, savedir, mContext);
			} catch (IOException e) {
				code = 1;
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:
				// Only a successful compression adds the image, its thumbnail and the updated
				// count.
				images.add(compressPath);
				setGallery(compressPath);
				showNum();
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
	}

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				// The emoji is appended at the end of the text, not at the cursor.
				edit.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = edit.getSelectionStart();
			String text = edit.getText().toString();
			if (selection > 0) {
				// For example, text "ab[smile]" with the cursor at 9 has "]" before it.
				// lastIndexOf finds "[" at 2, and the range 2 to 9 is deleted, leaving "ab".
				String text2 = text.substring(selection - 1, selection);
				if ("]".equals(text2)) {
					// 删除光标前的整个表情代码 [xxx]
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					// Without a "[" before the cursor, the code falls through and deletes just the
					// one character.
					if (start >= 0) {
						edit.getText().delete(start, end);
						return;
					}
				}
				edit.getText().delete(selection - 1, selection);
			}
		}
	};
}
