// Stand-in for the GPUImage library: saturation (0 = grey, 1 = unchanged, 2 = double).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private final float mSaturation;

	public GPUImageSaturationFilter(float saturation) {
		mSaturation = saturation;
	}

	@Override
	protected void filter(float[] c) {
		float l = luminance(c);
		for (int i = 0; i < 3; i++) {
			c[i] = l + (c[i] - l) * mSaturation;
		}
	}
}
