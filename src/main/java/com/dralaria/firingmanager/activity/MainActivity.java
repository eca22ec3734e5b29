/*
 * Hosts a web-app runtime inside a single Android activity and hands the activity's lifecycle,
 * key, menu, configuration and result events to an EntryProxy so the runtime sees them. onCreate
 * builds the proxy and starts Baidu push. onDestroy stops push, stops a location service if it is
 * running, and then stops the proxy. When the runtime reports that its core has initialised,
 * onCoreInitEnd registers a set of JavaScript snippets. Each snippet adds an object to window.plus
 * and routes its calls through plus.bridge to the native feature of the same name. Every callback
 * other than onConfigurationChanged relies on mEntryProxy having been set in onCreate.
 */
package com.dralaria.firingmanager.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;

import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.EntryProxy;
import io.dcloud.sdk.SDK;

import java.util.List;

public class MainActivity extends Activity implements ICore.ICoreStatusListener {
	/**
	 * Created once in onCreate and used by every other callback; the null check there keeps it
	 * from being initialised twice.
	 */
	private EntryProxy mEntryProxy = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features can only be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mEntryProxy == null) {
			mEntryProxy = EntryProxy.init(this, this);
			mEntryProxy.onCreate(savedInstanceState);
		}

		// Starting push and reading the launching intent share one try block, so a failure in
		// either is only logged and never aborts activity creation.
		try{
			// login type 0: API key
			PushManager.startWork(getApplicationContext(),
					0,
					"YOUR_BAIDU_PUSH_API_KEY");

			// 获取Intent中的Extra
			String title = getIntent().getStringExtra("title");
			Log.e("JAY-tag", title);
		}catch (Exception e)
		{
			Log.e("JAY",e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The runtime decides whether the options menu is shown, and its answer is returned
		// unchanged.
		return mEntryProxy.onExecute(ISysEventListener.SysEventType.OnCreateOptionMenu, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mEntryProxy.onResume();
		
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents whose flags equal exactly this combination are not passed to the runtime; any
		// other value, including zero, is forwarded.
		if (intent.getFlags() != 0x10600000) {
			mEntryProxy.onNewIntent(intent);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		PushManager.stopWork(getApplicationContext());
		// Looks through at most 30 running services for the location service class and sends a
		// stop request for each match, using the implicit action "locService" rather than an
		// explicit class.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(30);
		for (int i = 0; i < runningServices.size(); i++) {
			if (runningServices.get(i).service.getClassName().equals("com.dralaria.firingmanager.service.LocationService")) {
				stopService(new Intent("locService"));
			}
		}

		// The proxy is stopped only after push and the location service have been dealt with.
		mEntryProxy.onStop();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the runtime first; the default Activity handling runs only when the
		// runtime returns false.
		boolean _ret = mEntryProxy.onExecute(ISysEventListener.SysEventType.OnKeyDown, new Object[]{
				keyCode, event });
		if(_ret == false){
			_ret = super.onKeyDown(keyCode, event);
		}
		return _ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same runtime-first pattern as onKeyDown.
		boolean _ret = mEntryProxy.onExecute(ISysEventListener.SysEventType.OnKeyUp, new Object[]{
				keyCode, event});
		if(_ret == false){
			_ret = super.onKeyUp(keyCode, event);
		}
		return _ret;
	}

	public boolean onKeyLongPress (int keyCode, KeyEvent event)
	{
		// Same runtime-first pattern as onKeyDown, for long presses.
		boolean _ret = mEntryProxy.onExecute(ISysEventListener.SysEventType.onKeyLongPress, new Object[]{
				keyCode, event});
		if(_ret == false){
			_ret = super.onKeyLongPress(keyCode, event);
		}
		return _ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Passes the orientation read from the current resources, not from newConfig; the
			// proxy is null-checked here, unlike in the other callbacks.
			int temp = getResources().getConfiguration().orientation;//应用启动时，为原始屏幕方向，转屏时，为当前屏幕方向
			if (mEntryProxy != null) {
				mEntryProxy.onConfigurationChanged(temp);
			}
			super.onConfigurationChanged(newConfig);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the runtime, where listeners registered by features such as
		// DefaultBarcode and DefaultCarme receive them; super is not called.
		mEntryProxy.onExecute(ISysEventListener.SysEventType.OnActivityResult,
				new Object[]{requestCode, resultCode, data});
	}
	
	@Override
	public void onCoreReady(ICore pCore) {
		
	}

	@Override
	public boolean onCoreStop() {
		return false;
	}

	@Override
	public void onCoreInitEnd(ICore pCore) {
		// The SDK must be initialised with the core before any registerJsApi call below.
		SDK.initSDK(pCore);
		// Every snippet follows one pattern. Inside a self-invoking function it takes
		// window.plus.bridge as B and defines an object with one function. That function calls
		// either B.exec, passing a callback ID built from optional success and error functions, or
		// B.execSync, which returns the native result directly. The object is then assigned onto
		// plus. Here the action is the fixed string 'defaultBarcodeFunction', and the only
		// argument is the callback ID.
		String defaultBarcode = "(function(plus) {" +
				"var _BARCODE = 'defaultBarcode'," +
				"B = window.plus.bridge;" +
				"var defaultBarcode = {" +
				"defaultBarcodeFunction: function(successCallback, errorCallback) {" +
				"var success = typeof successCallback !== 'function' ? null : function(args) {" +
				"successCallback(args);" +
				"}," +
				"fail = typeof errorCallback !== 'function' ? null : function(code) {" +
				"errorCallback(code);" +
				"};" +
				"callbackID = B.callbackId(success, fail);" +
				"return B.exec(_BARCODE, " +
				"'defaultBarcodeFunction', [callbackID]" +
				");" +
				"}" +
				"};" +
				"plus.defaultBarcode = defaultBarcode;" +
				"})(window.plus);";
		// The name passed here matches the _BARCODE value inside the snippet, which every exec
		// call uses as its feature name.
		SDK.registerJsApi("defaultBarcode", null, defaultBarcode);

		// Synchronous: simnumFunction returns the native result directly instead of through a
		// callback.
		String getSimNum = "(function(plus) {" +
				"var _BARCODE = 'simnum'," +
				"B = window.plus.bridge;" +
				"var simnum = {" +
				"simnumFunction: function(Argus) {" +
				"return B.execSync(" +
				"_BARCODE, " +
				"'simnumFunction', [Argus]" +
				");" +
				"}" +
				"};" +
				"plus.simnum = simnum;" +
				"})(window.plus);";
		SDK.registerJsApi("simnum", null, getSimNum);

		// Unlike simnum, execSync here receives the argument array in the action position, with no
		// action name.
		String fileRoot = "(function(plus) {" +
				"var _BARCODE = 'fileroot'," +
				"B = window.plus.bridge;" +
				"var fileroot = {" +
				"filerootSync: function(Argus) {" +
				"return B.execSync(" +
				"_BARCODE, " +
				"[Argus]" +
				");" +
				"}" +
				"};" +
				"plus.fileroot = fileroot;" +
				"})(window.plus);";
		SDK.registerJsApi("fileroot", null, fileRoot);
		
		// The caller's args are passed as the action string, which is why DefaultCarme reads its
		// action parameter as the value to forward.
		String defaultCarme = "(function(plus) {" +
				"var _BARCODE = 'defaultCarme'," +
				"B = window.plus.bridge;" +
				"var defaultCarme = {" +
				"defaultCarmeFunction: function(args,successCallback, errorCallback) {" +
				"var success = typeof successCallback !== 'function' ? null : function(args) {" +
				"successCallback(args);" +
				"}," +
				"fail = typeof errorCallback !== 'function' ? null : function(code) {" +
				"errorCallback(code);" +
				"};" +
				"callbackID = B.callbackId(success, fail);" +
				"return B.exec(_BARCODE, " +
				"args, [callbackID]" +
				");" +
				"}" +
				"};" +
				"plus.defaultCarme = defaultCarme;" +
				"})(window.plus);";
		SDK.registerJsApi("defaultCarme", null, defaultCarme);

		// The argument array goes in the action position; ToEqualCode parses that action string as
		// JSON.
		String toEqualCode = "(function(plus) {" +
				"var _BARCODE = 'toEqualCode'," +
				"B = window.plus.bridge;" +
				"var toEqualCode = {" +
				"toEqualCodeFunctionSync: function(Argus) {" +
				"return B.execSync(" +
				"_BARCODE, [Argus]" +
				");" +
				"}" +
				"};" +
				"plus.toEqualCode = toEqualCode;" +
				"})(window.plus);";
		SDK.registerJsApi("toEqualCode", null, toEqualCode);

		// Synchronous, with the argument array in the action position, like fileroot.
		String getChannelId = "(function(plus) {" +
				"var _BARCODE = 'channelId'," +
				"B = window.plus.bridge;" +
				"var channelId = {" +
				"channelIdFunction: function(Argus) {" +
				"return B.execSync(" +
				"_BARCODE, " +
				" [Argus]" +
				");" +
				"}" +
				"};" +
				"plus.channelId = channelId;" +
				"})(window.plus);";
		SDK.registerJsApi("channelId", null, getChannelId);

		// Passes args as the action, which PhotoYasuo splits as "path!percent", plus a callback ID
		// for the asynchronous result.
		String photoYasuo = "(function(plus) {" +
				"var _BARCODE = 'photoYasuo'," +
				"B = window.plus.bridge;" +
				"var photoYasuo = {" +
				"photoYasuoFunction: function(args, successCallback," +
				"errorCallback) {" +
				"var success = typeof successCallback !== 'function' ? null : function(args) {" +
				"successCallback(args);" +
				"}," +
				"fail = typeof errorCallback !== 'function' ? null : function(code) {" +
				"errorCallback(code);" +
				"};" +
				"callbackID = B.callbackId(success, fail);" +
				"return B.exec(_BARCODE, " +
				"args, [callbackID]);" +
				"}" +
				"};" +
				"plus.photoYasuo = photoYasuo;" +
				"})(window.plus);";
		SDK.registerJsApi("photoYasuo", null, photoYasuo);
		
		// Synchronous, with the argument array in the action position, like channelId.
		String getPushMsg = 
                "(function(plus) {" +
	                "var _BARCODE = 'getPushMsg'," +
	                "B = window.plus.bridge;" +
	                "var getPushMsg = {" +
		                "getPushMsgFunction: function(Argus) {" +
		                	"return B.execSync(" +
		                		"_BARCODE, " +
		                		" [Argus]" +
	                		");" +
		                "}" +
	                "};" +
	                "plus.getPushMsg = getPushMsg;" +
	            "})(window.plus);";
		SDK.registerJsApi("getPushMsg", null, getPushMsg);
	}
}
