// Stand-in for the GPUImage library: a filter is a per-pixel transform of RGBA values in 0..1 (this
// base class leaves them unchanged). apply() runs it over a whole bitmap on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

	/** Changes c = {r, g, b, a} in place. */
	protected void filter(float[] c) {
	}

	Bitmap apply(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		float[] c = new float[4];
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			c[0] = ((p >> 16) & 0xff) / 255f;
			c[1] = ((p >> 8) & 0xff) / 255f;
			c[2] = (p & 0xff) / 255f;
			c[3] = (p >>> 24) / 255f;
			filter(c);
			px[i] = (clamp(c[3]) << 24) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8) | clamp(c[2]);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static int clamp(float v) {
		return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
	}

	static float luminance(float[] c) {
		return 0.2125f * c[0] + 0.7154f * c[1] + 0.0721f * c[2];
	}
}
