// Stand-in for the GPUImage library: grey by luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
	@Override
	protected void filter(float[] c) {
		c[0] = c[1] = c[2] = luminance(c);
	}
}
