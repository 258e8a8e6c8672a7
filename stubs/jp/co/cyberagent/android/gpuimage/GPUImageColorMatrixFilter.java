// Stand-in for the GPUImage library: multiplies RGBA by a 4x4 row-major matrix, mixed with the
// original by intensity (0..1).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
	private final float mIntensity;
	private final float[] mMatrix;

	public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
		mIntensity = intensity;
		mMatrix = colorMatrix;
	}

	@Override
	protected void filter(float[] c) {
		float[] o = c.clone();
		for (int r = 0; r < 4; r++) {
			float v = mMatrix[r * 4] * o[0] + mMatrix[r * 4 + 1] * o[1] + mMatrix[r * 4 + 2] * o[2] + mMatrix[r * 4 + 3] * o[3];
			c[r] = mIntensity * v + (1 - mIntensity) * o[r];
		}
	}
}
