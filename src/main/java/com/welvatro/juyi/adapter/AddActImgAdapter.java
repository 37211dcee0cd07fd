/*
 * Feeds the image grid of AddActivityActivity. Cell 0 is the poster, followed by up to eight
 * activity images from the images list, and an add cell comes last while there are fewer than
 * eight images. getCount and getItemViewType derive this layout from images.size(), and getView
 * inflates one of three layouts by type and binds it through setPoster, setImg or setAdd. Add
 * cells call the host's showImageWay, and image cells open a ShowLargeImageView over rootView.
 * Delete buttons remove the local file and the entry, then redraw.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.AddActivityActivity;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * 发布活动
 */
public class AddActImgAdapter extends HemaAdapter{
	/**
	 * These are the view type ids; getViewTypeCount returns 3 to match them, so each recycled view
	 * is reused only for its own type.
	 */
	private static final int TYPE_ADD=0;
	private static final int TYPE_IMAGE=1;
	private static final int TYPE_POSTER = 2;//海报
	private AddActivityActivity mContext;
	private ArrayList<String> images;//活动图的URL或者文件路径
	private XtomImageWorker imgWorker;
	private ShowLargeImageView mView;
	private View rootView;//activity 根布局
	/**
	 * Poster location, shown in cell 0 and kept apart from images.
	 */
	private String poster;
	public AddActImgAdapter(Context mContext, ArrayList<String> imgs,View view) {
		super(mContext);
		this.mContext = (AddActivityActivity)mContext;
		rootView=view;
		images = imgs;
		imgWorker = new XtomImageWorker(mContext);
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	@Override
	public int getCount() {
		// Example: 3 images give 5 cells (poster, three images, add). Eight or more images give 9
		// cells with no add cell, so images past the eighth are not shown.
		int size = images == null?0:images.size();
		int count = 0;
		if(size<8){
			count = size + 2;
		}else{
			count = 9;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int size = images == null?0:images.size();
		int count = getCount();
		int ret ;
		if (position == 0){
			ret = TYPE_POSTER;//第一项为海报
		}else if(size < 8){
			// The last cell is the add cell only while there are fewer than eight images.
			if(position == count-1){
				ret = TYPE_ADD;
			}else{
				ret = TYPE_IMAGE;
			}
		}else{
			ret = TYPE_IMAGE;
		}
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View ret = convertView;
		ViewHolder holder = null;
		// A reused convertView already carries its holder under R.id.TAG_VIEWHOLDER, and the list
		// hands views back by getItemViewType, so its layout matches the type.
		if(ret == null){
			switch (type) {
			case TYPE_ADD:
				ret = LayoutInflater.from(mContext).inflate(R.layout.griditem_actimg_add, null);
				holder = new ViewHolder();
				holder.imgadd = (ImageView) ret.findViewById(R.id.img_add);
				ret.setTag(R.id.TAG_VIEWHOLDER,holder);
				break;
			case TYPE_IMAGE:
				ret = LayoutInflater.from(mContext).inflate(R.layout.griditem_actimg_remove, null);
				holder = new ViewHolder();
				holder.imgimg = (ImageView) ret.findViewById(R.id.act_img);
				holder.imgdelete = (ImageView) ret.findViewById(R.id.img_delete);
				ret.setTag(R.id.TAG_VIEWHOLDER,holder);
				break;
			case TYPE_POSTER:
				ret = LayoutInflater.from(mContext).inflate(R.layout.griditem_poster, null);
				holder = new ViewHolder();
				holder.posteradd = (ImageView) ret.findViewById(R.id.poster_add);
				holder.posterimg = (ImageView) ret.findViewById(R.id.poster_img);
				holder.posterdelete = (ImageView) ret.findViewById(R.id.poster_delete);
				ret.setTag(R.id.TAG_VIEWHOLDER,holder);
				break;
			default:
				break;
			}
		}else{
			holder = (ViewHolder) ret.getTag(R.id.TAG_VIEWHOLDER);
		}
		
		switch (type) {
		case TYPE_ADD:
			setAdd(holder);
			break;
		case TYPE_IMAGE:
			setImg(holder,position);
			break;
		case TYPE_POSTER:
			setPoster(holder);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Overloads the public setter and binds cell 0 from the poster field, switching between the
	 * add state and the image-with-delete state.
	 */
	private void setPoster(ViewHolder holder) {
		if (isNull(poster)) {
			holder.posteradd.setVisibility(View.VISIBLE);
			holder.posterdelete.setVisibility(View.GONE);
			holder.posterimg.setVisibility(View.GONE);
		}else {
			holder.posteradd.setVisibility(View.GONE);
			holder.posterdelete.setVisibility(View.VISIBLE);
			holder.posterimg.setVisibility(View.VISIBLE);
			imgWorker.loadImage(new XtomImageTask(holder.posterimg, poster,
					mContext));// 设置活动海报
		}

		holder.posteradd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes 0 to mark a poster request; setAdd passes 1 for an activity image.
				mContext.showImageWay(0);
			}
		});

		holder.posterdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the file at the poster path, then blanks the field and redraws so that
				// cell 0 is bound again.
				File file = new File(poster);
				file.delete();
				poster = "";
				notifyDataSetChanged();
			}
		});

		holder.posterimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView=new ShowLargeImageView(mContext, rootView);
				mView.setImagePath(poster);
				mView.show();
			}
		});
	}

	private class ViewHolder{
		ImageView imgimg,imgdelete;
		ImageView imgadd;
		ImageView posteradd, posterimg, posterdelete;
	}
	
	private void setAdd(ViewHolder holder){
		holder.imgadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.showImageWay(1);
			}
		});
	}
	
	private void setImg(ViewHolder holder,final int position){
		// Positions are shifted by one because cell 0 is the poster, so cell 1 shows
		// images.get(0).
		String path = images.get(position-1);
		imgWorker.loadImage(new XtomImageTask(holder.imgimg, path, mContext));
		// The path is stored as a tag so that the click handlers read the path of the row's
		// current binding.
		holder.imgimg.setTag(R.id.TAG, path);
		holder.imgimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String path = (String) arg0.getTag(R.id.TAG);
				mView=new ShowLargeImageView(mContext, rootView);
				mView.setImagePath(path);
				mView.show();
			}
		});
		holder.imgdelete.setTag(R.id.TAG, path);
		holder.imgdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// images.remove(path) drops the first equal string, so with duplicate entries one
				// click removes one copy. File.delete returns false without an exception when no
				// local file has that path.
				String path = (String) arg0.getTag(R.id.TAG);
				File file = new File(path);
				file.delete();
				images.remove(path);
				notifyDataSetChanged();
			}
		});
	}
}
