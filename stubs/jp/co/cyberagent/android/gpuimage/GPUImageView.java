// Stand-in for the GPUImage library's view: under Robolectric a GLSurfaceView never gets a surface,
// so this is a plain ImageView showing the image through the current filter, applied per pixel on the
// CPU. saveToPictures writes the shown bitmap (JPEG, PNG for a ".png" name) to fileName when it is an
// absolute path, else to Pictures/folder/fileName, and calls the listener on the main thread with its Uri.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {
	private final static String mTag = "GPUImageView";
	private Bitmap mImage;
	private Bitmap mShown;
	private GPUImageFilter mFilter = new GPUImageFilter();

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mImage = bitmap;
		render();
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
		render();
	}

	private void render() {
		mShown = mImage == null ? null : mFilter.apply(mImage);
		setImageBitmap(mShown);
	}

	public void saveToPictures(String folder, String fileName, final GPUImage.OnPictureSavedListener listener) {
		File file = new File(fileName);
		if (!file.isAbsolute()) {
			file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder), fileName);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			mShown.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.w(mTag, "saveToPictures " + file + ": " + e);
			return;
		}
		final Uri uri = Uri.fromFile(file);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPictureSaved(uri);
				}
			}
		});
	}
}
