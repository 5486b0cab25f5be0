/*
 * Turns the billing SDK's status callbacks into Android Messages for a Handler supplied by the
 * host screen. Each finish callback logs the status and takes a Message from iapHandler. It picks
 * a what code by whether the status is that operation's success value, attaches user-facing text
 * (fixed or looked up in msgMap), and sends the message to that Handler. msgMap is filled once by
 * initMsgs in the constructor and only read afterwards, so every lookup sees the full table.
 */
package com.garvolio.garvolioFM.charge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvolio.garvolioFM.GarvolioFM;

import java.util.HashMap;

import mm.vending.OnPurchaseListener;

 /**
  * Each instance owns its own status-to-text table and reports results only through the Handler it
  * was given.
  */
 public class IAPListener implements OnPurchaseListener {
	 /**
	  * Log tag shared by all four finish callbacks.
	  */
	 private final String TAG = "IAPListener";
		/**
		 * 宿主界面
		 */
		private GarvolioFM context;
		/**
		 * 接收支付结果消息的Handler
		 */
		private Handler iapHandler;
		/**
		 * 错误码和描述映射
		 */
		private HashMap<Object, String> msgMap = new HashMap<Object, String>();
		
		public IAPListener(Context context, Handler iapHandler) {
			// The cast means the context passed in must be a GarvolioFM instance, or construction
			// fails with ClassCastException.
			this.context = (GarvolioFM) context;
			// Every Message below comes from this Handler's obtainMessage, so sendToTarget
			// delivers it to this Handler.
			this.iapHandler = iapHandler;
			// The table is filled here, during construction, so it is complete before any callback
			// on this instance can read it.
			initMsgs();
		}
		
	    /* (non-Javadoc)
	     * @see mm.vending.OnPurchaseListener#onAfterApply()
	     */
	    public void onAfterApply() {

	    }
	    
	    /* (non-Javadoc)
	     * @see mm.vending.OnPurchaseListener#onAfterDownload()
	     */
	    public void onAfterDownload() {

	    }
	    
	    /* (non-Javadoc)
	     * @see mm.vending.OnPurchaseListener#onBeforeApply()
	     */
	    public void onBeforeApply() {

	    }
	    
	    /* (non-Javadoc)
	     * @see mm.vending.OnPurchaseListener#onBeforeDownload()
	     */
	    public void onBeforeDownload() {

	    }
	    
	    /**
	     * arg1 is never read, so only the status code decides what the Handler receives.
	     */
	    public void onBillingFinish(StatusCode statusCode, HashMap arg1) {
	    	// statusCode.name() is called unconditionally, so a null status throws
	    	// NullPointerException here before any message is sent.
	    	Log.d(TAG, "billing finish, status code = " + statusCode.name());
			// 根据不同的返回码提示用户支付结果
	    	Message msg = iapHandler.obtainMessage();
			String result = "";
			
			// AUTH_SUCCEED, whose table text says the item is already ordered, is treated as a
			// successful purchase alongside BILL_SUCCEED, so both produce code 101.
			if (statusCode.equals(OnPurchaseListener.StatusCode.BILL_SUCCEED) || 
					statusCode.equals(OnPurchaseListener.StatusCode.AUTH_SUCCEED)) {
				msg.what = 101;
				// Success text is fixed here rather than looked up, so the BILL_SUCCEED entry in
				// msgMap is not used on this path.
				result = "订购结果：订购成功。";
			} else {
				msg.what = 105;
				// Any other status gives code 105 with the result prefix plus the mapped text; a
				// status that has no entry makes get return null, which string concatenation
				// appends as the word null.
				result = "订购结果：" + msgMap.get(statusCode);
			}

			// obj is a non-null String on both branches because the prefix is always present.
			msg.obj = result;
			msg.sendToTarget();
	    }
	    
	    /**
		 * 如果返回CERT_SUCCEED 则为SDK初始化成功
		 *
		 * @param statusCode
		 */
		public void onInitFinish(StatusCode statusCode) {
			Log.d(TAG, "Init finish, status code = " + statusCode.name());
			// 根据不同的返回码提示用户初始化结果
			Message msg = iapHandler.obtainMessage();

			// Only CERT_SUCCEED gives code 102; every other status, including one missing from
			// msgMap, gives 106.
			if (statusCode.equals(OnPurchaseListener.StatusCode.CERT_SUCCEED)) {
				msg.what = 102;
			} else {
				msg.what = 106;
			}

			// Unlike the other callbacks, no prefix is added and even the success text comes from
			// msgMap through the CERT_SUCCEED entry; a status without an entry leaves obj null
			// rather than a String.
			String result = msgMap.get(statusCode);
			msg.obj = result;
			msg.sendToTarget();
		}
	    
	    /**
	     * orderID is never read; the outcome depends on the status code alone.
	     */
	    public void onQueryFinish(StatusCode statusCode, HashMap orderID) {
	    	Log.d(TAG, "license finish, status code = " + statusCode.name());
			// 根据不同的返回码提示用户订单查询结果
			Message msg = iapHandler.obtainMessage();

			String result ;
			// Starts from the success outcome, code 103 with fixed text, and overwrites both
			// fields only when the status is not QUERY_SUCCEED, which has the same effect as an
			// if/else.
			msg.what = 103;
			result = "查询成功,该商品已购买";
			
			if (!statusCode.equals(OnPurchaseListener.StatusCode.QUERY_SUCCEED)) {
				msg.what = 107;
				// For example, QUERY_NOT_FOUND sends code 107 with the prefix followed by the
				// mapped "not ordered" text.
				result = "查询结果：" + msgMap.get(statusCode);
			}

			msg.obj = result;
			msg.sendToTarget();
	    }
	    
	    /**
	     * This callback assigns no what code, so only the text in obj tells success from failure
	     * for the receiving Handler.
	     */
	    public void onUnsubscribeFinish(StatusCode statusCode) {
	    	Log.d(TAG, "unsubscribe finish, status code = " + statusCode.name());
			// 根据不同的返回码提示用户退订结果
			Message msg = iapHandler.obtainMessage();

			String result = "退订成功";
			if (!statusCode.equals(OnPurchaseListener.StatusCode.UNSUB_SUCCEED)) {
				// Failures reuse the result prefix pattern; a status without a table entry ends
				// the text with the word null.
				result = "退订结果：" + msgMap.get(statusCode);
			}

			msg.obj = result;
			msg.sendToTarget();
	    }
	    
	    /**
		 * 错误码描述
		 */
		private void initMsgs() {
			// 版权验证
			msgMap.put(StatusCode.COPYRIGHT_VALIDATE_FAIL,
					new String("未能获得版权声明，请重新安装应用!"));
			// Keys are StatusCode enum constants, so lookups match by enum identity and any status
			// not put here comes back as null; many codes share one text, so the text alone does
			// not identify which status occurred.
			msgMap.put(StatusCode.COPYRIGHT_PARSE_FAIL,
					new String("未能获得版权声明，请重新安装应用!"));
			msgMap.put(StatusCode.COPYRIGHT_NETWORK_FAIL,
					new String("网络错误，请检查网络!"));
			msgMap.put(StatusCode.COPYRIGHT_NOT_FOUND, new String(
					"未能获得版权声明，请稍后再试!"));
			msgMap.put(StatusCode.COPYRIGHT_LOCAL_LOADFAILED, new String(
					"未能获得版权声明，请重新安装应用!"));
			msgMap.put(StatusCode.COPYRIGHT_LOCAL_VALIDATE, new String(
					"未能获得版权声明，请重新安装应用!"));

			// 授权验证
			msgMap.put(StatusCode.AUTH_SUCCEED, new String("授权验证通过(该业务已订购)"));
			// This entry's text tells the user the installed copy is not the official store
			// release and explains how to obtain that release.
			msgMap
					.put(
							StatusCode.AUTH_NOT_DOWNLOAD,
							new String(
									"您使用的程序不是移动应用商场下载的正式版本，请登录移动应用商场http://mm.10086.cn/，或使用MM客户端下载"));
			msgMap.put(StatusCode.AUTH_VALIDATE_FAIL, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_PARSE_FAIL, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_NETWORK_FAIL, new String("网络错误，请检查网络!"));
			msgMap.put(StatusCode.AUTH_NOT_FOUND, new String("商品未订购！"));
			msgMap.put(StatusCode.AUTH_FORBIDDEN, new String("商品已下架！"));
			msgMap.put(StatusCode.AUTH_FROZEN, new String("商品缺货！"));
			msgMap.put(StatusCode.AUTH_PAYCODE_ERROR, new String("商品不存在!"));
			msgMap.put(StatusCode.AUTH_NO_AUTHORIZATION, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_CSSP_BUSY, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_OTHER_ERROR, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_INVALID_USER, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_INVALID_APP, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_LICENSE_ERROR, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_INVALID_SIGN, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_NO_ABILITY, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_NO_APP, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_TIME_LIMIT, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_UNDEFINED_ERROR, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_SDK_ERROR, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_NO_BUSINESS, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_INVALID_ORDERCOUNT, new String(
					"订购失败，订购数量超出限制！"));
			msgMap.put(StatusCode.AUTH_FORBID_ORDER, new String(
					"订购失败，商品目前不能订购！"));
			msgMap.put(StatusCode.AUTH_INVALID_SIDSIGN, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_STATICMARK_VERIFY_FAILED, new String(
					"订购失败，您的程序来源可能有问题，请重新下载！"));
			msgMap.put(StatusCode.AUTH_NO_DYQUESTION, new String("订购失败，请稍后再试！"));
			msgMap.put(StatusCode.AUTH_FORBID_CHECK_CERT, new String(
					"软件错误,系统禁止客户端多个线程同时申请安全凭证！！！"));
			msgMap.put(StatusCode.CHANNEL_ERROR, new String(
					"程序未被认证，请确认您所下载程序来源合法的应用商场！"));
			// 非中国移动用户
			msgMap.put(StatusCode.ENV_NOT_CMCC, new String(
					"您不是中国移动用户，不能使用该业务"));

			// 没有SIM卡
			msgMap.put(StatusCode.ENV_NO_SIM, new String("初始化失败，您的设备可能没有SIM卡"));
			// 网络未连接
			msgMap.put(StatusCode.ENV_NETWORK_FAIL, new String(
					"您的设备网络无连接，请检查网络"));
			// Its text asks the user to retry because initialisation is still in progress.
			msgMap.put(StatusCode.ENV_INIT_RUNNING, new String(
					"正在初始化 ,请稍后再试"));
			msgMap
					.put(StatusCode.ENV_NOTSUPPORT_PAD, new String(
							"非常抱歉 ,暂不支持无3G模组的平板电脑"));

			// 计费成功
			msgMap.put(StatusCode.BILL_SUCCEED, new String("订购成功"));
			// 协议解析失败
			msgMap.put(StatusCode.BILL_PARSE_FAIL, new String("订购失败！"));
			// 网络错误
			msgMap.put(StatusCode.BILL_NETWORK_FAIL, new String(
					"网络错误，订购失败！"));
			// 内部错误
			msgMap.put(StatusCode.BILL_INTERNAL_FAIL, new String("订购失败！"));
			// 支付密码错误
			msgMap.put(StatusCode.BILL_PW_FAIL, new String("支付密码错误，订购失败！"));
			// 重试次数过多
			msgMap.put(StatusCode.BILL_INVALID_SESSION, new String(
					"重试次数太多，订购失败！"));
			// Billing codes without their own wording share the generic "order failed" text;
			// network, password, retry-limit, SMS-code, cancellation and verification failures get
			// specific wording.
			msgMap.put(StatusCode.BILL_CSSP_BUSY, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_INVALID_APP, new String("订购失败！"));
			// 非法许可证
			msgMap.put(StatusCode.BILL_LICENSE_ERROR, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_INVALID_SIGN, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_NO_ABILITY, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_NO_APP, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_NO_BUSINESS, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_UNDEFINED_ERROR, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_SDK_ERROR, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_INVALID_USER, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_INVALID_LICENSE, new String("订购失败！"));
			// 该商品已取消订购
			msgMap.put(StatusCode.BILL_CANCEL_FAIL, new String("该商品已取消订购"));
			// 非法的sid签名
			msgMap.put(StatusCode.BILL_INVALID_SIDSIGN, new String("订购失败！"));
			msgMap.put(StatusCode.BILL_DYMARK_CREATE_ERROR, new String(
					"校验错误，订购失败！"));
			msgMap
					.put(StatusCode.BILL_SMSCODE_ERROR, new String(
							"短信验证码错误，订购失败！"));
			msgMap
					.put(StatusCode.BILL_DYMARK_ERROR, new String("校验错误，订购失败！"));
			// 退订成功
			msgMap.put(StatusCode.UNSUB_SUCCEED, new String("退订成功"));
			// Unsubscribe entries are read by the failure branch of onUnsubscribeFinish and follow
			// its result prefix.
			msgMap.put(StatusCode.UNSUB_NOT_FOUND, new String(
					"退订失败,该商品未订购！"));
			msgMap.put(StatusCode.UNSUB_INTERNAL_ERROR, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_PARSE_FAIL, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_SDK_ERROR, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_NETWORK_FAIL, new String(
					"退订失败,请检查网络连接！"));
			msgMap.put(StatusCode.UNSUB_NO_ABILITY, new String(
					"退订失败，该商品不知退订！"));
			msgMap.put(StatusCode.UNSUB_NO_APP, new String(
					"退订失败，该商品不存在！"));
			msgMap.put(StatusCode.UNSUB_NO_AUTHORIZATION, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_FORBIDDEN, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_CSSP_BUSY, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_FROZEN, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_PAYCODE_ERROR, new String(
					"退订失败,该商品不存在！"));
			msgMap.put(StatusCode.UNSUB_LICENSE_ERROR, new String("退订失败！"));
			msgMap.put(StatusCode.UNSUB_INVALID_USER, new String("退订失败！"));
			// 查询返回码
			// 没有符合条件的查询结果
			msgMap.put(StatusCode.QUERY_CSSP_BUSY, new String("没有符合条件的查询结果"));
			// Every query code put here except PAYCODE_ERROR, NOT_FOUND and NETWORK_FAIL shares
			// the same "no matching result" text.
			msgMap.put(StatusCode.QUERY_FROZEN, new String("没有符合条件的查询结果"));
			msgMap
					.put(StatusCode.QUERY_INVALID_SIGN, new String("没有符合条件的查询结果"));
			msgMap
					.put(StatusCode.QUERY_INVALID_USER, new String("没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_LICENSE_ERROR, new String(
					"没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_NO_ABILITY, new String("没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_NO_APP, new String("没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_NO_AUTHORIZATION,
					new String("没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_OTHER_ERROR, new String("没有符合条件的查询结果"));
			msgMap.put(StatusCode.QUERY_PAYCODE_ERROR, new String("商品不存在"));
			msgMap.put(StatusCode.QUERY_NOT_FOUND, new String("商品未订购"));
			msgMap.put(StatusCode.QUERY_NETWORK_FAIL, new String(
					"查询失败,请检查网络连接！"));
			msgMap.put(StatusCode.QUERY_INVALID_SIDSIGN, new String(
					"没有符合条件的查询结果"));
			// 用户数字证书模块
			msgMap.put(StatusCode.CERT_IMSI_ERR, new String("用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CERT_NETWORK_FAIL, new String(
					"用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CERT_PKI_ERR, new String("用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CERT_PUBKEY_ERR, new String("用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CERT_SMS_ERR, new String("用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CETRT_SID_ERR, new String("用户身份数字证书申请失败"));
			msgMap.put(StatusCode.CERT_VALIDATE_FAIL, new String(
					"用户身份数字证书申请失败，请重新初始化SDK"));
			msgMap.put(StatusCode.CERT_REQUEST_CANCEL, new String(
					"用户身份数字证书申请取消，请下次再申请"));
			// Certificate codes use one of two wordings, an identity-certificate failure or a
			// generic initialisation failure; onInitFinish sends either one without a prefix and
			// with code 106.
			msgMap.put(StatusCode.CERT_IMEI_ERR, new String("初始化失败，请稍后再试！"));
			msgMap.put(StatusCode.CERT_APP_ERR, new String("初始化失败，请稍后再试！"));
			msgMap.put(StatusCode.CERT_CONFIG_ERR, new String("初始化失败，请稍后再试！"));
			msgMap.put(StatusCode.CERT_VALUE_ERR, new String("初始化失败，请稍后再试！"));
			msgMap.put(StatusCode.CERT_ORTHER_ERR, new String("初始化失败，请稍后再试！"));
			msgMap.put(StatusCode.CERT_EXCEPTION, new String("初始化失败，请稍后再试！"));

			// This entry supplies the success text that onInitFinish sends with code 102; without
			// it a successful initialisation would deliver a null obj.
			msgMap.put(StatusCode.CERT_SUCCEED, new String("应用内付费初始化成功!"));

		}
}
