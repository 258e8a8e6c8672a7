/*
 * Runs a keyword search over nearby convenience services and shows the results as a paged list
 * with a More footer. Typed, intent-supplied or spoken keys all end in a simulated click on the
 * search button, which clears the list, resets paging to page 1 and calls
 * startConvenientListRunnable. That method reuses one ConvenientListRunnable on a fresh thread,
 * and its refreshUI callback appends each returned page, advances mPage and releases the lock. The
 * screen switches between a full search-input layout and a compact bar showing the current key,
 * and the back key and voice results drive that switch. onCreate must build the search and voice
 * views before fillData, because fillData fires those clicks.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.ConvenientListAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientListRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ConvenientListSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	
	protected LayoutInflater 		mInflater 						= null;
	
	/**
	 * mCustomProgressDialog is shown from initVar onward and hidden when a reply arrives or when
	 * no search is started; mCustomProgressDialogVoice is only hidden after a spoken search.
	 */
	private CustomProgressDialog	mCustomProgressDialog,mCustomProgressDialogVoice		= null;
	
	/**
	 * Both coordinates stay "0" until fillData copies them from ManageData's map info, and they
	 * are sent as mCoord_x and mCoord_y of every request.
	 */
	private String					mLongitude						= "0";
	
	private String					mLatitude						= "0";
	
	private ConvenientListAdapter	mConvenientListAdapter			= null;
	
	private boolean					ConvenientListRunnableLock		= false;
	
	private ConvenientListRunnable	mConvenientListRunnable			= null;
	
	/**
	 * Sent as mPid on every request and never changed in this class.
	 */
	private String					mCatid							= "0";
	
	/**
	 * Next page to request. The search button resets it to 1, and refreshUI increments it after
	 * each page unless the reply says it was the last.
	 */
	private int						mPage							= 1;
	
	/**
	 * Used both as the request page size and in showImage to bound which row positions may load
	 * images.
	 */
	private int						mPageSize						= 10;
	
	private String					mDistance						= "0";												// 周边距离

	private String                  mAppid                        = "YOUR_APP_ID";  //科大讯飞应用的id

	/**
	 * Stays true until a request is started or a key arrives by intent, and it decides in
	 * dispatchKeyEvent whether back closes the page or only hides the input layout.
	 */
	private boolean                 mFirstSearch                  = true ;

	private TabHost         	mTabHost              ;						//搜索框布局



	private View                    mNearbyFooter                             ;	 		//更多按钮所在布局
	private Button                  mButtonMore                               ;			//更多按钮


	private LinearLayout			mSearchLayout     					                ;	//搜索布局
	private LinearLayout            mSearchDefLayout                                    ;   //默认搜索布局
	private ImageButton             mSearchClear               			                ;  //清除按钮
	private EditText                mSearchEditText                                     ;   //搜索框
	private ListView                mSearchList                                         ;    //默认搜索列表条目
	private TextView                mSearchDefTextView                                  ;   //默认搜索文字
	private ImageButton             mSearchBtn                                         ;     //搜索按钮
	private String             		mSearchKey		;	//搜索key
	private ImageButton             mVoiceBtn,mVoiceBtn2;

	private RecognizerDialog isrDialog2 ;

	/**
	 * Request code passed to CommonUtil.startVoiceCall and matched again in onActivityResult.
	 */
	public final static   int     REQUEST_VOICE= 1;


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// Runs before setContentView, so the loading dialog is already showing while the layout is
		// built; fillData hides it when no search is started.
		initVar ();
		setContentView ( R.layout.activity_convenient_list_search );
		builderSearchUI ( ) ;
		builderVoiceUI () ;			//初始化语音搜索
		fillData ( );
	}
	private void fillData()
	{
		// The list, footer and More button are created here, after the search views, because the
		// clicks simulated at the end of this method use them.
		mListView= (ListView)findViewById ( R.id.convenient_search_listview );

		mLatitude = ManageData.getMapInfo ().sLatitude;
		mLongitude = ManageData.getMapInfo ().sLongitude;
		mConvenientListAdapter = new ConvenientListAdapter ( mContext );

		mNearbyNoInfo = (TextView)findViewById ( R.id.nearby_no_info );
		mNearbyFooter = getLayoutInflater ().inflate ( R.layout.adapter_common_footer, null );
		mButtonMore = (Button)mNearbyFooter.findViewById ( R.id.common_more_btn );
		mButtonMore.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick ( View arg0 )
			{
				mButtonMore.setText ( R.string.Common_Text_Loading );
				startConvenientListRunnable (mSearchKey) ;
			}
		});


		mListView.addFooterView ( mNearbyFooter );

		mListView.setDivider ( null );
		mListView.setDividerHeight ( 0 );
		mListView.setAdapter ( mConvenientListAdapter );
		mListView.setOnItemClickListener ( this );
		mListView.setFocusable ( false ); // 禁止item被选中
		mListView.setOnScrollListener ( onScroll );

		//判断是不是从搜索页面过来的
		Bundle myBundle = this.getIntent ( ).getExtras ();
		if (myBundle != null){  //不为空
			// The extra named "url" is used as the search key. An empty key opens the input
			// layout, while any other key fills the box and runs the search straight away.
			mSearchKey = myBundle.getString ( "url" );
			if(CommonUtil.isNull ( mSearchKey )){
				mCustomProgressDialog.hide ();
				mNearbyFooter.setVisibility (View.GONE);
				//默认等于空  那就显示默认布局
				mSearchDefTextView.performClick (); //模拟点击事件
			}else{  //不为空
				mSearchEditText.setText(mSearchKey); //设置输入框
				mFirstSearch = false;
				mSearchBtn.performClick (); //模拟点击事件
			}
		}else{
			mCustomProgressDialog.hide ();
			mNearbyFooter.setVisibility (View.GONE);
			mSearchDefTextView.performClick (); //模拟点击事件
		}
	}

	protected void startConvenientListRunnable ( String Key )
	{
        // Cleared even when the lock drops the call, so once any search has been requested, back
        // no longer closes the page from the input layout.
        mFirstSearch = false;
		// Only one request runs at a time. The lock is released only at the end of refreshUI, so
		// taps on More or Search while a page is loading are dropped; a changed search is run
		// again when the loading page returns.
		if(!ConvenientListRunnableLock){
			ConvenientListRunnableLock = true;
			if ( mConvenientListRunnable == null )
			{
				// Created once and reused, so its fields hold the parameters of the last request;
				// refreshUI reads mKey and mPage back from it.
				mConvenientListRunnable = new ConvenientListRunnable(
						new IRefreshUIContainer ()
						{
							@Override
							public void refreshUI ( Message msg )
							{
								// A reply is discarded if the user changed the key or the page
								// since it was sent. For example, a new search resets mPage to 1
								// while page 3 is loading, so the page-3 reply mismatches and page
								// 1 is requested instead. String.valueOf makes two null keys
								// compare equal as "null".
								if ( !String.valueOf ( mSearchKey ).equals ( String.valueOf ( mConvenientListRunnable.mKey ) )
										|| mPage != mConvenientListRunnable.mPage )
								{
									ConvenientListRunnableLock = false;
									startConvenientListRunnable ( mSearchKey );
									return;
								}
								mNearbyNoInfo.setVisibility ( View.GONE );
								mListView.setVisibility ( View.VISIBLE );
								mNearbyFooter.setVisibility ( View.VISIBLE );

								switch ( msg.what )
								{
                                    // No results: the list is hidden and the no-info text is shown
                                    // instead, while the footer set visible above stays attached
                                    // to the hidden list.
                                    case BaseRunnable.RESULT_EMPTY_DATA:
                                        mListView.setVisibility ( View.GONE );
                                        mNearbyNoInfo.setVisibility ( View.VISIBLE );
                                        break;
									case 1: // 填充数据

										mButtonMore.setText ( R.string.Common_Text_More );
										@SuppressWarnings ( "unchecked" )
										List < ConvenientListObject > mlist = ( List < ConvenientListObject > ) msg.obj;
										if ( mlist != null )
										{
											// Each page is appended to this screen's own adapter
											// list. A new search and onDestroy both clear it.
											mConvenientListAdapter.mConvenientListObjects
													.addAll ( mlist );
											CommonUtil.listClear ( mlist );
										}

										mConvenientListAdapter.notifyDataSetChanged ( );

										// 分页

										mButtonMore.setVisibility ( View.VISIBLE );
										// msg.arg1 is compared with the page just loaded. With
										// arg1 = 3, loading page 1 moves mPage to 2 and keeps More
										// visible, and loading page 3 hides More and leaves mPage
										// at 3.
										if ( mPage == msg.arg1 )
										{
											mButtonMore
													.setVisibility ( View.GONE );
										}
										else
										{
											mPage++;
										}
										break;

									// Any other result code shows the load-error text on a visible
									// More button, so tapping it retries the same page.
									default:
										mButtonMore
												.setText ( R.string.Common_Text_LoadError );
										mButtonMore.setVisibility ( View.VISIBLE );
										break;
								}
								mCustomProgressDialog.hide ( );
								ConvenientListRunnableLock = false;
							}
						} );
			}

			// All request fields are set on every call before the new thread starts, so a More tap
			// sends the current mPage and the key passed in.
			mConvenientListRunnable.mCommunityId = ManageData.mConfigObject.sCommunityId;
			mConvenientListRunnable.mCoord_x = mLongitude;
			mConvenientListRunnable.mCoord_y = mLatitude;
			mConvenientListRunnable.mDistance = mDistance;
			mConvenientListRunnable.mPage = mPage;
			mConvenientListRunnable.mPageSize = mPageSize;
			mConvenientListRunnable.mPid = mCatid;
			mConvenientListRunnable.mKey = Key;
			new Thread( mConvenientListRunnable ).start ( );
		}

	}

	private void initVar ( )
	{
		mInflater = ( LayoutInflater ) getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
		// Back-cancelling is turned off before the dialog is created, so the user cannot dismiss
		// the first loading dialog with back.
		CustomProgressDialog.setBackCanncel ( false );
		mCustomProgressDialog = CustomProgressDialog.createDialog ( mContext );
		mCustomProgressDialog.show ( );

		mCustomProgressDialogVoice  = CustomProgressDialog.createDialog ( mContext );
	}

	@Override
	public void onItemClick ( AdapterView < ? > parent, View view, int position, long id )
	{
		// Positions map straight to adapter items and are passed as a Serializable extra named
		// "item" to ConvenientShowActivity.
		ConvenientListObject item = ( ConvenientListObject ) mConvenientListAdapter
				.getItem ( position );
		// 跳转到生活服务详细页面
		Intent intent = new Intent ( this, ConvenientShowActivity.class );
		Bundle bundle = new Bundle ( );
		bundle.putSerializable ( "item", item );
		intent.putExtras ( bundle );
		startActivity ( intent );
	}

	//优化list：停止滚动后再加载可见条目的图片
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener ()
	{
		@Override
		public void onScrollStateChanged ( AbsListView view, int scrollState )
		{
			// Images load only once scrolling stops. Touch scrolls and flings set the shared
			// ListIsScroll flag, and idle clears it and loads images for the rows on screen.
			switch ( scrollState )
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :

					ListIsScroll = false;

					showImage ( view );

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :

					ListIsScroll = true;

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING :

					ListIsScroll = true;

					break;
				default :
					break;
			}
		}
		@Override
		public void onScroll ( AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount )
		{
		}
		// Walks only the child views currently attached to the list and skips any without a
		// ViewHolder tag or position tag.
		private void showImage ( AbsListView view )
		{
			int count = view.getChildCount ( );
			for ( int i =0 ; i < count ; i++ )
			{
				ConvenientListAdapter.ViewHolder mViewHolder = ( ConvenientListAdapter.ViewHolder ) view.getChildAt ( i )
						.getTag ( R.id.Adapter_Tag_ViewHolder );
				if ( mViewHolder != null )
				{
					Object positionObj = view.getChildAt ( i )
							.getTag ( R.id.Adapter_Tag_Position );
					if ( positionObj != null )
					{
						int position = Common.objectToInteger ( positionObj );
						// Rows at or beyond pageSize × page are skipped; with size 10 and mPage 2,
						// positions 0 to 19 load.
						if ( position < ( mPageSize * mPage ) )
						{
							// The logo view's tag carries the image address set by the adapter,
							// and rows without one are left alone.
							Object picObj = mViewHolder.logo.getTag ();
							if ( picObj != null )
							{
								String pic = ( String ) picObj;
								ApplicationUtil.getManageData ( );
								ManageData.mAsynImageLoader.showImageAsyn (
										mViewHolder.logo, pic, -1 );
							}
						}
					}
				}
			}
		}
	};

	private ListView 		mListView 								;
	private TextView 		mNearbyNoInfo 							;

	/**
	 * 搜索栏方法
	 */
	private void builderSearchUI ()
	{
		mTabHost            = (TabHost)findViewById ( R.id.tabhost ) ;


		mSearchClear        = (ImageButton)findViewById ( R.id.search_main_clear_btn ) ;
		mSearchClear.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View arg0 )
			{
				// Only empties the box; the list and the current search key are unchanged.
				mSearchEditText.setText ( "" );
			}
		} );

		mSearchLayout       = (LinearLayout)findViewById ( R.id.search_main_layout) ;

		mSearchEditText     = (EditText)findViewById (R.id.search_main_text) ;
		mSearchEditText.setOnKeyListener ( CommonUtil.onKey );

		mSearchEditText.setOnFocusChangeListener ( new View.OnFocusChangeListener ()
		{
			@Override
			public void onFocusChange ( View v, boolean hasFocus )
			{
				//获得焦点时弹出虚拟键盘
				if(hasFocus)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE) ;
					imm.showSoftInput ( mSearchEditText, 0 );
				}

			}
		} );

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		mSearchList         = (ListView)findViewById ( R.id.search_main_list ) ;
		mSearchList.setOnItemClickListener ( new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick ( AdapterView < ? > parent, View view, int position, long id )
			{
				// Tapping a row here reruns the search with whatever is in the text box, not the
				// row's own text.
				mSearchBtn.performClick ();
			}
		} );

		mSearchBtn          = (ImageButton)findViewById ( R.id.search_main_btn ) ;
		mSearchBtn.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View view )
			{
				String str = mSearchEditText.getText ().toString ();
				// An empty box does nothing: no dialog, no request.
				if (str.length () >= 1 )
				{
					mCustomProgressDialog.show ();
					// hiddenOrShowSearch(true) empties the text box, which is why the key is
					// written back into it just below.
					hiddenOrShowSearch ( true ) ;

					// 隐藏键盘
					InputMethodManager imm = ( InputMethodManager ) getSystemService (Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow ( mSearchEditText.getWindowToken ( ), 0 ); // 强制隐藏键盘

					mSearchDefTextView.setText ( str );
					mSearchEditText.setText ( str );

					mButtonMore.setVisibility(View.GONE);
					// 清空list
					mListView.clearTextFilter ();
					// Clear the list and reset to page 1 before starting, so results from
					// an earlier key are not mixed in and paging starts over.
					CommonUtil.listClear ( mConvenientListAdapter.mConvenientListObjects );
					// Setting the adapter again makes the ListView rebuild from the emptied list
					// and start at the top.
					mListView.setAdapter ( mConvenientListAdapter );
					mPage = 1 ;

					//开始搜索
					mSearchKey = str;
					// mSearchKey must be updated before the request, since refreshUI compares it
					// to the key the runnable was given.
					startConvenientListRunnable ( str );
				}
			}
		} );


		mSearchDefLayout    = (LinearLayout)findViewById ( R.id.search_def_layout ) ;
		mSearchDefTextView  = (TextView)findViewById ( R.id.search_def_text ) ;
		// mSearchKey is still unset here because fillData reads the intent afterwards.
		mSearchDefTextView.setText ( mSearchKey ); //设置textview的值
		mSearchEditText.setText ( mSearchKey ); //设置输入框

		mSearchDefTextView.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick ( View view )
			{
				// Tapping the compact key bar reopens the input layout and focuses the box, which
				// raises the keyboard through the focus listener.
				hiddenOrShowSearch ( false ) ;
			}
		});
	}

	@Override
	protected void onDestroy ()
	{
		mTabHost            = null ;
		// The list is cleared here when the page closes.
		mCustomProgressDialog.dismiss ();
		CommonUtil.listClear ( mConvenientListAdapter.mConvenientListObjects );
		super.onDestroy () ;
	}

	/**
	 * 隐藏或者显示搜索布局
	 * @param hidden true 隐藏搜索布局，false 显示搜索布局
	 */
	private void hiddenOrShowSearch(boolean hidden)
	{
		// false shows the tab host, input layout and suggestion list and focuses the box; true
		// shows the compact key bar instead and clears the box.
		if(!hidden)
		{
			mTabHost.setVisibility ( View.VISIBLE ) ;
			mSearchDefLayout.setVisibility ( View.GONE ) ;
			mSearchLayout.setVisibility ( View.VISIBLE ) ;
			mSearchEditText.requestFocus ();

			mSearchList.setVisibility ( View.VISIBLE ) ;
		}
		else
		{
			mTabHost.setVisibility ( View.GONE ) ;
			mSearchDefLayout.setVisibility ( View.VISIBLE ) ;

			mSearchList.setVisibility ( View.GONE ) ;
			mSearchLayout.setVisibility ( View.GONE ) ;

			mSearchEditText.setText ( "" );
		}
	}


	/**
	 * 语音搜索
	 */
	private void builderVoiceUI () {

		mVoiceBtn = (ImageButton) findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton) findViewById(R.id.search_btn_voice2);

		// When the config disables the system recognizer, the system voice button is hidden and
		// the second button, backed by a RecognizerDialog, is shown. Otherwise the second button
		// keeps its layout visibility.
		if(!ManageData.mConfigObject.bIsVoice ){ //不使用系统语音时改用科大讯飞
			mVoiceBtn.setVisibility ( View.GONE );
			mVoiceBtn.setEnabled ( false );
			//------------------添加语音搜索功能---------------------
			//1）.创建RecognizerDialog对象
			isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
			if(isrDialog2 != null ){
				mVoiceBtn2.setVisibility ( View.VISIBLE );
				mVoiceBtn2.setEnabled ( true );
			}
		}
		
		//如果设定是科大讯飞，也可以使用自带的
		mVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.startVoiceCall ( ConvenientListSearchActivity.this,REQUEST_VOICE );
			}
		});

		mVoiceBtn2.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				// Engine and sample rate are set again on every tap before the dialog opens.
				if (isrDialog2 != null){
					//2 ) .设置听写参数
					isrDialog2.setEngine("vsearch", null, null);
					isrDialog2.setSampleRate (SpeechConfig.RATE.rate16k);
					isrDialog2.show ();
					//3 ) .设置听写结果监听器，等待听写回调结果
					isrDialog2.setListener(new RecognizerDialogListener() {
						MscSpeakModel  data=  new MscSpeakModel();
						@Override
						public void onResults ( ArrayList< RecognizerResult > results, boolean isLast )
						{
							if ( null != results )
							{
								StringBuilder builder = new StringBuilder();
								// Text pieces of one callback are joined, and only the first
								// non-null batch is kept, with marks removed by
								// CommonUtil.strRemoveMark.
								for (RecognizerResult recognizerResult : results) {
									builder.append(recognizerResult.text);
								}
								if(data.speakString == null){
									data.speakString = String.valueOf ( builder );
									data.speakString =  CommonUtil.strRemoveMark(data.speakString);
								}
							}
						}
						@Override
						public void onEnd(SpeechError arg0) {
							// A non-empty result replays the typed-search path: open the input
							// layout, fill the box, then click search. An empty result leaves the
							// dialog and the screen as they are.
							if(data.speakString != null && !data.speakString.equals("")){
								mCustomProgressDialogVoice.hide();
								mSearchDefTextView.performClick();
								mSearchEditText.setText(data.speakString);
								mSearchBtn.performClick();
								isrDialog2.dismiss ();
							}
						}

					});
				}
			}
		});
	}



	@Override
	public boolean dispatchKeyEvent ( KeyEvent event )
	{

		//-------------  处理是否退出activity /-------------
		if ( event.getKeyCode ( ) == KeyEvent.KEYCODE_BACK  )
		{
			// With the input layout open, back is consumed: it closes the page if no search has
			// run yet, otherwise it returns to the compact key bar.
			if(mSearchDefLayout.getVisibility ()  == View.GONE ) { //搜索框隐藏
				if(mFirstSearch){ //是第一次点击搜索按钮
					finish ();//结束页面
				}else{
					hiddenOrShowSearch ( true ) ;
				}

				return true;
			}


			// Otherwise back closes the page on the key-down event (action 0), and other keys go
			// to the default handling.
			if ( event.getAction ( ) < 1 )
			{
				if ( event.getKeyCode ( ) == KeyEvent.KEYCODE_BACK )
				{
					finish ( );
					return true;
				}
			}
		}
		//-------------  处理是否退出activity/-------------
		return super.dispatchKeyEvent ( event );
	}

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		if(resultCode != RESULT_CANCELED )
		{
			switch ( requestCode )
			{
				case REQUEST_VOICE :
					//添加语音搜索功能
					if(resultCode == RESULT_OK && data != null )
					{
						// The input layout is opened before the box is filled, and only the first
						// recognizer result is used as the key.
						mSearchDefTextView.performClick (); //模拟点击事件
						ArrayList < String > rResults = data
								.getStringArrayListExtra ( RecognizerIntent.EXTRA_RESULTS );
						String content = rResults.get ( 0 );
						mSearchEditText.setText ( content );
						mSearchBtn.performClick (); //模拟点击事件
					}
					break;
			}
		}
	}
}
