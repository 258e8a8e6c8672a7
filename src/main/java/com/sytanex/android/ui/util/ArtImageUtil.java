/*
 * Static presets that each build a GPUImage filter and install it on ArtFilterActivity's shared
 * mGPUImageView, replacing the previous filter. A preset is a single filter with fixed parameters,
 * a 4x4 colour matrix, or a group that chains two filters.
 */
package com.sytanex.android.ui.util;

import com.sytanex.android.ui.activity.ArtFilterActivity;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * 艺术滤镜：给ArtFilterActivity.mGPUImageView换上对应的GPUImage滤镜
 */
public class ArtImageUtil {

	/**
	 * ArtFilterActivity.mGPUImageView must be set before any preset is called.
	 */
	private static void setFilter(GPUImageFilter filter) {
		ArtFilterActivity.mGPUImageView.setFilter(filter);
	}

	// 颜色矩阵滤镜(4x4，行为输出的R、G、B、A)
	private static void setColorMatrix(float... matrix) {
		// Intensity 1.0 applies the matrix fully, with none of the original colour mixed back in.
		setFilter(new GPUImageColorMatrixFilter(1.0f, matrix));
	}

	/** 原图 */
	public static void toArtwork() {
		// A base GPUImageFilter draws the image unchanged, which removes any earlier effect.
		setFilter(new GPUImageFilter());
	}

	public static void toLomo() {
		// Contrast 1.6, above the neutral 1.0.
		setFilter(new GPUImageContrastFilter(1.6f));
	}

	public static void toCatcher() {
		// Saturation 2.0, twice the neutral 1.0.
		setFilter(new GPUImageSaturationFilter(2.0f));
	}

	public static void toGlass() {
		// Adds 0.2 to brightness, where 0.0 is neutral.
		setFilter(new GPUImageBrightnessFilter(0.2f));
	}

	/** 泛黄褪色 */
	public static void toPolaroid() {
		setColorMatrix(0.8f, 0.2f, 0.1f, 0f,
				0.1f, 0.8f, 0.1f, 0f,
				0.1f, 0.1f, 0.5f, 0f,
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
		// Filters in a group run in list order: grayscale first, then contrast 2.0 on the grey
		// image.
		setFilter(new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(2.0f))));
	}

	public static void toBlackWhite() {
		setFilter(new GPUImageGrayscaleFilter());
	}

	public static void toEtchings() {
		setFilter(new GPUImageSepiaFilter());
	}

	public static void toPoster() {
		// Limits each colour channel to 4 levels.
		setFilter(new GPUImagePosterizeFilter(4));
	}

	public static void toSketch() {
		// Grayscale first, then inverted, giving a grey negative.
		setFilter(new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageGrayscaleFilter(), new GPUImageColorInvertFilter())));
	}
}
