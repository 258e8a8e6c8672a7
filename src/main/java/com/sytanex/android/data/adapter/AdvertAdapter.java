/*
 * Supplies one image view per advert to a Gallery. mWeakHashMap keeps the view built for each
 * position so that a revisited slot reuses it. Every getView call asks the shared asynchronous
 * image loader to fill that view from the advert's sImg. The cell size comes from the pixel
 * dimensions passed to the constructor.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sytanex.android.data.object.AdvertObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AdvertAdapter extends BaseAdapter {
	public List<AdvertObject> 						mAdvertObject   = new ArrayList<AdvertObject>();
	public Context									mContext;
	/**
	 * Views are keyed by position. Entries in this weak map may be dropped by the garbage
	 * collector, and getView then builds a new view for that position.
	 */
	public WeakHashMap<Integer, ImageView>  		mWeakHashMap    = new WeakHashMap<Integer, ImageView>();
	
	private int mWidthPixels;
	private int mHeightPixels;
	
	public AdvertAdapter(Context context,int widthPixels,int heightPixels) {
		mContext = context;
		mWidthPixels = widthPixels;
		mHeightPixels = heightPixels;
		mAdvertObject.clear();
		mWeakHashMap.clear();
	}
	
	public int getCount() {
		return mAdvertObject.size();
	}

	public Object getItem(int paramInt) {
		return paramInt > getCount() ? null : mAdvertObject.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		// convertView is ignored here: reuse comes only from the per-position map, so each
		// position keeps its own view.
		ImageView imgView = mWeakHashMap.get(position);
		if (imgView == null) {
			imgView = new ImageView(mContext);
			// The placeholder stays until the loader delivers the image, and FIT_XY stretches the
			// image to the exact cell size.
			imgView.setImageResource(R.drawable.advload);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setLayoutParams(new Gallery.LayoutParams(mWidthPixels,mHeightPixels));
		    mWeakHashMap.put(position, imgView);
		}
		// This runs on every call, whether the view came from the map or not, so the image is
		// requested again each time the gallery asks for this position.
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(imgView, mAdvertObject.get(position).sImg, -1);
		return imgView;
	}
	
}
