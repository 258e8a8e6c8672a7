/*
 * Opens the scanner from the More screen and brings up its camera preview through the surface
 * callbacks. It then feeds one preview frame holding a QR code and expects the activity to toast
 * the decoded text and finish.
 */
package com.sytanex.android.ui.tools.zxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.MoreActivity;
import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CaptureActivityTest extends AppTestBase {
	@Test
	public void scanToastsTheTextOfAQrFrame() throws Exception {
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.more_saoyisao).performClick();
		CaptureActivity a = launch(shadowOf(more).getNextStartedActivity());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The test fires each surface callback itself so the activity opens its camera and starts
		// the preview.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());

		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is as large as the shorter frame side allows, so it fits whole in the frame.
		BitMatrix qr = new QRCodeWriter().encode("sytanex:card:1", BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
		// A YUV 4:2:0 frame: a width × height luminance plane plus chroma half that size; only
		// luminance is filled, dark modules as 0 and the rest as 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		idleUntil(a::isFinishing, 10000);
		assertEquals("sytanex:card:1", ShadowToast.getTextOfLatestToast());
	}
}
