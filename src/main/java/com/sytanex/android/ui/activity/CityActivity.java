/*
 * Shows a city list loaded on a background thread, with a side bar of initial letters for jumping
 * and a top row for the device's located city. It also records the city the user taps into the
 * shared config and then opens the community screen. onCreate starts the location client, builds
 * the list with a retry button as its header, then runs the city loader, whose callback fills the
 * list through refreshData. Two boolean locks stop the loader and the location lookup from being
 * started again while a run is pending. A non-cancel result from the community screen finishes
 * this activity with RESULT_OK.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sytanex.android.data.adapter.CityAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomSideBar;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.CityRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.LinkedList;

public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		CustomSideBar.OnTouchingLetterChangedListener{

	private static final String mTag = "CityActivity";

	protected LayoutInflater mInflater = null;

	private Button mButtonMore;
	private ListView mListView;
	private CityAdapter mCityAdapter;

	private TextView mCityLetter, mMyLocation;
	private CustomSideBar mCustomSideBar;
	private View mCityEnd;

	LinkedList<CityObject> mCityObjects;

	private LocationClient mLocationClient;

	private CustomProgressDialog mCustomProgressDialog;
	private CityRunnable mCityRunnable;
	private RefreshLocationRunnable mRefreshLocationRunnable;
	/**
	 * Set while a city load is in flight and cleared in the loader's callback; startCityRunnable
	 * does nothing while it is true.
	 */
	private boolean mCityRunnableLock = false;

	/**
	 * One shared instance, so onTouchingLetterChanged can cancel a pending hide before posting a
	 * new one.
	 */
	private OverlayRunnable mOverlayRunnable = new OverlayRunnable();

	/**
	 * 定位锁 防止重复刷我当前位置
	 */
	private boolean myLocationLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before startCityRunnable, which shows the dialog created here.
		initVar();

		setContentView(R.layout.activity_city_change);

		getLocation();

		builderUI();

		startCityRunnable();
	}

	Handler myHandler = new Handler();

	private void getLocation() {
		mLocationClient=((ApplicationUtil) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 1000*15 = 15000 ms, so a location fix is requested every 15 seconds; onStop stops the
		// client.
		option.setScanSpan(1000*15);
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void initVar() {
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void startCityRunnable() {
		if (!mCityRunnableLock) {
			mCityRunnableLock = true;
			mCustomProgressDialog.show();

			// The runnable and its callback are built once and reused on every retry; each call
			// starts a new Thread on the same runnable.
			if (mCityRunnable == null) {
				mCityRunnable = new CityRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// Load failure: the header button becomes a retry, then control falls
						// through into default, so the message in msg.obj is also toasted.
						case 0:
							mButtonMore.setText(R.string.City_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
						default:
							mApplicationUtil.ToastShow(mContext,
									msg.obj.toString());
							break;
						case 1:
							// mCityObjects and the adapter list are the same object, so the two
							// rows refreshData prepends are also in mCityObjects.
							mCityObjects = (LinkedList<CityObject>) msg.obj;
							refreshData((LinkedList<CityObject>) msg.obj);
							mButtonMore.setVisibility(View.GONE);
							// With the header gone, list positions equal adapter indexes: 0 is the
							// location tag row, 1 the located-city row.
							mListView.removeHeaderView(mCityEnd);
							break;
						}
						// Runs for every result, so the dialog closes and a later retry can start.
						mCustomProgressDialog.hide();
						mCityRunnableLock = false;
					}
				});
			}
			new Thread(mCityRunnable).start();
		}

	}

	private void builderUI() {

		// 更多
		mCityEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer,
				null);
		// mCityEnd is added as a list header, so this button sits above the cities and is only
		// visible after a failed load.
		mButtonMore = (Button) mCityEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a load is already running, the lock makes this click change only the label.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startCityRunnable();
			}
		});

		// 城市首字母显示
		mCityLetter = (TextView) this.findViewById(R.id.city_letter);

		// 右侧首字母搜索关键字
		mCustomSideBar = (CustomSideBar) this
				.findViewById(R.id.city_customSideBar);
		mCustomSideBar.setOnTouchingLetterChangedListener(this);

		// 城市列表
		mCityAdapter = new CityAdapter(mContext);
		mListView = (ListView) this.findViewById(R.id.city_listview);
		mListView.addHeaderView(mCityEnd);
		mListView.setAdapter(mCityAdapter);
		mListView.setOnItemClickListener(this);
		
		mRefreshLocationRunnable = new RefreshLocationRunnable(mManageData, 
				new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// A located city is saved as gpsCity and gpsCityId and becomes the
						// adapter's first entry; any other result shows the error text on the row
						// last tapped.
						case 1:
							CityObject co = (CityObject)msg.obj;
							ManageData.mConfigObject.gpsCity = co.sName;
							ManageData.mConfigObject.gpsCityId = co.sCode;
							ManageData.mConfigObject.save();
							mCityAdapter.setFist(co);
							mCityAdapter.notifyDataSetChanged();
							mApplicationUtil.ToastShow(mContext, getString(R.string.City_Location_My) + ManageData.getMapInfo().sAddress);
							break;
						default:
							mMyLocation.setText(R.string.City_Location_Error);
							break;
						}
						// Cleared on every result so another tap on the error row can retry.
						myLocationLock = false;
					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept in a field so the location callback can change this row's text later.
		mMyLocation = (TextView) view.findViewById(R.id.city_name);
		// Position 1 is the located-city row; only when it shows the location-error text does a
		// tap start a new lookup, and every other tap is a selection.
		if(position != 1 || !getString(R.string.City_Location_Error).equals(mMyLocation.getText())){
			
			CityObject co = (CityObject)mCityAdapter.getItem(position);
			String cityName = co.sName;
			String cityId = co.sCode;
			
			// Choosing the located city closes and clears the home screen's city-change alert, if
			// one is showing.
			if(cityId.equals(ManageData.mConfigObject.gpsCityId)){
				if(HomeMainActivity.mCityChangeAlert != null){
					HomeMainActivity.mCityChangeAlert.hide();
					HomeMainActivity.mCityChangeAlert = null;
				}
			}
			
			ManageData.mConfigObject.sCity = cityName;
			// The code is looked up by name; with duplicate names the last match wins, and with
			// none sCityId keeps its previous value.
			for (int i = 0; i < mCityObjects.size(); i++) {
				if (mCityObjects.get(i).sName.equals(cityName)) {
					ManageData.mConfigObject.sCityId = mCityObjects.get(i).sCode;
				}
			}
			
			ManageData.mConfigObject.save();
			
			Intent intent =new Intent(this,CommunityActivity.class);
			// The result is handled in onActivityResult below.
			startActivityForResult(intent, R.id.requestcode_homemain_city);
			
		}else{
			mMyLocation.setText(R.string.City_Location_Reset);
			if(!myLocationLock){
				myLocationLock = true;
				new Thread(mRefreshLocationRunnable).start();
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int l = mCityAdapter.mCityList.size();
		int index = 0;

		// For "#", index stays 0 and the list jumps to the top; otherwise the first tag row with
		// letter s is searched.
		if (!s.equals("#")) {
			for (index = 0; index < l; index++) {
				if (mCityAdapter.mCityList.get(index).isTagBar
						&& mCityAdapter.mCityList.get(index).sLetter.equals(s)) {
					break;
				}
			}
			// Ends here for an empty list or a match on row 0, the location tag row; no match
			// leaves index at l, so e.g. with 30 rows and no "Q" tag, index is 30, nothing
			// scrolls, yet "Q" still shows.
			if (index < 1)
				return;
		}

		if (index < l) {
			mListView.setSelection(index);
		}

		mCityLetter.setText(s);
		mCityLetter.setVisibility(View.VISIBLE);
		myHandler.removeCallbacks(mOverlayRunnable);
		// The letter overlay hides 1.5 s after the last touch; removing the pending hide first
		// restarts that delay.
		myHandler.postDelayed(mOverlayRunnable, 1500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// A first press while the stored city id is not numeric exits the whole app; otherwise
			// the default handling runs.
			if(event.getRepeatCount() == 0 &&
					!CommonUtil.isNumber(ManageData.mConfigObject.sCityId)){
				CommonUtil.exitSoftWare(mContext, mApplicationUtil);
				is = false;
			}else{
				is = super.onKeyDown(keyCode, event);
			}
		}else{
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		mCustomSideBar.clearLetter();
		super.onDestroy();
	}

	/**
	 * Null data becomes an empty list; two rows are prepended, so a list of 20 cities reaches the
	 * adapter as 22 rows, index 1 being the located city, whose name and code stay unset when no
	 * gpsCity is stored.
	 */
	private void refreshData(LinkedList<CityObject> data) {
		if (data == null) {
			data = new LinkedList<CityObject>();
		}

		CityObject co = new CityObject();
		co.isTagBar = false;
		if(!CommonUtil.isNull(ManageData.mConfigObject.gpsCity)){
			co.sName = ManageData.mConfigObject.gpsCity;
			co.sCode = ManageData.mConfigObject.gpsCityId;
		}
		data.addFirst(co);

		co = new CityObject();
		co.isTagBar = true;
		co.sLetter = getString(R.string.City_Location);
		data.addFirst(co);

		mCityAdapter.setList(data);
		mCityAdapter.notifyDataSetChanged();
		mCustomSideBar.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any non-cancel result for the community request ends this screen with RESULT_OK and an
		// empty intent.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case R.id.requestcode_homemain_city:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
	
			default:
				break;
			}
		}
	}

	class OverlayRunnable implements Runnable {

		@Override
		public void run() {
			mCityLetter.setVisibility(View.GONE);
		}

	}
}
