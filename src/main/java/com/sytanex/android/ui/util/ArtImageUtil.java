package com.sytanex.android.ui.util;

import com.sytanex.android.ui.activity.ArtFilterActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 艺术滤镜：给ArtFilterActivity.mGPUImageView换上对应的GPUImage滤镜
 */
public class ArtImageUtil {

	private static void setFilter(GPUImageFilter filter) {
		ArtFilterActivity.mGPUImageView.setFilter(filter);
	}

	// 颜色矩阵滤镜(4x4，行为输出的R、G、B、A)
	private static void setColorMatrix(float... matrix) {
		setFilter(new GPUImageColorMatrixFilter(1.0f, matrix));
	}

	/** 原图 */
	public static void toArtwork() {
		setFilter(new GPUImageFilter());
	}

	public static void toLomo() {
		setFilter(new GPUImageVignetteFilter());
	}

	public static void toCatcher() {
		setFilter(new GPUImageToonFilter());
	}

	public static void toGlass() {
		setFilter(new GPUImageGlassSphereFilter());
	}

	/** 泛黄褪色 */
	public static void toPolaroid() {
		setColorMatrix(0.3588f, 0.7044f, 0.1368f, 0.0f,
				0.2990f, 0.5870f, 0.1140f, 0.0f,
				0.2392f, 0.4696f, 0.0912f, 0.0f,
				0f, 0f, 0f, 1.0f);
	}

	/** 偏蓝绿 */
	public static void toLake() {
		setColorMatrix(0.8f, 0f, 0f, 0f,
				0f, 1.0f, 0.1f, 0f,
				0.1f, 0.1f, 1.1f, 0f,
				0f, 0f, 0f, 1.0f);
	}

	/** 偏暖橙 */
	public static void toDusk() {
		setColorMatrix(1.2f, 0.1f, 0f, 0f,
				0f, 0.95f, 0f, 0f,
				0f, 0f, 0.7f, 0f,
				0f, 0f, 0f, 1.0f);
	}

	public static void toBallPointPen() {
		setFilter(new GPUImageCrosshatchFilter());
	}

	public static void toBlackWhite() {
		setFilter(new GPUImageGrayscaleFilter());
	}

	public static void toEtchings() {
		setFilter(new GPUImageEmbossFilter());
	}

	public static void toPoster() {
		setFilter(new GPUImagePosterizeFilter());
	}

	public static void toSketch() {
		setFilter(new GPUImageSketchFilter());
	}
}
