/*
 * Shows the camera preview and reads a barcode from it with ZXing, one frame at a time, then
 * finishes with the text as its result. Once the surface exists, the camera is opened and asked
 * for a single preview frame. That frame goes to a background decode thread, and the outcome comes
 * back as a message to the main-thread handler. A failed decode asks the camera for the next
 * single frame, so at most one frame is ever being decoded; a success sets RESULT_OK with a
 * "result" extra and finishes.
 */
package com.dralaria.firingmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralaria.firingmanager.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 相机扫码
 */
public class CaptureActivity extends Activity {

	/**
	 * Null until the surface is created and again after it is destroyed; the main handler checks
	 * it before asking for another frame.
	 */
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only on the decode thread and reset after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera icamera) {
			Camera.Size size = icamera.getParameters().getPreviewSize();
			// The frame bytes travel in obj, with the preview width in arg1 and the height in
			// arg2.
			decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
		}
	};

	/**
	 * 主线程：解码结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == R.id.decode_succeeded) {
				Intent intent = new Intent();
				intent.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
			} else if (msg.what == R.id.decode_failed && camera != null) {
				// 没有识别到条码，取下一帧
				camera.setOneShotPreviewCallback(previewCallback);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}

	/**
	 * 解码线程：识别一帧预览
	 */
	private void decode(byte[] data, int width, int height) {
		// The crop covers the whole frame and is not mirrored; only the luminance plane at the
		// front of the buffer is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} catch (ReaderException e) {
			// Any reader failure, such as no code being found, asks the main thread for the next
			// frame.
			handler.obtainMessage(R.id.decode_failed).sendToTarget();
		} finally {
			reader.reset();
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setOneShotPreviewCallback(previewCallback);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Setting camera to null after release keeps the main handler from re-arming a
				// released camera when a late failure message arrives.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		decodeThread.quit();
	}
}
