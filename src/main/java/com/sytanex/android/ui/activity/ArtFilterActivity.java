/*
 * Lets the user pick an art filter for the image at the "tempUrl" extra and save the result to the
 * "imagUrl" path. onCreate reads both paths before building views, loads the image into a
 * GPUImageView and fills a strip of filter thumbnails from a static list. Each thumbnail passes
 * its name id to chooseFilter, which calls the matching ArtImageUtil method. The confirm button
 * saves the view to the target path and returns RESULT_OK with that path. getWindowWH runs before
 * initContent and initArt, which both scale sizes by mUseDP.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytanex.android.data.object.ArtNameObject;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.util.ArtImageUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ArtFilterActivity extends BaseActivity {

	/**
	 * Public and static, so other classes can reach the view. onDestroy clears it only when it
	 * still belongs to the activity being destroyed.
	 */
	public static GPUImageView mGPUImageView;
	private static final List<ArtNameObject> mDataList = new ArrayList<ArtNameObject>();
	private Button mBtn;
	private Button mBack;
	private Context mContext;
	
	
	private String sourceImgPath;
	private String targetImgPath;
	
	private ImageObject ImgObj;
	
	
	private CustomProgressDialog mCustomProgressDialog;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVar(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.artfilter);
	    
	    getWindowWH();
	    
	    initContent();	    
	    initArt();
	}
	
	private void initArt(){
    	// Thumbnails are 80 units scaled by mUseDP with a 5-unit right margin, truncated to int.
    	// With mUseDP 1.5 that gives 120 px squares with a 7 px margin.
    	int size = (int) (80 * mUseDP);
    	initList();
        LinearLayout mll = (LinearLayout)findViewById(R.id.filter_view);
        int count= mDataList.size();
        ImageView[] mbtns =new ImageView[count];
        LinearLayout.LayoutParams lllaypar=new LinearLayout.LayoutParams(size, size);
        int margin = (int) (5 * mUseDP);
        lllaypar.setMargins(0, 0, margin, 0);
        
        for (int i = 0 ;i<count; i++) {
            mbtns[i] = new ImageView(mContext);
            // The name id is captured as final so each click listener passes its own filter id to
            // chooseFilter.
            final int id = mDataList.get(i).getNameId();
            mbtns[i].setImageResource(mDataList.get(i).getImgId());
            mbtns[i].setLayoutParams(lllaypar);
            mbtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	chooseFilter(id);
                	
                }
            });
            mll.addView(mbtns[i]);
        }

	}
	
	private void initVar(Context context){
		mContext = context;
		// The cancel setting is applied before createDialog builds the dialog used during saving.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		
		sourceImgPath = getIntent().getStringExtra("tempUrl");
		// A missing source file only shows a toast; the activity still opens.
		boolean parentExist = CommonUtil.fileIsExists(sourceImgPath);
		if(!parentExist){
			mApplicationUtil.ToastShow(mContext, sourceImgPath+"不存在!");
		}
		
		targetImgPath = getIntent().getStringExtra("imagUrl");
	}
    
    private void initList() {
    	// The list is static and lives beyond this activity, so the isEmpty guard fills its 11
    	// entries once and keeps a reopened screen from adding duplicates.
    	if (mDataList.isEmpty()) {
    		addToList(R.drawable.artimage_artwork, R.string.ArtImage_Artwork);
    		addToList(R.drawable.artimage_lomo, R.string.ArtImage_Lomo);
    		addToList(R.drawable.artimage_catcher, R.string.ArtImage_Catcher);
    		addToList(R.drawable.artimage_glass, R.string.ArtImage_Glass);        
    		addToList(R.drawable.artimage_polaroid, R.string.ArtImage_Polaroid);
    		addToList(R.drawable.artimage_lake, R.string.ArtImage_Lake);
    		addToList(R.drawable.artimage_dusk, R.string.ArtImage_Dusk);
    		addToList(R.drawable.artimage_blackwhite, R.string.ArtImage_BlackWhite);
    		addToList(R.drawable.artimage_etchings, R.string.ArtImage_Etchings);
    		addToList(R.drawable.artimage_poster, R.string.ArtImage_Poster);
    		addToList(R.drawable.artimage_sketch, R.string.ArtImage_Sketch);
    	}

	}
	
	private void addToList( int imgId,int nameId){
		ArtNameObject art = new ArtNameObject();
		art.setImgId(imgId);
		art.setNameId(nameId);
		mDataList.add(art);
	};

	View.OnClickListener onClick = new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			// Back finishes without setting a result. Confirm shows the progress dialog, which
			// toSave hides again on every path.
			switch (v.getId()) {
			case R.id.backbtn:
				ArtFilterActivity.this.finish();
				break;
			case R.id.comit:
				mCustomProgressDialog.show();
				toSave(targetImgPath);
				
				break;
			default:
				break;
			}
		}
	};
		
	private void initContent(){
		mBack = (Button)findViewById(R.id.backbtn);
		mBtn=(Button)findViewById(R.id.comit);
		
		mBack.setOnClickListener(onClick);
		mBtn.setOnClickListener(onClick);
		
		mGPUImageView = (GPUImageView) findViewById(R.id.image);
		
		
		
		ImgObj = CommonUtil.getImageObject(sourceImgPath, targetImgPath);
		
		CommonUtil.getimage(sourceImgPath);
		
		if(ImgObj!=null){
			// Height is capped at 300 and width scales with it using integer math. For an 800x600
			// image, h = 300 and w = 800*300/600 = 400, and both are then multiplied by mUseDP.
			// Multiplying before dividing keeps small ratios from rounding to zero.
			int maxH = 300;
			int h = maxH;
			if(ImgObj.Height>maxH){
				h = maxH;
			}else{
				h = ImgObj.Height;
			}
			
			// Scale the width proportionally when the height is capped
			int w;
			if(ImgObj.Height>maxH){
				w = ImgObj.Width * maxH / ImgObj.Height;
			}else{
				w = ImgObj.Width;
			}		    
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (w * mUseDP), (int) (h*mUseDP));
			mGPUImageView.setLayoutParams(layoutParams);
			
			// When ImgObj is null, no size or image is set and the view keeps its layout defaults.
			mGPUImageView.setImage(ImgObj.ImgBitmap);
		}
		
	    
	}	
	
	private void toSave(String sPath){
		// When the target's parent directory is missing, a toast is shown, the dialog is hidden
		// and the method returns without setting a result.
		if( !CommonUtil.parentDirIsExists(sPath)){			
			mApplicationUtil.ToastShow(mContext, sPath+"上一级目录不存在!");
			mCustomProgressDialog.hide();
			return;
		}
				
		    // The result is set and the activity finished only inside the save callback, so the
		    // dialog stays up until saving reports back.
		    mGPUImageView.saveToPictures("aa", sPath, new GPUImage.OnPictureSavedListener() {
				@Override
				public void onPictureSaved(Uri uri) {

					Intent data = new Intent(); 
			          
					data.putExtra("imagUrl", targetImgPath); 
			          
					ArtFilterActivity.this.setResult(RESULT_OK, data); 
					
					mCustomProgressDialog.hide();
					ArtFilterActivity.this.finish();
					
				}
			});
		    		
			    
	}
	
	public void chooseFilter(int id) {
		// Filters run only when ImgObj holds a bitmap that ImgGetUtil.IsBitMap accepts;
		// ArtImageUtil's methods take no arguments.
		if(ImgObj!=null && ImgGetUtil.IsBitMap(ImgObj.ImgBitmap)){
			try{
				switch(id){
				case R.string.ArtImage_Artwork:
					ArtImageUtil.toArtwork();
					break;
				case R.string.ArtImage_Lomo:
					ArtImageUtil.toLomo();
					break;
				case R.string.ArtImage_Catcher:
					ArtImageUtil.toCatcher();
					break;
				case R.string.ArtImage_Glass:
					ArtImageUtil.toGlass();
					break;
				case R.string.ArtImage_Polaroid:
					ArtImageUtil.toPolaroid();
					break;
				case R.string.ArtImage_Lake:
					ArtImageUtil.toLake();
					break;
				case R.string.ArtImage_Dusk:
					ArtImageUtil.toDusk();
					break;
				case R.string.ArtImage_BallPointPen:
					ArtImageUtil.toBallPointPen();
					break;
				case R.string.ArtImage_BlackWhite:
					ArtImageUtil.toBlackWhite();
					break;
				case R.string.ArtImage_Etchings:
					ArtImageUtil.toEtchings();
					break;
				case R.string.ArtImage_Poster:
					ArtImageUtil.toPoster();
					break;
				case R.string.ArtImage_Sketch:
					ArtImageUtil.toSketch();
					break;
				default:
					break;
				}
			}catch(OutOfMemoryError e){
				System.gc();
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		
		// destory runs before the static view reference is cleared.
		if(ImgObj!=null)
			ImgObj.destory();
		
		if(mGPUImageView!=null && mGPUImageView.getContext()==this)
			mGPUImageView = null;
		
		// dismiss rather than hide, since the dialog must not outlive the activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
