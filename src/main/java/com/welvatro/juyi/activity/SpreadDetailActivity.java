/*
 * Shows one Blog entry, passed in the launching Intent under the key "blog", on a read-only detail
 * screen. getExras reads the entry, findView binds the widgets, and setListener fills each section
 * and shows or hides it based on the entry's fields. setListener reads the blog with no null
 * check, so getExras must run first and the extra must be present. No request is started here, so
 * the network callbacks are left empty.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.BDImgAdapter;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.view.JuyiGridView;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

public class SpreadDetailActivity extends JuyiActivity {
	private ImageView backBtn;
	private RoundedImageView avatar;
	private TextView nickname;
	private TextView content;
	private TextView second;
	private View audioView;
	private JuyiGridView gv;
	private View zhuanView;
	private ImageView zhuanImg;
	private TextView zhuanCon;
	private TextView reg;
	/**
	 * Set only by getExras and read throughout setListener; a missing extra leaves it null and the
	 * first access there throws.
	 */
	private Blog blog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the layout must be set before the base class looks up the views
		setContentView(R.layout.activity_spreaddetail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.sd_back);
		avatar = (RoundedImageView) findViewById(R.id.blog_avatar);
		nickname = (TextView) findViewById(R.id.blog_name);
		content = (TextView) findViewById(R.id.blog_content);
		audioView = findViewById(R.id.blog_video);
		second = (TextView) findViewById(R.id.blog_video_second);
		gv = (JuyiGridView) findViewById(R.id.blog_grid);
		zhuanView = findViewById(R.id.blog_zhuan);
		zhuanImg = (ImageView) findViewById(R.id.blog_zhuan_img);
		zhuanCon = (TextView) findViewById(R.id.blog_zhuan_content);
		reg = (TextView) findViewById(R.id.blog_reg);
	}

	@Override
	protected void getExras() {
		blog = (Blog) getIntent().getSerializableExtra("blog");
	}
	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		avatar.setCornerRadius(200);
		// If the avatar string is not a valid URL, the catch clears the drawable so no earlier
		// image stays in the view.
		try {
			imageWorker.loadImage(new XtomImageTask(avatar, new URL(
					blog.getSpread_avatar()), mContext));
		} catch (MalformedURLException e) {
			avatar.setImageDrawable(null);
		}
		nickname.setText(blog.getSpread_nickname());
		// 设置内容
		if (isNull(blog.getContent())) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(blog.getContent());
		}

		// 设置音频
		if (isNull(blog.getAudiourl())) {
			audioView.setVisibility(View.GONE);
		} else {
			audioView.setVisibility(View.VISIBLE);
			// The duration gets two apostrophes appended as a seconds mark; for example, a
			// duration of 12 shows as 12''.
			second.setText(blog.getDuration() + "''");
		}
		audioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 设置图片
		if (blog.getImgItems() == null || blog.getImgItems().size() == 0) {
			gv.setVisibility(View.GONE);
		} else {
			gv.setVisibility(View.VISIBLE);
			BDImgAdapter imgAdapter = new BDImgAdapter(mContext,
					blog.getImgItems());
			gv.setAdapter(imgAdapter);
		}
		// 设置转发
		if ("0".equals(blog.getRelaytype())) {
			zhuanView.setVisibility(View.GONE);
		} else {
			zhuanView.setVisibility(View.VISIBLE);
			try {
				imageWorker.loadImage(new XtomImageTask(zhuanImg, new URL(
						blog.getRelay_imgurl()), mContext));
			} catch (MalformedURLException e) {
				zhuanImg.setImageDrawable(null);
			}
			zhuanCon.setText(blog.getRelay_content());
		}
		// The registration date goes through HemaUtil.transTime before display rather than being
		// shown raw.
		reg.setText(HemaUtil.transTime(blog.getRegdate()));
	}
}
