/*
 * Lets a company user list, add, rename and delete product categories, each through a background
 * ConvenientShowCatRunnable whose mOperation is "list", "add" or "delete". Each request has its
 * own runnable object, made once on first use and then reused with its fields reset, and its own
 * boolean lock, so a second tap is ignored until that request's IRefreshUIContainer callback
 * clears the lock. After a successful add, delete or rename, clearListView empties the adapter and
 * listItem and starts a fresh "list" request. Row clicks and the context menu read id and name
 * from listItem, so listItem must stay in the same order as the adapter rows.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.adapter.CompanyProductCatAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientShowCatRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 该类用途
 * Activity。Title中有"回退"按钮。
 * 下面有一个EditText，用来输入产品分类名称。
 * 再下面显示一个"添加"的Button，点击这个button，程序会自动检查EditText里面的内容是否为空，是否含非法字符。
 * Activity的剩下的全部显示一个分类List，长按item可以修改或删除该分类。
 *
 */
public class CompanyProductAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
    private CustomProgressDialog mCustomProgressDialog; // 自定义的对话框，与用户交互用。
	private CompanyProductCatAdapter mCompanyProductCatAdapter;
	private EditText mCatName; // 分类名
	private Button mCatBtn; // 添加分类按钮

    private ConvenientShowCatRunnable mConvenientShowCatRunnable; // 列举分类线程
    private List<ConvenientShowCatObject> mConvenientShowCatObjects;
	private ConvenientShowCatRunnable mConvenientAddCatRunnable; // 添加分类线程
	private ConvenientShowCatRunnable mConvenientDeleteCatRunnable; // 删除分类线程
    private TextView mNoInfoView; // 暂无记录里的"暂无记录"显示块。
    
    /**
     * Static, so it is shared by every instance of this activity; fillData and clearListView clear
     * it before each reload so rows are not duplicated.
     */
    private static final LinkedList<HashMap<String, Object>> listItem = new LinkedList<HashMap<String, Object>>();
	private ListView mListView;
	
	/**
	 * Holds the validated name from checkNull, which the add request reads.
	 */
	private String catname = "";
	
	/**
	 * Each lock is set before its thread starts and cleared only in that request's callback, so
	 * repeated taps start no second request meanwhile.
	 */
	private boolean mConvenientAddCatRunnableLock = false; // 锁
	private boolean mConvenientShowCatRunnableLock = false; // 锁
	private boolean mConvenientDeleteCatRunnableLock = false; // 锁
	/**
	 * Never reset, so the five retries cover the whole life of this activity, not each load.
	 */
	private int mConvenientShowCatRetryCount = 0;
	
	/**
	 * "回退"按钮和"添加"按钮的功能
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The add button only validates here; the request is started from checkNull when the
			// name passes.
			switch(v.getId()) {
			case R.id.common_top_back_btn: // 回退
				finish();
				break;
			case R.id.company_add_product_cat_btn: // 添加按钮
				checkNull();
				break;
			default:
				break;
			}
		}
    };
	
    private static final int Requestcode_Edit_CatName = 10;
    
    /**
     * Menu.FIRST is 1, so the rename and delete entries get ids 1 and 2, which
     * onContextItemSelected matches.
     */
    private static final int ITEM1 = Menu.FIRST;
    private static final int ITEM2 = Menu.FIRST + 1;
    
    private View.OnCreateContextMenuListener onCreate = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.Company_Add_Product_Mune_Title));
			menu.add(0, ITEM1, 0, R.string.Company_Add_Product_Mune_Update);
			menu.add(0, ITEM2, 0, R.string.Company_Add_Product_Mune_Detele);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_add_product_cat);
        fillData();
	}
	
	/**
	 * The dialog must exist and the views must be bound before convenientShowCatRunnable runs,
	 * because its callback uses mCustomProgressDialog, mListView and mNoInfoView.
	 */
	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.show();
		initTitle();
		initHead();
        initContent();
        // Clears rows left in the static list by an earlier instance before loading.
        CommonUtil.listClear(listItem);
        convenientShowCatRunnable();
	}
	
	/**
	 * 设置标题布局
	 */
	private void initTitle() {
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTopTitle = (TextView)findViewById(R.id.common_top_title);
        mTopTitle.setText(getString(R.string.Company_Add_Proudct_Top_Title));
	}
	
	/**
	 * 初始化添加栏
	 */
	private void initHead() {
		mCatName = (EditText)findViewById(R.id.company_add_product_cat_name);
		mCatName.setOnKeyListener(CommonUtil.onKey);
		mCatBtn = (Button)findViewById(R.id.company_add_product_cat_btn);
		mCatBtn.setOnClickListener(onClick);
	}
	
	/**
	 * 显示列表内容
	 */
	private void initContent() {
		mListView = (ListView) findViewById(R.id.common_list_view_show);
		// 得到一个自定义的适配器
		mCompanyProductCatAdapter = new CompanyProductCatAdapter(mContext);
        // 将列表添加到listview
		mListView.setAdapter(mCompanyProductCatAdapter);
		// 设置点击监听器
		mListView.setOnItemClickListener(this);
		// A long press opens the rename/delete menu built by onCreate, and the choice arrives in
		// onContextItemSelected.
		mListView.setOnCreateContextMenuListener(onCreate); 
		
		mNoInfoView = (TextView)findViewById(R.id.common_list_view_no_info);
	}
	
	/**
	 * Sends the name checked by checkNull; on success the input is cleared and the list reloaded,
	 * otherwise msg.obj is shown as a toast.
	 */
	private void startCompanyAddProductCatRunnable() {
		if (!mConvenientAddCatRunnableLock) {
			mCustomProgressDialog.show();
			mConvenientAddCatRunnableLock = true;
			// The callback is attached only once; later adds reuse this object and only overwrite
			// its request fields below.
			if (null == mConvenientAddCatRunnable) {
				mConvenientAddCatRunnable = new ConvenientShowCatRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "2131231226");
							clearListView();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mCustomProgressDialog.hide();
						mConvenientAddCatRunnableLock = false;
					}
				});
			}
			mConvenientAddCatRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mConvenientAddCatRunnable.mName = catname;
			mConvenientAddCatRunnable.mOperation = "add";
			new Thread(mConvenientAddCatRunnable).start();
		}
	}
	
    /**
     * Loads the category list for the logged-in user id; the callback hides or shows the
     * empty-state view depending on the result code.
     */
    private void convenientShowCatRunnable() {
    	if (!mConvenientShowCatRunnableLock) {
    		mConvenientShowCatRunnableLock = true;
    		mCustomProgressDialog.show();
        	if (null == mConvenientShowCatRunnable) {
        		mConvenientShowCatRunnable = new ConvenientShowCatRunnable(
        				new IRefreshUIContainer() {
        					
        					@Override
        					public void refreshUI(Message msg) {
        						mNoInfoView.setVisibility(View.GONE);
        						mListView.setVisibility(View.VISIBLE);
        						switch (msg.what) {
        						case 0: // 重新请求列表
        							// A failed list is requested again, at most 5 times.
        							if (mConvenientShowCatRetryCount++ < 5) {
        								// The lock is cleared before the recursive call, otherwise
        								// the lock check at its top would skip the retry. With the
        								// count starting at 0, failures seen at counts 0 to 4
        								// retry, and the sixth failure finds 5 < 5 false and just
        								// hides the dialog.
        								mConvenientShowCatRunnableLock = false;
        								convenientShowCatRunnable();
        								return;
        							}
        							mCustomProgressDialog.hide();
        							break;
        						case 1:
        							// 将查询到的分类信息都存入到mCompanyProductCatAdapter.mConvenientShowCatObject中去，
        							@SuppressWarnings("unchecked")
        							List<ConvenientShowCatObject> temp = (List<ConvenientShowCatObject>) msg.obj;
        							// The same result goes both to the adapter and, as id/name
        							// maps, to listItem, keeping row positions aligned between the
        							// two.
        							mCompanyProductCatAdapter.mConvenientShowCatObject.addAll(temp);
        							mConvenientShowCatObjects = (List<ConvenientShowCatObject>) msg.obj;
        							for (ConvenientShowCatObject item : mConvenientShowCatObjects) {
        								HashMap<String, Object> map = new HashMap<String, Object>();
        								map.put("name", item.sName);
        								map.put("id", item.sId);
        								listItem.add(map);
        							}
        							// 通知Adapte更新
        							mCompanyProductCatAdapter.notifyDataSetChanged();
        							mCustomProgressDialog.hide();
        							break;
        						// An empty result swaps the list for the "no records" view,
        						// undoing the visibility set at the top of this callback.
        						case BaseRunnable.RESULT_EMPTY_DATA:
        							mListView.setVisibility(View.GONE);
        							mNoInfoView.setVisibility(View.VISIBLE);
        							mCustomProgressDialog.hide();
        							break;
        						default:
        							mCustomProgressDialog.hide();
        							break;
        						}
        						mConvenientShowCatRunnableLock = false;
        					}
        				});
        	}
			mConvenientShowCatRunnable.mUid = String.valueOf(ManageData.mConfigObject.sLoginId);
        	mConvenientShowCatRunnable.mOperation = "list";
        	new Thread(mConvenientShowCatRunnable).start();
    	}
	}
    
    /**
     * Called after an add, delete or rename succeeds: empties the input, the adapter's map and
     * list, and listItem, then reloads from the server.
     */
    private void clearListView() {
    	mCatName.setText("");
    	CommonUtil.mapClear(mCompanyProductCatAdapter.mWeakHashMap);
    	mListView.clearTextFilter();
    	CommonUtil.listClear(mCompanyProductCatAdapter.mConvenientShowCatObject);
    	// Setting the adapter again makes the ListView redraw from the now empty adapter before
    	// the new list arrives.
    	mListView.setAdapter(mCompanyProductCatAdapter);
    	CommonUtil.listClear(listItem);
    	convenientShowCatRunnable();
    }
    
    /**
	 * 判断catname是否为空，是否含非法字符
	 */
	private void checkNull() {
		// Trimmed first, so a name of only spaces has length 0 and is rejected by the first check.
		catname = mCatName.getText().toString().trim();
		// A value that CommonUtil.isNull reports as null is replaced by "", which also fails the
		// length check.
		catname = !CommonUtil.isNull(catname) ? catname : "";
		if (catname.length() < 1) {
			mApplicationUtil.ToastShow(mContext, "2131231219");
			mCatName.requestFocus();
		} else if (!CommonUtil.isAlphanumericCharacters(catname)) {
			mApplicationUtil.ToastShow(mContext, "产品分类只能是字母、汉字(包含中文符号)、数字、下划线(不能以下划线开头和结尾)！");
			mCatName.requestFocus();
		} else {
			startCompanyAddProductCatRunnable();
		}
	}
	
	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss(); // 注销掉mCustomProgressDialong
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a rename that returns RESULT_OK reloads the list; a cancelled edit leaves it as it
		// is.
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) {
			case Requestcode_Edit_CatName:
				mCustomProgressDialog.show();
				clearListView();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, CompanyProductPublishActivity.class);
		// The click position indexes listItem directly, which relies on listItem holding the rows
		// in adapter order.
		intent.putExtra("id", listItem.get(position).get("id").toString());
		intent.putExtra("name", listItem.get(position).get("name").toString());
		startActivity(intent);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()){
		case ITEM1:
			// The menu's row id is used as the index into listItem, the same mapping the delete
			// entry uses.
			HashMap<String, Object> map = listItem.get((int)menuInfo.id);
			Intent intent = new Intent(mContext, CompanyProductUpdateActivity.class);
			intent.putExtra("id", map.get("id").toString());
			intent.putExtra("name", map.get("name").toString());
			startActivityForResult(intent, Requestcode_Edit_CatName);
			break;
		case ITEM2:
			startCompanyDeleteProductCatRunnable(listItem.get((int)menuInfo.id).get("id").toString());
			break;
		}
		// The superclass result is returned even for the two handled items.
		return super.onContextItemSelected(item);
	}

	/**
	 * The chosen row's id identifies the category; on success the list is reloaded through
	 * clearListView, and on failure msg.obj is shown.
	 */
	private void startCompanyDeleteProductCatRunnable(final String id) {
		if (!mConvenientDeleteCatRunnableLock) {
			mConvenientDeleteCatRunnableLock = true;
			mCustomProgressDialog.show();
			if (null == mConvenientDeleteCatRunnable) {
				mConvenientDeleteCatRunnable = new ConvenientShowCatRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "2131231246");
							mCustomProgressDialog.show();
							clearListView();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mCustomProgressDialog.hide();
						mConvenientDeleteCatRunnableLock = false;
					}
				});
			}
			mConvenientDeleteCatRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			// mName is taken from the text currently in the input box, not from the selected row's
			// name.
			mConvenientDeleteCatRunnable.mName = mCatName.getText().toString();
			mConvenientDeleteCatRunnable.mId = id;
			mConvenientDeleteCatRunnable.mOperation = "delete";
			new Thread(mConvenientDeleteCatRunnable).start();
		}
	}
	
}
