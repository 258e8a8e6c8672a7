/*
 * Shows a merchant QR code built from intent extras and lets the user share or save it through a
 * popup menu. onCreate reads the extras in initVar, then fillData builds the header and popup and
 * draws the content: showBarCodeImg encodes the bitmap, writes a temp copy to vmPath and displays
 * it. qrCodeBitmap and tmepIsExist are shared between generation and the menu handler, which
 * retries the temp write before sharing if the first write failed. onDestroy releases the bitmap.
 */
package com.sytanex.android.ui.tools.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.tcsos.util.Common;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.tools.zxing.decoding.EncodingHandler;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;

public class BusinessBuildeCostActivity extends BaseActivity{
    /**
     * These labels are both shown in the popup and matched against the clicked item's text, so
     * changing one changes both.
     */
    private static final String share="分享二维码";
    private static final String save="保存二维码";
    private static final String cancel="取消";
    
    private ImageView mImgView;
    private Button mPostBtn;
    private CustomPopMune popMenu;
    private Bitmap qrCodeBitmap=null;
    /**
     * Set only in showBarCodeImg; the share branch checks it before retrying the temp write.
     */
    private boolean tmepIsExist=false;
    private String vmPath=null;
    
    private String mId;
    private String title;
    private String linkMan;
    private String phone;
    private String imgpath;
    private int mTitleMode;
    
    String userformActivity=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_builde_show);
        initVar();  
        fillData();  
	}
	
	private void initVar(){
	    mId=getIntent().getStringExtra("id");
	    title=getIntent().getStringExtra("title");
	    linkMan=getIntent().getStringExtra("linkMan");
	    phone=getIntent().getStringExtra("phone");
	    imgpath=getIntent().getStringExtra("imgpath");
	    // Defaults to 2 when the extra is absent; only 1 selects the "my" title and shows the
	    // about text.
	    mTitleMode = getIntent().getIntExtra("mTitleMode", 2);
	    // Lives in the temp directory that savePicture empties in mode 1.
	    vmPath=Constants.SDCARD_IMG_2VM_TEMP+title+".jpg";
	    // Null-safe fallbacks keep the linkMan+phone line clean, e.g. linkMan "A" and phone "5"
	    // give "A：5", and a missing linkMan gives just "5".
	    linkMan=(CommonUtil.isNull(linkMan))?"":linkMan+"：";
	    phone=(CommonUtil.isNull(phone))?"":phone;
	}
	
	/*------------填充数据--------------*/
	private void fillData(){
	    initHeader();
	    initContent();
	}
	
	private void initHeader(){
        Button mBackBtn=(Button)findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mPostBtn=(Button)findViewById(R.id.common_top_post_btn);
        mPostBtn.setOnClickListener(onClick);
        mPostBtn.setVisibility(View.VISIBLE);
        mPostBtn.setBackgroundResource(R.drawable.menu_btn);
       
        switch (mTitleMode) {
        case 1:
            LinearLayout mAboutStr = (LinearLayout) findViewById(R.id.business_cost_barcode_builde_about_str);
            mTopTitle.setText("我的商家二维码");
            mAboutStr.setVisibility(View.VISIBLE);
            break;
        default:
            mTopTitle.setText("商家二维码");
            break;
        }
        // The popup is built once here, before any click, so the post button handler can rely on
        // popMenu being set.
        showPop();
    }
	
	private void showPop(){
        popMenu=new CustomPopMune(mContext, R.layout.adapter_convenient_distancelist_chose,R.layout.custom_popmenu_item);
        popMenu.addItems(new String[] { share, save, cancel });
        popMenu.setOnItemClickListener(popmenuItemClickListener);
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the normal icon that onClick swapped to the hover drawable when the
                // popup opened.
                mPostBtn.setBackgroundResource(R.drawable.menu_btn);
            }
        });
    }
	
    private void initContent(){
        mImgView =(ImageView)findViewById(R.id.business_cost_barcode_builde_image);
        showBarCodeImg();
    }
    
	private void showBarCodeImg(){
	    String contentString="http://www.qrhost.example/app/download?rand="+CommonUtil.NumberEncode(Common.objectToString(mId));
	    // Without an id nothing is generated, qrCodeBitmap stays null and the post button later
	    // refuses to open the menu.
	    if (CommonUtil.isNull(mId)) {
            mApplicationUtil.ToastShow(mContext, "请先登录");
        }else{
            if(getCurrentFocus()!=null){
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	        try{
                String str=linkMan+phone;
	            // The title and contact line go to the encoder along with the content; the result
	            // is kept for the menu actions and onDestroy.
	            qrCodeBitmap= EncodingHandler.createQRCode(getApplication().getResources(), contentString,550,title,str,imgpath);
	            // Mode 1 empties the temp directory first, so only this file remains there.
	            tmepIsExist=savePicture(qrCodeBitmap,vmPath,1);
	            ImgGetUtil.setBitmapImageView(qrCodeBitmap,mImgView);
	           
	        }catch(WriterException e){
	            e.printStackTrace();
	        }
        }
	}
	
	@Override
    protected void onDestroy() {
        ImgGetUtil.delBitMap(qrCodeBitmap);
        super.onDestroy();
    }

    /*------------------点击事件-------------------*/
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cancel matches neither branch below and only reaches the final dismiss.
            String itemNmae = ((Adapter) (parent.getAdapter())).getItem(position).toString();
            if (share.equals(itemNmae)) {
                // Labeled block: a successful retry breaks out and skips the failure toast, and
                // vmPath is shared only when the temp copy exists.
                LOOk: {
                    if(!tmepIsExist){
                        // i runs 0 to 3 inclusive, giving up to four attempts, and each attempt
                        // empties the temp directory again.
                        for (int i = 0; i <= 3; i++) {
                            if(savePicture(qrCodeBitmap,vmPath,1)){
                                break LOOk;
                            }
                        }
                        mApplicationUtil.ToastShow(mContext, "分享失败！请退出软件后再试！");
                        popMenu.dismiss();
                        // Returns early because the popup was already dismissed above.
                        return;
                    }
                }
                ShareForSytanex("分享", " ",vmPath);
            } else if (save.equals(itemNmae)) {
                // Mode 2 skips clearing the temp directory, so a temp copy written earlier for
                // sharing stays there.
                String savePath=Constants.SDCARD_IMG_2VM+title+".jpg";
                String toststr="保存失败！";
                if(savePicture(qrCodeBitmap,savePath,2)){
                    toststr="保存到："+savePath;
                };
                mApplicationUtil.ToastShow(mContext,toststr);
            }
            popMenu.dismiss();   
        }
    };
    
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.common_top_back_btn:
                finish();
                break;
            case R.id.common_top_post_btn:
                // Blocks the menu until a usable bitmap exists, since both actions write it.
                if(!ImgGetUtil.IsBitMap(qrCodeBitmap)){
                    mApplicationUtil.ToastShow(mContext, "请生成一张二维码");
                    return ;
                }
                // Stays on the hover icon until the dismiss listener resets it.
                mPostBtn.setBackgroundResource(R.drawable.menu_hoverbtn);
                popMenu.showAsDropDown(view);
                break;
            default:
                break;
            }
        }
    };  
    /**
     * 
     * 函数作用：保存二维码到Sdcard
     * caseMode 为 1 时先清空临时目录
     */
    private boolean savePicture(Bitmap imgBitmap,String pathStr,int caseMode){
        // Returns false for a null bitmap or a missing SD card, the latter with a toast; otherwise
        // it returns what saveImage reports.
        boolean isSave=false;
        if(imgBitmap!=null){
            if (!CommonUtil.hasSdcard()) {
                mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_NoHaveSdcard));
            }else{
                if(caseMode==1)
                    ImgGetUtil.cleanDisk(Constants.SDCARD_IMG_2VM_TEMP);
                // Only the temp directory is created here, whatever pathStr points to.
                File file=new File(Constants.SDCARD_IMG_2VM_TEMP);
                if(!file.exists()){
                    file.mkdir();
                }
                // Always written as PNG, whichever caseMode is given.
                isSave=ImgGetUtil.saveImage(imgBitmap,pathStr,Bitmap.CompressFormat.PNG);
            }
        }
       return isSave;
    }
    
}
