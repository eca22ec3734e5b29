/*
 * Lets the user take a photo with the device camera, check it, and then save a scaled JPEG whose
 * path goes back to the calling screen. The surface callback opens the camera and starts the
 * preview when the view's surface appears, and releases the camera when the surface goes away. The
 * shutter button passes the picture bytes to a callback that swaps the live view for the still
 * image and shows the confirm and cancel bar. Confirming starts a worker thread that reads the
 * shown image back from the view, scales it, writes it to external storage and posts the path to a
 * handler. The handler then sets the result and finishes the activity.
 */
package com.dralaria.firingmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaria.firingmanager.R;
import com.dralaria.firingmanager.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

public class DefaultCarmeActivity extends Activity {

	private LinearLayout bottom_lin;
	private ImageButton cancle, sure;
	private Camera camera;
	private Camera.Parameters parameters = null;
	private SurfaceView carmeView;
	private ImageView preview;
	private Button takeCarme;
	private float tpys;
	private int tpysb;
	View.OnClickListener takeCarmeListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			camera.takePicture(null, null, new MyPictureCallback());
		}
	};
	View.OnClickListener sureOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			new Thread(new BackData()).start();
		}
	};
	View.OnClickListener cancleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			preview.setVisibility(View.GONE);
			carmeView.setVisibility(View.VISIBLE);
			takeCarme.setVisibility(View.VISIBLE);
			bottom_lin.setVisibility(View.GONE);
			// Taking a picture stops the preview, so retaking needs startPreview again. If the hidden
			// surface was destroyed, the camera was released, and surfaceCreated reopens and starts it.
			if (camera != null) {
				camera.startPreview();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_carme);
		// The "tpys" extra is read as a percent, so "50" gives a scale factor of 0.5; if the extra
		// is missing or not numeric, parsing throws and onCreate fails.
		tpys = Float.parseFloat(getIntent().getStringExtra("tpys")) / 100;
		// The same extra, as an integer, becomes the JPEG quality in BackData, so the caller's
		// value must also be a valid quality in the range 0 to 100.
		tpysb = Integer.parseInt(getIntent().getStringExtra("tpys"));
		initView();
	}

	private void initView() {
		preview = (ImageView) findViewById(R.id.preview);
		carmeView = (SurfaceView) findViewById(R.id.surfaceView);
		bottom_lin = (LinearLayout) findViewById(R.id.bottom_lin);
		cancle = (ImageButton) findViewById(R.id.cancle);
		cancle.setOnClickListener(cancleOnClickListener);
		sure = (ImageButton) findViewById(R.id.sure_back);
		sure.setOnClickListener(sureOnClickListener);
		carmeView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		carmeView.getHolder().setFixedSize(176, 144);
		carmeView.getHolder().setKeepScreenOn(true);
		// The camera is opened only from this callback, so the camera field stays null until the
		// surface exists.
		carmeView.getHolder().addCallback(new SurfaceCallback());
		takeCarme = (Button) findViewById(R.id.takeCarme);
		takeCarme.setOnClickListener(takeCarmeListener);

	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Any failure while opening or starting the preview is only printed, so the camera
				// field may still be null afterwards.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(DefaultCarmeActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			parameters = camera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);
			// The surface's reported width and height serve as both preview size and picture size
			// on this parameters object.
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFrameRate(5);
			parameters.setPictureSize(width, height);
			parameters.setJpegQuality(80);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The null check covers the case where surfaceCreated failed before the camera was
			// assigned.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Converts the display rotation into the clockwise angle for setDisplayOrientation: a portrait
	 * phone at ROTATION_0 gets 90, and landscape at ROTATION_90 gets 0.
	 */
	public int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
        case Surface.ROTATION_0:
            degree = 90;
            break;
        case Surface.ROTATION_90:
            degree = 0;
            break;
        case Surface.ROTATION_180:
            degree = 270;
            break;
        case Surface.ROTATION_270:
            degree = 180;
            break;
        }
        return degree;
    }

	private byte[] privew(byte[] data) {
		byte[] bs = null;
		try {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// 计算缩放比例
			Matrix matrix = new Matrix();
			matrix.postScale(tpys, tpys);
			Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			dstbmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			bs = outStream.toByteArray();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bs;
	}

	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera icamera) {
			// The camera's own preview stops after takePicture, so the still image is shown in
			// place of the hidden surface.
			preview.setVisibility(View.VISIBLE);
			carmeView.setVisibility(View.GONE);
			takeCarme.setVisibility(View.GONE);
			bottom_lin.setVisibility(View.VISIBLE);
			// The full JPEG is decoded here, and this displayed bitmap, not the raw bytes, is what
			// BackData later saves.
			preview.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
					data.length));
		}

	}

	private class BackData implements Runnable {

		@Override
		public void run() {
			try {
				// 将bitmap 二进制
				preview.setDrawingCacheEnabled(true);
				// The drawing cache holds the ImageView as it is drawn on screen, so the saved
				// image has the view's size rather than the camera's picture size.
				Bitmap imgbit = preview.getDrawingCache();
				Matrix matrix = new Matrix();
				// For example, with tpys 0.5 a 480x640 cache yields a 240x320 bitmap.
				matrix.postScale(tpys, tpys);
				Bitmap dstbmp = Bitmap.createBitmap(imgbit, 0, 0,
						imgbit.getWidth(), imgbit.getHeight(), matrix, true);

				// The scaled copy is made before this, so the cache can be turned off without
				// losing the image.
				preview.setDrawingCacheEnabled(false);
				File fileFolder = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/firingManager/upload/small/");
				if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
					fileFolder.mkdirs();
				}
				// The name is the current time in milliseconds; if that file already exists,
				// nothing is written, no message is posted and the activity stays open.
				String filename = new Date().getTime() + ".jpg";
				File saveFile = new File(fileFolder + "/" + filename);
				if (!saveFile.exists()) {
					saveFile.createNewFile();

					FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
					if (fileOutputStream != null) {
						// The integer form of "tpys" sets the compression quality here.
						dstbmp.compress(Bitmap.CompressFormat.JPEG, tpysb, fileOutputStream);

					}
					fileOutputStream.flush();
					fileOutputStream.close();
					// What value 0 is the only case the handler acts on.
					Message message = handler.obtainMessage(0);
					Bundle bundle = new Bundle();
					bundle.putString("filename", Environment.getExternalStorageDirectory().getPath()
							+ "/firingManager/upload/small/" + filename);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public String saveToSDCard(byte[] data) throws IOException {
		String filename = new Date().getTime() + ".jpg";
		File fileFolder = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/firingManager/upload/small/");
		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			fileFolder.mkdirs();
		}
		File jpgFile = new File(fileFolder, filename);
		String imgstr = "data:image/jpeg;base64," + Base64.encodeBytes(data).trim();
		FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
		writer.write(imgstr);
		writer.close();
		return Environment.getExternalStorageDirectory().getPath()
				+ "/firingManager/upload/small/" + filename;
	}

	/**
	 * Created on the main thread, so handleMessage runs there, where finishing the activity is
	 * allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String filename = msg.getData().getString("filename");
				Intent intent = new Intent();
				intent.putExtra("filename", filename);
				// The caller gets result code 1 with the saved path in the "filename" extra.
				setResult(1, intent);
				finish();
			}
		}
	};

}
