/*
 * Returns to the page, wrapped as a JS value, the "title" extra of the intent that started the
 * hosting activity, which PushReceiver sets when a notification is tapped; the action and
 * arguments are ignored.
 */
package com.dralaria.firingmanager.plus;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

public class GetPushMsg implements IFeature {
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String action, final String[] pArgs) {
        // 点击的推送消息标题
        String title = iwebview.getActivity().getIntent().getStringExtra("title");
        return JSUtil.wrapJsVar(title);
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
