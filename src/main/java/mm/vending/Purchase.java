/*
 * Serves as the entry point that apps call to initialize the billing SDK and to order,
 * license-check or unsubscribe a pay code. The constructor records the channel and app IDs, reads
 * device details and starts a background handler thread. init then runs the environment checks and
 * client SDK setup, which must succeed before billing calls are accepted. Each public request
 * wraps the caller's listener in a DebugLogger proxy, passes checkEnvironment, fills a request
 * with the cached device fields and hands it in a Message to a new RequestThread. Failures reach
 * the listener through SdkUtil.notifyResult.
 */
package mm.vending;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.zentezo.vending.cache.CacheManager;
import com.zentezo.vending.fingerprint.FingerprintConfig;
import com.zentezo.vending.request.BaseRequest;
import com.zentezo.vending.task.InitTask;
import com.zentezo.vending.task.RequestThread;
import com.zentezo.vending.ui.DialogRequest;
import com.zentezo.vending.ui.DialogWrapper;
import com.zentezo.vending.unsubscribe.UnsubscribeRequest;
import com.zentezo.vending.util.DebugLogger;
import com.zentezo.vending.util.EnvUtil;
import com.zentezo.vending.util.FingerprintUtil;
import com.zentezo.vending.util.SdkInfo;
import com.zentezo.vending.util.SdkUtil;
import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import mm.vending.OnPurchaseListener.StatusCode;

/** 
 * sdk入口<br>
 * 使用前需初始化 <br>
 *
 * <pre>
 * 用户使用此类时，先调用对象的init函数对sdk进行初始化，完成之后才可以调用计费等函数。
 * Purchase.init
 * => Purchase.checkAndOrder 或 Purchase.checkLicense
 * </pre>
 * */
final public class Purchase {

	/**
	 * Device ID and IMSI stay null until initSdk succeeds; after that they are copied into each
	 * Bill and UnsubscribeRequest built here.
	 */
	String deviceId;
	String imsi;
	String fingerprint;
	/**
	 * Overwritten in the constructor from SdkUtil.isPhone(); it picks the phone or pad client SDK
	 * in initSdk and drives the pad and CMCC checks.
	 */
	Boolean isPhone = true;
	Context context;
	Handler handler;
	/**
	 * Set only after a successful client SDK init, so later calls to initSdk skip the native init
	 * and keep the cached IDs.
	 */
	private boolean initialized = false;
	private String appId;
	String channelId;

	/**
	 * 
	 * @param context
	 *            Context
	 * @param channelId
	 *            渠道号
	 * @param appId
	 *            应用程序ID
	 * @param enableDebug
	 *            是否开启调试状态
	 */
	public Purchase(Context context, String channelId, String appId,
			Boolean enableDebug) {
		this.context = context;
		this.appId = appId;

		this.channelId = channelId;
		// DebugLogger.channelId is static, so with several instances it holds the value from the
		// one constructed last.
		DebugLogger.channelId = channelId;
		DebugLogger.init();
		// getSDKVersion can return null when the VERSION resource is missing or unreadable.
		SdkInfo.setVersion(getSDKVersion());
		SdkInfo.packageName = context.getApplicationInfo().packageName;
		// 获取指纹信息
		fingerprint = FingerprintUtil.getFingerprint(context);
		isPhone = SdkUtil.isPhone();
		
		RequestThread.wsBilling = false;
		
		//保存渠道号及应用ID
		FingerprintConfig.save(channelId, appId, context);
		
		
		//设置调试状态
		DebugLogger.setDebug(enableDebug);

		// The thread is started before getLooper() so the looper exists; message codes used below
		// are obtained from this handler.
		HandlerThread thread = new HandlerThread("mm-purchase");
		thread.start();
		handler = new PurchaseHandler(this, thread.getLooper(), context, channelId, appId);

	}

	/**
	 * Returns CERT_SUCCEED when already initialized or when the native init returns anything but 1
	 * to 4. Example: returnCode 3 gives CERT_CONFIG_ERR and leaves initialized false, so the next
	 * call tries again. Any exception becomes CERT_ORTHER_ERR.
	 */
	private StatusCode initSdk() {
		int returnCode = -1;
		if (!initialized) {
			try {
				if (isPhone)
					returnCode = MMClientSDK_ForPhone.initialMMSDK(context,
							EnvUtil.getPhoneConfig());
				else
					returnCode = MMClientSDK_ForPad.initialMMSDK(context,
							EnvUtil.getPadConfig());
			} catch (Exception ex) {
				DebugLogger.log(2, "Purchase", "init mmclientsdk failure", ex);
				return StatusCode.CERT_ORTHER_ERR;
			}
			if (returnCode == 1) {
				return StatusCode.CERT_IMEI_ERR;
			} else if (returnCode == 2) {
				return StatusCode.CERT_APP_ERR;
			} else if (returnCode == 3) {
				return StatusCode.CERT_CONFIG_ERR;
			} else if (returnCode == 4) {
				return StatusCode.CERT_VALUE_ERR;
			} else {
				if (isPhone) {
					imsi = MMClientSDK_ForPhone.getIMSI();
					deviceId = MMClientSDK_ForPhone.getDeviceID();
				} else {
					deviceId = MMClientSDK_ForPad.getDeviceID_PAD();
					imsi = MMClientSDK_ForPad.getIMSI_PAD();
				}
				initialized = true;
			}
		}
		return StatusCode.CERT_SUCCEED;
	}

	/**
	 * 计费时显示对话框的函数
	 * 
	 * @param request
	 *            计费请求
	 */
	final void showDialog(DialogRequest request) {
		// When tenant auth is requested, a Bill with the same fields sendRequest sets is prepared
		// and a 2001 message is obtained now, so the auth click listener has both ready when
		// clicked.
		Boolean payTanentAuth = request.getTenantAuth();
		request.setPhone(isPhone);
		DialogWrapper dialogWapper = new DialogWrapper(

				context, request);
		final Dialog dialog = dialogWapper.createDialog();
		if (payTanentAuth) {
			Bill bill = new Bill(request.getPayCode(), false, request.getOrderCount(),
					request.getListener());
			bill.setAuthData(request.getAuthData());
			bill.setChannelId(channelId);
			bill.setAppId(appId);
			bill.setContext(context);
			bill.setPurchase(this);
			bill.setPhone(isPhone);
			bill.setDeviceId(deviceId);
			bill.setImsi(imsi);
			bill.setFingerprint(fingerprint);
			final Message message = handler.obtainMessage(2001);
			dialogWapper.setAuthListener(new AuthClickListener(this, dialog, bill, message));
		}

		dialogWapper.setConfirmListener(new ConfirmClickListener(this, payTanentAuth, dialog, request, dialogWapper));
		dialogWapper.setCancelListener(new CancelClickListener(this, dialog, request));
		dialogWapper.setRefreshListener(new RefreshClickListener(this, dialogWapper, request));
		try {
			// The toast only warns the user; the dialog is still shown.
			if (request.answerWrong) {
				Toast.makeText(context, "验证问题回答错误，请重试",
						Toast.LENGTH_LONG).show();
			}
			dialog.show();
		} catch (Exception e) {
			request.getListener().onBillingFinish(
					OnPurchaseListener.StatusCode.BILL_DIALOG_SHOWERROR,
					null);
		}
	}

	/**
	 * For orders, orderCount must be positive: 0 or -1 gives BILL_INVALID_ORDERCOUNT before any
	 * environment check. License checks pass orderCount 0 and skip this test.
	 */
	private void sendRequest(String payCode, boolean isCheckLicenseRequest,
			int orderCount, OnPurchaseListener listener) {
		Message message = handler.obtainMessage(2002);
		Bill request = new Bill(payCode, isCheckLicenseRequest,
				orderCount, listener);
		if (!isCheckLicenseRequest) {
			if (orderCount > 0) {
			} else {
				SdkUtil.notifyResult(
						OnPurchaseListener.StatusCode.BILL_INVALID_ORDERCOUNT,
						null, request, listener);
				return;
			}
		}
		// checkEnvironment has already reported any failure, so no second result is sent here.
		if (!checkEnvironment(listener, request))
			return;
		else {
			// A null payCode is reported only after the environment has passed.
			if (payCode == null) {
				SdkUtil.notifyResult(
						OnPurchaseListener.StatusCode.ENV_PARAM_ERROR,
						null, request, listener);
			} else {
				request.setChannelId(channelId);
				request.setAppId(appId);
				request.setContext(context);
				request.setPhone(isPhone);
				request.setPurchase(this);
				request.setDeviceId(deviceId);
				request.setImsi(imsi);
				request.setFingerprint(fingerprint);
				// The Bill travels in message.obj; a new RequestThread is started for each call.
				message.obj = request;
				new RequestThread(message).start();
			}
		}
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure: listener, request, network,
	 * CMCC, pad, app and channel IDs, InitTask state, then initSdk. A null listener or request can
	 * only be logged and toasted, since there is nothing to notify. Because initSdk runs last, a
	 * true result means deviceId and imsi have been set.
	 */
	private boolean checkEnvironment(OnPurchaseListener listener,
			BaseRequest request) {
		if (listener == null) {
			DebugLogger.log(2, "Purchase",
					"SDK函数调用出错,错误码为：100001");
			Toast.makeText(context, "SDK函数调用出错,错误码为：100001", 0).show();
			return false;
		}
		if (request == null) {
			DebugLogger.log(2, "Purchase",
					"SDK函数调用出错,错误码为：200001");
			Toast.makeText(context, "SDK函数调用出错,错误码为：200001", 0).show();
			return false;
		}

		// 网络是否可用
		if (!EnvUtil.isNetworkAvailable(context)) {
			SdkUtil.notifyResult(
					OnPurchaseListener.StatusCode.ENV_NETWORK_FAIL,
					null, request, listener);
			return false;
		}

		// 是否是非移动网络
		if (!EnvUtil.isCmccNetwork(context) && isPhone) {
			SdkUtil.notifyResult(
					OnPurchaseListener.StatusCode.ENV_NOT_CMCC,
					null, request, listener);
			return false;
		}

		// 是否支持PAD
		if (!isPhone) {
			SdkUtil.notifyResult(
					OnPurchaseListener.StatusCode.ENV_NOTSUPPORT_PAD,
					null, request, listener);
			return false;
		}

		if (appId == null || channelId == null) {
			SdkUtil.notifyResult(
					OnPurchaseListener.StatusCode.ENV_PARAM_ERROR,
					null, request, listener);
			return false;
		} else {
			// InitTask.initFinished is static and shared; init clears it before starting an
			// InitTask.
			if (!InitTask.initFinished) {
				SdkUtil.notifyResult(
						OnPurchaseListener.StatusCode.ENV_INIT_RUNNING,
						null, request, listener);
				return false;
			} else {
				StatusCode statuCode = initSdk();
				if (!statuCode
						.equals(OnPurchaseListener.StatusCode.CERT_SUCCEED)) {
					SdkUtil.notifyResult(statuCode, null, request, listener);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 验证并计费
	 * 
	 * @param payCode
	 *            paycode
	 * @param orderCount
	 *            计费数量
	 * @param listener
	 *            结果返回监听
	 */
	public void checkAndOrder(String payCode, int orderCount,
			OnPurchaseListener listener) {

		// The proxy implements the listener's interfaces and routes each callback through
		// DebugLogger; payCode goes into a static field for the logger to use.
		DebugLogger invocationHandler = new DebugLogger(listener);
		OnPurchaseListener listener2 = (OnPurchaseListener) Proxy
				.newProxyInstance(listener.getClass().getClassLoader(),
						listener.getClass().getInterfaces(), invocationHandler);
		DebugLogger.payCode = payCode;
		sendRequest(payCode, false, orderCount, listener2);
	}

	/**
	 * 下载数字版权，不进行计费
	 * 
	 * @param payCode
	 *            paycode
	 * @param listener
	 *            结果返回监听
	 */
	public void checkLicense(String payCode, OnPurchaseListener listener) {
		DebugLogger invocationHandler = new DebugLogger(listener);
		OnPurchaseListener listener2 = (OnPurchaseListener) Proxy
				.newProxyInstance(listener.getClass().getClassLoader(),
						listener.getClass().getInterfaces(), invocationHandler);
		DebugLogger.payCode = payCode;
		sendRequest(payCode, true, 0, listener2);
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// Delegates to CacheManager for this context.
		new CacheManager(context).clear();
	}

	/**
	 * 获取SDK当前版本
	 * 
	 * @return 版本号，读取失败时为null
	 */
	public String getSDKVersion() {
		String version = null;
		// Reads at most 15 bytes. Example: a resource holding "1.2.3" fills 5 bytes, and trim()
		// strips the 10 trailing zero bytes, giving "1.2.3". An empty resource gives "Unknown
		// version"; a missing one gives a toast and null.
		InputStream versionFileInStream = context.getClass().getClassLoader().getResourceAsStream("VERSION");
		byte [] bVersion=new byte[15];
		for (int i = 0; i < bVersion.length; i++) {
			bVersion[i]=0;
		}
		if (versionFileInStream == null) {
			Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
			return version;
		}
		try {
			if (versionFileInStream.read(bVersion) != -1) {
				version = new String(bVersion).trim();
			} else {
				version = "Unknown version";
			}
			versionFileInStream.close();
		} catch (IOException e) {
			Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
		}
		if (version == null) {
			Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
		}
		return version ;
	}

	/**
	 * 初始化sdk，需要在其他接口调用之前调用一次
	 * 
	 * @param listener
	 *            结果返回监听
	 */
	public void init(OnPurchaseListener listener) {
		// init also needs InitTask.initFinished to be true, since checkEnvironment checks it.
		// checkEnvironment has already run initSdk, so the second call below returns CERT_SUCCEED
		// at once.
		BaseRequest request = new BaseRequest();
		if (!checkEnvironment(listener, request))
			return;
		if ((isPhone ? false : true)) {
			SdkUtil.notifyResult(
					OnPurchaseListener.StatusCode.CERT_SUCCEED,
					null, request, listener);
		} else {
			StatusCode statuCode = initSdk();
			if (!statuCode.equals(OnPurchaseListener.StatusCode.CERT_SUCCEED)) {
				SdkUtil.notifyResult(statuCode, null, request, listener);
				return;
			} else {
				// A checkSecCert result of 0 reports success at once. Any other value starts an
				// InitTask with initFinished cleared, so billing calls get ENV_INIT_RUNNING while
				// the flag stays false.
				boolean secCert = MMClientSDK_ForPhone.checkSecCert() == 0;


 		      if (secCert)
		      {
		        SdkUtil.notifyResult(OnPurchaseListener.StatusCode.CERT_SUCCEED, null, request, listener);
		      }
		      else
		      {
   		        InitTask.initFinished = false;
    		    new InitTask(context, channelId).execute(listener, request);
		      }
			}
		}
	}

	/**
	 * 设置超时参数
	 * 
	 * @param connectTimeOut
	 *            connectTimeOut
	 * @param readTimeOut
	 *            readTimeOut
	 */
	public void setTimeout(int connectTimeOut, int readTimeOut) {
		// Forwards to a static setting in EnvUtil, so it affects every Purchase instance.
		EnvUtil.setTimeout(connectTimeOut, readTimeOut);
	}

	/**
	 * 退订
	 * 
	 * @param payCode
	 *            计费代码
	 * @param listener
	 *            结果返回监听
	 */
	public void unsubscribe(String payCode, OnPurchaseListener listener) {
		DebugLogger invocationHandler = new DebugLogger(listener);
		OnPurchaseListener listener2 = (OnPurchaseListener) Proxy
				.newProxyInstance(listener.getClass().getClassLoader(),
						listener.getClass().getInterfaces(), invocationHandler);
		DebugLogger.payCode = payCode;
		// The request carries the proxied listener, but the environment check below reports to the
		// listener passed in.
		UnsubscribeRequest request = new UnsubscribeRequest(context, channelId,
				listener2);
		if (!checkEnvironment(listener, request))
			return;
		else {
			if (payCode == null) {
				SdkUtil.notifyResult(
						OnPurchaseListener.StatusCode.ENV_PARAM_ERROR,
						null, request, listener2);
			} else {
				request.setPhone(isPhone);
				request.setDeviceId(deviceId);
				request.setImsi(imsi);
				request.setAppId(appId);
				request.setPayCode(payCode);
				request.setContext(context);
				request.setFingerprint(fingerprint);
				// Sent to a new RequestThread like billing requests, but with code 2003 and the
				// device fields set on the request.
				Message message = handler.obtainMessage(2003);
				message.obj = request;
				new RequestThread(message).start();
			}
		}
	}

}
