/*
 * Synchronously returns the path of the external-storage folder that PhotoYasuo writes compressed
 * photos into, creating the folder first if needed.
 */
package com.dralaria.firingmanager.plus;

import android.os.Environment;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.io.File;

public class FileRoot implements IFeature {
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String action,final String[] pArgs) {
        String picdir = Environment.getExternalStorageDirectory().getPath() + "/firingManager/upload/small/";

        File file = new File(picdir);
        if (!file.exists()) {
            // The path is returned whether or not the directories were created.
            file.mkdirs();
        }
        return JSUtil.wrapJsVar(picdir);
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
