/*
 * Shows a user's albums as a list of groups, each outer row holding a day and month header above a
 * nested ListView of that group's albums. Groups are appended with addPhoneCatItem into
 * mUserAlbumsObject.cList. getView turns the bound group into maps with initData, binds them
 * through MySimpleAdapter, then sizes the nested list so every item fits inside the outer row.
 * Tapping a nested item hands its map to startUserAlbumsPhotoRunnable, which runs
 * UserAlbumsPhotoRunnable on a new thread. Its callback either opens ImagePagerActivity through
 * showImage or shows a toast, then clears the busy flag and hides the activity's progress dialog.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.data.object.UserAlbumsListObject;
import com.sytanex.android.data.object.UserAlbumsObject;
import com.sytanex.android.data.object.UserAlbumsPhotoObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserAlbumsActivity;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserAlbumsPhotoRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAlbumsAdapter extends BaseAdapter{
	public Context mContext;
	public int mUid=0;
	public int mPage=0;
	public int mPagesize=0;
	private UserAlbumsPhotoRunnable mUserAlbumsPhotoRunnable;
	/**
	 * Set before a photo request starts and cleared only in its callback, so taps that arrive
	 * while a request is pending are ignored.
	 */
	private boolean mUserAlbumsPhotoRunnableLock = false;
	public UserAlbumsObject mUserAlbumsObject;
	/**
	 * When true, the photo request carries the login key from the activity's config; otherwise it
	 * sends an empty key.
	 */
	public boolean isMind = false;
	private List<UserAlbumsListObject> mList = null;
	
	
	/**
	 * Rows for the nested list, rebuilt by initData for each bound group: one map per non-null
	 * album, with keys titlepage, title, titlecount and aid.
	 */
	private ArrayList<HashMap<String, String>> data;
	private ViewHolder mViewHolder = null;
	
	public UserAlbumsAdapter(Context context,UserAlbumsActivity mUserAlbumsActivity,ApplicationUtil paramApplicationUtil){
		this.mContext=context;
		// cList starts empty, so getCount is 0 until addPhoneCatItem adds groups.
		mUserAlbumsObject =  new UserAlbumsObject();
		mUserAlbumsObject.cList = new ArrayList<List<UserAlbumsListObject>>();
		this.userAlbumsActivity=mUserAlbumsActivity;
		mApplicationUtil=paramApplicationUtil;
	}

	@Override
	public int getCount() {
		return mUserAlbumsObject.cList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; a negative position still
		// reaches List.get and throws.
		return (position >= getCount()) ? null : mUserAlbumsObject.cList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// mList is a shared field that every bind overwrites. A null or empty group still gets a
		// row view, with the header cleared and the nested list hidden.
		mList = mUserAlbumsObject.cList.get(position);
		mViewHolder = null;
		
		if(convertView!=null){
			// Reused rows carry their holder under a keyed tag, so the three child lookups happen
			// only once per inflated row.
			mViewHolder = (ViewHolder)convertView.getTag(R.id.Adapter_Tag_ViewHolder) ;	
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_albums_item, null);	
			mViewHolder = new ViewHolder();	
			mViewHolder.mTextView01 = (TextView)convertView.findViewById(R.id.user_albums_day);
			mViewHolder.mTextView02 = (TextView)convertView.findViewById(R.id.user_albums_month);
			mViewHolder.mListView = (ListView)convertView.findViewById(R.id.adapter_user_albums_item_listview);			
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);		
		}
		if(mList==null || mList.size()<1){
			mViewHolder.mTextView01.setText("");
			mViewHolder.mTextView02.setText("");
			mViewHolder.mListView.setAdapter(null);
			mViewHolder.mListView.setVisibility(View.GONE);
			convertView.setTag(R.id.Adapter_Tag_Position, position);
			return convertView;
		}
		mViewHolder.mListView.setVisibility(View.VISIBLE);
		// The header is taken from the first album's time only, so one date is shown for the whole
		// group.
		setTime(mViewHolder,mList.get(0).cTime);
		// initData replaces the shared data field, and a new MySimpleAdapter is built around it on
		// every bind, so each nested list gets its own list of maps.
		initData(mList);
		myAdapter = new MySimpleAdapter(mContext, data, R.layout.adapter_user_albums_item_item, 
        new String[] { "titlepage", "title", "titlecount" }, 
        new int[] { R.id.user_albums_titlepage, R.id.user_albums_title, R.id.user_albums_titlecount }); 
		mViewHolder.mListView.setAdapter(myAdapter); 
		// Must run after setAdapter, because the height is measured from the adapter just
		// attached.
		setListViewHeightBasedOnChildren(mViewHolder.mListView);
		mViewHolder.mListView.setOnItemClickListener(onItem);	
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	/**
	 * Null albums are skipped, so data can hold fewer maps than the group has albums; on a null or
	 * empty group data keeps its previous contents, a case getView avoids by returning early.
	 */
	private void initData(List<UserAlbumsListObject> mList) { 
        if (mList == null || mList.isEmpty()) {	
            return;
        }
        data = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mList.size(); i++) {
        	UserAlbumsListObject aobj = mList.get(i);
        	if(aobj!=null){
        		HashMap<String, String> hm = new HashMap<String, String>(); 
        		hm.put("titlepage", aobj.cSrc); 
                hm.put("title", aobj.cName); 
                hm.put("titlecount", aobj.cCount);
                hm.put("aid", aobj.cAid);
                data.add(hm);
        	}    	
        }
	}
	/**
	 * Binds each nested row from a map through a View array cached as the row's tag, index-aligned
	 * with the from keys and to ids, and loads ImageView targets asynchronously by path.
	 */
	class MySimpleAdapter extends SimpleAdapter {  
		private LayoutInflater appInflater; 
		private List<? extends Map<String, ?>> appData; 
		private int appResource; 
		private String[] appFrom; 
		private int[] appTo; 
		private SimpleAdapter.ViewBinder appViewBinder; 
	    public MySimpleAdapter(Context context,  
	            List<? extends Map<String, ?>> data, int resource, String[] from,  
	            int[] to) {  
	        super(context, data, resource, from, to);  
	        appData = data; 
	        appResource = resource; 
	        appFrom = from; 
	        appTo = to; 
	        appInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    }  
	    public View getView(int position, View convertView, ViewGroup parent)  
	    { 
	    	return createViewFromResource(position, convertView, parent, appResource); 
	    }  
	    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) { 
	    	View v; 
	    	if (convertView == null) { 
	    		v = appInflater.inflate(resource, parent, false); 
	    		final int[] to = appTo; 
	    		final int count = to.length; 
	    		final View[] holder = new View[count]; 
	    		for (int i = 0; i < count; i++) { 
	    			// holder[i] is the view for to[i], filled once per inflated row; an id missing
	    			// from the layout leaves null, which bindView skips.
	    			holder[i] = v.findViewById(to[i]); 
	    		} 
	    		v.setTag(holder); 
	    	} else { 
	    		v = convertView; 
	    	} 
	    	bindView(position, v); 
	    	return v; 
	    	}  
	    	private void bindView(int position, View view) { 
	    		final Map dataSet = appData.get(position); 
	    		// A null map leaves a reused row showing its previous values.
	    		if (dataSet == null) { 
	    		return; 
	    		} 
	    		final ViewBinder binder = appViewBinder; 
	    		final View[] holder = (View[]) view.getTag(); 
	    		final String[] from = appFrom; 
	    		final int[] to = appTo; 
	    		final int count = to.length; 
	    		for (int i = 0; i < count; i++) { 
	    			final View v = holder[i]; 
	    			if (v != null) { 
	    				final Object data = dataSet.get(from[i]); 
	    				// A missing key binds as an empty string.
	    				String text = data == null ? "" : data.toString(); 

	    				boolean bound = false; 
	    				if (binder != null) { 
	    					bound = binder.setViewValue(v, data, text); 
	    				} 

	    				if (!bound) { 
	    					// TextView is checked before ImageView, so text targets go through
	    					// setViewText, an ImageView target is loaded from the value as a path,
	    					// and any other view type throws IllegalStateException.
	    					if (v instanceof TextView) { 
	    						setViewText((TextView) v, text); 
	    					} else if (v instanceof ImageView) { 
	    						// The raw value is cast to String; initData stores only Strings,
	    						// so the cast holds for maps built there.
	    						setImageView((String)data, (ImageView) v); 
	    					} else { 
	    						throw new IllegalStateException(v.getClass().getName() + 
	    								" is not a " + "view that can be bounds by this SimpleAdapter"); 
	    					} 
	    				} 
	    			} 
	    		} 
	    	}  
	    	private void setImageView(String path, ImageView img) {
	    		img.setTag(path);
	    		ApplicationUtil.getManageData();
	    		ManageData.mAsynImageLoader.showImageAsyn(img, path, -1);
	    	}
	    } 

    
    public void addPhoneCatItem(List<UserAlbumsListObject> item){
    	// Appends a group without notifying observers, so the list view shows it only after
    	// notifyDataSetChanged is called.
    	mUserAlbumsObject.cList.add(item);
	}
    public static class ViewHolder {  
        public TextView mTextView01;
        public TextView mTextView02;
        public ListView mListView;
    } 
	
    private void setTime(ViewHolder mViewHolder, String cTime) {
    	String st=cTime;
    	// cTime is read as seconds and scaled to milliseconds; a null or non-numeric value makes
    	// Long.valueOf throw NumberFormatException.
    	long ltime=Long.valueOf(st)*1000;
    	Timestamp time = new Timestamp(ltime);
    	// getDate gives the day of the month in the device's default time zone.
    	mViewHolder.mTextView01.setText(""+time.getDate());
    	// getMonth is zero-based, and the addition runs before string concatenation, so month 0
    	// becomes 1 followed by the suffix.
    	mViewHolder.mTextView02.setText(time.getMonth()+1+"月");
	}
    
    /**
     * A ListView nested in a list row is given a fixed height that fits every item. For example, 3
     * items of 100px with a 2px divider give 300 + 2*2 = 304. With zero items the height is 0.
     * The ListView must already have layout params.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  

        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // A fresh view is created for every item with no convertView, which for
            // MySimpleAdapter also starts an image load per item.
            View listItem = listAdapter.getView(i, null, listView);  
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each child reports its
            // natural height with no width limit.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
            // listView.getDividerHeight()获取子项间分隔符占用的高度  
            // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  
    
	AdapterView.OnItemClickListener onItem=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition returns the map from data at that position, which holds the aid
			// the request needs.
			HashMap<String, String> hm=(HashMap<String, String>) parent.getItemAtPosition(position);
			startUserAlbumsPhotoRunnable(hm);
		}
	};
	
	private MySimpleAdapter myAdapter;
	/**
	 * Copies each photo's description and source into ShowImageObject entries, puts that list
	 * under data and 0 under curror, starts ImagePagerActivity, and passes both lists to
	 * CommonUtil.listClear once used.
	 */
	private void showImage(List<UserAlbumsPhotoObject> list){
		Intent intent=new Intent(mContext,ImagePagerActivity.class);
		ArrayList<ShowImageObject> data=new ArrayList<ShowImageObject>();
		for (int i=0,size=list.size();i<size;i++) {
			ShowImageObject sio=new ShowImageObject();
			sio.sDescript=list.get(i).cDescript;
			sio.sImg=list.get(i).cSrc;
			data.add(sio);
		}
		CommonUtil.listClear(list);
		Bundle bundle=new Bundle();
		bundle.putSerializable("data", data);
		bundle.putSerializable("curror", 0);
		
		intent.putExtras(bundle);
		userAlbumsActivity.startActivity(intent);
		CommonUtil.listClear(data);
	}
	
		
	private UserAlbumsActivity userAlbumsActivity;
	private ApplicationUtil mApplicationUtil;
	private void startUserAlbumsPhotoRunnable(HashMap<String, String> hashMap) {
		// Returns without showing the dialog when the map is null or empty or a request is still
		// pending.
		if (hashMap == null || hashMap.size()<1 || mUserAlbumsPhotoRunnableLock) {
			return;
		}
		mUserAlbumsPhotoRunnableLock =true;
		userAlbumsActivity.mCustomProgressDialog.show();
		// The runnable and its callback are created once and reused for later taps; only its aid
		// and login key change between requests.
		if (mUserAlbumsPhotoRunnable == null) {
			mUserAlbumsPhotoRunnable = new UserAlbumsPhotoRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					// what 1 carries the photo list; any other value is handled as an error whose
					// obj text is toasted.
					case 1: {
						List<UserAlbumsPhotoObject> list= (List<UserAlbumsPhotoObject>) msg.obj;
						showImage(list);
						break;
					}
					default:
						mApplicationUtil.ToastShow(mContext,msg.obj.toString());
						break;
					}
					// Cleared after either branch, so the next tap can start a new request.
					mUserAlbumsPhotoRunnableLock =false;
					userAlbumsActivity.mCustomProgressDialog.hide();
				}
			});
		}
		mUserAlbumsPhotoRunnable.mAid = Common.objectToInteger(hashMap.get("aid"));
		// Reset on every call so a key from an earlier request is not reused when isMind is false.
		mUserAlbumsPhotoRunnable.mLoginkey="";
		if(isMind){
			mUserAlbumsPhotoRunnable.mLoginkey=userAlbumsActivity.mManageData.mConfigObject.sLoginKey;
		}
		// Each tap that passes the guard starts a new Thread on the same runnable instance.
		new Thread(mUserAlbumsPhotoRunnable).start();
	}
}
