/*
 * Collects a feedback message (content, target category, contact name and phone, optional image)
 * and submits it on a background thread through UserFedbckRunnable, which reports back through an
 * IRefreshUIContainer callback. The target is an int from 1 to 4, taken from the intent extra
 * "type" (default 4) or from a popup menu built from TypeAry, and the popup and the shown text are
 * kept in step. On commit, getContent must run before check, and startUserFeedbackRunnable uses
 * mUserFedbckRunLock to refuse a second submission until the callback clears it. Choosing an image
 * passes through pick or camera results, a crop step and ArtFilterActivity, and ends by storing
 * imgPath for the next submission.
 */
package com.sytanex.android.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserFedbckRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;

/**
 * 用户反馈界面
 */
public class UserFeedbackActivity extends BaseActivity  {

	/**
	 * Order matters: popup position i corresponds to target i+1, which the click handler uses when
	 * it preselects position target-1.
	 */
	private static String[] TypeAry = new String[]{"物管", "居委会","小区主","平台"};
	private EditText mContent;
	private EditText mTarget;
	private EditText mLinkname;
	private EditText mLinktel;
	private ImageView mImg;  //图片
	private ImageButton mAddimg;
	private Button mCommit;
	
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Set before the worker thread starts and reset only inside refreshUI, so extra taps on commit
	 * do nothing while a submission is in flight.
	 */
	private boolean mUserFedbckRunLock = false;
	private UserFedbckRunnable mUserFedbckRunnable;

	private CustomProgressDialog mCustomImageDialog;
	private CustomPopMune popMenu;
	/**
	 * Follows TypeAry order: 1 to 4, with 4 as the default.
	 */
	private int target=4;
	private String content;
	private String linkname;
	private String linktel;

	/**
	 * Empty means no image was chosen; it is set only when a filtered image comes back from
	 * ArtFilterActivity.
	 */
	private String imgPath="";
	String text="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		fillData();
		
		// mCustomImageDialog must already exist here, because fillData creates it just before this
		// call.
		initCamera(this,mCustomImageDialog);
	}
	
    private void fillData() {
    	CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
		initTitle();
		initContent();
		initCommit();
    }

    
    private void initTitle() 
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mTopTitle.setText(getString(R.string.User_Feedback_Tile));
    }
    private void initCommit() 
    {
    	mCommit= (Button)findViewById(R.id.user_feedback_commit);
    	mCommit.setOnClickListener(onClick);
    }
    private void initContent() 
    {
         // Example: extra "type" = 2 gives text "居委会". A value outside 1 to 4 matches no case, so
         // text stays empty while target keeps that value.
         target=this.getIntent().getIntExtra("type", 4);
    	 mContent=(EditText)findViewById(R.id.user_feedback_content);
         mTarget=(EditText)findViewById(R.id.user_feedback_target);
         mLinkname=(EditText)findViewById(R.id.user_feedback_linkname);
         mLinktel=(EditText)findViewById(R.id.user_feedback_linktel);
         mImg=(ImageView)findViewById(R.id.user_feedback_img);
 		 mAddimg=(ImageButton) findViewById(R.id.user_feedback_addimg);
 		 mContent=(EditText)findViewById(R.id.user_feedback_content);
 		 
 		 switch (target) {
		case 1:text="物管";
			break;
		case 2:text="居委会";
			break;
		case 3:text="小区主";
			break;
		case 4:text="平台";
			break;
 		 }
 		mTarget.setText(text);
 		
  		popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item);
    	popMenu.addItems(TypeAry);
    	popMenu.setOnItemClickListener(popmenuItemClickListener);

 	    // Contact fields are prefilled from the stored config when those values are not null,
 	    // otherwise left empty.
 	    mLinkname.setText(!CommonUtil.isNull(ManageData.mConfigObject.myNickname)? ManageData.mConfigObject.myNickname:"");
 	    mLinktel.setText(!CommonUtil.isNull(ManageData.mConfigObject.myMoblie)? ManageData.mConfigObject.myMoblie:"");
 	    mAddimg.setOnClickListener(onClick);
 	    mTarget.setOnClickListener(onClick);
    }
    /**
     * popmenuItemClickListener
     */
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			popMenu.setPosition(position);
			String category= parent.getAdapter().getItem(position).toString();
			// target is derived by comparing the label text, so a label outside this chain leaves
			// target unchanged.
			if(category.equals("物管"))
			{
				target=1;
				
			}
			else if(category.equals("居委会"))
				target=2;
			else if(category.equals("小区主"))
				target=3;
			
			else if(category.equals("平台"))
				target=4;
		
			mTarget.setText(category);
			popMenu.dismiss();

		}//public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	
    };
    /**
	 * OnClickListener
	 */
	private View.OnClickListener onClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.common_top_back_btn: finish();break;
		    case R.id.user_feedback_target:
		    	popMenu.showAsDropDown(v);		
				// Preselects the current target only when it is at least 1. Example: target 3
				// highlights position 2, "小区主".
				if((target-1)>=0)
					popMenu.setPosition(target-1);
				
			break;
			case R.id.user_feedback_addimg:
				mCustomImageDialog.show();
			break;
			case R.id.user_feedback_commit:
				// check reads the trimmed content that getContent has just stored.
				getContent();
				if(check())
					   startUserFeedbackRunnable();
			break;
			}
		}
		
	};
	private void getContent() 
	{ 
		 content =mContent.getText().toString().trim();
		 linkname=mLinkname.getText().toString().trim();
		 linktel=mLinktel.getText().toString().trim();
		
	}
	private boolean check() {
		boolean flag=true;
		// Only the content is required; contact name and phone may be empty.
		if(content.length()<=0)
		{  flag=false;
		   mApplicationUtil.ToastShow(mContext,"请输入反馈内容！");

		}
		
		return flag;
	}
	private void startUserFeedbackRunnable() {
	  	   if(!mUserFedbckRunLock)
		   {
		    mUserFedbckRunLock=true;
			mCustomProgressDialog.show();
			// The runnable and its callback are created once and reused. Each submission
			// overwrites its fields and then starts a new Thread on the same instance.
			if(mUserFedbckRunnable==null)
				mUserFedbckRunnable = new UserFedbckRunnable(
				new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {

						// what 1 is success: show the message and close. Any other code shows
						// msg.obj as text, so obj must be non-null.
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext,"2131231020");
						    finish();
						break;

						default:

						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
						}
					
						// Runs after either outcome, so the lock is released and the dialog hidden
						// even after finish() on success.
						mUserFedbckRunLock=false;
						mCustomProgressDialog.hide();
					}
				}
			);
			
			// Latitude goes into mLocationY and longitude into mLocationX.
			mUserFedbckRunnable.mLocationY=ManageData.getMapInfo().sLatitude;
			mUserFedbckRunnable.mLocationX=ManageData.getMapInfo().sLongitude;
			mUserFedbckRunnable.mType=target;
			mUserFedbckRunnable.mXid=ManageData.mConfigObject.sCommunityId;
			mUserFedbckRunnable.mLinkman=linkname;
			mUserFedbckRunnable.mLinkphone=linktel;
			mUserFedbckRunnable.mContent=content;
			// A file is attached only when an image was chosen.
			if(!CommonUtil.isNull(imgPath))
				mUserFedbckRunnable.mImgFile=new File(imgPath);
			new Thread(mUserFedbckRunnable).start();
		  }
	}
	 @Override
		protected void onActivityResult(int req, int resp, Intent data) {
		 // A result code of 0 is RESULT_CANCELED, so cancelled results are skipped entirely,
		 // including the super call.
		 if(resp!=0) {
			// Request codes chain together: 2 (URI in data) and 3 (camera file) both go to
			// cropping with request 4, and 4 opens ArtFilterActivity with R.id.Image_Helper, whose
			// result is then displayed.
			switch (req) {    //圖片
			case 2:
				if (req != Activity.RESULT_OK)
					CommonUtil.startPhotoZoom(this, 4, data.getData(), 0, 0);
						break;
			case 3:
				if (req != Activity.RESULT_OK) // 直接摄影
				{
					// The camera image is read back from the SD image directory, using the name
					// held in mTempName.
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(temp), 0, 0);
				}
				break;
			case 4:
				if (req != Activity.RESULT_OK) // 裁切获取图片
				{
					if (CommonUtil.mTempImageUri != null) {
						Intent chooseIntent = new Intent(mContext,
								ArtFilterActivity.class);
						// Both extras point at the same cropped temp file.
						chooseIntent.putExtra("tempUrl",
								Constants.SDCARD_IMG_CUT_TEMP);
						chooseIntent.putExtra("imagUrl",
								Constants.SDCARD_IMG_CUT_TEMP);
						startActivityForResult(chooseIntent, R.id.Image_Helper);
					}
				}
				break;
			case R.id.Image_Helper:
				if (data != null) {
					String imagUrl = data.getStringExtra("imagUrl");
					ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;
					imgobj.ImgBitmap = ImgGetUtil
							.getCdcardSmallImage(imgobj.Path);
					// The path is kept for the next commit; the preview is shown and the picker
					// dialog hidden.
					imgPath=imgobj.Path;
					ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap,mImg);
					mCustomImageDialog.hide();
					ImgGetUtil.addPostImageObject(imgobj);
				}
				break;
			}
		super.onActivityResult(req, resp, data);
		 }
	}
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed here so their windows do not outlive the activity.
		mCustomProgressDialog.dismiss();
		mCustomImageDialog.dismiss();
		super.onDestroy();
	}
    
   

}
