// Stand-in for the GPUImage library: contrast around mid grey (1 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
	private final float mContrast;

	public GPUImageContrastFilter(float contrast) {
		mContrast = contrast;
	}

	@Override
	protected void filter(float[] c) {
		for (int i = 0; i < 3; i++) {
			c[i] = (c[i] - 0.5f) * mContrast + 0.5f;
		}
	}
}
