/*
 * Builds the guide pager. One full-screen ImageView per drawable feeds a PagerAdapter that adds
 * and removes those same views, and a row of dot images mirrors the selected page. Only the last
 * page's view gets a click listener, and that listener ends the guide and opens HomeMainActivity.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytanex.android.data.data.ManageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five full-screen guide pages with a dot indicator. Tapping the last page saves the current
 * versionCode as bStartGuideNum, so SytanexActivity opens home until versionCode grows.
 */
public class SytanexGuideLoadActivity extends BaseActivity {

	protected LayoutInflater mInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_sytanex_guide_load);
		guideLoad();
	}

	private void initVar() {
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	private void guideLoad() {
		final ViewPager pager = (ViewPager) findViewById(R.id.guide_content);
		final List<View> pagerViews = new ArrayList<View>();
		int[] iResources = new int[] { R.drawable.guide_bg_0,
				R.drawable.guide_bg_1, R.drawable.guide_bg_2,
				R.drawable.guide_bg_3, R.drawable.guide_bg_4 };
		// iCount drives both the page list and the dot row, so adding a drawable adds a page and
		// its dot together.
		final int iCount = iResources.length;
		for (int i = 0; i < iCount; i++) {
			ImageView img = new ImageView(mContext);
			img.setImageResource(iResources[i]);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (i == iCount - 1) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PackageInfo packageInfo=null;
						try {
							 packageInfo = mApplicationUtil.getPackageManager()
									.getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// If package info cannot be read, the stored guide number keeps its old
						// value, but the config is still saved and home still opens.
						if (packageInfo!=null)
						ManageData.mConfigObject.bStartGuideNum=packageInfo.versionCode;
						ManageData.mConfigObject.save();
						HomeMainActivity.mIsRefreshLocation=false;
						Intent mIntent = new Intent(SytanexGuideLoadActivity.this,HomeMainActivity.class);
						startActivity(mIntent);
						SytanexGuideLoadActivity.this.finish();
					}
				});
			}
			pagerViews.add(img);
		}
		final LinearLayout layout = (LinearLayout) findViewById(R.id.guide_page);
		final ImageView[] pageImgs = new ImageView[iCount];
		for (int i = 0; i < iCount; i++) {
			pageImgs[i] = new ImageView(mContext);
			int iResource = R.drawable.guide_btn_0;
			// Dot 0 starts highlighted because the pager opens on page 0; every later dot gets 10
			// px of left padding as spacing.
			if (i == 0) {
				iResource = R.drawable.guide_btn_1;
			}
			pageImgs[i].setImageDrawable(getResources().getDrawable(iResource));
			if (i > 0) {
				pageImgs[i].setPadding(10, 0, 0, 0);
			}
			layout.addView(pageImgs[i]);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Each page's key is its view itself, so an identity comparison matches a key to
				// its view.
				return v == o;
			}

			@Override
			public int getCount() {
				return pagerViews.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(pagerViews.get(position));
				return pagerViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(pagerViews.get(position));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Every dot is reset on each change: the selected page gets guide_btn_1 and all
				// others get guide_btn_0.
				for (int i = 0; i < iCount; i++) {
					int iResource = R.drawable.guide_btn_1;
					if (page != i) {
						iResource = R.drawable.guide_btn_0;
					}
					pageImgs[i].setImageDrawable(getResources().getDrawable(
							iResource));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
