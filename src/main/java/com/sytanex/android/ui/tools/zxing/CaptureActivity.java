/*
 * Scanning screen. A SurfaceView shows the camera preview, and a preview frame is handed to a new
 * background thread for decoding with the shared MultiFormatReader. mDecodeLock allows one decode
 * at a time, and the thread posts success or failure to mHandler on the main thread. Failure
 * releases the lock for the next frame. Success closes the camera, plays a beep, opens http(s)
 * text in WebViewActivity or shows other text as a toast, and finishes. The camera opens from
 * surfaceCreated, or from onResume once a surface exists, and closes in onPause.
 */
package com.sytanex.android.ui.tools.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.WebViewActivity;
import com.sytanex.android.ui.custom.CustomViewFinderResultPointCallback;
import com.sytanex.android.ui.custom.CustomViewFinderView;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.Hashtable;

/**
 * 扫一扫：摄像头预览帧在后台线程解码，成功后网址在 WebViewActivity 里打开，其它文本提示出来。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final static String mTag = "CaptureActivity";

	private SurfaceView mSurfaceView;
	private CustomViewFinderView mViewFinderView;
	private Camera mCamera;
	/**
	 * Set by the surface callbacks; onResume opens the camera only when the surface already
	 * exists, otherwise surfaceCreated does it.
	 */
	private boolean mHasSurface = false;
	/** One frame is decoded at a time; frames arriving meanwhile are skipped. */
	private boolean mDecodeLock = false;
	private MultiFormatReader mMultiFormatReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_barcode);
		fillData();
	}

	private void fillData() {
		findViewById(R.id.common_top_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.common_top_title)).setText("扫一扫");

		mViewFinderView = (CustomViewFinderView) findViewById(R.id.viewfinder_view);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mSurfaceView.getHolder().addCallback(this);

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Candidate points found while decoding reach the view finder overlay through this
		// callback.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new CustomViewFinderResultPointCallback(mViewFinderView));
		mMultiFormatReader = new MultiFormatReader();
		mMultiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Guards against a second open when both onResume and surfaceCreated call this.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame data given to
			// onPreviewFrame keeps the camera's own orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "camera open error: " + e.getMessage());
			// Releases any partly opened camera before leaving the screen.
			closeCamera();
			mApplicationUtil.ToastShow(mContext, "无法打开摄像头");
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// Clearing the callback before stopPreview and release stops frames from arriving for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecodeLock) {
			return;
		}
		mDecodeLock = true;
		// The preview size is read on the calling thread, before the worker starts.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = R.id.decode_failed;
				// Luminance over the whole frame, with no crop and no mirroring. In the camera's
				// default NV21 format the first width*height bytes are the Y plane this reads.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
						size.width, size.height, false);
				try {
					Result result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					msg.what = R.id.decode_succeeded;
					msg.obj = result.getText();
				} catch (ReaderException e) {
					// no code in this frame
				} finally {
					// Reset after every attempt so the shared reader starts fresh for the next
					// frame.
					mMultiFormatReader.reset();
				}
				// Sent for both outcomes; what starts as decode_failed and changes only on
				// success.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				// Closing first stops further preview frames before the result is handled.
				closeCamera();
				soundInit(R.raw.beep, false);
				String text = (String) msg.obj;
				if (text.startsWith("http://") || text.startsWith("https://")) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", text);
					startActivity(intent);
				} else {
					mApplicationUtil.ToastShow(mContext, text);
				}
				finish();
				break;
			case R.id.decode_failed:
				// Releases the lock so the next preview frame gets decoded.
				mDecodeLock = false;
				break;
			default:
				break;
			}
		}
	};
}
