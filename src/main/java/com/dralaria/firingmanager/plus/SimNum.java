/*
 * Synchronously returns the SIM serial number from TelephonyManager to plus.simnum as a JavaScript
 * value, reading it afresh on each call.
 */
package com.dralaria.firingmanager.plus;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

public class SimNum implements IFeature {
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String action,final String[] pArgs) {
        TelephonyManager tm = (TelephonyManager) iwebview
                .getActivity().getSystemService(
                        Context.TELEPHONY_SERVICE);
        return JSUtil.wrapJsVar(tm.getSimSerialNumber());
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
