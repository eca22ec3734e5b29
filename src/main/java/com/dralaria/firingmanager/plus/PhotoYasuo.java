/*
 * Native side of plus.photoYasuo: scales and JPEG-compresses a photo on a background thread, then
 * reports the saved path or an error to the page's callback. execute parses the action string
 * "path!percent", starts a PhotoThread and returns at once. The thread writes into
 * firingManager/upload/small and posts a message to a Handler, which then calls back on the
 * webview. The webview and callback arguments live in fields of the feature instance, so a second
 * call made before the first finishes redirects the first call's callback.
 */
package com.dralaria.firingmanager.plus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PhotoYasuo implements IFeature {
    /**
     * Set by each execute call and read by the handler when the thread finishes.
     */
    private IWebview iwebView = null;
    private String[] params = null;

    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview  iwebview, String argus, final String[]pArgs) {
        iwebView = iwebview;
        params = pArgs;
        String[] ls_arg = argus.replaceAll("\"", "")
                .replace("[", "").replace("]", "").split(
                        "!");
        String path = ls_arg[0].replace("file:///", "");
        String fileName = ls_arg[0].split("/")[ls_arg[0].split("/").length - 1];
        // The one percentage serves as both the scale factor and the JPEG quality.
        float tpys = Float.parseFloat(ls_arg[1]) / 100;
        int tpysb = Integer.parseInt(ls_arg[1]);
        new Thread(new PhotoThread(path, tpys, fileName, tpysb)).start();
        return null;
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {

    }

    public class PhotoThread implements Runnable {

        private String path = null;
        private float tpys = 0.00f;
        private String fileName = null;
        private int tpysb = 0;

        public PhotoThread(String _path, float _tpys, String _fileName, int _tpysb) {
            Log.e("JAY-tag", "fliename=" + _fileName);
            path = _path;
            tpys = _tpys;
            fileName = _fileName;
            tpysb = _tpysb;
            // Quality is capped at 80 but the scale is not: a percentage of 120 scales by 1.2 and
            // compresses at quality 80.
            if (_tpysb > 80) {
                this.tpysb = 80;
            }
        }

        @Override
        public void run() {
            try {
                File file = new File(path);
                FileInputStream inputFileStream = new FileInputStream(file);
                Bitmap ibt = BitmapFactory.decodeStream(inputFileStream);
                inputFileStream.close();

                Matrix matrix = new Matrix();
                matrix.postScale(tpys, tpys);

                // Scales the whole bitmap by the same factor on both axes, with filtering on.
                Bitmap dstbmp = Bitmap.createBitmap(ibt, 0, 0, ibt.getWidth(),
                        ibt.getHeight(), matrix, true);

                File fileFolder = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/firingManager/upload/small/");
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
                // The output keeps the input's file name, so an earlier compressed copy with that
                // name is overwritten.
                File saveFile = new File(fileFolder + "/" + fileName);
                saveFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                if (fileOutputStream != null) {
                    dstbmp.compress(Bitmap.CompressFormat.JPEG, tpysb, fileOutputStream);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                // what 0 carries the saved path in a Bundle, and what 1 carries the error message
                // in obj.
                Message msg = handler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putString("path", Environment.getExternalStorageDirectory().getPath() + "/firingManager/upload/small/" + fileName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                Log.e("JAY-tag", e1.getMessage());
                // FileNotFoundException and every other exception are reported the same way, as an
                // error callback.
                handler.sendMessage(handler.obtainMessage(1, e1.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JAY-tag", e.getMessage());
                handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
            }
        }

        // Delivers the compressed file path, or the failure, back to the calling webview
        public Handler handler = new Handler() {
            // The handler is created in the constructor, so it is bound to the looper of the
            // thread that ran execute, and callbacks run on that thread.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String path = msg.getData().getString("path");
                    Log.e("JAY-tag", path);
                    JSUtil.execCallback(iwebView, params[0], path, JSUtil.OK, false, false);
                } else if (msg.what == 1) {
                    JSUtil.execCallback(iwebView, params[0], (String) msg.obj, JSUtil.ERROR, false, false);
                }
            }
        };
    }
}
