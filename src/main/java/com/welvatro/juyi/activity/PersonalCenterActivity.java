/*
 * Shows the signed-in user's profile and lets each field be edited. onCreate takes the User from
 * the application context, fills the views through setData, builds the photo chooser and the sex
 * popup, and registers a receiver for phone changes. Nickname and email come back from child
 * activities and are applied straight away; sex, birthplace and residence are held in fields until
 * a clientSave succeeds. The avatar goes from album or camera, through a crop into tempPath, to an
 * upload, and then clientGet replaces the application's User. Progress dialogs open and close only
 * for upload and save tasks.
 */
package com.welvatro.juyi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.DatePickerDialog;
import com.welvatro.juyi.view.JuyiImageWay;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class PersonalCenterActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	private View avatarView;
	private RoundedImageView avatar;
	private View nameView;
	private TextView nameTxt;
	private View sexView;
	private TextView sexTxt;
	private View birthdayView;
	private TextView birthdayTxt;
	private View birthplaceView;
	private TextView birthplaceTxt;
	private View liveView;
	private TextView liveTxt;
	private TextView idTxt;
	private View phoneView;
	private TextView phoneTxt;
	private View emailView;
	private TextView emailTxt;
	private TextView emailFlag;
	private View pwdView;
	private View safe;
	private JuyiImageWay imageWay;
	private String tempPath = "";
	private String sex;
	private String bornDistrict;
	private String liveDistrict;
	private String imagePathCamera;
	private View popView;
	private PopupWindow pop;
	private User user;
	private MyReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personalcenter);
		super.onCreate(savedInstanceState);
		// Edits on this screen change this User through its setters; setData reads it right after,
		// so the view fields must already be bound.
		user = getApplicationContext().getUser();
		setData();
		// Both branches build the same chooser. A restored state also brings back the camera path
		// and crop file, so a crop or upload still finds its file after the activity is recreated.
		if (savedInstanceState == null) {
			// onActivityResult handles request code 1 as an album pick and 2 as a camera shot, the
			// same pair passed here.
			imageWay = new JuyiImageWay(mContext, 1,
					2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			tempPath = savedInstanceState.getString("tempPath");
			imageWay = new JuyiImageWay(mContext, 1,
					2);
		}
		initPop();
		mReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		// Phone changes happen in an activity started without a result, so the new number arrives
		// only through this broadcast action.
		mFilter.addAction("com.welvatro.juyi.changephone");
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			// The chooser is asked for its camera file path, so camera() can still use it after a
			// restore.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		outState.putString("tempPath", tempPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, so views and pending fields stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			case 3:
				// Request code 3 is the crop result; tempPath was set by getTempFile when the crop
				// intent was built, so it names the cropped JPEG being uploaded.
				getNetWorker().fileUpload(user.getToken(), "1", "0", "0", "0", "无", tempPath);
				break;
			case 4:
				// Nickname and email are shown and stored from the returned extras, with no
				// request sent from here.
				String name = data.getStringExtra("name");
				nameTxt.setText(name);
				user.setNickname(name);
				break;
			case 6:
				String email = data.getStringExtra("email");
				emailTxt.setText(HemaUtil.hide(email, "2"));
				emailFlag.setText("更换");
				user.setEmail(email);
				break;
			case 7:
				// The district is kept in a field and only shown after CLIENT_SAVE succeeds with
				// keytype 3; code 8 does the same with keytype 4.
				bornDistrict = data.getStringExtra("district");
				getNetWorker().clientSave(user.getToken(), "3", bornDistrict);
				break;
			case 8:
				liveDistrict = data.getStringExtra("district");
				getNetWorker().clientSave(user.getToken(), "4", liveDistrict);
				break;
			default:
				break;
			}
		}
	}

	private void camera() {
		// A path restored from saved state wins; the chooser is asked only when none was restored.
		if (imagePathCamera == null) {
			imagePathCamera = imageWay.getCameraImage();
		}
		log_i("imagePathCamera=" + imagePathCamera);
		// Cropping with request code 3 makes the crop result start the upload.
		editImage(imagePathCamera, 3);
	}

	private void album(Intent data) {
		// A result with no Intent is skipped, so no crop starts.
		if (data != null) {
			Uri selectedImageUri = data.getData();
			startPhotoZoom(selectedImageUri, 3);
		}
	}

	/**
	 * 进入裁剪照片操作界面
	 * 
	 * @param path
	 */
	private void editImage(String path, int requsetCode) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requsetCode);
	}

	/**
	 * 裁切图片
	 * 
	 * @param uri
	 *            剪切图片url
	 * @param requestCode
	 *            请求码
	 */
	private void startPhotoZoom(Uri uri, int requestCode) {
		// The crop writes to a fresh temp file rather than returning a bitmap (return-data is
		// false), giving a square 640 by 640 JPEG.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);// 人脸识别
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 640);// 裁剪比例及输出图片大小
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);// 返回数据
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @return 临时文件Uri
	 */
	private Uri getTempUri() {
		// Each call makes a new file and overwrites tempPath as a side effect.
		return Uri.fromFile(getTempFile());
	}

	/**
	 * @return 临时文件
	 */
	private File getTempFile() {
		File file;
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File savedirFile = new File(savedir);
		if (!savedirFile.exists()) {
			savedirFile.mkdirs();
		}
		// Because tempPath is reassigned here, the upload and the avatar reload always use the
		// most recent crop target.
		tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		file = new File(tempPath);
		try {
			// A failure to create the file is ignored; the crop tool still receives the URI.
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	private void setData() {
		try {
			// An avatar string that is not a valid URL clears the image instead of loading one.
			imageWorker.loadImage(new XtomImageTask(avatar,
					new URL(user.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			avatar.setImageDrawable(null);
		}
		nameTxt.setText(user.getNickname());
		sexTxt.setText(user.getSex());
		// Empty, "无" and the all-zero date leave the birthday text unchanged.
		if(!isNull(user.getBirthday()) && !"无".equals(user.getBirthday())
				&& !"0000-00-00".equals(user.getBirthday()))
			birthdayTxt.setText(user.getBirthday());
		birthplaceTxt.setText(user.getBorn_district_name());
		liveTxt.setText(user.getDistrict_name());
		idTxt.setText(user.getId());
		phoneTxt.setText(HemaUtil.hide(user.getMobile(), "1"));
		// Empty or "无" counts as no email bound; otherwise the masked address is shown with the
		// change label.
		if(isNull(user.getEmail()) || "无".equals(user.getEmail())){
			emailFlag.setText("未绑定");
		}else{
			emailTxt.setText(HemaUtil.hide(user.getEmail(), "2"));
			emailFlag.setText("更换");
		}
	}

	/**
	 * A full-screen popup; a background drawable is set so outside touches can close it.
	 */
	private void initPop() {
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_sex, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		View top = popView.findViewById(R.id.sex_top);
		View man = popView.findViewById(R.id.sex_man);
		View woman = popView.findViewById(R.id.sex_woman);
		// Tapping the top area closes the popup without choosing.
		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "男";
				pop.dismiss();
				// A request is sent only when the choice differs from the current sex; the sex
				// field holds it until the save succeeds.
				if(!"男".equals(user.getSex()))
					getNetWorker().clientSave(user.getToken(), "2", sex);
			}
		});
		woman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "女";
				pop.dismiss();
				if(!"女".equals(user.getSex()))
					getNetWorker().clientSave(user.getToken(), "2", sex);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only upload and save tasks open a progress dialog; clientGet runs without one.
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case CLIENT_SAVE:
			// Closes the dialog opened in callBeforeDataBack for the same two task types.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
			// On upload success the avatar is drawn from the local cropped file at 180 by 180,
			// then the profile is fetched again.
			imageWorker.loadImage(new XtomImageTask(avatar, tempPath,
					mContext, new Size(180, 180)));
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		case CLIENT_SAVE:
			// The keytype sent with the save tells which field was stored: "2" sex, "3"
			// birthplace, "4" residence, "5" birthday.
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)){//性别
				sexTxt.setText(sex);
				user.setSex(sex);
			}else if("5".equals(keytype)){//生日
				// The date picker was given birthdayTxt and the network worker, so by now the text
				// view already holds the saved date.
				user.setBirthday(birthdayTxt.getText().toString());
			}else if("3".equals(keytype)){//出生地
				birthplaceTxt.setText(bornDistrict);
				user.setBorn_district_name(bornDistrict);
			}else if("4".equals(keytype)){//居住地
				liveTxt.setText(liveDistrict);
				user.setDistrict_name(liveDistrict);
			}
			break;
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first object of the result becomes the application's User.
			User uuser = uResult.getObjects().get(0);
			getApplicationContext().setUser(uuser);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case CLIENT_SAVE:
			// Server rejections of uploads or saves show the server's message.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case CLIENT_SAVE:
			// A network failure only closes the dialog; no message is shown.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Every listener and setData depend on these bindings.
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		avatarView = findViewById(R.id.pc_avatar_view);
		avatar = (RoundedImageView) findViewById(R.id.pc_avatar);
		nameView = findViewById(R.id.pc_name_view);
		nameTxt = (TextView) findViewById(R.id.pc_name);
		sexView = findViewById(R.id.pc_sex_view);
		sexTxt = (TextView) findViewById(R.id.pc_sex);
		birthdayView = findViewById(R.id.pc_birthday_view);
		birthdayTxt = (TextView) findViewById(R.id.pc_birthday);
		birthplaceView = findViewById(R.id.pc_birthplace_view);
		birthplaceTxt = (TextView) findViewById(R.id.pc_birthplace);
		liveView = findViewById(R.id.pc_liveplace_view);
		liveTxt = (TextView) findViewById(R.id.pc_liveplace);
		idTxt = (TextView) findViewById(R.id.pc_id);
		phoneView = findViewById(R.id.pc_phone_view);
		phoneTxt = (TextView) findViewById(R.id.pc_phone);
		emailView = findViewById(R.id.pc_email_view);
		emailTxt = (TextView) findViewById(R.id.pc_email);
		emailFlag = (TextView) findViewById(R.id.pc_email_flag);
		pwdView = findViewById(R.id.pc_pwd);
		safe = findViewById(R.id.pc_safe);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		// Request codes 4, 6, 7 and 8 used below are the ones handled in onActivityResult; phone,
		// password and safety screens start without a result.
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("个人中心");
		titleRight.setVisibility(View.GONE);
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser's album or camera choice comes back as request code 1 or 2.
				imageWay.show();
			}
		});
		avatar.setCornerRadius(200F);
		nameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, NicknameEditActivity.class);
				it.putExtra("name", user.getNickname());
				startActivityForResult(it, 4);
			}
		});
		sexView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sex popup built in initPop.
				pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
			}
		});
		birthdayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.welvatro.juyi.view.DatePickerDialog dDialog = new DatePickerDialog(
						mContext, birthdayTxt, getNetWorker());
				dDialog.showDatePicker();
			}
		});
		birthplaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CityPickerActivity.class);
				// The "name" extra carries the picker's label; birthplace uses code 7 and
				// residence code 8.
				it.putExtra("name", "出生地");
				startActivityForResult(it, 7);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		liveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CityPickerActivity.class);
				it.putExtra("name", "居住地");
				startActivityForResult(it, 8);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		phoneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChangePhone00Activity.class);
				startActivity(it);
			}
		});
		emailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BindEmailActivity.class);
				startActivityForResult(it, 6);
			}
		});
		pwdView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChangePwdActivity.class);
				startActivity(it);
			}
		});
		safe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SafeCenterActivity.class);
				startActivity(it);
			}
		});

	}
	
	/**
	 * Handles the phone-change broadcast: shows the masked number, sets it as both username and
	 * mobile on the User, and stores it under "username" in shared preferences.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.welvatro.juyi.changephone".equals(action)){
				String phone = intent.getStringExtra("phone");
				phoneTxt.setText(HemaUtil.hide(phone, "1"));
				user.setUsername(phone);
				user.setMobile(phone);
				XtomSharedPreferencesUtil.save(mContext, "username", phone);
			}
		}
	}
}
