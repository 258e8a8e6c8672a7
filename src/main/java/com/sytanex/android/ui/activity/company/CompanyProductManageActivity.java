/*
 * Shows the logged-in company's products in a grid, filtered by a row of category buttons built
 * from the server's category list. fillData shows a progress dialog, wires the views and starts a
 * background category request. Its callback builds the buttons and clicks the current one. That
 * click clears the adapter's product list and starts a product request for the category's id. Each
 * request type keeps a boolean lock, set when its thread starts and released in its refreshUI
 * callback. Tapping a product opens an image pager over all loaded products, and the long-press
 * menu can also delete a product, after which the current category is reloaded.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.ConvenientShowProductAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.data.object.ConvenientShowProductObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientShowCatRunnable;
import com.sytanex.android.ui.runnable.ConvenientShowProductRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyProductManageActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private ArrayList<ConvenientShowCatObject> mConvenientShowCat;
	private ConvenientShowCatRunnable mConvenientShowCatRunnable;
	/**
	 * True from the start of a category request until its callback runs; while set, further calls
	 * to convenientShowCatRunnable do nothing.
	 */
	private boolean mConvenientShowCatRunnableLock = false;

	private ConvenientShowProductAdapter mConvenientShowProductAdapter;
	private ConvenientShowProductRunnable mConvenientShowProductRunnable;
	/**
	 * While set, a new product request is not started; its category id is stored in
	 * mPendingProductTypeId instead.
	 */
	private boolean mConvenientShowProductRunnableLock = false;
	/**
	 * Holds only the most recent category requested during a running product fetch, so several
	 * quick clicks leave just the last id here.
	 */
	private String mPendingProductTypeId = null;

	private CustomProgressDialog mCustomProgressDialog;
	private GridView mGridView;
	private TextView mProductNoInfo;
	// 商品顶端分类bar的view树
	private LinearLayout mLinearLayout;
	// 商品顶端的分类的button
	private Button[] mButtons;
	/**
	 * Index shared by mButtons and mConvenientShowCat for the selected category; starting at 0
	 * makes the first automatic click select the leading all-products entry.
	 */
	protected int CurrorPoint = 0;
	/** 商品的起始页 **/
	private int mPage = 1;
	/** 每次加载提取数量 **/
	private int mPageSize = 99;
	/**
	 * Set in initHead and copied into both runnables, so initHead has to run before any request
	 * starts.
	 */
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_product_management);
		fillData();
	}

	private void fillData()
	{
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.show();
		initTitle();
		initHead();
		initContent();
		// Runs last because the category callback reads mUid and the click it triggers uses the
		// adapter and grid created in initContent.
		convenientShowCatRunnable();
	}

	private void initTitle()
	{
		Button mBackBtn = (Button) findViewById(R.id.company_product_management_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initHead()
	{
		mLinearLayout = (LinearLayout) findViewById(R.id.company_product_management_cat);
		mUid = String.valueOf(ManageData.mConfigObject.sLoginId);
	}

	private void initContent()
	{
		mGridView = (GridView) findViewById(R.id.company_product_manage_gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mProductNoInfo = (TextView) findViewById(R.id.company_product_manage_no_info);
		mConvenientShowProductAdapter = new ConvenientShowProductAdapter(mContext);
		mGridView.setAdapter(mConvenientShowProductAdapter);
		mGridView.setOnItemClickListener(this);
		// The menu created here is handled in onContextItemSelected.
		mGridView.setOnCreateContextMenuListener(onCreate);
	}

	private void convenientShowCatRunnable()
	{
		if (!mConvenientShowCatRunnableLock)
		{
			mConvenientShowCatRunnableLock = true;
			mCustomProgressDialog.show();
			// The runnable and its callback are created once; later calls only reset its fields
			// and start a new Thread on the same object.
			if (mConvenientShowCatRunnable == null)
			{
				mConvenientShowCatRunnable = new ConvenientShowCatRunnable(new IRefreshUIContainer()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg)
					{
						// 先释放锁，以便失败时可以重新运行
						mConvenientShowCatRunnableLock = false;
						switch (msg.what)
						{
							case 1:
								builderTypeUI((ArrayList<ConvenientShowCatObject>) msg.obj);
								break;
							case BaseRunnable.RESULT_EMPTY_DATA:
								builderTypeUI(null);
								break;
							default:
								// Allows one retry, because mCountRunShowCat is never reset: the
								// first failure (count 0) runs the request again and sets the
								// count to 1, and a second failure falls back to the all-products
								// button alone.
								if (mCountRunShowCat < 1)
								{
									convenientShowCatRunnable();
									mCountRunShowCat++;
								}
								else
								{
									builderTypeUI(null);
									// Only this branch hides the dialog; on success it stays up
									// until the product callback hides it.
									mCustomProgressDialog.hide();
								}
								break;
						}
					}
				});
			}
			mConvenientShowCatRunnable.mUid = mUid;
			mConvenientShowCatRunnable.mOperation = "list";
			new Thread(mConvenientShowCatRunnable).start();
		}
	}

	/** 重新运行的次数 **/
	private int mCountRunShowCat = 0;

	/**
	 * 添加类别按钮
	 * 
	 * @param ary
	 */
	private void builderTypeUI(ArrayList<ConvenientShowCatObject> ary)
	{
		// 添加【商品分类】按钮
		ConvenientShowCatObject allItem = new ConvenientShowCatObject();
		// This entry always comes first, so the list has at least one item even when ary is null,
		// and mButtons[CurrorPoint] exists for CurrorPoint 0.
		allItem.sId = "0";
		allItem.sName = getString(R.string.Convenient_Cat_Text_Category);
		mConvenientShowCat = new ArrayList<ConvenientShowCatObject>();
		mConvenientShowCat.add(allItem);
		if (ary != null)
		{
			mConvenientShowCat.addAll(ary);
		}
		// 添加商品类别按钮
		// 默认选中
		int CurrorPointsize = mConvenientShowCat.size() - 1;
		mButtons = new Button[mConvenientShowCat.size()];
		// The loop runs b from 0 up to size-1 inclusive, making one button per list entry; for
		// example, three server categories give four buttons, with indices 0 to 3.
		for (int c = CurrorPointsize, b = 0; (c >= b); b++)
		{
			ConvenientShowCatObject item = mConvenientShowCat.get(b);
			mButtons[b] = new Button(mContext);
			mButtons[b].setText(item.sName);
			mButtons[b].setTextSize(14);
			// The tag stores the button's index, which the click handler reads back into
			// CurrorPoint.
			mButtons[b].setTag(b);
			// 0xFFFFFF has an alpha of zero, so the unselected background is transparent.
			mButtons[b].setBackgroundColor(0xFFFFFF);
			mButtons[b].setPadding(10, 3, 10, 5);
			mButtons[b].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					mCustomProgressDialog.show();
					// 移除前区域
					mButtons[CurrorPoint].setBackgroundDrawable(null);
					// 颜色复原
					mButtons[CurrorPoint].setTextColor(Color.rgb(0, 0, 0));
					// 选中现在区域
					Button btn = (Button) view;
					btn.setBackgroundResource(R.drawable.list_item_type);
					btn.setTextColor(Color.rgb(255, 255, 255));
					CurrorPoint = Common.objectToInteger(btn.getTag().toString());
					// The product list is the adapter's field, read also by
					// skipImageContent and the delete flow. Clearing it here lets the new category
					// replace the old results instead of appending to them.
					CommonUtil.listClear(mConvenientShowProductAdapter.mConvenientShowProductObject);
					mConvenientShowProductAdapter.notifyDataSetChanged();

					// Each category starts again from the first page.
					mPage = 1;
					// Both views stay hidden until the product callback chooses between the grid
					// and the no-info label.
					mGridView.setVisibility(View.GONE);
					mProductNoInfo.setVisibility(View.GONE);

					// If a product request is still running, its results are dropped and this
					// category is fetched once it returns.
					convenientShowProductRunnable(mConvenientShowCat.get(CurrorPoint).sId);
				}
			});
			// 添加到View树
			mLinearLayout.addView(mButtons[b]);
		}
		// Triggers the listener above, which styles the button and starts the product request for
		// the selected category.
		mButtons[CurrorPoint].performClick();
	}

	private void convenientShowProductRunnable(String typeId)
	{
		if (!mConvenientShowProductRunnableLock)
		{
			mConvenientShowProductRunnableLock = true;
			mCustomProgressDialog.show();
			if (mConvenientShowProductRunnable == null)
			{
				mConvenientShowProductRunnable = new ConvenientShowProductRunnable(new IRefreshUIContainer()
				{

					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg)
					{
						// A response that arrives while another category is pending is dropped
						// without touching the list or the dialog. For example, if A is clicked
						// and then B before A returns, A's products are never shown and B is
						// fetched next.
						if (mPendingProductTypeId != null)
						{
							String nextTypeId = mPendingProductTypeId;
							mPendingProductTypeId = null;
							mConvenientShowProductRunnableLock = false;
							convenientShowProductRunnable(nextTypeId);
							return;
						}
						mProductNoInfo.setVisibility(View.GONE);
						switch (msg.what)
						{
							case 1:
								mGridView.setVisibility(View.VISIBLE);
								// Appends the results, relying on the click handler having cleared
								// the list, so it holds only this category's products.
								mConvenientShowProductAdapter.mConvenientShowProductObject.addAll((List<ConvenientShowProductObject>) msg.obj);
								Log.i("product===>", String.valueOf(mConvenientShowProductAdapter.mConvenientShowProductObject.size()));
								mConvenientShowProductAdapter.notifyDataSetChanged();
								break;
							case BaseRunnable.RESULT_EMPTY_DATA:
								mGridView.setVisibility(View.GONE);
								mProductNoInfo.setVisibility(View.VISIBLE);
								break;
							default:
								// For any other result code, msg.obj is shown as a toast, and the
								// grid stays hidden from the click.
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						// The dialog is hidden and the lock released only after the result has
						// been applied.
						mCustomProgressDialog.hide();
						mConvenientShowProductRunnableLock = false;
					}
				});
			}
			mConvenientShowProductRunnable.mOperation = "list";
			mConvenientShowProductRunnable.mPage = mPage;
			mConvenientShowProductRunnable.mPageSize = mPageSize;
			mConvenientShowProductRunnable.mPid = typeId;
			mConvenientShowProductRunnable.mUid = mUid;
			new Thread(mConvenientShowProductRunnable).start();
		}
		else
		{
			mPendingProductTypeId = typeId;
		}
	}

	View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.company_product_management_back_btn:
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		skipImageContent(position);
	}

	/**
	 * 图片放大功能
	 * 
	 * @param position
	 */
	private void skipImageContent(int position)
	{
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		// The pager receives a new list built from every loaded product, with position choosing
		// which one it opens first.
		List<ConvenientShowProductObject> prductData = mConvenientShowProductAdapter.mConvenientShowProductObject;
		List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();
		for (int i = 0; i < prductData.size(); i++)
		{
			ShowImageObject item = new ShowImageObject();
			item.sTitle = prductData.get(i).sName;
			item.sImg = prductData.get(i).sSrc;
			item.sDescript = prductData.get(i).sDescript;
			imgData.add(item);
		}
		// ArrayList implements Serializable, so the cast holds for the list itself.
		Serializable serData = (Serializable) imgData;
		bundle.putSerializable("data", serData);
		bundle.putSerializable("curror", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	View.OnCreateContextMenuListener onCreate = new View.OnCreateContextMenuListener()
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			menu.setHeaderTitle(getString(R.string.Company_Add_Product_Mune_Title1));
			// In onContextItemSelected, ITEM1 opens the pager at the pressed item and ITEM2
			// deletes it.
			menu.add(0, ITEM1, 0, R.string.Company_Add_Product_Mune_Update1);
			menu.add(0, ITEM2, 0, R.string.Company_Add_Product_Mune_Detele1);
		}
	};

	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	/**
	 * Set on each menu selection before being read by skipImageContent or productDeleteRunnable.
	 */
	private long mCurrorMenuItem = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu item's id is used directly as an index into the adapter's product list, both for
		// the pager and for choosing which product to delete.
		mCurrorMenuItem = menuInfo.id;
		int menuid = item.getItemId();
		switch (menuid)
		{
			case ITEM1:
				skipImageContent((int) mCurrorMenuItem);
				break;
			case ITEM2:
				productDeleteRunnable();
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	private ConvenientShowProductRunnable mProductDeleteRunnable;
	/**
	 * While a delete is running, another delete request is ignored rather than queued.
	 */
	private boolean mProductRunnableDeleteLock = false;

	private void productDeleteRunnable()
	{
		if (!mProductRunnableDeleteLock)
		{
			mCustomProgressDialog.show();
			mProductRunnableDeleteLock = true;
			if (mProductDeleteRunnable == null)
			{
				mProductDeleteRunnable = new ConvenientShowProductRunnable(new IRefreshUIContainer()
				{
					@Override
					public void refreshUI(Message msg)
					{
						switch (msg.what)
						{
							case 1:
								// On success, the list, the adapter's image map and the grid
								// filter are cleared before reloading, so the deleted item does
								// not remain on screen.
								CommonUtil.listClear(mConvenientShowProductAdapter.mConvenientShowProductObject);
								CommonUtil.mapClear(mConvenientShowProductAdapter.mWeakHashMap);
								mGridView.clearTextFilter();
								mConvenientShowProductAdapter.notifyDataSetChanged();
								// If a product fetch is already running, this reload only becomes
								// the pending category.
								convenientShowProductRunnable(mConvenientShowCat.get(CurrorPoint).sId);
								mApplicationUtil.ToastShow(mContext, "2131231246");
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mProductRunnableDeleteLock = false;
						mCustomProgressDialog.hide();
					}
				});
			}
			// Reads the product id when the request starts, using the index set just before in
			// onContextItemSelected.
			mProductDeleteRunnable.mId = mConvenientShowProductAdapter.mConvenientShowProductObject.get((int) mCurrorMenuItem).sId;
			mProductDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mProductDeleteRunnable.mOperation = "deleteproduct";
			new Thread(mProductDeleteRunnable).start();
		}
	}
}
