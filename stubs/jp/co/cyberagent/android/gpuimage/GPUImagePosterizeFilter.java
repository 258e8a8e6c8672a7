// Stand-in for the GPUImage library: reduces each channel to the given number of levels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
	private final int mLevels;

	public GPUImagePosterizeFilter(int levels) {
		mLevels = levels;
	}

	@Override
	protected void filter(float[] c) {
		for (int i = 0; i < 3; i++) {
			c[i] = (float) Math.floor(c[i] * mLevels + 0.5f) / mLevels;
		}
	}
}
