/*
 * Opens EqualCodeActivity from the page. The action string is a JSON array holding one object; its
 * fields are copied into a Bundle that is placed under the "equalCode" extra, and the activity is
 * started with request code 3. Nothing is returned synchronously.
 */
package com.dralaria.firingmanager.plus;

import android.content.Intent;
import android.os.Bundle;

import com.dralaria.firingmanager.activity.EqualCodeActivity;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class ToEqualCode implements IFeature {
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String argus, final String[] pArgs) {
        try {
            // Strips every square bracket so the one-element array text parses as a single object.
            JSONObject object = new JSONObject(argus.replace("[", "").replace("]", ""));
            Intent intent = new Intent(iwebview.getActivity(), EqualCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("background", object.getString("background"));
            bundle.putString("type", object.getString("type"));
            bundle.putString("title", object.getString("title"));
            bundle.putString("djh", object.getString("djh"));
            bundle.putString("wddm", object.getString("wddm"));
            bundle.putString("ckbm", object.getString("ckbm"));
            bundle.putString("baseUrl", object.getString("baseUrl"));
            bundle.putString("yhmc", object.getString("yhmc"));
            // "total" arrives as a string and is parsed to an int; a NumberFormatException is not
            // caught by the JSONException handler.
            bundle.putInt("total", Integer.parseInt(object.getString("total")));
            // "shopinfo" is required for every type except "DHRK". A missing required key throws
            // JSONException, which is logged, and no activity is started.
            if (!object.getString("type").equals("DHRK")) {
                bundle.putString("shopinfo", object.getString("shopinfo"));
            }
            intent.putExtra("equalCode", bundle);
            iwebview.getActivity().startActivityForResult(intent, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
