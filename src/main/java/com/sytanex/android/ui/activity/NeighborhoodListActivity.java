/*
 * Shows a paged list of neighborhood posts for the community currently set in
 * ManageData.mConfigObject. The list has category and time filters, a footer button for further
 * pages, and entry points to search, community choice, login and publishing. onCreate builds the
 * header, filters and list, then starts a background load of categories and of the first result
 * page. Each load runs a reused runnable on a new Thread and reports back through an
 * IRefreshUIContainer callback. Paging fields (mPage, mPageSize, mPageSizeNum, position) and
 * filter fields (mId, mTime_con) are shared by the listeners, onActivityResult and onResume, and
 * are copied into the runnable just before each start. One lock flag per runnable drops any start
 * made while that kind of request is still running.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.NeighborhoodResultAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodCatObject;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodResultRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborhoodListActivity extends BaseActivity
{

  /**
   * Holds one map per loaded category, keyed "title". It is static, so it outlives a single
   * activity instance, and initDataTypeList clears it before each rebuild.
   */
  private static ArrayList<Map<String, String>>		TypeSelectList = new ArrayList<Map<String, String>>();
  /**
   * Labels shown by the time menu. setTime_con maps them to codes by exact text, so any label
   * changed here must be changed there as well.
   */
  private static String							  []TimeAry =
                                                                              { "不限", "< 一小时", "< 三小时", "< 一天",
          "< 三天", "< 一个月" };
  /**
   * Labels for the category filter menu. Slot 0 is the "all" entry, so menu position p above 0
   * maps to mMessageInfo index p - 1.
   */
  private static String							  []TypeAry2 = { "全部" };
  /**
   * Category titles without the "all" entry, used by the publish menu, so its positions index
   * mMessageInfo directly.
   */
  private static String							  []TypeAry1 = new String[] {};

  // 发布按钮
  private Button									mAddBtn;

  // 标题栏小区名称
  private TextView									mTextView01;

  /**
   * Category filter button; its text shows the chosen category name until reasetData restores the
   * default label.
   */
  private Button									mButton01;

  /**
   * Time filter button; it opens popMenu2 and shows the chosen time label.
   */
  private Button									mButton02;

  /**
   * Button inside the list footer that shows either the "more" label or a load-error label; a tap
   * in either state requests the next page.
   */
  private Button									mButtonMore;

  // 设置适配器
  private NeighborhoodResultAdapter					mNeighborhoodResultAdapter;

  // 设置对象容器
  private ArrayList<NeighborhoodCatObject>			mMessageInfo;

  /**
   * True while a result request runs; startNeighborhoodResultRunnable ignores calls until the
   * callback clears it.
   */
  private boolean									mNeighborhoodResultRunnableLock		= false;

  /**
   * Created lazily on the first start and reused for every later category request.
   */
  private NeighborhoodRunnable						mNeighborhoodCatRunnable;

  /**
   * Reused for every page request; its fields are overwritten before each start, which the lock
   * keeps from happening while a reply is pending.
   */
  private NeighborhoodResultRunnable				mNeighborhoodResultRunnable;

  // 创建ListView对象
  private ListView									mListView01;
  // 显示对话框
  private CustomProgressDialog						mCustomProgressDialog;
  // 显示列表底部一行
  private View										mFooterEnd;

  /**
   * Category filter as text; "-1" means all categories and is turned into an int only when the
   * request is built.
   */
  private String									mId;
  /**
   * Next page number to request, starting at 1; the callback increments it after each page that
   * arrives, so it is 2 once page 1 has arrived.
   */
  private int										mPage						= 1;
  /**
   * Rows per request. It normally equals mPageSizeNum, but after a return from a detail or publish
   * screen it is widened so one request reloads every row already shown.
   */
  private int										mPageSize					= 10;
  /**
   * Normal page size, saved in fillData. It is used to restore mPageSize and to turn a widened
   * page back into a page number.
   */
  private int										mPageSizeNum;

  /**
   * Time filter code sent with the request: -1 for no limit, or 1 to 5 for the later TimeAry
   * labels in order.
   */
  private int										mTime_con					= -1;

  /**
   * Community id the list was loaded for; onResume compares it with the config to notice a
   * community change.
   */
  private String									sCommunityId;

  // 无数据时显示的提示
  private LinearLayout								mLinearLayout;

  // 无数据时显示的发布按钮
  private ImageButton								mImageButton;

  /**
   * Category to publish under. When set, the publish button goes straight to the publish screen
   * instead of showing the category menu.
   */
  private NeighborhoodCatObject						category;

  /**
   * List row index returned by a detail screen. A nonzero value makes the next refresh scroll to
   * that row, and makes the next "more" tap first undo the widened page.
   */
  private int										position;

  /**
   * Publish menu built from TypeAry1; it stays null until categories have loaded.
   */
  private CustomPopMune								popMenu;
  /**
   * Category filter menu; its items are added only once categories arrive.
   */
  private CustomPopMune								popMenu1;
  /**
   * Time filter menu, filled at once from TimeAry.
   */
  private CustomPopMune								popMenu2;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 加载布局文件
    setContentView(R.layout.activity_neighborhood_list_new);
    // fillData must run before the category request because it creates mCustomProgressDialog,
    // which that request shows.
    fillData();
    startNeighborhoodCatRunnable();
  }

  private void fillData()
  {
    CustomProgressDialog.setBackCanncel(false);
    mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

    // Keeps the normal page size so a later widening of mPageSize can be undone.
    mPageSizeNum = mPageSize;

    initHeader();
    initFilter();
    // Runs last because it starts the first result request, whose callback uses the views set up
    // here.
    initContent();

  }

  private void initHeader()
  {
    // 设置后退按钮
    Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
    // The back-button slot serves as the search button; onClick sends its id to
    // NeighborhoodListSearchActivity.
    mBackBtn.setOnClickListener(onClick);
    // 添加按钮图片
    mBackBtn.setBackgroundResource(R.drawable.search_btn);
    // 设置标题
    LinearLayout titlelayout = (LinearLayout) findViewById(R.id.common_top_title_layout);
    // Tapping the title opens CommunityActivity; if the user switches community there, onResume
    // reloads the list.
    titlelayout.setOnClickListener(onClick);
    TextView mTitle = (TextView) findViewById(R.id.common_top_title);
    mTitle.setText(getString(R.string.Neighborhood_Title01));

    mTextView01 = (TextView) findViewById(R.id.common_top_title_community);
    mTextView01.setText(ManageData.mConfigObject.sCommunity);

    // 设置发布按钮
    mAddBtn = (Button) findViewById(R.id.common_top_post_btn);
    mAddBtn.setOnClickListener(onClick);
    mAddBtn.setVisibility(View.VISIBLE);
  }

  private void initFilter()
  {

    mButton01 = (Button) findViewById(R.id.neighborhood_category);
    mButton01.setOnClickListener(onClick);
    // Only the view is prepared here; initDataTypeList adds the category items and the click
    // listener after the categories arrive.
    popMenu1 = new CustomPopMune(mContext, R.layout.adapter_convenient_catlist_chose, R.layout.custom_popmenu_item);

    mButton02 = (Button) findViewById(R.id.neighborhood_time);
    mButton02.setOnClickListener(onClick);
    popMenu2 = new CustomPopMune(mContext, R.layout.adapter_convenient_distancelist_chose, R.layout.custom_popmenu_item);

    // The time choices are fixed, so this menu is filled here and not after a load.
    popMenu2.addItems(TimeAry);
    popMenu2.setOnItemClickListener(popmenuItemClickListener2);

  }

  private void initContent()
  {
    // Records the community this list belongs to, for the check in onResume.
    sCommunityId = ManageData.mConfigObject.sCommunityId;
    this.mListView01 = (ListView) findViewById(R.id.common_list_view_show);
    this.mLinearLayout = (LinearLayout) findViewById(R.id.neighborhood_nothing);
    this.mImageButton = (ImageButton) findViewById(R.id.neighborhood_nothing_publish);
    this.mImageButton.setOnClickListener(onClick);

    // The footer starts with the error label and a hidden button; the first reply sets the normal
    // label and decides visibility from the page count.
    mFooterEnd = this.getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
    this.mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
    this.mButtonMore.setText(R.string.Common_Text_LoadError);
    this.mButtonMore.setVisibility(View.GONE);
    this.mButtonMore.setOnClickListener(onClick);
    mNeighborhoodResultAdapter = new NeighborhoodResultAdapter(mContext);
    // Footer views are added before setAdapter because older Android versions do not accept
    // addFooterView after the adapter is set.
    mListView01.addFooterView(mFooterEnd);
    this.mListView01.setAdapter(mNeighborhoodResultAdapter);
    this.mListView01.setDivider(null);
    this.mListView01.setDividerHeight(0);
    this.mListView01.setFocusable(false);
    // A transparent selector removes the pressed highlight on rows.
    mListView01.setSelector(new ColorDrawable(0));
    // The scroll listener defers image loading until the list stops moving.
    mListView01.setOnScrollListener(onScroll);
    this.mListView01.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {

        // The row position also goes to the detail screen, which can send it back so the list
        // scrolls to the same row after the reload.
        NeighborhoodResultObject item = (NeighborhoodResultObject) parent.getItemAtPosition(position);
        Intent intent = new Intent(mContext, NeighborhoodListInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // A RESULT_OK reply with this code makes onActivityResult reload all rows loaded so far in
        // one widened page.
        startActivityForResult(intent, R.id.requestcode_neighborhoodlist_refresh);

      }
    });

    // 请求数据
    mId = "-1";
    // The first load asks for all categories from page 1, in refresh mode so the list starts
    // empty.
    mPage = 1;
    startNeighborhoodResultRunnable(true);
  }

  private void initDataTypeList()
  {
    // Cleared first so that repeated category loads do not pile up entries in the static list.
    clearSelectList(TypeSelectList);
    // Both arrays are sized from mMessageInfo, which must be non-null here. With three categories,
    // TypeAry2 gets four labels ("all" plus three) and TypeAry1 gets three.
    TypeAry2 = new String[mMessageInfo.size() + 1];
    TypeAry1 = new String[mMessageInfo.size()];
    TypeAry2[0] = "全部";
    for (int i = 0, j = mMessageInfo.size(); i < j; i++)
    {
      TypeAry2[i + 1] = mMessageInfo.get(i).cTitle.toString();
      TypeAry1[i] = mMessageInfo.get(i).cTitle.toString();
      HashMap<String, String> hm = new HashMap<String, String>();
      hm.put("title", mMessageInfo.get(i).cTitle.toString());
      TypeSelectList.add(hm);
    }
    // A new publish menu replaces any earlier one on each category load, so its positions match
    // the current mMessageInfo.
    popMenu = new CustomPopMune(mContext, R.layout.adapter_convenient_catlist_chose, R.layout.custom_popmenu_item);
    popMenu.addItems(TypeAry1);
    popMenu.setOnItemClickListener(popmenuItemClickListener);

    popMenu1.addItems(TypeAry2);
    popMenu1.setOnItemClickListener(popmenuItemClickListener1);
  }

  private void clearSelectList(ArrayList<Map<String, String>> list)
  {
    // A null or empty list is left alone; otherwise each inner map is cleared before the list
    // itself.
    if (list != null && !list.isEmpty())
    {
      for (int i = 0; i < list.size(); i++)
      {
        Map<String, String> map = list.get(i);
        if (map != null)
        {
          CommonUtil.mapClear(map);
        }
      }
      CommonUtil.listClear(list);
    }
  }

  // Button响应监听器
  private View.OnClickListener onClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
      case R.id.common_top_back_btn: // 搜索
        Intent intent = new Intent(mContext, NeighborhoodListSearchActivity.class);
        intent.putExtra("url", "");
        startActivity(intent);
        break;
      case R.id.common_more_btn:
        // The loading label stays until the callback sets either the "more" or the error label.
        mButtonMore.setText(R.string.Common_Text_Loading);
        if (position != 0)
        {
          // Turns the enlarged single page back into normal paging. After a return from a detail
          // screen with 30 items as one page, 30 / 10 + 1 gives mPage 4 with mPageSize back at 10.
          // Only this path resets position to 0.
          mPage = mPageSize / mPageSizeNum + 1;

          mPageSize = mPageSizeNum;

          position = 0;
        }

        // Append mode keeps the rows already shown and leaves the list visible.
        startNeighborhoodResultRunnable(false);
        break;
      case R.id.common_top_title_layout:
        Intent intent1 = new Intent(mContext, CommunityActivity.class);
        startActivity(intent1);
        break;
      // Falls through, so the top publish button and the empty-state publish button share one
      // path.
      case R.id.common_top_post_btn:

      case R.id.neighborhood_nothing_publish:
        // The menu is always anchored at the top publish button, even when the empty-state button
        // was tapped.
        v = mAddBtn;
        // An empty login key means no user is logged in; the login result comes back under
        // requestcode_neilogin.
        if ("".equals(ManageData.mConfigObject.sLoginKey))
        {
          userLogin();
        }
        else if (!"".equals(ManageData.mConfigObject.sLoginKey))
        {
          // Publishing is allowed only when the community being viewed is the user's own
          // community.
          boolean setPublic = getCanPublic();
          if (setPublic)
          {
            // With no category chosen yet, the user picks one from popMenu. If categories are not
            // loaded, they are requested again instead, and the menu appears only on a later tap.
            if (category == null)
            {
              if (popMenu != null)
              {
                popMenu.showAsDropDown(v);
              }
              else
              {
                startNeighborhoodCatRunnable();
              }
            }
            else
            {
              // A category already chosen through the filter skips the menu.
              Intent intent2 = new Intent(mContext, NeighborhoodListInfoPublishActivity.class);
              Bundle bundle2 = new Bundle();
              bundle2.putSerializable("category", category);
              intent2.putExtras(bundle2);
              startActivityForResult(intent2, R.id.requestcode_neighborhoodlist_refresh);
            }
          }
          else
          {
            mApplicationUtil.ToastShow(mContext, "您不在当前小区，不能发布\n\n可进'个人中心'设置'我的小区'");
          }

        }
        break;
      case R.id.neighborhood_category:
        // The category button opens NeighborhoodActivity, not popMenu1. The chosen id and name
        // come back in onActivityResult.
        Intent intent2 = new Intent();
        intent2.setClass(NeighborhoodListActivity.this, NeighborhoodActivity.class);
        startActivityForResult(intent2, R.id.requestcode_neighborhood_cat_back_refresh);
        break;
      case R.id.neighborhood_time:
        popMenu2.showAsDropDown(v);
        break;
      }
    }
  };

  private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener()
  {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

      // The position indexes mMessageInfo directly because TypeAry1 has no "all" entry.
      category = mMessageInfo.get(position);

      if (category != null)
      {
        Intent intent = new Intent(mContext, NeighborhoodListInfoPublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        intent.putExtras(bundle);
        startActivityForResult(intent, R.id.requestcode_neighborhoodlist_refresh);
        // Cleared so that the next publish tap shows the menu again instead of reusing this
        // choice.
        category = null;
      }
      popMenu.dismiss();

    }
  };

  private AdapterView.OnItemClickListener popmenuItemClickListener1 = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      popMenu1.setPosition(position);
      // For position 0 this is the "all" label, which stays the button text.
      String categoryName = parent.getAdapter().getItem(position).toString();
      // Any new category choice resets the filter, the page and the page size before the reload.
      mId = "-1";
      mPage = 1;
      mPageSize = mPageSizeNum;
      category = null;
      // Positions after 0 shift down by one: position 2 selects mMessageInfo index 1.
      if (position != 0)
      {
        int positionId = position - 1;
        if (positionId < 0)
        {
          positionId = 0;
        }

        categoryName = mMessageInfo.get(positionId).cTitle;

        // The chosen filter category also becomes the publish category, so the publish button then
        // skips the menu.
        category = mMessageInfo.get(positionId);
        mId = mMessageInfo.get(positionId).cId;
      }
      mButton01.setText(categoryName);
      startNeighborhoodResultRunnable(true);
      popMenu1.dismiss();
    }
  };

  private AdapterView.OnItemClickListener popmenuItemClickListener2 = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      popMenu2.setPosition(position);
      // This local variable hides the category field; here it holds the time label.
      String category = parent.getAdapter().getItem(position).toString();

      mButton02.setText(category);
      // The code is found from the label text, not from the menu position.
      setTime_con(category);
      mPage = 1;
      mPageSize = mPageSizeNum;
      startNeighborhoodResultRunnable(true);
      popMenu2.dismiss();
    }
  };

  // List滚动监听器
  private AbsListView.OnScrollListener    onScroll          = new AbsListView.OnScrollListener()
                                                {
                                                  @Override
                                                  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                      int totalItemCount)
                                                  {
                                                  }

                                                  // For each visible row that carries a ViewHolder tag
                                                  // and a position tag, this starts async loading of
                                                  // the avatar and the picture whose URLs are stored
                                                  // as tags on their views. Rows without either tag
                                                  // are skipped.
                                                  private void showImage(AbsListView view)
                                                  {
                                                    NeighborhoodResultAdapter.ViewHolder mViewHolder = null;
                                                    int count = view.getChildCount();
                                                    for (int i = 0; i < count; i++)
                                                    {
                                                      mViewHolder = (NeighborhoodResultAdapter.ViewHolder) view.getChildAt(i).getTag(
                                                          R.id.Adapter_Tag_ViewHolder);
                                                      if (mViewHolder != null)
                                                      {
                                                        Object positionObj = view.getChildAt(i).getTag(
                                                            R.id.Adapter_Tag_Position);
                                                        if (positionObj != null)
                                                        {
                                                          int position = Common.objectToInteger(positionObj);
                                                          // Only rows below mPageSize * mPage qualify: with
                                                          // mPage 3 after two pages of 10, the limit is 30.
                                                          if (position < mPageSize * mPage)
                                                          {
                                                            Object headObj = mViewHolder.userimg.getTag();
                                                            if (headObj != null)
                                                            {
                                                              String head = (String) headObj;
                                                              ApplicationUtil.getManageData().mAsynImageLoader
                                                                  .showImageAsyn(mViewHolder.userimg, head, -1);
                                                            }
                                                            Object picObj = mViewHolder.img.getTag();
                                                            if (picObj != null)
                                                            {
                                                              String pic = (String) picObj;
                                                              ApplicationUtil.getManageData().mAsynImageLoader
                                                                  .showImageAsyn(mViewHolder.img, pic, -1);
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }

                                                  @Override
                                                  public void onScrollStateChanged(AbsListView view, int scrollState)
                                                  {
                                                    // Images load only when scrolling stops;
                                                    // ListIsScroll records whether the list is moving.
                                                    switch (scrollState)
                                                    {
                                                    // 当不滚动时
                                                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                                      ListIsScroll = false;
                                                      showImage(view);
                                                      break;
                                                    // 当开始滑动
                                                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                                      ListIsScroll = true;
                                                      break;
                                                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                                      ListIsScroll = true;
                                                      break;
                                                    }
                                                  }
                                                };

  private boolean getCanPublic()
  {
    return ManageData.mConfigObject.myCommunityId.equals(ManageData.mConfigObject.sCommunityId);
  }

  private void userLogin()
  {
    Intent intent = new Intent(mContext, UserLoginActivity.class);
    // The extra names the caller for the login screen, whose reply is read for an isRefresh flag.
    intent.putExtra("mActivity", "mNeighborhoodCategoryShowActivity");
    startActivityForResult(intent, R.id.requestcode_neilogin);
  }

  protected void setTime_con(String category)
  {
    // An unknown label leaves mTime_con unchanged.
    if ("不限".equals(category))
    {
      mTime_con = -1;
    }
    else if ("< 一小时".equals(category))
    {
      mTime_con = 1;
    }
    else if ("< 三小时".equals(category))
    {
      mTime_con = 2;
    }
    else if ("< 一天".equals(category))
    {
      mTime_con = 3;
    }
    else if ("< 三天".equals(category))
    {
      mTime_con = 4;
    }
    else if ("< 一个月".equals(category))
    {
      mTime_con = 5;
    }
  }

  /**
   * Restores both filters and their button labels to the defaults and moves each menu's
   * highlighted entry back to 0. mPage and mPageSize are left to the caller.
   */
  private void reasetData()
  {
    mTime_con = -1;

    mId = "-1";

    mButton01.setText("分类");

    mButton02.setText("时间");

    position = 0;

    if (popMenu2 != null)
    {
      popMenu2.setPosition(position);
    }
    if (popMenu1 != null)
    {
      popMenu1.setPosition(position);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK replies act; cancelled screens leave the list as it is.
    if (resultCode == Activity.RESULT_OK)
    {
      switch (requestCode)
      {
      case R.id.requestcode_neilogin:
        // The login screen's isRefresh flag decides whether the community label and the list are
        // reloaded.
        boolean isRefresh = data.getBooleanExtra("isRefresh", false);
        if (isRefresh)
        {
          mTextView01.setText(ManageData.mConfigObject.sCommunity);
          mPage = 1;
          startNeighborhoodResultRunnable(true);

        }
        break;
      case R.id.requestcode_neighborhood_cat_back_refresh:
        if (resultCode == Activity.RESULT_OK)
        {
          String catId = data.getStringExtra("catId");
          String catName = data.getStringExtra("catName");
          // A missing id or name leaves the current filter unchanged.
          if (CommonUtil.strIsNull(catId) || CommonUtil.strIsNull(catName))
          {
            return;
          }
          mId = catId;
          mPage = 1;
          mPageSize = mPageSizeNum;
          mButton01.setText(catName);
          startNeighborhoodResultRunnable(true);
        }
        break;
      case R.id.requestcode_neighborhoodlist_refresh:
        // Widens the page to cover every row shown. After three pages of 10, mPage is 4, so one
        // request asks for 40 rows as page 1.
        mPageSize = mPage * mPageSize;
        mPage = 1;
        if (data != null)
        {
          // Without a position extra the list does not scroll after the reload.
          position = data.getIntExtra("position", 0);
        }
        startNeighborhoodResultRunnable(true);
        break;
      }
    }
  }

  protected void onResume()
  {
    // When the community is unchanged, nothing is reloaded; otherwise filters reset and the new
    // community loads from page 1.
    if (sCommunityId.equals(ManageData.mConfigObject.sCommunityId))
    {
      super.onResume();
    }
    else
    {
      reasetData();
      mPage = 1;
      mTextView01.setText(ManageData.mConfigObject.sCommunity);
      sCommunityId = ManageData.mConfigObject.sCommunityId;
      // Rows of the old community are dropped at once; the refresh below clears the same list
      // again before the request.
      CommonUtil.listClear(mNeighborhoodResultAdapter.mNeighborhoodResultObjects);
      startNeighborhoodResultRunnable(true);
      super.onResume();
    }

  };

  @Override
  protected void onDestroy()
  {
    // The dialog is dismissed so it does not outlive the activity's window.
    mCustomProgressDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Counts failed category loads; it is never reset, so at most five retries happen in the
   * activity's lifetime before a toast is shown.
   */
  private int mGetCatNum = 0;

  private boolean mNeighborhoodCatRunnableLock = false;

  private void startNeighborhoodCatRunnable()
  {
    if (!mNeighborhoodCatRunnableLock)
    {
      mCustomProgressDialog.show();
      mNeighborhoodCatRunnableLock = true;
      if (mNeighborhoodCatRunnable == null)
      {
        mNeighborhoodCatRunnable = new NeighborhoodRunnable(new IRefreshUIContainer()
        {

          @Override
          public void refreshUI(Message msg)
          {
            switch (msg.what)
            {
            case 0:
              if (mGetCatNum < 5)
              {
                mGetCatNum++;
                // The lock is released first so that the retry passes the check in
                // startNeighborhoodCatRunnable.
                mNeighborhoodCatRunnableLock = false;
                startNeighborhoodCatRunnable();
              }
              else
              {
                mApplicationUtil.ToastShow(mContext, "分类多次请求失败，请退出重启软件");
              }
              break;
            case 1:
              // A null list keeps the earlier categories, but the menus are rebuilt either way.
              ArrayList<NeighborhoodCatObject> mlist = (ArrayList<NeighborhoodCatObject>) msg.obj;
              if (mlist != null)
                mMessageInfo = mlist;
              initDataTypeList();
              break;
            default:
              mApplicationUtil.ToastShow(mContext, msg.obj.toString());
              break;
            }
            mNeighborhoodCatRunnableLock = false;
            mCustomProgressDialog.hide();
          }
        });
      }
      // The community id is what this runnable receives in mCity.
      mNeighborhoodCatRunnable.mCity = sCommunityId;
      new Thread(mNeighborhoodCatRunnable).start();
    }
  }

  private void startNeighborhoodResultRunnable(final boolean isRefresh)
  {
    if (!mNeighborhoodResultRunnableLock)
    {
      mNeighborhoodResultRunnableLock = true;

      mCustomProgressDialog.show();
      // 判断是否刷新
      int vsmode = View.VISIBLE;

      // Refresh mode clears the rows and hides the list until the reply; append mode keeps rows
      // visible.
      if (isRefresh)
      {
        mListView01.clearTextFilter();
        CommonUtil.listClear(mNeighborhoodResultAdapter.mNeighborhoodResultObjects);
        vsmode = View.GONE;
      }

      mListView01.setVisibility(vsmode);

      if (mNeighborhoodResultRunnable == null)
      {
        mNeighborhoodResultRunnable = new NeighborhoodResultRunnable(new IRefreshUIContainer()
        {

          @Override
          public void refreshUI(Message msg)
          {
            // A reply for a community left meanwhile is dropped and the current one loaded.
            if (mNeighborhoodResultRunnable.mCid != Common.objectToInteger(ManageData.mConfigObject.sCommunityId))
            {
              mNeighborhoodResultRunnableLock = false;
              startNeighborhoodResultRunnable(true);
              return;
            }
            mButtonMore.setText(R.string.Common_Text_More);
            mLinearLayout.setVisibility(View.GONE);
            mListView01.setVisibility(View.VISIBLE);

            switch (msg.what)
            {
            case 1:
              if (mPage == 1 && !mListView01.isStackFromBottom())
              {
                mListView01.setStackFromBottom(true);
              }
              mListView01.setStackFromBottom(false);
              int vsmode = View.VISIBLE;
              // msg.arg1 serves as the last page number. With arg1 3, replies for pages 1 and 2
              // show the footer and the reply for page 3 hides it.
              if (mPage >= msg.arg1)
              {
                vsmode = View.GONE;
              }
              // mPage advances only on a successful reply, so a failed "more" retries the same
              // page.
              mPage++;
              mFooterEnd.setVisibility(vsmode);
              mButtonMore.setVisibility(vsmode);
              List<NeighborhoodResultObject> mlist = (ArrayList<NeighborhoodResultObject>) msg.obj;
              // saveUserRead runs after mPage++, which is why it looks for mPage 2 to detect the
              // first page.
              if (mlist != null)
              {
                // 存储
                saveUserRead(mlist);
                mNeighborhoodResultAdapter.mNeighborhoodResultObjects.addAll(mlist);
                // The reply list is emptied after its rows are copied into the adapter.
                CommonUtil.listClear(mlist);
              }
              mNeighborhoodResultAdapter.notifyDataSetChanged();
              // After a widened reload, the list scrolls back to the row the detail screen
              // reported.
              if (isRefresh && position != 0)
              {
                mListView01.setSelection(position);
              }
              break;
            // An empty first page shows the empty-state panel with its publish button; an empty
            // later page only hides the footer.
            case BaseRunnable.RESULT_EMPTY_DATA:
              mFooterEnd.setVisibility(View.GONE);
              mButtonMore.setVisibility(View.GONE);
              if (mPage == 1)
              {
                mLinearLayout.setVisibility(View.VISIBLE);
                mListView01.setVisibility(View.GONE);
              }
              break;
            // Any other result shows the reply's text and leaves the error label on the footer, so
            // a tap retries the same page.
            default:
              mApplicationUtil.ToastShow(mContext, msg.obj.toString());
              mListView01.setVisibility(View.VISIBLE);
              mFooterEnd.setVisibility(View.VISIBLE);
              mButtonMore.setText(R.string.Common_Text_LoadError);
              mButtonMore.setVisibility(View.VISIBLE);
              break;
            }

            mCustomProgressDialog.hide();
            // The lock is released last, after all UI updates.
            mNeighborhoodResultRunnableLock = false;
          }
        });
      }
      // The request fields are copied from the current state at start time, so changes made while
      // the request runs apply only to the next request.
      mNeighborhoodResultRunnable.mCity = ManageData.mConfigObject.sCity;
      mNeighborhoodResultRunnable.mCid = Common.objectToInteger(ManageData.mConfigObject.sCommunityId);

      mNeighborhoodResultRunnable.mPage = mPage;
      mNeighborhoodResultRunnable.mPageSize = mPageSize;
      // The text "-1" becomes -1, meaning all categories.
      mNeighborhoodResultRunnable.mCatid = Common.objectToInteger(mId);
      mNeighborhoodResultRunnable.mTime_con = mTime_con;

      new Thread(mNeighborhoodResultRunnable).start();
    }

  }

  /**
   * Keeps, per city and community, the id of the first post on the first unfiltered page in a
   * config string of "key=value#" entries keyed "cityId_communityId". For example, "5_12=880#"
   * with a new first id 901 for city 5 and community 12 becomes "5_12=901#".
   */
  private void saveUserRead(List<NeighborhoodResultObject> mlist)
  {
    // Runs only with no category filter, no time filter, and mPage equal to 2, that is right after
    // the first page arrived.
    if (Common.objectToInteger(mId) == -1 && mTime_con == -1&&mPage==2)
    {
      Map<String, String> mNeighborhoodMsgIdMap = new HashMap<String, String>();
      // 不存储未能定位的信息
      if (CommonUtil.strIsNull(ManageData.mConfigObject.sCityId) || CommonUtil.strIsNull(ManageData.mConfigObject.sCommunityId))
      {
        return;
      }
      if (!CommonUtil.strIsNull(ManageData.mConfigObject.mNeighborhoodMsgIdMapString))
      {
        String[] sText = ManageData.mConfigObject.mNeighborhoodMsgIdMapString.split("#");
        for (String string : sText)
        {
          String[] keyText = string.split("=");
          // Entries without an "=" part are dropped when the string is parsed.
          if (keyText.length >= 2)
          {
            String key = keyText[0];
            String value = keyText[1];
            mNeighborhoodMsgIdMap.put(key, value);
          }
        }
      }

      String neighborMsgMapKey = String.format("%s_%s", ManageData.mConfigObject.sCityId, ManageData.mConfigObject.sCommunityId);
      // mlist must be non-empty here; an empty first id is stored as "0".
      mNeighborhoodMsgIdMap.put(neighborMsgMapKey, CommonUtil.strIsNull(mlist.get(0).sId) ? "0" : mlist.get(0).sId);

      StringBuffer sb = new StringBuffer();
      // HashMap order decides the order of entries in the rebuilt string, and each entry ends with
      // "#".
      for (Object obj : mNeighborhoodMsgIdMap.keySet())
      {
        if (obj != null)
        {
          Object key = obj;
          Object value = mNeighborhoodMsgIdMap.get(key);

          sb.append(key.toString() + "=" + value.toString());
          sb.append("#");
        }
      }
      ManageData.mConfigObject.mNeighborhoodMsgIdMapString = sb.toString();
      // Writes the updated config so the stored ids persist.
      ManageData.mConfigObject.save();
    }

  }
}
