/*
 * Collects a new group's name, location, introduction, join mode, optional verification question
 * and invitation phrase, then submits them with groupAdd. The avatar is picked through
 * JuyiImageWay from the album (request 1) or the camera (request 2). Both sources go to the system
 * crop screen (request 3), which writes into a fresh temp file, and the location comes from
 * ActivityLocationActivity (request 4). When the server returns the new group id, the cropped
 * avatar, if any, is uploaded against that id. Either path ends with a success dialog and finishes
 * two seconds later, and the crop paths survive activity recreation through the saved bundle.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.view.JuyiImageWay;

import java.io.File;
import java.io.IOException;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * 创建群组页面
 *
 */
public class AddGroupActivity extends JuyiActivity {
	private View locView;
	private ImageView titleLeft;
	private TextView titleTxt, locTxt, rule;
	private Button titleRight, btn;
	private RoundedImageView avatar;
	private EditText nameEdit, introduce, questionEdit, commEdit;
	private CheckBox box0, box1, box;
	private View questionView;
	private JuyiImageWay imageWay;
	/**
	 * imagePathCamera is the last camera photo to crop, and cropPath is the file the crop screen
	 * is writing into.
	 */
	private String imagePathCamera, tempPath = "", cropPath = "";
	/**
	 * lng, lat and address stay null until a location is picked; flag "0" means joining needs no
	 * question and "1" means a verification question is required; groupid is filled from the
	 * GROUP_ADD result.
	 */
	private String lng, lat, address, flag = "0", groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addgroup);
		super.onCreate(savedInstanceState);
		// On recreation the paths are read back so a crop or camera result arriving afterwards
		// still finds its file; imageWay is rebuilt the same way in both branches.
		if (null == savedInstanceState) {
			imageWay = new JuyiImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			tempPath = savedInstanceState.getString("tempPath");
			cropPath = savedInstanceState.getString("cropPath");
			imageWay = new JuyiImageWay(mContext, 1, 2);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != imageWay) {
			// The camera path is taken from imageWay, which holds the photo currently being
			// captured, rather than from the field.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		outState.putString("tempPath", tempPath);
		outState.putString("cropPath", cropPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so a cancelled crop leaves the previous avatar and
		// tempPath untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			case 3:
				// Promoting cropPath to tempPath marks the avatar as ready; the image is shown
				// scaled to 180 by 180.
				tempPath = cropPath;
				imageWorker.loadImage(new XtomImageTask(avatar, tempPath,
						mContext, new XtomImageTask.Size(180, 180)));
				break;
			case 4:// 选择地点
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				// A non-null address is what the submit check requires, so picking a location also
				// supplies the lng and lat sent with the group.
				address = data.getStringExtra("address");
				locTxt.setText(address);
				break;
			default:
				break;
			}
		}
	}

	private void camera() {
		String path = imageWay.getCameraImage();
		// After recreation imageWay may report no path, so the value restored from the bundle is
		// used instead.
		if (!isNull(path)) {
			imagePathCamera = path;
		}
		editImage(imagePathCamera, 3);
	}

	private void album(Intent data) {
		if (data == null) {
			return;
		} else {
			Uri selectedImageUri = data.getData();
			startPhotoZoom(selectedImageUri, 3);
		}
	}

	private void editImage(String path, int requestCode) {
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		startPhotoZoom(uri, requestCode);
	}

	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Output goes to a newly named temp file, and return-data is false, so the result Intent
		// carries no bitmap and case 3 reads the file instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values give a square crop, saved at 640 by 640 pixels.
		intent.putExtra("aspectX", 640); // 输出是X方向的比例
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640); // 输出X方向的像素
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode); // 启动调整
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// The directory must exist before createNewFile can succeed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every crop gets a fresh file name in cropPath, copied to tempPath only when the crop
		// finishes. A non-empty tempPath is what
		// triggers the avatar upload after the group is created.
		cropPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(cropPath);
		// A creation failure is ignored and the File is still returned, so the crop screen gets
		// the same target path either way.
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Each request shows its own progress dialog, and callAfterDataBack closes it for both.
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case GROUP_ADD:
			showProgressDialog("正在创建");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_ADD:
		case FILE_UPLOAD:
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
		// The upload only follows a created group, so its success is the final step of the flow.
		case FILE_UPLOAD:
			showTextDialog("创建成功");
			btn.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		case GROUP_ADD:
			// The result must hold at least one object, the first being the new group id; an empty
			// list makes get(0) throw.
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			groupid = sResult.getObjects().get(0);
			// No cropped avatar means nothing to upload, so creation alone finishes the screen.
			if (isNull(tempPath)) {
				showTextDialog("创建成功");
				btn.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
			} else {
				// The upload passes the user token, the new group id and tempPath with fixed
				// literal arguments, and its reply arrives in the FILE_UPLOAD case.
				getNetWorker().fileUpload(
						getApplicationContext().getUser().getToken(), "10",
						groupid, "0", "0", "无", tempPath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_ADD:
		case FILE_UPLOAD:
			// Server-side rejections show the server's message and leave the screen open for
			// another try.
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
		switch (information) {
		case GROUP_ADD:
		case FILE_UPLOAD:
			// Transport failures only close the dialog and show no message.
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
		avatar = (RoundedImageView) findViewById(R.id.addgroup_avatar);
		nameEdit = (EditText) findViewById(R.id.addgroup_name);
		locView = findViewById(R.id.addgroup_loc_view);
		locTxt = (TextView) findViewById(R.id.addgroup_loc_tv);
		introduce = (EditText) findViewById(R.id.addgroup_introduce);
		box0 = (CheckBox) findViewById(R.id.addgroup_box0);
		box1 = (CheckBox) findViewById(R.id.addgroup_box1);
		questionView = findViewById(R.id.addgroup_question_view);
		questionEdit = (EditText) findViewById(R.id.addgroup_question_edit);
		commEdit = (EditText) findViewById(R.id.addgroup_comm);
		box = (CheckBox) findViewById(R.id.addgroup_box);
		rule = (TextView) findViewById(R.id.addgroup_rule);
		btn = (Button) findViewById(R.id.addgroup_btn);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});
		titleTxt.setText("创建群组");
		titleRight.setVisibility(View.GONE);
		avatar.setCornerRadius(300);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				imageWay.show();
			}
		});
		locView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActivityLocationActivity.class);
				startActivityForResult(it, 4);
			}
		});
		// box0 and box1 behave as a radio pair; a click always forces the clicked box on, so
		// clicking the checked one cannot leave both unchecked.
		box0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box0.setChecked(true);
				box1.setChecked(false);
				questionView.setVisibility(View.GONE);
				flag = "0";
			}
		});
		box1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box0.setChecked(false);
				box1.setChecked(true);
				// The question field is only shown, and later only required, when joining needs
				// verification.
				questionView.setVisibility(View.VISIBLE);
				flag = "1";
			}
		});
		rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AgreementActivity.class);
				it.putExtra("type", 4);
				startActivity(it);
			}
		});
		// Checks run in order and stop at the first failure; for example, with flag "1" and a
		// blank question the user sees the question prompt and no request is sent.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 群名称
				String name = nameEdit.getText().toString().trim();
				if (isNull(name)) {
					showTextDialog("请输入群名称");
					return;
				}

				// 群位置
				if (isNull(address)) {
					showTextDialog("请选择群地点");
					return;
				}

				// 群简介
				String content = introduce.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("请输入群简介");
					return;
				}

				// 认证问题
				String question = "无";
				if ("1".equals(flag)) {
					question = questionEdit.getText().toString().trim();
					if (isNull(question)) {
						showTextDialog("请输入验证问题");
						return;
					}
				}

				// 邀请暗语
				String commid = commEdit.getText().toString();
				if (isNull(commid)) {
					commid = "无";
				}

				// 是否阅读创建规则
				if (!box.isChecked()) {
					showTextDialog("请阅读并同意创建规则");
					return;
				}

				// Sends the name, introduction, city, address, coordinates, join flag, question
				// and phrase; the reply is handled in the GROUP_ADD case of
				// callBackForServerSuccess.
				getNetWorker().groupAdd(
						getApplicationContext().getUser().getToken(), name,
						content, getCityName(), address, lng, lat, flag,
						question, commid);
			}
		});
	}

}
