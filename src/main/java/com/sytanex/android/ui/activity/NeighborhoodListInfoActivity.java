/*
 * Shows one neighborhood post passed in the launching Intent, with its replies in a paged list
 * below it. From this screen the user can reply, toggle praise, toggle favorite, call the poster,
 * open the poster's album or page through the post's images. fillData builds the views and then
 * starts the detail request; its success callback runs setContent, which fills the views and then
 * starts the first reply page, so replies load only after the details arrive. Each network action
 * runs a reused Runnable on a new Thread, guarded by a boolean lock that its callback clears, and
 * the callback treats msg.what 1 as success. Going back returns the row position to the caller
 * with RESULT_OK.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.NeighborhoodReplyResultAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodListInfoResultObject;
import com.sytanex.android.data.object.NeighborhoodReplyPublishObject;
import com.sytanex.android.data.object.NeighborhoodReplyResultObject;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.user.UserAlbumsActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodConcernRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodListInfoRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodPraiseRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodReplyPublishRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodReplyRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NeighborhoodListInfoActivity extends BaseActivity {


	/**
	 * List entry passed as the "item" extra. Its sId keys every request, and its sType_title fills
	 * the category label.
	 */
	private NeighborhoodResultObject item;
	/**
	 * Full detail from the detail request, stored by that request's success callback. The head,
	 * image, praise and favorite handlers read it, so they rely on the detail having loaded.
	 */
	private NeighborhoodListInfoResultObject mNeighborhoodListInfoResultObject;
	private CustomProgressDialog mCustomProgressDialog;


	private TextView mTextView01,mTextView02,mTextView03,mTextView04,mTextView05,mTextView06,mTextView07,mTextView08,mTextView09,mTextView10,mTextView11,mTextViewCommunity;
	private ImageView mImageView01,mImageView03,mImageView04;
	private LinearLayout mImageViewll,mLinearLayout01,mLinearLayout02,mLinearLayout03,mProductHavaInfo1,mProductHavaInfo2;
	private View mHeaderView, mFooterEnd,mValueLine,mCallLine;
	private ListView mListView01;
	private Button mButtonMore,mPostBtn;

	private TextView mProductNoInfo;


	/**
	 * mPage is the 1-based reply page last requested, with mPageSize rows per page. Their product
	 * also bounds which rows the scroll listener loads avatars for.
	 */
	private int mPage=1,mPageSize=10;

	/**
	 * True when the next reply load must start again from page 1. The "more" button sets it false
	 * so new rows are appended instead.
	 */
	private boolean isRefresh;
	/**
	 * Static, so the flag is shared by every instance of this activity. It is true while a reply
	 * page request is running and is cleared in the reply callback.
	 */
	private static boolean mNeighborhoodReplyRunnableLock=false;	
	private NeighborhoodReplyResultAdapter mNeighborhoodReplyResultAdapter;
	private NeighborhoodReplyRunnable mNeighborhoodReplyRunnable;

	//用户评论
	private InputMethodManager mInputMethodManager;
	private EditText mEditText01;
	private ImageButton mImageButton01;
	private NeighborhoodReplyPublishRunnable mNeighborhoodReplyPublishRunnable;
	private NeighborhoodReplyPublishObject mNeighborhoodReplyPublishObject;
	/**
	 * True while a reply publish request is running; the publish callback clears it in both
	 * branches.
	 */
	private boolean mNeighborhoodReplyPublishRunnableLock=false;
	/**
	 * Trimmed text of the comment box, set when the send button is clicked and read by
	 * checkContent and the publish request.
	 */
	private String content;
	//列表中的位置
	private int position;
	/**
	 * Static flags, true while a favorite or praise request is running; each is cleared by its own
	 * callback.
	 */
	private static boolean mNeighborhoodConcernRunnableLock=false,mNeighborhoodPraiseRunnableLock=false;
	
	private View mPostLineOne;
	private View mPostLineTow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighborhood_list_info);
		fillData();

	}

	/**
	 * 读取传入数据并初始化界面
	 */
	private void fillData() {
		// The position extra defaults to 0 when absent and is handed back unchanged by
		// onFinishRefresh.
		item=(NeighborhoodResultObject) getIntent().getSerializableExtra("item");
		position=getIntent().getIntExtra("position", 0);

		//将对话框设置为非取消的
		CustomProgressDialog.setBackCanncel(false);
		// The static cancel setting is applied before the dialog is created.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		//标题栏
		initHeader();
		//内容
		initContent();
		//用户评论
		initComment();
		// initContent inflates mHeaderView before initComment attaches it to the list, so these
		// calls keep their order.
		initCommentButton();
		// The detail request starts last, because its callback writes into views that the init
		// methods look up.
		startNeighborhoodListInfoRunnable();
	}
	

	private void initHeader(){
		Button mBackBtn=(Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		mPostBtn=(Button) findViewById(R.id.common_top_post_btn);
		mPostLineOne = findViewById(R.id.common_top_post_btn_leftline_one);
		mPostLineTow = findViewById(R.id.common_top_post_btn_leftline_tow);
		// The favorite button and its divider lines stay hidden until setContent decides whether
		// the post belongs to the logged-in user.
		mPostBtn.setVisibility(View.INVISIBLE);
		mPostLineOne.setVisibility(View.INVISIBLE);
		mPostLineTow.setVisibility(View.INVISIBLE);
		mPostBtn.setOnClickListener(onClick);
		TextView mTopTitle=(TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(this.getString(R.string.Neighborhood_Title01));

		//显示当前小区名称标题
		mTextViewCommunity = (TextView)findViewById(R.id.common_top_title_community);
		mTextViewCommunity.setText(ManageData.mConfigObject.sCommunity);
		ImageView mImageView = (ImageView) findViewById(R.id.common_top_title_community_img);
		mImageView.setVisibility(View.GONE);
	}
	private void initCommentButton() {
		mImageButton01=(ImageButton) findViewById(R.id.neighborhood_list_info_comment);
		mEditText01=(EditText) findViewById(R.id.neighborhood_list_info_commentedittext);
		mImageButton01.setOnClickListener(onClick);

	}

	private void  initComment(){
		mListView01=(ListView) findViewById(R.id.neighborhood__list_info_listview);
		// Footer holding the "more" button, inflated without a parent and attached in this method.
		mFooterEnd = this.getLayoutInflater().inflate(R.layout.adapter_common_footer, null);

		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The button starts hidden with the load-error text; the reply callback sets the real text
		// and visibility.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mButtonMore.setText(R.string.Common_Text_Loading);
				// Requests the next page, with isRefresh false so rows are appended. If that load
				// fails, the callback decrements mPage again so the next click retries the same
				// page.
				mPage++;
				isRefresh=false;
				startNeighborhoodReplyResultRunnable();
			}
		});

		mNeighborhoodReplyResultAdapter=new NeighborhoodReplyResultAdapter(mContext);

		// mHeaderView was inflated in initContent; the post detail scrolls as the list's first
		// row.
		mListView01.addHeaderView(mHeaderView);
		mListView01.addFooterView(mFooterEnd);
		mListView01.setAdapter(mNeighborhoodReplyResultAdapter);
		mListView01.setDivider(null);
		mListView01.setDividerHeight(0);
		mListView01.setFocusable(false);
		mListView01.setSelector(new ColorDrawable(0));//android属性，该属性用于在被单击的listitem出，如何填充它以突出它单击的listitem
		mListView01.setOnScrollListener(onScroll);
	}
	
	protected void startNeighborhoodReplyResultRunnable() {
		// The post id from the passed item; when it converts to a value below 1, no reply request
		// is made.
		int list_id=Common.objectToInteger(item.sId);
		if(!mNeighborhoodReplyRunnableLock && list_id>=1){
			mNeighborhoodReplyRunnableLock=true;
			mCustomProgressDialog.show();
			// A refresh starts again at page 1 and empties the adapter's static list first; without
			// it, the reloaded page 1 would be appended after the old rows.
			if(isRefresh){
				mPage=1;
				mListView01.clearTextFilter();
				CommonUtil.listClear(NeighborhoodReplyResultAdapter.mNeighborhoodReplyResultObjects);
			}

			if(mNeighborhoodReplyRunnable==null){
				mNeighborhoodReplyRunnable=new NeighborhoodReplyRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// msg.arg1 is compared with the page just requested, and equality hides
						// "more". For example, with arg1 3 and mPage 3 the button hides, while
						// mPage 2 shows it.
						switch(msg.what){
						case 1:
							mButtonMore.setText(R.string.Common_Text_More);
							mListView01.setVisibility(View.VISIBLE);
							if(mPage==msg.arg1){
								mButtonMore.setVisibility(View.GONE);
							}else{
								mFooterEnd.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
							}
							// Rows are appended to the adapter's static list, and the returned
							// list is cleared only after addAll has taken its elements.
							ArrayList<NeighborhoodReplyResultObject> vt=(ArrayList<NeighborhoodReplyResultObject>) msg.obj;
							if(vt!=null){
								NeighborhoodReplyResultAdapter.mNeighborhoodReplyResultObjects.addAll(vt);
								CommonUtil.listClear(vt);
							}
							mNeighborhoodReplyResultAdapter.notifyDataSetChanged();
							break;
						// An empty page hides "more" and leaves the rows already shown untouched.
						case BaseRunnable.RESULT_EMPTY_DATA:
							mButtonMore.setVisibility(View.GONE);
							break;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							// Rolls back the increment made by the "more" click; the button then
							// shows the load-error text so tapping it retries.
							mPage--;
							mListView01.setVisibility(View.VISIBLE);
							mFooterEnd.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Common_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						}
						//数据更新已经完成，撤销对话框
						mCustomProgressDialog.hide();
						// Cleared in every branch so later loads, including retries, can start.
						mNeighborhoodReplyRunnableLock=false;

					}
				});
			}
			// The same Runnable object is reused for every load; its fields are overwritten with
			// the current id and page just before each new Thread starts.
			mNeighborhoodReplyRunnable.mLinli_id=list_id;
			mNeighborhoodReplyRunnable.mPage=this.mPage;
			mNeighborhoodReplyRunnable.mPageSize=this.mPageSize;
			new Thread(mNeighborhoodReplyRunnable).start();
		}
	}

	private void initContent(){
		mProductNoInfo=(TextView) findViewById(R.id.neighborhood_list_info_no_info);
		mProductHavaInfo1=(LinearLayout) findViewById(R.id.neighborhood_list_infoll);
		mProductHavaInfo2=(LinearLayout) findViewById(R.id.neighborhood_list_info_comment_layout);
		// Header view holding the post detail, inflated here so its child views can be looked up
		// before initComment adds it to the list.
		mHeaderView = this.getLayoutInflater().inflate(R.layout.adapter_neighborhood_list_info_headitem, null);
		mImageView01=(ImageView) mHeaderView.findViewById(R.id.neighborhood_list_info_head);//头像
		mTextView01=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_nickname);//昵称
		mTextView02=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_title);//标题
		mImageViewll=(LinearLayout) mHeaderView.findViewById(R.id.neighborhood_list_info_imgll);
		mImageView03=(ImageView) mHeaderView.findViewById(R.id.neighborhood_list_info_img);//图片
		mTextView03=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_value);//价值
		mTextView04=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_phone);//联系电话
		mLinearLayout01=(LinearLayout) mHeaderView.findViewById(R.id.neighborhood_list_info_call);//打电话
		mCallLine=mHeaderView.findViewById(R.id.neighborhood_list_info_callline);
		mLinearLayout03=(LinearLayout) mHeaderView.findViewById(R.id.neighborhood_list_info_valuell);//价值
		mValueLine=mHeaderView.findViewById(R.id.neighborhood_list_info_valuellline);
		mTextView05=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_address);//地址
		mTextView06=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_content);//内容
		mTextView07=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_time);//时间
		mTextView08=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_typetitle);//分类标题
		mTextView09=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_praise);//赞的数量
		mImageView04=(ImageView) mHeaderView.findViewById(R.id.neighborhood_list_info_praise_img);//赞的图片
		mLinearLayout02=(LinearLayout) mHeaderView.findViewById(R.id.neighborhood_list_info_praise_ll);//赞
		mTextView10=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_reply);//回复的数量
		mTextView11=(TextView) mHeaderView.findViewById(R.id.neighborhood_list_info_imgnum);//图片数量
		mLinearLayout02.setOnClickListener(onClick);
		mImageView03.setOnClickListener(onClick);
		mImageView01.setOnClickListener(onClick);

		// Tapping the "no info" text retries the detail request.
		mProductNoInfo.setOnClickListener(onClick);

	}
	/**
	 * Instance flag, true while the detail request is running; cleared at the end of its callback.
	 */
	private  boolean mNeighborhoodListInfoRunnableLock=false;
	private NeighborhoodListInfoRunnable mNeighborhoodListInfoRunnable;
	private void startNeighborhoodListInfoRunnable() {
		if(!mNeighborhoodListInfoRunnableLock){

			mNeighborhoodListInfoRunnableLock=true;
			mCustomProgressDialog.show();
			if(mNeighborhoodListInfoRunnable==null){
				mNeighborhoodListInfoRunnable=new NeighborhoodListInfoRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						// On success the dialog is not hidden here; setContent starts the reply
						// load, and that load's callback hides it.
						switch(msg.what){
						case 1:
							mProductNoInfo.setVisibility(View.GONE);
							mProductHavaInfo1.setVisibility(View.VISIBLE);
							mProductHavaInfo2.setVisibility(View.VISIBLE);
							mNeighborhoodListInfoResultObject=(NeighborhoodListInfoResultObject)msg.obj;
							setContent();
							break;
						// On failure the content panels are hidden and the "no info" text is shown
						// as a retry target.
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							mProductHavaInfo1.setVisibility(View.GONE);
							mProductHavaInfo2.setVisibility(View.GONE);
							mProductNoInfo.setVisibility(View.VISIBLE);
							//数据更新已经完成，撤销对话框
							mCustomProgressDialog.hide();
							break;

						}
						mNeighborhoodListInfoRunnableLock=false;

					}
				});
			}
			// Id and login key are written just before each start, so a retry after login sends
			// the current key.
			mNeighborhoodListInfoRunnable.mId=item.sId;
			mNeighborhoodListInfoRunnable.mLoginkey=ManageData.mConfigObject.sLoginKey;
			new Thread(mNeighborhoodListInfoRunnable).start();

		}
	}


	protected void setContent() {
		// The favorite button is shown, then hidden again when the poster's uid equals the
		// logged-in id. Otherwise its background reflects sIs_concern.
		mPostBtn.setVisibility(View.VISIBLE);
		mPostLineOne.setVisibility(View.VISIBLE);
		mPostLineTow.setVisibility(View.VISIBLE);
		if(Common.objectToInteger(mNeighborhoodListInfoResultObject.sUid).intValue()==ManageData.mConfigObject.sLoginId){
			mPostBtn.setVisibility(View.INVISIBLE);
			mPostLineOne.setVisibility(View.INVISIBLE);
			mPostLineTow.setVisibility(View.INVISIBLE);
		}else if(mNeighborhoodListInfoResultObject.sIs_concern){
			mPostBtn.setBackgroundResource(R.drawable.success_collect_ico);
		}else{
			mPostBtn.setBackgroundResource(R.drawable.collectrbtn);
		}
		setImageView(mNeighborhoodListInfoResultObject.sHead, mImageView01);
		mTextView01.setText(mNeighborhoodListInfoResultObject.sNickname);
		mTextView02.setText(mNeighborhoodListInfoResultObject.sTitle);
		mTextView07.setText(mNeighborhoodListInfoResultObject.sTime);
		mTextView04.setText(mNeighborhoodListInfoResultObject.sPhone);
		// An empty phone hides the call row and its divider; this method never shows them again.
		if(CommonUtil.strIsNull(mNeighborhoodListInfoResultObject.sPhone)){
			mLinearLayout01.setVisibility(View.GONE);
			mCallLine.setVisibility(View.GONE);
		}
		mLinearLayout01.setOnClickListener(onClick);
		// A placeholder text is used when the address is empty.
		mTextView05.setText((!CommonUtil.strIsNull(mNeighborhoodListInfoResultObject.sAddress)?mNeighborhoodListInfoResultObject.sAddress:"暂无"));
		mTextView06.setText(mNeighborhoodListInfoResultObject.sContent);//内容
		String[] imageAry=mNeighborhoodListInfoResultObject.sImg;
		// Only the first image goes into the single ImageView. The bound i < 1 and the one-element
		// array keep the index in range.
		if(imageAry !=null && imageAry.length >0 && !CommonUtil.isNull(imageAry[0])){
			mImageViewll.setVisibility(View.VISIBLE);
			
			
			ImageView[] v=new ImageView[]{mImageView03};
			for (int i = 0; i < imageAry.length && i < 1; i++) {
				String imgUrl=imageAry[i];
				setImageView(imgUrl,v[i]);
			}
			
			
		}
		// The price row and its divider are hidden first and shown only for a valid positive
		// amount. For example, "12.5" shows the row, while "0" or a string that fails checkMoney
		// hides it.
		mTextView03.setText(mNeighborhoodListInfoResultObject.sPrice+"元");

		mLinearLayout03.setVisibility(View.GONE);
		mValueLine.setVisibility(View.GONE);
		if(CommonUtil.checkMoney(mNeighborhoodListInfoResultObject.sPrice)){
			if(Double.valueOf(mNeighborhoodListInfoResultObject.sPrice)>0){
				mLinearLayout03.setVisibility(View.VISIBLE);
				mValueLine.setVisibility(View.VISIBLE);
			}
		}
		// num counts every image URL, so the label shows the total even though only the first is
		// displayed.
		int num=mNeighborhoodListInfoResultObject.sImg.length;
		if(num>0 && !CommonUtil.strIsNull(mNeighborhoodListInfoResultObject.sImg[0])){
			//有图，点击放大预览
			mTextView11.setVisibility(View.VISIBLE);
			mTextView11.setText("(共 "+num+" 张，更多点击放大)");
		}

		// The category comes from the passed item, not from the detail response.
		mTextView08.setText(item.sType_title);//分类标题
		mTextView09.setText("+"+mNeighborhoodListInfoResultObject.sPraise);//赞的数量
		mTextView10.setText(mNeighborhoodListInfoResultObject.sReply);//回复的数量

		// The praise icon reflects sIs_praise, which the praise callback flips locally.
		if(mNeighborhoodListInfoResultObject.sIs_praise){
			mImageView04.setImageResource(R.drawable.top_ico_hover);//赞的图片
		}else{
			mImageView04.setImageResource(R.drawable.top_ico);//赞的图片
		}

		// Every setContent call ends with a reply load. After praise or favorite, isRefresh is
		// true, so this reloads replies from page 1.
		startNeighborhoodReplyResultRunnable();

	}
	/**
	 * 加载图片
	 */
	private void setImageView(String path,ImageView img){
		ApplicationUtil.getManageData();
		// Loads the image off the caller's thread through the shared ManageData loader.
		ManageData.mAsynImageLoader.showImageAsyn(img, path, -1);
	}
	private void showImage(String[] image) {
		// Opens the pager at the first image.
		showImage(image, 0);
	}

	/**
	 * Returns without starting anything for a null or empty array, and clamps curror into range.
	 * For example, 5 images and curror 7 open at index 4, and -2 opens at 0.
	 */
	private void showImage(String[] image, int curror) {
		if(image ==null){
			return;
		}
		int arylength = image.length;
		if(arylength <1){
			return;
		}
		if(curror<0){
			curror = 0;
		}
		if(curror >= arylength){
			curror = arylength - 1;
		}
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();
		// Each URL is wrapped with an empty title and description; the list goes out as "data" and
		// the start index as "curror".
		for (int i = 0; i < image.length; i++) {
			ShowImageObject item = new ShowImageObject();
			item.sTitle = "";
			item.sImg=image[i];
			item.sDescript = "";
			item.isSelfHlep = true;
			imgData.add(item);
		}
		// The list is an ArrayList, which implements Serializable, so the cast holds.
		Serializable serData = (Serializable) imgData;
		bundle.putSerializable("data", serData);
		bundle.putSerializable("curror", curror);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	//--------------------------------------------------------------------------------------用户评论
	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		// Checks only on press, and always passes the event on to super so touches still reach the
		// views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
			View v = getCurrentFocus();      
			if (mApplicationUtil.isShouldHideInput(v, ev,true)) {  
				mApplicationUtil.hideSoftInput(v.getWindowToken(),mInputMethodManager);  
			}  
		}  
		return super.dispatchTouchEvent(ev);  
	}
	
	/**
	 * 列表停止滚动时加载可见项的头像
	 */
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// ListIsScroll is inherited; it is true during fling or touch scrolling and false
				// once the list settles.
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				// Avatars for the visible rows are loaded only when scrolling stops.
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			}
		}
		private void showImage(AbsListView view) {
			// Walks the visible child views; header and footer children carry no ViewHolder tag,
			// so the null check skips them.
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				NeighborhoodReplyResultAdapter.ViewHolder mViewHolder = (NeighborhoodReplyResultAdapter.ViewHolder) view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if(mViewHolder != null){
					Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if(positionObj != null){
						int position = Common.objectToInteger(positionObj);
						// Limits loading to rows within the pages fetched so far. For example, on
						// page 2 that is positions 0 to 19.
						if(position < mPageSize * mPage){
							// The avatar URL is read back from the avatar ImageView's own tag.
							Object picObj = mViewHolder.userimg.getTag();
							if(picObj != null){
								String pic = (String) picObj;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.userimg, pic, -1);
							}
						}
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	private View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch(v.getId()){
			// Sending needs a non-empty login key; without one the user is sent to login instead.
			case R.id.neighborhood_list_info_comment:
				//用户评论
				if(!"".equals(ManageData.mConfigObject.sLoginKey)){
					content=mEditText01.getText().toString().trim();
					//输入是否有效验证
					if(checkContent()){
						neighborhoodReplyPublishRunnable();
					}else{
						//评论信息不能为空
						Toast.makeText(mContext,"请输入内容", Toast.LENGTH_LONG).show();
						return;
					}
				}else{
					//用户未登录
					userLogin();
				}
				break;
			case R.id.neighborhood_list_info_no_info:
				//无数据加载列表更新
				startNeighborhoodListInfoRunnable();
				break;
			case R.id.neighborhood_list_info_head:
				//头像
				intent = new Intent(mContext, UserAlbumsActivity.class);
				// The poster's own uid is replaced by -1 before being passed as "mUid" when the
				// viewer is the poster.
				int uid=Common.objectToInteger(mNeighborhoodListInfoResultObject.sUid);
				if(uid==ManageData.mConfigObject.sLoginId){
					uid=-1;
				}
				intent.putExtra("mUid",uid);
				startActivity(intent);
				break;
			case R.id.neighborhood_list_info_img:
				showImage(mNeighborhoodListInfoResultObject.sImg);
				break;
			case R.id.neighborhood_list_info_img1:
				showImage(mNeighborhoodListInfoResultObject.sImg, 1);
				break;
			// Dials whatever text the phone view currently shows.
			case R.id.neighborhood_list_info_call:
				//电话
				CommonUtil.startPhoneDial(mContext,mTextView04.getText().toString().trim());
				break;
			case R.id.neighborhood_list_info_praise_ll:
				//赞
				if(!"".equals(ManageData.mConfigObject.sLoginKey)){
					startPraiseRunnable();
				}else{
					userLogin();
				}
				break;
			case R.id.common_top_back_btn:
				onFinishRefresh();
				break;
			// Favorite and unfavorite need a login key, like praise and replies.
			case R.id.common_top_post_btn:
				//收藏
				if(!"".equals(ManageData.mConfigObject.sLoginKey)){
					startNeighborhoodConcernRunnable();
				}else{
					userLogin();
				}
				break;
			}
		}
	};
	/**
	 * 跳转至登录注册界面
	 */
	private void userLogin() {
		Intent intent = new Intent(mContext, UserLoginActivity.class);
		Bundle mBundle=new Bundle();
		mBundle.putString("mActivity", "mNeighborhoodListInfoActivity");
		intent.putExtras(mBundle);
		// The result comes back to onActivityResult under this request code, which reloads the
		// detail.
		startActivityForResult(intent, R.id.requestcode_neighborhood_header);
	}
	/**
	 * 赞与取消赞数据
	 */
	private NeighborhoodPraiseRunnable mNeighborhoodPraiseRunnable;
	/**
	 * The dialog is shown before the lock check, while the request only starts when no praise
	 * request is running.
	 */
	private void startPraiseRunnable() {
		mCustomProgressDialog.show();
		if(mNeighborhoodPraiseRunnable==null){
			mNeighborhoodPraiseRunnable=new NeighborhoodPraiseRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch(msg.what){
					case 1:
						// A first element of "false" means failure. Otherwise the local flag flips
						// and the count is taken from the second element.
						ArrayList<String> ob=(ArrayList<String>) msg.obj;
						if(!"false".equals(ob.get(0))){
							mNeighborhoodListInfoResultObject.sIs_praise=!mNeighborhoodListInfoResultObject.sIs_praise;
							mNeighborhoodListInfoResultObject.sPraise=ob.get(1);
							if(mNeighborhoodListInfoResultObject.sIs_praise){
								mApplicationUtil.ToastShow(mContext,"赞成功");
							}else{
								mApplicationUtil.ToastShow(mContext,"取消赞成功");
							}
						}else{
							mApplicationUtil.ToastShow(mContext,"赞失败");
						}
						// setContent redraws the detail and, with isRefresh true, reloads replies
						// from page 1; the dialog is hidden right after this switch.
						isRefresh=true;
						setContent();
						
						break;
					default:
						mApplicationUtil.ToastShow(mContext,msg.obj.toString());
						break;
					}
					//数据更新已经完成，撤销对话框
					mCustomProgressDialog.hide();
					mNeighborhoodPraiseRunnableLock=false;
				}
			});
		}
		if(!mNeighborhoodPraiseRunnableLock){
			mNeighborhoodPraiseRunnableLock=true;
			mNeighborhoodPraiseRunnable.mId=item.sId;
			mNeighborhoodPraiseRunnable.mLoginkey=ManageData.mConfigObject.sLoginKey;
			// mType tells the request which way to toggle: 1 when the post is already praised, 0
			// when it is not.
			if(this.mNeighborhoodListInfoResultObject.sIs_praise){
				mNeighborhoodPraiseRunnable.mType=1;
			}else{
				mNeighborhoodPraiseRunnable.mType=0;
			}
			new Thread(mNeighborhoodPraiseRunnable).start();
		}

	}

	private NeighborhoodConcernRunnable mNeighborhoodConcernRunnable;
	/**
	 * 收藏当前item
	 * 取消收藏当前item
	 */
	private void startNeighborhoodConcernRunnable() {
		// The dialog and the request start only when no favorite request is running.
		if(!mNeighborhoodConcernRunnableLock){
			mCustomProgressDialog.show();
			mNeighborhoodConcernRunnableLock=true;
			if(mNeighborhoodConcernRunnable==null){
				mNeighborhoodConcernRunnable=new NeighborhoodConcernRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch(msg.what){
						case 1:
							String txt="收藏失败";
							// Only the literal "true" flips the flag, and the message is picked
							// after the flip: added text when now favorited, cancel text when not.
							if("true".equals(msg.obj)){
								txt="收藏成功";
								mNeighborhoodListInfoResultObject.sIs_concern=!mNeighborhoodListInfoResultObject.sIs_concern;
								if(!mNeighborhoodListInfoResultObject.sIs_concern){
									txt="取消收藏成功";
								}
							}
							//重新加载数据
							mApplicationUtil.ToastShow(mContext,txt);
							isRefresh=true;
							setContent();

							break;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						mCustomProgressDialog.hide();
						mNeighborhoodConcernRunnableLock=false;
					}
				});
			}
			mNeighborhoodConcernRunnable.mId=item.sId;
			mNeighborhoodConcernRunnable.mLoginkey=ManageData.mConfigObject.sLoginKey;
			// Starts at 0 to add a favorite and becomes 1 when the post is already favorited.
			mNeighborhoodConcernRunnable.mType=0;
			if(mNeighborhoodListInfoResultObject.sIs_concern){
				mNeighborhoodConcernRunnable.mType=1;
			}
			new Thread(mNeighborhoodConcernRunnable).start();
		}
		
	}
	/**
	 * 评论内容是否非空
	 */
	protected boolean checkContent() {
		// Empty after trimming means there is nothing to send.
		return !(content.length()==0);
	}
	/**
	 * 发布评论
	 */

	private void neighborhoodReplyPublishRunnable() {
		mCustomProgressDialog.show();
		if(mNeighborhoodReplyPublishRunnable==null){
			mNeighborhoodReplyPublishRunnable=new NeighborhoodReplyPublishRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch(msg.what){
					case 1:
						mApplicationUtil.ToastShow(mContext,"2131230919");
						//清空评论输入框
						mEditText01.setText("");
						// The publish result carries the post's new reply and praise counts, which
						// are copied into the detail object and the labels.
						mNeighborhoodReplyPublishObject=(NeighborhoodReplyPublishObject) msg.obj;
						// Resets the list to page 1 so the new reply appears. The dialog stays up
						// until that reply load's callback hides it, while the failure branch
						// hides it directly.
						mPage=1;
						isRefresh=true;
						mNeighborhoodListInfoResultObject.sReply=mNeighborhoodReplyPublishObject.sReply;
						mNeighborhoodListInfoResultObject.sPraise=mNeighborhoodReplyPublishObject.sPraise;
						mTextView10.setText(mNeighborhoodReplyPublishObject.sReply);
						mTextView09.setText("+"+mNeighborhoodReplyPublishObject.sPraise);
						//重新加载评论列表
						startNeighborhoodReplyResultRunnable();
						break;
					default:
						mCustomProgressDialog.hide();
						mApplicationUtil.ToastShow(mContext,msg.obj.toString());
						break;
					}
					// Cleared in both branches so another comment can be sent.
					mNeighborhoodReplyPublishRunnableLock=false;
				}
			});
		}
		// The fields are set and the thread started only when no publish is running, although the
		// dialog is shown above regardless.
		if(!mNeighborhoodReplyPublishRunnableLock){
			mNeighborhoodReplyPublishRunnableLock=true;
			mNeighborhoodReplyPublishRunnable.mLinli_id=item.sId;
			mNeighborhoodReplyPublishRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			mNeighborhoodReplyPublishRunnable.mContent=content;
			mNeighborhoodReplyPublishRunnable.mType="1";
			new Thread(mNeighborhoodReplyPublishRunnable).start();
		}
	}
	
	
	/** 页面销毁时关闭对话框 */
	@Override
	protected void onDestroy() {
		// dismiss rather than hide, so the dialog's window is released along with the activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * 按下返回键关闭
	 */
	@Override
	public void onBackPressed() {
		// onFinishRefresh sets the result and calls finish before the default back handling runs.
		onFinishRefresh();
		super.onBackPressed();
	}
	/**
	 * 页面执行关闭操作时刷新数据
	 */
	private void onFinishRefresh() {
		Intent data=new Intent();
		// The caller gets back the position it passed in, to locate the row it opened.
		data.putExtra("position", position);
		this.setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * 登录界面返回后重新加载数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return, such as a completed login, triggers a reload.
		if(resultCode!=RESULT_OK){
			return;
		}
		switch(requestCode){
		case R.id.requestcode_neighborhood_header:
			// Reloads the detail with the current login key; its setContent then reloads replies
			// from page 1 because isRefresh is set.
			isRefresh=true;
			startNeighborhoodListInfoRunnable();
			break;
		}
	}

}
