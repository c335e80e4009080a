/*
 * Binds a list of photos to grid tiles inflated from decoratedimage, each showing the thumbnail,
 * its age text and comment and like badges. getView reuses recycled tiles through a ViewHolder
 * kept in the view's tag. Each tile is reset to a blank image with every badge hidden, then the
 * thumbnail is loaded and only the badges whose counts are above zero are shown.
 */
package com.selberix.mopho.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Photo;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<Photo> photos;

	private Bitmap nopic;
	
	private LayoutInflater inflater;
	
	public GridImageAdapter(Context c, List<Photo> pics, Bitmap stock) {
		mContext = c;
		// Kept as given, not copied, so getCount and getView read the caller's current list.
		photos = pics;
		nopic = stock;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a tile's child views so findViewById runs only when the tile is first inflated.
	 */
	static class ViewHolder{
		TextView text;
		ImageView bmp;
		TextView commentcount;
		TextView heartcount;
		ImageView comment;
		ImageView heart;
		View backdrop;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if(convertView == null){
			v = inflater.inflate(R.layout.decoratedimage, null);
			holder = new ViewHolder();
			holder.text = (TextView) v.findViewById(R.id.text);
			holder.bmp = (ImageView) v.findViewById(R.id.thumbimage);
			holder.commentcount = (TextView) v.findViewById(R.id.commentcount);
			holder.heartcount = (TextView) v.findViewById(R.id.heartscount);
			holder.comment = (ImageView) v.findViewById(R.id.comments);
			holder.heart = (ImageView) v.findViewById(R.id.hearts);
			holder.backdrop = v.findViewById(R.id.backdrop);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		Photo photo = photos.get(position);
		
		// A recycled tile still holds the previous photo's image and badges, so all are reset
		// before this photo's values are applied.
		holder.bmp.setImageResource(R.drawable.null_photo);
		holder.text.setText(photo.getAgoString());
		
		holder.backdrop.setVisibility(View.INVISIBLE);
		holder.comment.setVisibility(View.INVISIBLE);
		holder.commentcount.setVisibility(View.INVISIBLE);
		holder.heart.setVisibility(View.INVISIBLE);
		holder.heartcount.setVisibility(View.INVISIBLE);
		
		
		URLImageLoader.getBitmapLazy(photo.getThumbnailURL(), 
				nopic, 
				holder.bmp);
		
		// Example: 3 comments and 0 likes shows the backdrop, the comment icon and "3", while the
		// heart and its count stay hidden; the backdrop shows if either count is above zero.
		if(photo.getCommentCount() > 0){
			holder.backdrop.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.VISIBLE);
			holder.commentcount.setVisibility(View.VISIBLE);
			holder.commentcount.setText(String.valueOf(photo.getCommentCount()));
		}
		
		if(photo.getLikes().getTotal() > 0){
			holder.backdrop.setVisibility(View.VISIBLE);
			holder.heart.setVisibility(View.VISIBLE);
			holder.backdrop.setVisibility(View.VISIBLE);
			holder.heartcount.setVisibility(View.VISIBLE);
			holder.heartcount.setText(String.valueOf(photo.getLikes().getTotal()));
		}
		
		v.setVisibility(View.VISIBLE);
		return v;
	}
}
