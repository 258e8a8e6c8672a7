/*
 * Shows one lottery item's details and a paged list of its winners. The item comes from the
 * launching intent and fills a list header with a swipeable image pager, a type badge, the price,
 * the title and the end time. The winners are fetched a page at a time by a background runnable,
 * and its callback appends each result to the list adapter. The footer button loads the next page,
 * or retries after an error. A boolean lock keeps only one fetch running at a time, and the same
 * runnable object is reused with fresh parameters for each request.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.CompanyLotteryWinnerAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomViewPager;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.company.CompanyCollectRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyLotteryWinnerList extends BaseActivity
{

    private Button                          mBackBtn;
    private CustomViewPager mCustomViewPager;
    /**
     * ImageViews built once per item, one for each image URL, and shared with the pager adapter.
     */
    private List<ImageView>                 views;
    private LinearLayout mTypell;
    private TextView                        mTitle;
    private TextView                        mType, mPrice, mPrice1, mPrice2, mEndTime;
    /**
     * Displays the pager position as "current/total", for example "2/5".
     */
    TextView                                mCounttxt;
    private TextView      mNoInfoTextView;
    private Button          mButtonMore;
    private ListView         mListView;
    private CompanyCollectRunnable mCompanyLotteryWinnerRunnable;
    /**
     * True while a fetch is running; set when a request starts and cleared only in the result
     * callback, whatever the outcome.
     */
    private boolean       CompanyCollectRunnableLock;
    private CompanyLotteryWinnerAdapter mCompanyLotteryWinnerAdapter;
    private View                            mHeaderView;
    private View                            mFooterView;
    private CustomProgressDialog    mCustomProgressDialog;
    /**
     * Holds the next page to request; it advances only after a successful page that is not the
     * last.
     */
    private int                             mPage       = 1;                           // 页码，默认第1页
    private int                             mPageSize   = 3;                           // 每页条数
    private String                          mId;
    /**
     * Holds the 1-based number of the shown image, so it stays 0 until the first page change.
     */
    private int                             mCurrpage   = 0;                           // 初始页码
    /**
     * Must be non-null before initHeader runs, because the header reads its fields directly.
     */
    private CompanyLotteryObject mItem;
    
    View.OnClickListener onClick = new View.OnClickListener()
    {
        
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.company_lottery_winner_list_back_btn:
            	finish();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initVar runs before the layout is set so that mItem and the dialog exist when fillData
        // builds the header.
        initVar();
        setContentView(R.layout.activity_company_lottery_winner_list);
        // Runs after setContentView because initTitle and initContent look views up in the
        // activity layout.
        fillData();
        startCompanyLotteryWinnerRunnable();
    }
    
    private void initVar()
    {
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
        // The "item" extra is expected to hold a serializable CompanyLotteryObject.
        mItem=(CompanyLotteryObject)getIntent().getSerializableExtra("item");
    }

    
    private void fillData()
    {
        initTitle();
        initHeader();
        initFooter();
        initContent();
    }
    
    private void initFooter()
    {
        mFooterView = getLayoutInflater().inflate(
                R.layout.activity_company_lottery_winner_list_footer, null);
        // The no-info text is shown only when the first page comes back empty.
        mNoInfoTextView = (TextView) mFooterView
                .findViewById(R.id.company_lottery_winner_list_no_info);
        mButtonMore = (Button) mFooterView.findViewById(R.id.common_more_btn);
        mButtonMore.setText(R.string.Common_Text_LoadError);
        mButtonMore.setVisibility(View.GONE);
        mButtonMore.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // If a fetch is already running, the start call does nothing and only the button
                // text changes.
                mButtonMore.setText(R.string.Common_Text_Loading);
                startCompanyLotteryWinnerRunnable();
            }
        });
    }
    
    private  void initTitle()
    {
    	mBackBtn = (Button) findViewById(R.id.company_lottery_winner_list_back_btn);
    	mBackBtn.setOnClickListener(onClick);
    }
    
    private void initHeader()
    {
        mHeaderView = getLayoutInflater().inflate(R.layout.activity_company_lottery_winner_list_header,
                null);
        mCustomViewPager = (CustomViewPager) (mHeaderView
        		.findViewById(R.id.viewpager));
        mCounttxt=(TextView) (mHeaderView
        		.findViewById(R.id.viewpager_count));
        mPrice=(TextView) (mHeaderView
        		.findViewById(R.id.company_lottery_winner_list_price));
        mPrice1=(TextView) (mHeaderView
        		.findViewById(R.id.company_lottery_winner_list_price1));
        mPrice2=(TextView) (mHeaderView
        		.findViewById(R.id.company_lottery_winner_list_price2));
        mTypell=(LinearLayout)mHeaderView.findViewById(R.id.company_lottery_winner_list_lqyll);
        mType=(TextView)mHeaderView.findViewById(R.id.company_lottery_winner_list_type);
        mTitle=(TextView)mHeaderView.findViewById(R.id.company_lottery_winner_list_title);
        mEndTime=(TextView)mHeaderView.findViewById(R.id.company_lottery_winner_list_end_time);

        // The item id becomes the key sent with every page request.
        mId=mItem.sId;
        CompanyLotteryObject item=mItem;
        setImageView(item,mCustomViewPager);
        String type="礼";//1:礼，2：券，3，优惠
		String price=item.sPrice;
		String price1="价值：";//优惠：
		String price2="￥";//%
		int imageview=R.drawable.lableico;//1:礼，2：券，3，优惠
		// Type "1" and any unrecognised type both end up with the defaults set above: a gift
		// label, the price as value and a currency sign.
		if("1".equals(item.sType)){
			type="礼";
			price=item.sPrice;
			price1="价值：";
			price2="￥";
			imageview= R.drawable.lableico;
		}else if("2".equals(item.sType)){
			type="券";
			price=item.sPrice;
			price1="价值：";
			price2="￥";
			imageview= R.drawable.couponico;
		}else if("3".equals(item.sType)){
			type="惠";
			price=item.sDiscount+"%";
			price1="优惠：";
			price2="";
			imageview=R.drawable.couponico_yh;
		}
		
		mType.setText(type);
		mPrice.setText(price);
		mPrice1.setText(price1);
		mPrice2.setText(price2);
		mTypell.setBackgroundResource(imageview);
		mTitle.setText(item.sTitle);
		mEndTime.setText(item.sEndTime);
		
    }
    private void setImageView(final CompanyLotteryObject item,CustomViewPager vp) {
    	 views = new ArrayList<ImageView>();
         // Each image starts with a placeholder drawable, which the async loader replaces once the
         // URL finishes loading.
         for (int i = 0; i < item.sImg.length; i++)
         {
             ImageView iv = new ImageView(mContext);
             ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
             iv.setLayoutParams(lp);
             iv.setImageResource(R.drawable.pic_img_load);
             ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(
                     iv, item.sImg[i], -1);
             views.add(iv);
         }
         
         vp.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener()
         {
             
             @Override
             public void onSingleTouch()
             {
            	// Before any swipe mCurrpage is 0, so it becomes 1 and the first image (index 0)
            	// opens. After swiping to index 2, mCurrpage is 3 and index 2 opens. Values above
            	// the image count are clamped to the last image.
            	if(mCurrpage-1<0){
            		mCurrpage=1;
            	}else{
            		if(mCurrpage >item.sImg.length){
                		mCurrpage=item.sImg.length;
                	}
            	}    
              showImage(item.sImg,mCurrpage -1);
             }
         }, item.sImg.length);
         vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
         {
             
             @Override
             public void onPageSelected(int arg0)
             {
            	// Converts the 0-based pager index to the 1-based number that is shown in the
            	// counter and used on tap.
            	mCurrpage = arg0+1;
        		mCounttxt.setText(mCurrpage+"/"+item.sImg.length);
             }
             
             @Override
             public void onPageScrolled(int arg0, float arg1, int arg2)
             {
             }
             
             @Override
             public void onPageScrollStateChanged(int arg0)
             {
             }
         });
         // The counter is set by hand because onPageSelected does not fire for the initial page.
         mCounttxt.setText("1"+"/"+item.sImg.length);//默认1
         // The adapter is set last, after both listeners and the counter are in place.
         vp.setAdapter(new ViewPagerAdapter(views));
    }
    /**
     * Opens the full-screen image viewer. It passes every URL as a ShowImageObject with an empty
     * title and description, under the keys "data" and "curror", and page is the 0-based index to
     * start at.
     */
    private void showImage(String[] img,int page){
    	Intent intent = new Intent(mContext, ImagePagerActivity.class);
        ArrayList<ShowImageObject> data = new ArrayList<ShowImageObject>();
        int count= img.length; 
        for(int i=0;i < count;i++){
        	final ShowImageObject temp=new ShowImageObject();
        	temp.sImg=img[i];
        	temp.sTitle="";
        	temp.sDescript="";
        	temp.isSelfHlep=true;
            data.add(temp);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("curror", page);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Returns true only when start's integer value is greater than end's; equal values give false.
     */
    public boolean strCompareTo(String start, String end) {
		boolean ret = false;

		int s1 = Common.objectToInteger(start);
		int s2 = Common.objectToInteger(end);

		if (s1 > s2) {
			ret = true;
		}

		return ret;
	}
    public class ViewPagerAdapter extends PagerAdapter
    {
        
        // 界面列表
        private List<ImageView> views;
   
        public ViewPagerAdapter(List<ImageView> views)
        {
            this.views = views;
        }
        
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            // Detaches the page's view from the pager. The views are kept in the list, so
            // instantiateItem can add them again later.
            if (getCount() >= 1)
            {
                ((ViewPager) arg0).removeView(views.get(arg1));
            }
        }
        
        @Override
        public void finishUpdate(View arg0)
        {
        }
        
        // 获得当前界面数
        @Override
        public int getCount()
        {
            return views.size();
        }
        
        // 初始化position位置的界面
        @Override
        public Object instantiateItem(View arg0, int arg1)
        {
            ((ViewPager) arg0).addView(views.get(arg1));
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return views.get(arg1);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
            
        }
    }
    
    private void initContent()
    {
        mListView = (ListView) findViewById(R.id.company_lottery_winner_listview);
        mCompanyLotteryWinnerAdapter = new CompanyLotteryWinnerAdapter(mContext);
        // Header and footer are added before setAdapter, which ListView requires on older platform
        // versions.
        mListView.addFooterView(mFooterView);
        mListView.addHeaderView(mHeaderView);
        // A transparent selector and no divider keep row taps and gaps from drawing anything
        // between winner rows.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mCompanyLotteryWinnerAdapter);
        mListView.setFocusable(false);
    }
    
    public void startCompanyLotteryWinnerRunnable()
    {
        if (!CompanyCollectRunnableLock)
        {
            CompanyCollectRunnableLock = true;
            // The progress dialog appears only for the first page; later pages show progress
            // through the footer button text.
            if (mPage == 1)
            {
                mCustomProgressDialog.show();
            }
            if (mCompanyLotteryWinnerRunnable == null)
            {
                // The callback is created once and captures this activity's fields, so later
                // requests reuse it.
                mCompanyLotteryWinnerRunnable = new CompanyCollectRunnable(
                        new IRefreshUIContainer()
                        {
                            
                            @SuppressWarnings("unchecked")
                            public void refreshUI(Message msg)
                            {
                                switch (msg.what)
                                {
                                case 1:
                                    
                                    mButtonMore.setText(R.string.Common_Text_More);
                                    mCompanyLotteryWinnerAdapter.mCompanyCollectObjects
                                            .addAll((List) msg.obj);
                                    mCompanyLotteryWinnerAdapter.notifyDataSetChanged();

                                    mListView.setVisibility(View.VISIBLE);
                                    if (mPage == 1)
                                    {
                                        mListView.setSelection(0);
                                    }
                                    // msg.arg1 is treated as the last page number. With arg1 = 3,
                                    // pages 1 and 2 advance mPage and keep the button visible;
                                    // after page 3, mPage equals arg1 and the button is hidden.
                                    if (mPage == msg.arg1)
                                    {
                                        mButtonMore.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mButtonMore.setVisibility(View.VISIBLE);
                                        mPage = mPage + 1;
                                    }
                                    break;
                                    
                                case BaseRunnable.RESULT_EMPTY_DATA:
                                    // An empty result only matters on the first page; an empty
                                    // later page leaves the list as it is.
                                    if (mPage == 1)
                                    {

                                        mButtonMore.setVisibility(View.GONE);
                                        mNoInfoTextView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 15:
                                case 39:
                                	mApplicationUtil.ToastShow(mContext,
                                            msg.obj.toString());
                                    break;
                                default://其他
                                    // On any other result mPage is not advanced, so the button,
                                    // now showing the load-error text, retries the same page.
                                    mListView.setVisibility(View.VISIBLE);
                                    mFooterView.setVisibility(View.VISIBLE);
                                    mButtonMore.setText(R.string.Common_Text_LoadError);
                                    mButtonMore.setVisibility(View.VISIBLE);
                                    mApplicationUtil.ToastShow(mContext,msg.obj.toString());
                                    break;
                                }
                                // Runs for every result, so the dialog is closed and the lock is
                                // released even after an error.
                                mCustomProgressDialog.hide();
                                CompanyCollectRunnableLock = false;
                            }
                        });
            }
            // The reused runnable gets all its parameters again before each start, so it always
            // sends the current mPage.
            mCompanyLotteryWinnerRunnable.mOperation = "onelist";
            mCompanyLotteryWinnerRunnable.mPage = mPage;
            mCompanyLotteryWinnerRunnable.mPageSize = mPageSize;
            mCompanyLotteryWinnerRunnable.mId = mId;
            mCompanyLotteryWinnerRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            new Thread(mCompanyLotteryWinnerRunnable).start();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        mCustomProgressDialog.dismiss();
        super.onDestroy();
    }
    
}
