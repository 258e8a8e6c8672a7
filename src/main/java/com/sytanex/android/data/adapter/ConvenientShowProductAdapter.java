/*
 * Shows product pictures, one per row, caching an inflated row per position in a WeakHashMap
 * instead of recycling the view the list hands in. On each getView call it takes the product's
 * sSrc and passes it through ImgGetUtil.changeImageSize with the 200x150 and 800x600 markers. It
 * then asks the app-wide image loader to fill the row's ImageView from the result.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytanex.android.data.object.ConvenientShowProductObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ConvenientShowProductAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each adapter has its own list, so a second product screen leaves an earlier one's products.
	 */
	public List<ConvenientShowProductObject> mConvenientShowProductObject;
	public WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

	public ConvenientShowProductAdapter(Context context) {
		mContext = context;
		// The field has no initializer, so it is null on every new instance and this branch
		// creates the list before listClear runs on it.
		if (mConvenientShowProductObject == null) {
			mConvenientShowProductObject = new ArrayList<ConvenientShowProductObject>();
		}
		CommonUtil.listClear(mConvenientShowProductObject);
	}

	@Override
	public int getCount() {
		return mConvenientShowProductObject == null ? 0 : mConvenientShowProductObject.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= this.getCount() ? null : mConvenientShowProductObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// 每个位置使用缓存的视图，不复用传入的视图
		view = mWeakHashMap.get(position);
		if (view == null) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.adapter_convenient_show_product_item, null);
			holder.picView = (ImageView) view.findViewById(R.id.convenient_show_product_img);
			view.setTag(holder);
			mWeakHashMap.put(position, view);
		}
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		// 更换图片尺寸，获取高清图
		String picUrl = mConvenientShowProductObject.get(position).sSrc;
		picUrl = ImgGetUtil.changeImageSize("_200x150.", "_800x600.", picUrl);// 改变图片尺寸 换成800x600

		// The image is requested on every call, even when the row came from the cache.
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.picView, picUrl, -1);
		return view;
	}

	static class ViewHolder {
		ImageView picView;
		@SuppressWarnings("unused")
		ImageView picViewType;
	}

}
