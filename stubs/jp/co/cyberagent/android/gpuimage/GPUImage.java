// Stand-in for the GPUImage library (an OpenGL renderer; here the work is done on the CPU, see GPUImageView).
package jp.co.cyberagent.android.gpuimage;

import android.net.Uri;

public class GPUImage {
	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}
}
