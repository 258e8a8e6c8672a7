// Stand-in for the GPUImage library: negative.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {
	@Override
	protected void filter(float[] c) {
		for (int i = 0; i < 3; i++) {
			c[i] = 1f - c[i];
		}
	}
}
