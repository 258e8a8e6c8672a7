// Stand-in for the GPUImage library: adds brightness (-1..1, 0 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private final float mBrightness;

	public GPUImageBrightnessFilter(float brightness) {
		mBrightness = brightness;
	}

	@Override
	protected void filter(float[] c) {
		for (int i = 0; i < 3; i++) {
			c[i] += mBrightness;
		}
	}
}
