// Stand-in for the GPUImage library: runs several filters one after another.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
	private final List<GPUImageFilter> mFilters;

	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
		mFilters = filters;
	}

	@Override
	protected void filter(float[] c) {
		for (GPUImageFilter f : mFilters) {
			f.filter(c);
		}
	}
}
