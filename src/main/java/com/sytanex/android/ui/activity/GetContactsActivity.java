/*
 * Lets the user pick a phone number from the device contacts and returns it to the calling
 * activity as the "phone" extra of an OK result. On start, the list of already-invited numbers is
 * fetched on a background thread, and its callback then loads the contacts. Contacts come from the
 * cache file contactlists.cts when it yields entries; otherwise a background runnable queries the
 * contacts provider, sorts the result, shows it and rewrites the cache. Every load fills the
 * static mList, and dealData then marks invited entries before handing the list to the adapter. A
 * side bar of letters scrolls the list and briefly shows the touched letter in an overlay.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.adapter.GetContactsAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.PhoneObject;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomSideBar;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.GetInvitedListRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.DialogUtil;
import com.sytanex.android.ui.util.PinYinHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class GetContactsActivity extends BaseActivity {
	/**
	 * Static, so it is shared with every instance of this activity and outlives any single one;
	 * the cache read replaces it, and the contacts thread, onDestroy and the refresh button clear
	 * it.
	 */
	public static ArrayList<PhoneObject> mList = new ArrayList<PhoneObject>();
	private String phone = "";
	/**
	 * Guards startGetContactsRunnable so a second load is ignored while one is running; it is
	 * released on a cache hit or when the contacts callback runs.
	 */
	private boolean mLock = false;
	/**
	 * Set on the first call to getInvitedListRunnable and not cleared in this class, so only that
	 * first call starts a thread.
	 */
	private boolean mGetInvitedListRunnableLock = false;
	private Button mIsRefresh;
	private Button mBackBtn;
	/**
	 * Numbers of already-invited contacts; null when the invited-list request reported anything
	 * other than what 1.
	 */
	private ArrayList<String> phonelist = null;
	/**
	 * Static cursors are used by the contacts thread and are closed and nulled once each query has
	 * been walked.
	 */
	private static Cursor cursor = null, phoneCursor = null;
	private GetContactsAdapter mAdapter;
	private ListView mlistView;
	private TextView mContactsLetter;
	private CustomSideBar mCustomSideBar;
	private GetContactsRunnable mRunnable;
	private GetInvitedListRunnable mGetInvitedListRunnable;
	private OverlayRunnable mOverlayRunnable = new OverlayRunnable();
	private Handler myHandler = new Handler();
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_getcontacts);
		fillData();
	}

	private void initVar() {
		// 初始化进度条
		CustomProgressDialog.setBackCanncel(false);
		// The dialog is created before setContentView, and setBackCanncel(false) is called before
		// createDialog so it applies to this dialog.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void fillData() {
		mIsRefresh = (Button) findViewById(R.id.getcontacts_refresh);
		mBackBtn = (Button) findViewById(R.id.top_back);
		mIsRefresh.setOnClickListener(onClick);
		mBackBtn.setOnClickListener(onClick);

		// getUI must run before any load because dealData and the cache path use mAdapter and
		// mCustomSideBar.
		getUI();

		getInvitedListRunnable();
	}

	/**
	 * 获得“已被邀请”的数据
	 */
	private void getInvitedListRunnable() {
		if (!mGetInvitedListRunnableLock) {
			mGetInvitedListRunnableLock = true;
			if (mGetInvitedListRunnable == null) {
				mGetInvitedListRunnable = new GetInvitedListRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									phonelist = (ArrayList<String>) msg.obj;
									break;

								default:
									phonelist = null;
									break;
								}
								// Contacts are loaded only after the invited list arrives, on
								// success or failure, so that setInviteFlag can see phonelist.
								startGetContactsRunnable(false);
							}
						});
			}
			// The login key is refreshed before each start because the runnable object is reused.
			mGetInvitedListRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			new Thread(mGetInvitedListRunnable).start();
		}
	}

	/**
	 * 读取通讯录
	 * 
	 * @param isRefresh 是否为用户手动刷新
	 */
	private void startGetContactsRunnable(boolean isRefresh) {
		if (!mLock) {
			mLock = true;
			mCustomProgressDialog.show();

			// 1、如果不是用户手动刷新数据，则先从缓存中读取通讯录数据
			if (!isRefresh) {
				// 判断缓存文件存在否
				boolean fileExists = CommonUtil
						.fileIsExists(ApplicationUtil.getApplicationContextObj().getCacheDir() + "/contactlists.cts");
				if (fileExists) {
					// 从缓存读取通讯录
					readContactsCache();
				}
				// Because mList is static, entries left by an earlier load also count as a hit,
				// and no query runs.
				if (!mList.isEmpty()) {
					dealData(mList);
					mAdapter.notifyDataSetChanged();
					mLock = false;
					mCustomProgressDialog.hide();
					return;
				}
			}

			if (mRunnable == null) {
				mRunnable = new GetContactsRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						if (msg.what == 1) {
							// dealData runs before the cache is saved; saveContactsCache writes
							// the same mList, so any invite flags set there are stored too.
							dealData(mList);

							// 2、保存通讯录缓存
							saveContactsCache();
						}
						// The lock is released and the dialog hidden even when msg.what is not 1.
						mLock = false;
						mCustomProgressDialog.hide();
					}
				});
			}
			new Thread(mRunnable).start();
		}
	}

	/**
	 * 设置邀请标识
	 * 
	 * @param xxlist 通讯录数据
	 */
	private ArrayList<PhoneObject> setInviteFlag(ArrayList<PhoneObject> xxlist) {
		// 若“已被邀请”数据不为空，将相同数据标识
		if (phonelist != null && !phonelist.isEmpty()) {
			// Flags are changed in place on the shared list, and the same list is returned.
			// Section header rows (isTagBar) are left alone. When phonelist is null or empty,
			// existing flags, including any read from the cache, are kept.
			for (int i = 0; i < xxlist.size(); i++) {
				PhoneObject po = xxlist.get(i);

				// SIDEBAR不做处理
				if (!po.isTagBar) {
					po.isInvited = false;
					// The contact's number is passed through CommonUtil.strRemoveBlank before the
					// lookup, so phonelist entries must be in that same form to match.
					if (phonelist.contains(CommonUtil.strRemoveBlank(po.mPhone)))
						po.isInvited = true;
				}
			}
		}
		return xxlist;
	}

	private void dealData(ArrayList<PhoneObject> allContactsList) {
		// An empty or null list leaves the adapter and side bar unchanged, so the side bar stays
		// in its layout state.
		if (allContactsList != null && !allContactsList.isEmpty()) {
			ArrayList<PhoneObject> newDataList = setInviteFlag(allContactsList);
			mAdapter.setListData(newDataList);
			mAdapter.notifyDataSetChanged();

			// 设置拼音提示框可见
			mCustomSideBar.setVisibility(View.VISIBLE);
		}
	}

	private void getUI() {
		mlistView = (ListView) findViewById(R.id.getcontacts_list);
		mAdapter = new GetContactsAdapter(mContext);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhoneObject po = (PhoneObject) parent.getAdapter().getItem(
						position);
				// Choosing a row finishes the activity at once with that row's number.
				phone = po.mPhone;
				onFinishRefresh();
			}
		});

		mContactsLetter = (TextView) findViewById(R.id.getcontacts_letter);
		mCustomSideBar = (CustomSideBar) findViewById(R.id.getcontacts_customSideBar);
		mCustomSideBar.setOnTouchingLetterChangedListener(onTouch);
	}

	/**
	 * 从本地缓存读取通讯录
	 */
	private void readContactsCache() {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(
					ApplicationUtil.getApplicationContextObj().getCacheDir() + "/contactlists.cts")) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only ArrayList and PhoneObject classes are resolved. Any other class in the
					// stream raises InvalidClassException, which the IOException handler catches,
					// so mList keeps its prior contents.
					String name = desc.getName();
					if (!ArrayList.class.getName().equals(name)
							&& !PhoneObject.class.getName().equals(name)) {
						throw new InvalidClassException(name,
								"unexpected class in contacts cache");
					}
					return super.resolveClass(desc);
				}
			};
			@SuppressWarnings("unchecked")
			ArrayList<PhoneObject> lists = ((ArrayList<PhoneObject>) in
					.readObject());
			// The deserialized list replaces the static mList rather than being merged into it.
			mList = lists;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存通讯录到磁盘缓存
	 */
	private static void saveContactsCache() {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(
					ApplicationUtil.getApplicationContextObj().getCacheDir() + "/contactlists.cts"));
			// The whole static list is serialized, overwriting any earlier cache file.
			out.writeObject(mList);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static list and the adapter's list, so the next instance starts empty
		// unless the cache supplies data.
		CommonUtil.listClear(mList);
		CommonUtil.listClear(mAdapter.mList);
		mCustomProgressDialog.dismiss();
		mCustomSideBar.clearLetter();
		super.onDestroy();
	}

	/**
	 * 回调处理
	 */
	private void onFinishRefresh() {
		Intent mIntent = new Intent();
		mIntent.putExtra("phone", phone);
		this.setResult(Activity.RESULT_OK, mIntent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Sets the result from phone, which is still "" if no row was picked, before the default
		// back handling finishes the activity.
		onFinishRefresh();
		super.onBackPressed();
	}

	/**
	 * 隐藏屏幕中间显示的字母
	 */
	class OverlayRunnable implements Runnable {
		@Override
		public void run() {
			mContactsLetter.setVisibility(View.GONE);
		}
	}

	/**
	 * 动作处理
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				onFinishRefresh();
				break;
			case R.id.getcontacts_refresh:
				DialogUtil.getINTERNAL().showYesNo(
						mContext,
						0,
						R.string.Dialog_Exit_GetContacts_Title,
						R.string.Dialog_Exit_GetContacts_Message,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// After the user confirms, the list is emptied and the contacts
								// are reloaded from the provider with isRefresh true.
								CommonUtil.listClear(mList);
								mlistView.clearTextFilter();
								startGetContactsRunnable(true);
							}
						});
				break;
			default:
				break;
			}
		}
	};

	CustomSideBar.OnTouchingLetterChangedListener onTouch = new CustomSideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// For "#", position stays 0 and the list jumps to the top. For other letters, position
			// is the index of the first header row whose CharIndex matches, or len if none
			// matches, in which case no scroll happens. Example: with 6 rows and the "C" header at
			// index 3, the list goes to row 3.
			int position = 0;
			int len = mAdapter.mList.size();
			if (!s.equals("#")) {
				// 该字母首次出现的位置
				while (position < len) {
					if (mAdapter.mList.get(position).isTagBar
							&& mAdapter.mList.get(position).CharIndex.equals(s)) {
						break;
					} else {
						position++;
					}
				}
				if (len < 1)
					return;
			}
			if (position < len)
				mlistView.setSelection(position);

			mContactsLetter.setText(s);
			mContactsLetter.setVisibility(View.VISIBLE);
			// Removing the pending hide first restarts the 1500 ms timer, so the overlay stays
			// while the user keeps sliding.
			myHandler.removeCallbacks(mOverlayRunnable);
			myHandler.postDelayed(mOverlayRunnable, 1500);
		}
	};

	/**
	 * 提取通讯录
	 */
	private class GetContactsRunnable extends BaseRunnable implements Runnable {
		private static final String mTag = "GetContactsRunnable";
		public IRefreshUIContainer mIRefreshUIContainer;

		public GetContactsRunnable(IRefreshUIContainer iRefreshUIContainer) {
			mIRefreshUIContainer = iRefreshUIContainer;
		}

		/**
		 * This Handler binds to the looper of the thread that constructs the runnable, so
		 * refreshUI runs there and not on the worker thread.
		 */
		public Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				mIRefreshUIContainer.refreshUI(msg);
			}
		};

		@Override
		public void run() {
			Message msg = new Message();
			readContactsBook();

			// Sorting happens on the worker thread before the callback, so the adapter receives
			// the list already ordered.
			PinYinHelper.sortData(mList);

			msg.what = 1;
			myHandler.sendMessage(msg);
		}

		private void readContactsBook() {
			// Reads straight into the shared static list, which the UI thread may also be showing
			// during the query.
			CommonUtil.listClear(mList);
			cursor = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);

			if (cursor.moveToFirst()) {
				int idColumn = cursor
						.getColumnIndex(ContactsContract.Contacts._ID);
				int displayNameColumn = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				do {
					String contactId = cursor.getString(idColumn);
					String disPlayName = cursor.getString(displayNameColumn);

					int haveHone = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// Only contacts flagged as having a phone number get the per-contact phone
					// query.
					if (haveHone >= 1) {
						phoneCursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?",
										new String[] { contactId },
										null);
						int phones = phoneCursor.getCount();
						if (phoneCursor.moveToFirst()) {
							// One PhoneObject is added per phone row, so a contact with two
							// numbers yields two entries sharing mId and mName. The loop ends
							// after count rows or when moveToNext fails, whichever comes first.
							for (int n = 0; n <= phones - 1;) {
								PhoneObject mObj = new PhoneObject();
								mObj.mId = contactId;
								mObj.mName = disPlayName;
								String phoneNumber = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								mObj.mPhone = phoneNumber;
								mList.add(mObj);
								n++;
								if (!phoneCursor.moveToNext())
									break;
							}
						}
						phoneCursor.close();
						phoneCursor = null;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			cursor = null;
		}
	}
}
