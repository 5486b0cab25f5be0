package mm.vending;

import java.util.HashMap;

/**
 * Sdk调用结果的返回接口
 * 
 */
public interface OnPurchaseListener {

	/**
	 * Key under which the order id is expected in the HashMap passed to onBillingFinish; it is a
	 * plain string key, so callers must match it exactly.
	 */
	public static final String ORDERID = "OrderId";

	/**
	 * SDK返回状态码
	 */
	public static enum StatusCode {
		ENV_NO_SIM, // 校验环境-无SIM卡
		ENV_NOT_CMCC, // 校验环境-非移动网络
		ENV_INIT_RUNNING, // 校验环境-SDK未完成初始化
		ENV_NETWORK_FAIL, // 校验环境-网络不可用
		ENV_NOTSUPPORT_PAD, // 校验环境-不支持PAD
		ENV_PARAM_ERROR, // 校验环境-参数错误

		CHANNEL_ERROR, // 渠道号获取错误
		CHANNEL_SUCCESS, // 渠道号获取成功

		COPYRIGHT_SUCCEED, // 数字版权-下载、验证、解析成功
		COPYRIGHT_VALIDATE_FAIL, // 数字版权-验证失败
		COPYRIGHT_PARSE_FAIL, // 数字版权-解析失败
		COPYRIGHT_NOT_FOUND, // 数字版权-未找到对应的计费代码版权
		COPYRIGHT_LOCAL_LOADFAILED,//数字版权-本地加载失败
		COPYRIGHT_LOCAL_VALIDATE,//数字版权-本地验证错误
		COPYRIGHT_NETWORK_FAIL, // 数字版权-网络异常

		AUTH_SUCCEED, // 基础鉴权/双鉴成功
		AUTH_NETWORK_FAIL, // 基础鉴权-网络异常
		AUTH_NOT_DOWNLOAD, // 基础鉴权-计费代码没有数字版权
		AUTH_VALIDATE_FAIL, // 基础鉴权-数字版权验签失败
		AUTH_PARSE_FAIL, // 基础鉴权-数字版权解析失败
		AUTH_NOT_FOUND, // 基础鉴权-无该Sp信息
		AUTH_FORBIDDEN, // 基础鉴权-受限用户
		AUTH_FROZEN, // 基础鉴权-用户账号被冻结
		AUTH_PAYCODE_ERROR, // 基础鉴权-不存在或非法的Paycode
		AUTH_NO_AUTHORIZATION, // 基础鉴权-应用未被授权访问
		AUTH_CSSP_BUSY, // 基础鉴权-CSSP系统忙
		AUTH_OTHER_ERROR, // 基础鉴权-其他错误
		AUTH_STATICMARK_DECRY_FAILED,//静态解密失败
		AUTH_STATICMARK_VERIFY_FAILED,//静态验签失败
		AUTH_NO_DYQUESTION, // 基础鉴权-动鉴题库为空
		AUTH_INVALID_USER, //无效的用户
		AUTH_INVALID_APP, //无效的App
		AUTH_LICENSE_ERROR, //证书错误
		AUTH_INVALID_SIGN, // 验签失败
		AUTH_INVALID_SIDSIGN, // SP_ID不合法或sp_id签名错误
		AUTH_NO_ABILITY,// 无权限
		AUTH_NO_APP, // 无APP
		AUTH_TIME_LIMIT, //鉴权超出限制
		AUTH_UNDEFINED_ERROR,//未定义的错误
		AUTH_SDK_ERROR, //SDK错误
		AUTH_NO_BUSINESS, //查无此业务         
		AUTH_NO_PICODE, //查无此计费点    
		AUTH_INVALID_ORDERCOUNT, //无效的订购数量
		AUTH_FORBID_CHECK_CERT,//禁止进行安全证书校验
		AUTH_FORBID_ORDER,//禁止进行订购
		AUTH_CANCEL,//鉴权中用户取消

		BILL_SUCCEED, // 计费成功
		BILL_NETWORK_FAIL, // 计费-网络异常
		BILL_PARSE_FAIL, // 计费-解析失败
		BILL_INTERNAL_FAIL, // 计费-内部错误
		BILL_CHECKCODE_ERROR, // 计费-校验码错误
		BILL_PW_FAIL, // 计费-密码验证失败
		BILL_INVALID_SESSION, // 计费-无效的会话
		BILL_CSSP_BUSY, // 计费-CSSP系统忙
		BILL_INVALID_LICENSE,//计费-无效的license
		BILL_INVALID_USER,//计费-无效的user
		BILL_INVALID_APP,//计费-无效的app
		BILL_LICENSE_ERROR,//计费-证书错误
		BILL_DYMARK_ERROR,//计费-动态签名错误
		BILL_INVALID_SIGN,//计费-验签失败
		BILL_INVALID_SIDSIGN,//计费-SPID非法
		BILL_NO_ABILITY,//计费-无该权限
		BILL_NO_APP,//计费-无此APP
		BILL_UNDEFINED_ERROR,//计费-未定义错误
		BILL_INVALID_ORDERCOUNT, //计费-无效的订购数量
		BILL_SDK_ERROR, //计费-SDK错误 
		BILL_NO_BUSINESS, //计费-查无此业务         
		BILL_CREDIT_LOW, //计费-信用度不足         
		BILL_CANCEL_FAIL, //计费-用户取消计费
		BILL_DIALOG_SHOWERROR,//计费-显示Dialog错误
		BILL_SMSCODE_ERROR, //计费-动鉴验证码错误

		UNSUB_SUCCEED, // 退定成功
		UNSUB_NETWORK_FAIL, // 退定-网络异常
		UNSUB_PARSE_FAIL, // 退定-解析失败
		UNSUB_SDK_ERROR, // 退定-SDK错误
		UNSUB_FORBIDDEN, // 退定-受限用户
		UNSUB_INTERNAL_ERROR, // 退定-内部错误
		UNSUB_FROZEN, // 退定-用户账号被冻结
		UNSUB_NOT_FOUND, // 退定-无该Sp信息
		UNSUB_PAYCODE_ERROR, // 退定-不存在或非法的Paycode
		UNSUB_NO_AUTHORIZATION, // 退定-应用未被授权访问
		UNSUB_INVALID_SIDSIGN, // SP_ID不合法或sp_id签名错误
		UNSUB_CSSP_BUSY, // 退定-CSSP系统忙
		UNSUB_INVALID_USER,//退定-无效的user
		UNSUB_LICENSE_ERROR,//退定-证书错误
		UNSUB_NO_ABILITY,//退定-无权限
		UNSUB_NO_APP,//退定-无app
		
		QUERY_NETWORK_FAIL, // 查询-网络异常
		QUERY_SUCCEED, // 查询-成功
		QUERY_XML_PARSE_ERR,//xml解析错误
		QUERY_PARSE_FAIL, // 查询-解析失败
		QUERY_FROZEN, // 查询-帐号被冻结
		QUERY_NOT_FOUND, // 查询-无该Sp信息
		QUERY_PAYCODE_ERROR, // 查询-不存在或非法的Paycode
		QUERY_NO_AUTHORIZATION, // 查询-应用未被授权访问
		QUERY_CSSP_BUSY, // 查询-CSSP系统忙
		QUERY_OTHER_ERROR, // 查询-其他错误
		QUERY_INVALID_USER,//查询-无效user
		QUERY_INVALID_APP,//查询-无效app
		QUERY_LICENSE_ERROR,//查询-证书错误
		QUERY_INVALID_SIGN, // 查询-验签失败
		QUERY_INVALID_SIDSIGN, // 查询-SPID非法
		QUERY_NO_ABILITY,//查询-无权限
		QUERY_TIME_LIMIT,//查询-超出限制
		QUERY_NO_APP,//查询-无APP

		/**
		 * Purchase.initSdk maps the native init return codes 1 to 4 to CERT_IMEI_ERR,
		 * CERT_APP_ERR, CERT_CONFIG_ERR and CERT_VALUE_ERR, and any exception to CERT_ORTHER_ERR.
		 * Renaming these entries changes what callers receive.
		 */
		CERT_REQUEST_CANCEL, // 证书-证书请求被取消
		CERT_NETWORK_FAIL, //证书-网络异常
		CERT_INIT_SUCCEED, //证书-初始化证书成功
		CERT_SUCCEED,//证书-请求证书成功
		CERT_IMEI_ERR,//证书-IMEI没有被授权
		CERT_APP_ERR,//证书-应用没有被授权
		CERT_CONFIG_ERR,//证书-请求参数未初始化
		CERT_VALUE_ERR,//证书-参数值非法
		CERT_ORTHER_ERR,//证书-其他错误
		/**
		 * The misspelt names CETRT_SID_ERR and CERT_ORTHER_ERR are part of the public enum, so
		 * callers may compare against them as spelt.
		 */
		CETRT_SID_ERR,//证书-初始化密钥错误
		CERT_PKI_ERR,//证书-证书请求包创建错误
		CERT_PUBKEY_ERR,//证书-公钥错误
		CERT_IMSI_ERR,//证书-找不到IMSI
		CERT_SMS_ERR,//证书-发送短信失败
		CERT_EXCEPTION,//证书-解析时,发生异常
		CERT_VALIDATE_FAIL,//证书-验签失败
		
		/**
		 * Listed after the CERT_ group, not with the other AUTH_ entries. Code that depends on
		 * ordinal order sees it here.
		 */
		AUTH_STATICMARK_FIALED, //静态签名失败

		XML_EXCPTION_ERROR, // xml处理异常
		BILL_DYMARK_CREATE_ERROR, //创建BILL动态签名发生异常
	}

	/**
	 * 申请前调用
	 */
	public void onBeforeApply();

	/**
	 * 申请后调用
	 */
	public void onAfterApply();

	/**
	 * 下载数字版权前调用
	 */
	public void onBeforeDownload();

	/**
	 * 下载数字版权后调用
	 */
	public void onAfterDownload();

	/**
	 * 初始化回调接口
	 * 
	 * @param status
	 *            状态码
	 */
	public void onInitFinish(StatusCode status);

	/**
	 * 计费回调接口
	 * 
	 * @param status
	 *            状态码
	 * @param arg
	 *            计费结果信息
	 */
	public void onBillingFinish(StatusCode status,
			@SuppressWarnings("rawtypes") HashMap arg);

	/**
	 * 查询回调接口
	 * 
	 * @param status
	 *            状态码
	 * @param arg
	 *            查询结果
	 */
	public void onQueryFinish(StatusCode status,
			@SuppressWarnings("rawtypes") HashMap arg);

	/**
	 * 退定回调接口
	 * 
	 * @param status
	 *            状态码
	 * 
	 */
	public void onUnsubscribeFinish(StatusCode status);
}
