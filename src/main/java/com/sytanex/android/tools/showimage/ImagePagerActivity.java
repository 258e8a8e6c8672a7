/*
 * Shows a swipeable pager of images passed in the intent, with a page counter and the current
 * image's title and description. onCreate calls setHeader, setBaseData and setBaseView in that
 * order. setHeader finds mHeadTitle and initializes the ImageLoader singleton, and setBaseData
 * reads the "curror" and "data" extras and builds the URL array. setBaseView uses mHeadTitle,
 * mList and urls, so it must come last. The adapter makes an ImageDetailFragment for each URL, and
 * page changes update the counter and texts from mList at the same index.
 */
package com.sytanex.android.tools.showimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tcsos.util.Common;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

/**
 * 图片浏览
 *
 */
public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Bundle key that keeps the current page across recreation; written in onSaveInstanceState,
	 * read in setBaseView.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private ImagePagerAdapter mAdapter;
	private HackyViewPager mPager;
	private ImageLoaderConfiguration.Builder builder;
	static ImageLoader imageLoader;
	
	private int pagerPosition;
	
	/**
	 * Image URLs joined with commas, then split into urls; items "a" and "b" give "a,b" and then
	 * {"a", "b"}, one entry per image.
	 */
	String urlsJoined = "";
	private String[] urls;
	
	private List<ShowImageObject> mList;
	private TextView mHeadTitle;
	private TextView mProductTitle;
	private TextView mProductDescript;
	
	/**
	 * 点击监听
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_image_detail_pager);
		setHeader();
		setBaseData();
		setBaseView(savedInstanceState);
	}
	
	/**
	 * 设置基本试图
	 */
	private void setBaseView(Bundle savedInstanceState) {
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		
		mProductTitle = (TextView) findViewById(R.id.common_image_title);
		mProductDescript = (TextView) findViewById(R.id.common_image_descript);
		
		// The first number is the 1-based page, the second the total page count.
		CharSequence text = getString(R.string.View_Pager_Indicator, 1, mPager.getAdapter().getCount());
		mHeadTitle.setText(text);
		
		// Shows item 0 first; the texts are replaced below once the start position is known.
		mProductTitle.setText(Common.objectToString(mList.get(0).sTitle));
		mProductDescript.setText(Common.objectToString(mList.get(0).sDescript));

		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the first of three pages shows 1 and 3, and the same
				// index picks the item from mList.
				CharSequence text = getString(R.string.View_Pager_Indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				mHeadTitle.setText(text);
				mProductTitle.setText(Common.objectToString(mList.get(arg0).sTitle));
				mProductDescript.setText(Common.objectToString(mList.get(arg0).sDescript));
			}
		});
		
		
		// A saved position takes precedence over the "curror" extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// pagerPosition indexes both the pager and mList, which hold the same number of entries.
		mPager.setCurrentItem(pagerPosition);
		mProductTitle.setText(Common.objectToString(mList.get(pagerPosition).sTitle));
		mProductDescript.setText(Common.objectToString(mList.get(pagerPosition).sDescript));
	}
	
	/**
	 * 设置标题栏
	 */
	private void setHeader() {
		Button mBackBtn;
		mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		mHeadTitle = (TextView) findViewById(R.id.common_top_title);
		mHeadTitle.setText("图片浏览");
		
		
		// ImageLoader 初始化前，创建配置
		imageLoader = ImageLoader.getInstance();
		builder = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO);
		
		// Configuration favours the newest request (LIFO), names disk cache files by MD5, and
		// keeps one size per image in memory.
		imageLoader.init(builder.build());
	}
	
	
	/**
	 * 设置基本数据
	 */
	private void setBaseData() {
		// Start index from the "curror" extra, 0 when absent.
		pagerPosition = getIntent().getIntExtra("curror", 0);
		mList = (List<ShowImageObject>) getIntent().getSerializableExtra("data");
		
		// With no data, urls stays null and the adapter reports no pages.
		if (mList == null || mList.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < mList.size(); i++) {
			if (CommonUtil.strIsNull(urlsJoined)) {
				urlsJoined = mList.get(i).sImg;
			} else {
				urlsJoined += "," + mList.get(i).sImg;
			}
		}
		urls = urlsJoined.split(",");
	}
	
	/**
	 * 下标
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page shown so a recreated activity reopens on it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	
	@Override
	protected void onDestroy() {
		CommonUtil.listClear(mList);
		urls = null;
		builder = null;
		
		// 清除内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		// Clears the disk cache as well, so images are loaded again the next time the viewer
		// opens.
		ImageLoader.getInstance().clearDiscCache();
		
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}

	/**
	 * 图片浏览适配器
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * URL array from the activity; each position maps to one image page.
		 */
		public String[] fileList;
		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager instead of an error.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is made for each requested position; the state adapter saves and
			// removes pages that leave view.
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
