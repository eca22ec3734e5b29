/*
 * Runs a barcode stock-count screen for one document (djh) and warehouse, checking each scanned
 * code with the server and keeping a running list of accepted codes. onCreate reads everything
 * from the "equalCode" bundle, builds the views, opens the hardware scanner, registers the scan
 * and connectivity receivers, then calls getExecCode to preload codes the server already holds. A
 * scan broadcast flows through scanReceiver into EqualCode, where a verified code is appended to
 * infos, counted in codeCount, remembered as oldCode and logged to a file. Submit sends the
 * document via PDNetWork.submit and marks every entry in infos as succeeded or failed.
 */
package com.dralaria.firingmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaria.firingmanager.R;
import com.dralaria.firingmanager.adapter.ResultAdapter;
import com.dralaria.firingmanager.adapter.ShopAdapter;
import com.dralaria.firingmanager.util.PDNetWork;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码盘点
 */
public class EqualCodeActivity extends Activity{
	/**
	 * Public so other components can broadcast it; scanReceiver treats it as a deletion and only
	 * clears oldCode.
	 */
	public static final String DELETE_ACTION = "com.dralaria.firingManager.equalCodeReceiver";
	/**
	 * Scanner broadcast that carries the decoded bytes under "barocode" and their count under
	 * "length".
	 */
	private static final String SCAN_ACTION = "urovo.rcv.message";

	public String baseUrl;// 服务器地址
	private String wddm;
	private String type;
	private String djh;// 单据号
	private String yhmc;// 客户名称
	private String ckbm;// 仓库编码
	private String ckmc;
	public TextView countRemindText = null;
	/**
	 * One map per accepted code, with keys ckmc, spbm, splx, sptm, wymms and success; sptm always
	 * holds "商品条码:" followed by the raw code.
	 */
	public List<HashMap<String, String>> infos = null;
	/**
	 * Built by splitting the "shopinfo" extra on commas, and left null when type is "DHRK".
	 */
	public List<String> shopInfos = null;
	private ListView code_list,shop_list;
	private Button submit, barCode;
	private String code = null;// 条码
	/**
	 * Holds only the last accepted code, so the duplicate check blocks an immediate rescan but not
	 * a code accepted earlier.
	 */
	private String oldCode = null;// 上一次扫的条码
	/**
	 * Upper limit on codes from the caller; 0 means no limit is enforced in scanReceiver.
	 */
	private int total = 0;
	/**
	 * Counts both codes preloaded from the server and codes accepted in this session, and supplies
	 * the "共提交" total in the submit dialog.
	 */
	public int codeCount = 0;// 提交条码数据总数

	private SoundPool soundpool = null;// 提示音音源
	private int soundid;// 同上
	private boolean isScaning = false; // 扫描标志
	private Vibrator mVibrator;
	private ScanManager mScanManager;
	private ProgressDialog progressDialog = null;
	private AlertDialog dialog = null;
	private ResultAdapter adapter;
	private ShopAdapter shopAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// 让程序运行时处于唤醒状态
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_equal_code);
		Intent intent = getIntent();
		// The caller must supply the "equalCode" bundle; a missing bundle makes every lookup here
		// throw NullPointerException.
		baseUrl = intent.getBundleExtra("equalCode").getString("baseUrl");
		String bgColor = intent.getBundleExtra("equalCode").getString(
				"background");
		String title = intent.getBundleExtra("equalCode").getString("title");
		type = intent.getBundleExtra("equalCode").getString("type");
		if(!type.equals("DHRK")){
			String shopInfo = intent.getBundleExtra("equalCode").getString("shopinfo");
			shopInfos = new ArrayList<String>();
			// For example "A01,A02" gives two shop entries; "shopinfo" must be present for any
			// type other than "DHRK".
			String[] str = shopInfo.split(",");
			for(int i = 0;i < str.length;i++){
				shopInfos.add(str[i]);
			}
		}
		djh = intent.getBundleExtra("equalCode").getString("djh");
		wddm = intent.getBundleExtra("equalCode").getString("wddm");
		total = intent.getBundleExtra("equalCode").getInt("total");
		yhmc = intent.getBundleExtra("equalCode").getString("yhmc");
		String ck = intent.getBundleExtra("equalCode").getString("ckbm");
		// The extra must contain an underscore, e.g. "01_Main" gives ckbm "01" and ckmc "Main";
		// without one the [1] index throws.
		ckbm = ck.split("_")[0];
		ckmc = ck.split("_")[1];
		// Must follow the extras above, because initView reads djh, yhmc, ckbm, ckmc and
		// shopInfos.
		initView(bgColor, title);
		initScan();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SCAN_ACTION);
		filter.addAction(DELETE_ACTION);
		// Registered only after initView and initScan, since the receiver uses barCode, soundpool
		// and mVibrator.
		registerReceiver(scanReceiver, filter);
		IntentFilter netFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, netFilter);
		// Asynchronous; preloaded entries are appended to infos whenever the response arrives.
		getExecCode();
	}

	/**
	 * 初始化扫码设置
	 */
	private void initScan() {
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// 扫码
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		// At most one stream, so a new beep replaces one still playing.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		// The returned id is what scanReceiver passes to play.
		soundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView(String bgColor, String title) {
		LinearLayout titleView = (LinearLayout) findViewById(R.id.title_view);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// caller must pass a valid colour.
		titleView.setBackgroundColor(Color.parseColor(bgColor));// 设置顶部标题栏背景
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(title);// 设置标题栏标题
		ImageView left_title = (ImageView) findViewById(R.id.left_title);
		// Only the light default background keeps the dark title and back icon; any other colour
		// switches both to white.
		if (!bgColor.equals("#f7f7f7")) {
			titleText.setTextColor(Color.parseColor("#FFFFFF"));// 设置标题栏标题字体为白色
			left_title.setImageResource(R.drawable.back_white);
		}
		left_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created once and reused, and shared with onBackPressed so both exit paths show
				// the same confirmation.
				if (dialog == null)
					dialog = createDialog();
				dialog.show();
			}
		});
		TextView orderNum = (TextView) findViewById(R.id.order_num);
		orderNum.setText("单据号：" + djh);
		TextView curstomName = (TextView) findViewById(R.id.curstom_name);
		// A single space from the caller means there is no customer, and the row is hidden.
		if (!yhmc.equals(" "))
			curstomName.setText("客户名称：" + yhmc);
		else
			curstomName.setVisibility(View.GONE);
		TextView ckbmTxt = (TextView) findViewById(R.id.ck_code);
		ckbmTxt.setText("仓库编码：" + ckbm);
		TextView ckmcTxt = (TextView) findViewById(R.id.ck_name);
		ckmcTxt.setText("仓库名称：" + ckmc);
		barCode = (Button) findViewById(R.id.bar_Code);
		barCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label always names the next action, so it reads "关闭" while decoding
				// is running.
				if (isScaning) { // 此时正在扫描状态，则停止扫描按钮点击即停止扫描
					isScaning = false;
					barCode.setText("开启扫描头");
					mScanManager.stopDecode();
				} else {
					isScaning = true;
					barCode.setText("关闭扫描头");
					mScanManager.startDecode();
				}
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(submitClick);
		code_list = (ListView) findViewById(R.id.code_list);
		infos = new ArrayList<>();
		shop_list = (ListView) findViewById(R.id.shop_list);
		adapter = new ResultAdapter(EqualCodeActivity.this);
		code_list.setAdapter(adapter);
		// Always hidden for "DHRK", since shopInfos is never built for that type.
		if(shopInfos == null || shopInfos.size() == 0){
			shop_list.setVisibility(View.GONE);
		}else{
			shopAdapter = new ShopAdapter(this,shopInfos);
			shop_list.setAdapter(shopAdapter);
		}
		countRemindText = (TextView) findViewById(R.id.codeCount);
	}
	//判断jsonarray是否存在某个条码
	private boolean exists(JSONArray array,String code)throws JSONException{
		boolean isExists = false;
		for(int i=0;i<array.length();i++){
			if(array.getJSONObject(i).getString("returnstr2").equals(code)){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	/**
	 * 把删除的条码写到固定路径文件中
	 * 
	 * @param code 删除的条码
	 */
	public void writeDelLOG(String code) {
		// Each call starts a new thread that appends a "code -1" line to the document's log file.
		new Thread(new FileThread(code, false)).start();
	}
	/**
	 * 创建提交成功后提示文档
	 * @param resCount 成功条数
	 * @param error 失败原因
	 * @return
	 */
	private AlertDialog createSubmitDialog(int resCount,String error){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		// For example 10 submitted and 8 confirmed reads as 8 succeeded and 2 failed, followed by
		// the server's message.
		builder.setMessage("共提交"+codeCount+"条,提交成功"+resCount+"条,提交失败"+(codeCount-resCount)+"条\r\n"+error);
		builder.setNegativeButton("继续扫码", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both the finish button here and the exit dialog return result code 3 to the
				// caller.
				EqualCodeActivity.this.setResult(3);
				finish();
			}
		});
		return builder.create();
	}
	/**
	 * 创建提示框
	 * 
	 * @return
	 */
	private AlertDialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EqualCodeActivity.this.setResult(3);
				finish();
			}
		});
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Decoding is stopped only if it is running, but the scanner is always closed below.
		if (mScanManager != null && isScaning) {
			mScanManager.stopDecode();
			isScaning = false;
		}
		mScanManager.closeScanner();
		soundpool.release();
		unregisterReceiver(scanReceiver);
		unregisterReceiver(netWorkReceiver);
	}

	@Override
	public void onBackPressed() {
		if (dialog == null)
			dialog = createDialog();
		dialog.show();
	}

	/**
	 * Appends one line per event to <external storage>/firingManager/barcodes/<djh>.txt, creating
	 * the folder and file when they are missing.
	 */
	private class FileThread implements Runnable {
		private String code;
		private boolean type;// true 添加 false 删除

		public FileThread(String code, boolean type) {
			this.code = code;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				String path = Environment.getExternalStorageDirectory()
						+ "/firingManager/barcodes/";
				File fileDir = new File(path);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				String fileName = djh + ".txt";
				File file = new File(path + fileName);
				if (!file.exists())
					file.createNewFile();
				// The true flag opens the file in append mode, so earlier entries for the document
				// are kept.
				FileWriter writer = new FileWriter(file, true);
				// An added "6901234" writes "6901234 1" and a deleted one writes "6901234 -1".
				writer.write(code + " " + (!type ? -1 : 1) + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交已扫描的数据处理逻辑
	 */
	View.OnClickListener submitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PDNetWork.submit(baseUrl, wddm, type, djh, ckbm,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							try {
								// Strips one pair of surrounding parentheses from the reply, e.g.
								// "({...})" becomes "{...}", before parsing.
								JSONObject j = new JSONObject(content.trim().replaceFirst("^\\(", "")
										.replaceFirst("\\)$", ""));
								JSONArray resdata = j.getJSONArray("ResponseData");
								// An empty ResponseData updates nothing and shows no dialog.
								if(resdata.length()!=0){
									String res = resdata.getJSONObject(0).getString("returnstr1");
									// A plain "ok" becomes a blank so the dialog shows no error
									// line.
									if(res.equals("ok")){
										res=" ";
									}
									int succCount = 0;
									for(int i =0;i<infos.size();i++){
										// Takes the text after the first colon, e.g. "商品条码:ABC"
										// gives "ABC", and marks the entry true only if the server
										// echoed that code back in returnstr2.
										if(exists(resdata, infos.get(i).get("sptm").split(":")[1])){
											infos.get(i).put("success", "true");
											succCount++;
										}else{
											infos.get(i).put("success", "false");
										}
									}
									// A fresh adapter is set so the list redraws with the new
									// success flags.
									adapter = new ResultAdapter(EqualCodeActivity.this);
									code_list.setAdapter(adapter);
									createSubmitDialog(succCount,res).show();
								}
							} catch (JSONException e) {
								Toast.makeText(EqualCodeActivity.this, e.getMessage(),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(EqualCodeActivity.this, "提交失败,网络异常",1000).show();
						}
					});
		}
	};
	/**
	 * 扫码成功回调
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast, deletions included, resets the scan flag and the button label to
			// "开启扫描头".
			isScaning = false;
			barCode.setText("开启扫描头");
			// With total 5 and codeCount 5 every broadcast is refused, deletions included; total 0
			// never blocks.
			if (total != 0 && total == codeCount) {
				Toast.makeText(context, "条码数量已满", Toast.LENGTH_SHORT).show();
			} else {
				String action = intent.getAction();
				if (action.equals(DELETE_ACTION)) { // 删除条码操作
					// Clearing oldCode lets the code that was just accepted be scanned again.
					oldCode = null;
				} else {// 扫描操作
					isScaning = false;
					soundpool.play(soundid, 1, 1, 0, 0, 1);
					mVibrator.vibrate(100); // 震动100毫秒
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					// Ignores broadcasts whose length is negative or larger than the byte array.
					if (barocode == null || barocodelen < 0
							|| barocodelen > barocode.length) {
						return;
					}
					// Decodes the bytes with the platform default charset.
					code = new String(barocode, 0, barocodelen);
					if (code != null && !code.isEmpty()) {
						if (oldCode != null && code.equals(oldCode)) {
							Toast.makeText(EqualCodeActivity.this, "该条码已存在,不能重复扫描",
									Toast.LENGTH_SHORT).show();
						} else {
							EqualCode(code);
						}
					}
				}
			}
		}

		// Sends one code to the server, and on a verified reply adds it to infos, updates the
		// counter, logs it and records it as oldCode.
		private void EqualCode(final String code) {
			PDNetWork.exec(baseUrl, wddm, type, djh, code, ckbm,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							try {
								JSONObject j = new JSONObject(content.trim().replaceFirst("^\\(", "")
										.replaceFirst("\\)$", ""));
								JSONArray resdata = j.getJSONArray("ResponseData");
								// Reads element 0 before the success check, so an empty
								// ResponseData throws JSONException and is shown as a toast.
								String resstr = resdata.getJSONObject(0).getString("returnstr1");
								String wymms = resdata.getJSONObject(0).getString("returnstr2");
								// Success is decided by the raw reply containing "验证成功", not by
								// returnstr1, which is shown only on rejection.
								if (content.indexOf("验证成功") != -1) {
										HashMap<String,String> map = new HashMap<>();
										if(!ckmc.equals("获取仓库失败")){
											map.put("ckmc", "仓库名称:"+ckmc);
										}
										map.put("spbm", "单据号:"+djh);
										map.put("splx", "仓库编码:"+ckbm);
										map.put("sptm", "商品条码:"+code);
										// An empty flag means the entry has not been submitted
										// yet.
										map.put("success","");
										if (wymms != null && !wymms.isEmpty()) {
											map.put("wymms", "唯一码描述:"+wymms);
										} else {
											map.put("wymms", "");
										}
										infos.add(map);
										codeCount++;
										countRemindText.setText(codeCount+"");
									adapter.notifyDataSetChanged();
									new Thread(new FileThread(code, true)).start();
									// Set only after a verified code, so a rejected code can be
									// rescanned at once.
									oldCode = code;
								} else {
									Toast.makeText(EqualCodeActivity.this, resstr,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(EqualCodeActivity.this, e.getMessage(),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(EqualCodeActivity.this, "扫码失败,网络异常",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	};
	/**
	 * 获取服务器端已存在条码详情集合
	 */
	private void getExecCode() {
		// Loads the codes the server already holds for this document, so an interrupted count
		// resumes with its earlier entries and totals.
		PDNetWork.getExecCode(baseUrl, djh, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				try {
					JSONObject jsonObj = new JSONObject(content.trim().replaceFirst("^\\(", "")
							.replaceFirst("\\)$", ""));
					// ResponseData is read as a string and reparsed as an array, so it must hold
					// an array or this throws.
					JSONArray array = new JSONArray(
							jsonObj.getString("ResponseData"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObj = array.getJSONObject(i);
						HashMap<String,String> map = new HashMap<>();
						if(!ckmc.equals("获取仓库失败")){
							map.put("ckmc", "仓库名称:"+ckmc);
						}
						map.put("spbm", "单据号:"+djh);
						map.put("splx", "仓库编码:"+ckbm);
						map.put("sptm", "商品条码:" + jObj.getString("returnstr1"));
						map.put("wymms", "唯一码描述:" + jObj.getString("returnstr2"));
						String returnstr3 = jObj.getString("returnstr3");
						// "1" and "0" map to true and false; any other value leaves success unset.
						if(returnstr3.equals("1")){
							map.put("success","true");
						}else if(returnstr3.equals("0")){
							map.put("success", "false");
						}
						infos.add(map);
						// Preloaded codes count toward codeCount, so the limit check and submit
						// totals include them.
						codeCount++;
					}
					// Taken from infos.size(), which also includes any codes scanned before this
					// reply arrived.
					countRemindText.setText(infos.size()+"");
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Toast.makeText(EqualCodeActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(EqualCodeActivity.this, "网络异常,数据获取失败",1000)
						.show();
			}
		});
	}

	/**
	 * Shows a warning whenever connectivity drops; CONNECTIVITY_ACTION is sticky, so this can fire
	 * right after registration with the current state.
	 */
	BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
		private ConnectivityManager cm;
		private AlertDialog netdialog = null;

		@Override
		public void onReceive(Context context, Intent arg1) {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {// 网络断开
				// One dialog is built lazily and shown again on each disconnect.
				if (netdialog == null)
					netdialog = createNetWorkDialog();
				netdialog.show();
			}
		}

		public AlertDialog createNetWorkDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EqualCodeActivity.this);
			builder.setTitle("断网喽！");
			builder.setMessage("网络已断开,请检查网络状态");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			return builder.create();
		}
	};
}
