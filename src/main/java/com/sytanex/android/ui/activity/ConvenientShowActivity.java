/*
 * Shows the detail screen for one convenience-service listing passed in the "item" extra: its
 * header data, a row of category buttons and a grid of that category's products. Loading is
 * chained: onCreate starts the detail request, a successful detail result starts the category
 * request, and building the category buttons clicks the selected button, which starts the product
 * request. Each request reuses one lazily created runnable on a fresh thread and is guarded by its
 * own boolean lock, which refreshUI clears. The follow button toggles a follow state through a
 * fourth runnable, and taps on products open an image pager over the whole product list.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.ConvenientShowProductAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.data.object.ConvenientShowProductObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.user.UserConsumptionActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientConcernRunnable;
import com.sytanex.android.ui.runnable.ConvenientInfoShowRunnable;
import com.sytanex.android.ui.runnable.ConvenientShowCatRunnable;
import com.sytanex.android.ui.runnable.ConvenientShowProductRunnable;
import com.sytanex.android.ui.tools.zxing.BusinessBuildeCostActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The product grid's item clicks come to this activity itself through onItemClick.
 */
public class ConvenientShowActivity extends BaseActivity implements OnItemClickListener {
	
	private LinearLayout mLinearLayout;
	private Button[] mButtons;
	
	private TextView		mTitle;
	private TextView		mType;
	private TextView		mLinkMan;
	private ImageView		mImageLog;
	private Button		mPhoneButton;
	private TextView		mAddress;
	private TextView		mTime;
	private TextView		mSeverice;
	private TextView		mInfo;
	private TextView		mNoInfo;
	private LinearLayout	mCartell;
	private LinearLayout    mConsumptionll;
	
	private GridView		mGridView;
	private TextView		mProductNoInfo;
	
	private String mUid;
	
	/**
	 * Each lock is set before its request thread starts and cleared in its refreshUI, so a second
	 * call while a request is pending is ignored.
	 */
	private boolean convenientShowCatRunnableLock 	= false;
	/**
	 * Counts category-load retries; only one retry is made before falling back to the "all" button
	 * alone.
	 */
	private int mCountRunShowCat = 0;
	private boolean mConvenientShowProductLock 	    = false;
	/**
	 * Category id most recently asked for; the product callback compares it with the runnable's id
	 * to detect a newer selection.
	 */
	private String mProductTypeId;
	private boolean mConvenientListLock 		    = false;
	
	private ArrayList<ConvenientShowCatObject> mConvenientShowCat;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	/**
	 * Index into mButtons and mConvenientShowCat of the selected category; it starts at 0, the
	 * "all" entry that builderTypeUI puts first.
	 */
	protected int CurrorPoint = 0;
	   
	/**
	 * Each category click resets this to 1 before loading.
	 */
	private int mPage		= 1;
	private int mPageSize	= 10;
	
	private ConvenientShowProductAdapter mConvenientShowProductAdapter;
	private ConvenientShowCatRunnable 		   mConvenientShowCatRunnable;
	private ConvenientInfoShowRunnable   	   mConvenientInfoShowRunnable;
	private ConvenientShowProductRunnable 	   mConvenientShowProductRunnable;
	private ConvenientConcernRunnable 		   mConcernRunnable;
	
	/**
	 * Starts as the listing from the intent extra and is replaced by the fetched details on a
	 * successful detail load.
	 */
	private ConvenientListObject item;
	/**
	 * Null until the first detail callback runs; that callback assigns a fresh object before
	 * looking at the result.
	 */
	private ConvenientListObject mConvenientListObjects;
	
	/**
	 * Counts detail-load retries over the activity's lifetime; it is never reset, so at most five
	 * retries happen.
	 */
	private int mRunCount = 0;
	private boolean mConcernLock = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenient_show);
		
		// fillData must run first: it binds mGridView, which gridViewInit needs, and sets mUid,
		// which every request uses.
		fillData();
		gridViewInit();
		
		convenientShowRunnable();
		
	}
	
	private void fillData() {
		// The back-cancel setting is applied before the dialog is created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		// The caller must supply the "item" extra; its sId becomes the id for the detail,
		// category, product and follow requests.
		item  = (ConvenientListObject) this.getIntent().getSerializableExtra("item");
		mUid=item.sId;
		
		mCustomProgressDialog.show();
		initHeader();
		initContent();
	}
	
	private Button 	mPostBtn;
	
	private  void initHeader(){
		Button back = (Button)findViewById(R.id.common_top_back_btn);
	    back.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Convenient_Show_Top_Tiltle));
		
		TextView mTopTitle_community = (TextView) findViewById(R.id.common_top_title_community);
		ImageView mTopTitle_community_img = (ImageView) findViewById(R.id.common_top_title_community_img);
		
		mTopTitle_community.setVisibility(View.GONE);
		mTopTitle_community_img.setVisibility(View.GONE);
		
		// The header's post button serves as the follow toggle; its icon shows the not-followed
		// state until details arrive.
		mPostBtn = (Button)this.findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.collectrbtn);
		
	}
	
	private  void initContent(){
		mTitle			=(TextView)findViewById(R.id.convenient_title);
		mType			=(TextView)findViewById(R.id.convenient_type);
		mLinkMan		=(TextView)findViewById(R.id.convenient_linkman);
		mImageLog		=(ImageView)findViewById(R.id.convenient_img);
		
		mPhoneButton	=(Button)findViewById(R.id.convenient_phone);
		mPhoneButton.setOnClickListener(onClick);
		
		mAddress		=(TextView)findViewById(R.id.convenient_address);
		mTime			=(TextView)findViewById(R.id.convenient_time);
		mSeverice		=(TextView)findViewById(R.id.convenient_severice);
		mInfo			=(TextView)findViewById(R.id.convenient_info);
		mNoInfo			=(TextView)findViewById(R.id.convenient_noinfo);
		
		mCartell		=(LinearLayout)findViewById(R.id.convenient_carte);
		mConsumptionll  =(LinearLayout)findViewById(R.id.convenient_consumption_layout);
		
		mGridView		=(GridView)findViewById(R.id.convenient_show_product_gridview);
		// A transparent selector removes the grid's default tap highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mProductNoInfo  =(TextView)findViewById(R.id.convenient_no_info);
		
		mLinearLayout = (LinearLayout) findViewById(R.id.convenient_cat);
		
		LinearLayout mLinearAddressLayout= (LinearLayout) findViewById(R.id.convenient_address_layout);
		mLinearAddressLayout.setOnClickListener(onClick);
		mCartell.setOnClickListener(onClick);
		mConsumptionll.setOnClickListener(onClick);
	}
	
	private  OnClickListener onClick	=new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.common_top_back_btn:
					// Returns RESULT_OK with an empty intent so the caller knows the screen closed
					// normally.
					onFinishRefresh();
					break;
				case R.id.convenient_address_layout:
					// The map opens only after a detail callback has run and set this field.
					if (mConvenientListObjects!=null)
	    			{
						showMapChose(mConvenientListObjects.sLongitude,mConvenientListObjects.sLatitude);
    				}
					break;
				case R.id.convenient_carte:
					Intent intent = new Intent(mContext,BusinessBuildeCostActivity.class);
					intent.putExtra("mTitleMode", 2);
					intent.putExtra("id", mUid);
					// Uses the fetched details when the detail load succeeded, otherwise the
					// listing from the intent.
					intent.putExtra("item", item);
					intent.putExtra("title", item.sTitle);
					intent.putExtra("linkMan",item.sLinkMan);
					intent.putExtra("phone",item.sPhone);
					intent.putExtra("imgpath",item.sImg);
					startActivity(intent);
					break;
				case R.id.convenient_consumption_layout:
					// An empty login key means no user is signed in, so the login screen opens
					// instead.
					if(CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)){
						startActivity(new Intent(mContext,UserLoginActivity.class));
					}else{
						Intent intentc = new Intent(mContext,UserConsumptionActivity.class);
						intentc.putExtra("Account", mConvenientListObjects.sAccount);
						startActivity(intentc);
					}
					break;
				case R.id.convenient_phone:
					Button phoneButton = (Button)view;
					// Dials whatever the button shows, which the detail load sets to the listing's
					// phone number.
					CommonUtil.startPhoneDial(mContext,phoneButton.getText().toString());
					break;
				case R.id.common_top_post_btn:
					if(CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)){
						startActivity(new Intent(mContext,UserLoginActivity.class));
					}else {
						// Following needs a signed-in user, for the same reason as the consumption
						// screen.
						startConcernRunnable();
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	private void onFinishRefresh() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
	
	private void gridViewInit() {
		mConvenientShowProductAdapter =
				new ConvenientShowProductAdapter(mContext);
		mGridView.setAdapter(mConvenientShowProductAdapter);
		mGridView.setOnItemClickListener(this);
		
	}
	
	public void onItemClick(AdapterView<?> arg0, View v, int postion, long id) {
		
    	// Every product, not just the tapped one, is converted so the pager can swipe through all
    	// of them and open at the tapped position.
    	Intent intent = new Intent(this, ImagePagerActivity.class);
    	
		Bundle bundle = new Bundle();
		
		List<ConvenientShowProductObject> strary = mConvenientShowProductAdapter.mConvenientShowProductObject;	
		List<ShowImageObject> sda = new ArrayList<ShowImageObject>();
		
		for (int i = 0; i < strary.size(); i++) {
			// This local item shadows the item field.
			ShowImageObject item = new ShowImageObject();
			item.sTitle=strary.get(i).sName;
			item.sImg  =strary.get(i).sSrc;
			item.sDescript=strary.get(i).sDescript;
        	sda.add(item);
		}
		Serializable serData = (Serializable) sda;
		bundle.putSerializable("data", serData);
		// The grid position equals the list index because the adapter and sda hold items in the
		// same order.
		bundle.putSerializable("curror", postion);
		intent.putExtras(bundle);
		startActivity(intent);	
	}
	

	private void builderTypeUI(ArrayList<ConvenientShowCatObject> ary){
		// A synthetic first entry with id "0" stands for the whole catalogue and is always
		// present, even when the server returns no categories.
		ConvenientShowCatObject iraItem = new ConvenientShowCatObject();
		iraItem.sId = "0";
		iraItem.sName   = getString(R.string.Convenient_Cat_Text_Category);
		mConvenientShowCat = new ArrayList<ConvenientShowCatObject>();
		mConvenientShowCat.add(iraItem);
		if(ary!=null){
			mConvenientShowCat.addAll(ary);
		}
		
		// The loop bound is inclusive, so every entry gets a button; with ary null the size is 1
		// and only the "all" button is made.
		int CurrorPointsize = mConvenientShowCat.size()-1;
		
		mButtons = new Button[mConvenientShowCat.size()];
				
		for (int i = 0; i <= CurrorPointsize; i++) {
			ConvenientShowCatObject item = mConvenientShowCat.get(i);
			mButtons[i] = new Button(this.mContext);
			mButtons[i].setText(item.sName);
			mButtons[i].setTextSize(14);
			// The tag stores the index so the click handler can find the matching category and
			// button.
			mButtons[i].setTag(i);
			// fully transparent white
			mButtons[i].setBackgroundColor(0x00FFFFFF);
			mButtons[i].setPadding(10, 3, 10, 5);
			mButtons[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCustomProgressDialog.show();
					
					// Clears the previously selected button before the tapped one is highlighted.
					mButtons[CurrorPoint].setBackgroundDrawable(null);
					mButtons[CurrorPoint].setTextColor(Color.rgb(0,0,0));
					
					Button btn = (Button)v;
					
				    btn.setBackgroundResource(R.drawable.list_item_type);
					btn.setTextColor(Color.rgb(255,255,255));
					
					// Converts the stored tag back to the index, for example tag 2 selects the
					// third category.
					CurrorPoint = Common.objectToInteger(btn.getTag().toString());
					
					//当前集合
					CommonUtil.listClear(mConvenientShowProductAdapter.mConvenientShowProductObject);
					mConvenientShowProductAdapter.notifyDataSetChanged();
					
					//列表
					mPage = 1;
					// Grid and empty-message stay hidden until the new page's result decides which
					// one to show.
					mGridView.setVisibility(View.GONE);
					mProductNoInfo.setVisibility(View.GONE);
					convenientShowProductRunnable(mConvenientShowCat.get(CurrorPoint).sId);
				}
			});
			mLinearLayout.addView(mButtons[i]);
		}
		// Simulating a click on the selected button starts the first product load, so building the
		// row also fills the grid.
		mButtons[this.CurrorPoint].performClick();
	}
	
	protected void startConcernRunnable() {
		// A tap while a follow request is pending is ignored.
		if (!mConcernLock)
		{
			mCustomProgressDialog.show();
			mConcernLock = true;
			if (mConcernRunnable==null)
			{
				mConcernRunnable = new ConvenientConcernRunnable(new IRefreshUIContainer(){
					public void refreshUI(android.os.Message msg) {
						switch (msg.what) {
							case 1:
								
								String msgStr ="关注成功！";
								int imgid = R.drawable.success_collect_ico;
								// concernType 1 means currently followed; a successful call flips
								// it, e.g. from 0 the icon becomes the success icon, the toast
								// says follow succeeded, and the state becomes 1.
								if(concernType==1){
									msgStr ="取消关注成功！";
									concernType=0;
									imgid = R.drawable.collectrbtn;
								}else{
									concernType=1;
								}
								
								mPostBtn.setBackgroundResource(imgid);
								
								mApplicationUtil.ToastShow(mContext, msgStr);
							break;
		
							default:
								// Any other result shows the message the runnable put in msg.obj
								// and leaves the follow state unchanged.
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Dialog and lock are released for every result, so the button works again
						// after a failure.
						mCustomProgressDialog.hide();
						mConcernLock = false;
					};
				});
	        }
			
			mConcernRunnable.mCid=Common.objectToInteger(mUid);
			mConcernRunnable.mLoginkey=ManageData.mConfigObject.sLoginKey;
			// Sends the current state, so the server knows whether this call follows or unfollows.
			mConcernRunnable.mType=concernType;
			
			new Thread(mConcernRunnable).start();
		}

	}
	
	
	/**
	 * The product list is emptied when the screen goes.
	 */
	protected void onDestroy() {
		CommonUtil.listClear(mConvenientShowProductAdapter.mConvenientShowProductObject);
		// dismiss, not hide as elsewhere, removes the dialog window before the activity is
		// destroyed.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	
	
	/**
	 * Follow state shared by the detail and follow callbacks; it stays 0 until details arrive.
	 */
	private	int	concernType;
	private void convenientShowRunnable()
	{
		if (!mConvenientListLock)
		{
			mCustomProgressDialog.show();
			mConvenientListLock = true;
			if (mConvenientInfoShowRunnable==null)
			{
				mConvenientInfoShowRunnable = new ConvenientInfoShowRunnable(new IRefreshUIContainer(){
					// Lives in the anonymous callback, so it keeps the last successful description
					// across retries.
					String info="";
					public void refreshUI(android.os.Message msg) {
						
						mConvenientListObjects = new ConvenientListObject();
						
						switch (msg.what) {
							case 1:
								mConvenientListObjects = (ConvenientListObject) msg.obj;
								item=mConvenientListObjects;
								mTitle.setText(mConvenientListObjects.sTitle);
								mType.setText(mConvenientListObjects.sCatTitle);
								mLinkMan.setText(mConvenientListObjects.sLinkMan);
								mPhoneButton.setText(mConvenientListObjects.sPhone);
								mAddress.setText(mConvenientListObjects.sAddress);
								mTime.setText(mConvenientListObjects.sOpenTime);
								
								// Sets the initial follow state and icon from the server's
								// collected flag.
								concernType=0;
								int imgid = R.drawable.collectrbtn;
								if(mConvenientListObjects.sIs_collect){
									concernType=1;
									imgid = R.drawable.success_collect_ico;
								}
							    mPostBtn.setBackgroundResource(imgid);
								
								// A positive distance shows a delivery range, e.g. distance 3 and
								// price 20 give "3千米内，20元以上", within 3 km for orders of 20 yuan or
								// more; otherwise "暂不提供", not offered.
								if (Common.objectToInteger(mConvenientListObjects.sServiceDistance).intValue()>0)
								{
									mSeverice.setText(new StringBuilder(String.valueOf(mConvenientListObjects.sServiceDistance)).append("千米内，")
											.append(mConvenientListObjects.sServicePrice).append("元以上").toString());
								}else 
								{
									mSeverice.setText("暂不提供");
								}
								info = mConvenientListObjects.sInfo;
								
								ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mImageLog, mConvenientListObjects.sImg, -1);
								
								// Categories, and through them products, load only after the
								// details succeed.
								convenientShowCatRunnable();
								
								break;
							case 114:
							// These results toast the server's message and are not retried.
							case BaseRunnable.RESULT_EMPTY_DATA:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
				        		mCustomProgressDialog.hide();
								break;
							default:
								// Other results retry up to five times; the lock is cleared first
								// so the recursive call is not ignored.
								if (mRunCount<5)
								{
									mRunCount ++;
									mConvenientListLock = false;
									convenientShowRunnable();
								}else 
								{
									mCustomProgressDialog.hide();
								}
								
								break;
						}
						mConvenientListLock = false;
						
						// Runs after every result: an empty description shows the no-info label,
						// and INVISIBLE keeps the text view's space in the layout.
						if (CommonUtil.isNull(info))
						{
							mNoInfo.setVisibility(View.VISIBLE);
							mInfo.setVisibility(View.INVISIBLE);
						}else 
						{
							mNoInfo.setVisibility(View.GONE);
							mInfo.setVisibility(View.VISIBLE);
							mInfo.setText(info);
						}
					};
				});
	        }
			
			// Parameters are reassigned on every call because the runnable object is reused.
			mConvenientInfoShowRunnable.mId=mUid;
			mConvenientInfoShowRunnable.mLoginkey=ManageData.mConfigObject.sLoginKey;
			new Thread(mConvenientInfoShowRunnable).start();
		}

	}
	
	
	private void convenientShowCatRunnable() {
		   if(!this.convenientShowCatRunnableLock) {
			   convenientShowCatRunnableLock = true;
			   mCustomProgressDialog.show();
				if (mConvenientShowCatRunnable==null)
				{
					mConvenientShowCatRunnable = new ConvenientShowCatRunnable(new IRefreshUIContainer(){
						
						public void refreshUI(android.os.Message msg) {
							switch (msg.what) {
								case 1:
									ArrayList<ConvenientShowCatObject> ary = (ArrayList<ConvenientShowCatObject>) msg.obj;
									// Building the buttons starts the product load for the
									// selected category.
									builderTypeUI(ary);
								break;
								case BaseRunnable.RESULT_EMPTY_DATA:
									// With no categories only the "all" button is built, so
									// products still load.
									builderTypeUI(null);
									mCustomProgressDialog.hide();
								break;
								default:
		                			if (mCountRunShowCat<1)
		                			{
		                				convenientShowCatRunnableLock = false;
		                				convenientShowCatRunnable();
		                				mCountRunShowCat++;
		                			}else 
		                			{
		                				// After the retry also fails, the row falls back to the
		                				// "all" button alone.
		                				builderTypeUI(null);
		                			}
		                			mCustomProgressDialog.hide();
								break;
							}
							convenientShowCatRunnableLock = false;
						};
					});
		        }
				
				mConvenientShowCatRunnable.mUid=mUid;
				mConvenientShowCatRunnable.mOperation="list";
				new Thread(mConvenientShowCatRunnable).start();
			}
	   }
	
	/**
	 * Loads one page of products for a category into the adapter's list. A call
	 * made while a load is pending is deferred until that load ends, so only one request is in
	 * flight at a time.
	 */
	private void convenientShowProductRunnable(final String typeId) {
		   // Recorded before the lock check, so a newer choice made during a load is remembered,
		   // e.g. tapping "5" while "0" loads makes the "0" result reload "5".
		   mProductTypeId = typeId;
		   if(!this.mConvenientShowProductLock) {
			   mConvenientShowProductLock = true;
			   mCustomProgressDialog.show();
				if (mConvenientShowProductRunnable==null)
				{
					mConvenientShowProductRunnable = new ConvenientShowProductRunnable(new IRefreshUIContainer(){
						
						public void refreshUI(android.os.Message msg) {
							// Another category was chosen while this page loaded, so this result
							// is dropped and the chosen category is loaded instead.
							if (!String.valueOf(mProductTypeId).equals(String.valueOf(mConvenientShowProductRunnable.mPid)))
							{
								mConvenientShowProductLock = false;
								convenientShowProductRunnable(mProductTypeId);
								return;
							}
							// The empty-result message is hidden first and shown again only for
							// RESULT_EMPTY_DATA.
							mProductNoInfo.setVisibility(View.GONE);
							
							switch (msg.what) {
								case 1:
									mGridView.setVisibility(View.VISIBLE);
									
									List<ConvenientShowProductObject> mlist = (List<ConvenientShowProductObject>) msg.obj;
									if(mlist!=null){
										// Results are appended, not replaced, so the caller must
										// clear the adapter's list before asking for page 1. mlist is
										// emptied only after its items are copied.
										mConvenientShowProductAdapter.mConvenientShowProductObject.addAll(mlist);
										CommonUtil.listClear(mlist);
									}
									mConvenientShowProductAdapter.notifyDataSetChanged();
									
								break;
								case BaseRunnable.RESULT_EMPTY_DATA:
									// An empty page hides the grid and shows the no-products
									// message.
									mGridView.setVisibility(View.GONE);
									mProductNoInfo.setVisibility(View.VISIBLE);
								break;
								default:
									// Failures only toast; the grid keeps whatever it showed
									// before.
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
							}
							// Unlock and dialog hiding happen only for a result that matches the
							// current category; a dropped result leaves that to the reload.
							mConvenientShowProductLock = false;
							mCustomProgressDialog.hide();
							
						};
					});
		        }
				
				mConvenientShowProductRunnable.mOperation   ="list";
				mConvenientShowProductRunnable.mPage        =this.mPage;
				mConvenientShowProductRunnable.mPageSize    =this.mPageSize;
				// mPid is what refreshUI compares with mProductTypeId to detect a stale result.
				mConvenientShowProductRunnable.mPid			= typeId;
				mConvenientShowProductRunnable.mUid         =mUid;
				new Thread(mConvenientShowProductRunnable).start();
			}
	   }
	
}
