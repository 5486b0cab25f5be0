/*
 * HTTP helper that sends the app's XML requests, downloads text and bitmaps, and classifies the
 * active connection. getStates inspects ConnectivityManager and stores the result in the static
 * states field. httpGet, httpPost and getConnection read that field to decide whether to route
 * through the system proxy. httpPost wraps each body in a request header built under lockObj by
 * getRequstStr, and only posts when a network is connected. It decodes the reply with getString,
 * which can unwrap gzip according to a leading byte or the response content encoding.
 */
package com.garvolio.garvolioFM.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class  NetWork {
	private final static String TAG = "Network";
	/**
	 * Status codes published for callers; nothing in this class returns them.
	 */
	public final static int NET_UNABLE = 252;
	public final static int NET_CONNCTION_ERROR=253;//网络连接失败
	public final static int NET_TIP=254;//提示信息
	
	/**Socket timeout**/
	public static int SoTimeout = 1000*15;
	public static int LogSoTimeout = 1000*5;
	
	/** The time it takes for our client to timeout */
	public static final int ConnectionTimeout = 1000*25;
	
	/** Defines the default buffer size **/

	public static final int SocketBufferSize = 10240;

	private static final String X_SENT_TIME = "X-SentTime";
	/**端口重连**/
	public static int ConnectPort=3;
	
	/**端口重连次数**/
	public static int ReconnectTimes=0;
	
	private static final String PROXY_HTTP="http";
	/** The state of our network, -1 - no network connection 0 - wifi connection 1 - 3g
	 * 2-cmnet
	 * 3-wap
	 */
	public static int  states=0; 
	
	/**
	 * Guards header, which getRequstStr writes and resetHeader clears from any thread.
	 */
	private static final Object lockObj = new Object();
	private static StringBuffer header = null;	

	/**
	 * Sent in the zt element of every request header.
	 */
	private static String zipStr = "gzip"; 

	private static int time = 0;	
	/**
	 * getNetType
	 * @param ctx
	 * @return wifi nettype
	 */
	public static String getNetTypeName(Context ctx) {
		// Maps the states codes to a name, then upper-cases it: -1 and 0 give WIFI, 1 gives 3G, 2
		// and 3 give GPRS. Any other value keeps the WIFI default.
		String netTypeName = "wifi";
		switch(getStates(ctx)) {
			case -1:
				netTypeName = "wifi";
				break;
			case 0:
				netTypeName = "wifi";
				break;
			case 1:
				netTypeName = "3G";
				break;
			case 2:
				netTypeName = "gprs";
				break;
			case 3:
				netTypeName = "gprs";
				break;
		}
		netTypeName = netTypeName .toUpperCase();
		return netTypeName;
	} 
	
	/**
	 * Description: http get request
	 * @param ctx
	 * @param url
	 * @return
	 */
	public static String httpGet(Context ctx, String url){
		String ret = "";
		StringBuffer s = null ;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Percent-escapes spaces, angle brackets and pipes so that HttpGet accepts urls
			// carrying those characters.
			url = url.replaceAll(" ", "%20").replaceAll("\\<", "%3C").replaceAll("\\>", "%3E").replaceAll("\\|", "%7C");
			
			URLEncoder.encode(url, "utf-8");
			
			HttpGet get = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8"); 
	        HttpProtocolParams.setHttpElementCharset(params, "utf-8");
	        HttpProtocolParams.setUserAgent(params,SystemConfig.getUserAgent() == null ? " " : SystemConfig.getUserAgent());
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        HttpClientParams.setRedirecting(params, true);
	        
	        HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeout);
			HttpConnectionParams.setSoTimeout(params, SoTimeout);
			HttpConnectionParams.setSocketBufferSize(params, SocketBufferSize);
			get.setParams(params);
			/**Check if the uses connection a cmwap connection and add the 
			 * appropriate host and port details as a parameter
			 */
			getStates(ctx);
        	// The system proxy is used on every non-wifi state, including -1, provided a default
        	// proxy host is set.
        	if (!DMUtil.isEmpty(Proxy.getDefaultHost())&&states!=0) {
        		HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort(), PROXY_HTTP);
    			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    			client.getParams().setParameter("Connection", "Keep-Alive");
    		}
        	
			try {
    			 
				HttpResponse res = client.execute(get);
			
	 	        HttpEntity entity = res.getEntity();
	 	        InputStream is = entity.getContent();
	 	        BufferedReader in = new BufferedReader(new InputStreamReader(is));
	 	        s = new StringBuffer("");
	 	        String str;

	 	        while ((str = in.readLine()) != null) {
	 	            s.append(str);
	 	        }
			}catch (IllegalStateException e) {
			}
			// Every failure, including one before s is assigned, ends in a catch below, so the
			// method returns an empty string rather than throwing.
			ret = s.toString();
				
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Post HTTP请求
	 * 
	 * @param ctx
	 * @param url
	 * @param encode
	 * @param xmlData
	 * @param flag 为true时非wifi网络下也发送请求
	 * @return
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static String httpPost(Context ctx, String url, String encode,String xmlData,boolean flag) throws URISyntaxException,IOException{
		// An empty result is returned without any request when there is no connection, or when the
		// network is not wifi and flag is false.
		String result = "";
		HttpRequestBase httpRequest=null;
		HttpContext localContext = new BasicHttpContext();
		Log.d(TAG, "httppost>>url:"+url);
		URL u = new URL(url);
		httpRequest= new HttpPost(u.toURI());
		HttpParams params = null;
		
		params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpProtocolParams.setUserAgent(params,SystemConfig.getUserAgent() == null ? " " : SystemConfig.getUserAgent());
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpClientParams.setRedirecting(params, true);

		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params, SoTimeout);
		HttpConnectionParams.setSocketBufferSize(params, SocketBufferSize);
				
		HttpProtocolParams.setHttpElementCharset(params, encode);
		// 为请求配置参数
		httpRequest.setParams(params);
		// The caller's XML is placed inside the c envelope after the srqh header, and the entity
		// is encoded with the caller's encoding.
		String xmlString = getRequstStr(ctx, xmlData);
		HttpEntity enti = null;
		HttpResponse response = null;
		
		enti = new StringEntity(xmlString, encode);
		
		((HttpPost)httpRequest).setEntity(enti);
		try {
			getStates(ctx);
        	Boolean isConnect=NetWork.isNetworkerConnect(ctx);
        	Log.d(TAG, "httpPost>>netType:"+states+";isConnect:"+isConnect+";host: "+Proxy.getDefaultHost()+";port: "+Proxy.getDefaultPort());
        	// states below zero means getStates found no active network.
        	if (states<0||!isConnect) {
        		return result;
        	}
        	// wifi网络或flag为true时才连接
        	if (flag||states==0) {
        		HttpClient httpclient = new DefaultHttpClient();
        		String host=Proxy.getDefaultHost();
        		// Only the wap state (3) routes through the proxy here, unlike httpGet, which
        		// proxies on any non-wifi state.
        		if (!DMUtil.isEmpty(host)&&states==3) {
            		
        			HttpHost proxy = new HttpHost(host, getProxyPort(host), PROXY_HTTP);
        			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        			httpclient.getParams().setParameter("Connection", "Keep-Alive");
        		}
        		response = httpclient.execute(httpRequest, localContext);
        		Log.d(TAG, "httpPost>>executing connect default network successful");
        	}else {
        		return result;
			}
		} catch (IOException e) {
			
			// I/O failures propagate to the caller. Other exceptions are only logged and leave
			// response null, which becomes an IOException just below.
			Log.d(TAG, e.getMessage());
		    throw e;
		}catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
		if (response == null)
		{
			Log.d(TAG, "http response null");
			throw new IOException( " http response null " );
		}
		
		// Any status other than 200 throws ClientProtocolException. A 200 reply with no entity
		// yields an empty string.
		if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
			
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Log.d(TAG, "Response content length: " + entity.getContentLength());
				// getContentCharSet supplies the gzip content encoding or null, which steers how
				// getString unwraps the body.
				result = getString(entity.getContent(), encode,getContentCharSet(entity));
			}
			Log.d(TAG, " response data>>>"+result);
			if (entity != null) {
			entity.consumeContent();//关闭流及释放资源.
			}
			
		}else {
			Log.d(TAG, "httpPost>>response statusCode:"+response.getStatusLine().getStatusCode());
			throw new ClientProtocolException( " http response protocol error " );
		}
		return result;
	}
	
		private static int getProxyPort(String host) {
			// For that exact host address the port is forced to 80; otherwise the system default
			// proxy port is used.
			return "10.0.0.172".equals(host) ? 80 : Proxy.getDefaultPort();
		}
		/**
		 * Despite the name, returns the Content-Encoding header value only when it is gzip,
		 * compared case-insensitively and trimmed. It returns null otherwise, including when the
		 * header is absent.
		 */
		private static String getContentCharSet(HttpEntity entity) throws ParseException {
	        String charset = null;
	        if (entity.getContentEncoding() != null) {
	            String contentEncodeValue = entity.getContentEncoding().getValue();
	            String value = contentEncodeValue.toLowerCase().trim();
	            if ("gzip".equals(value)) {
	                charset = contentEncodeValue;
	            }
	        }
	        return charset;
	    }
		/**
		 * getString inputStream
		 * **/
		private static String getString(InputStream ins, String strEncoding,String content_encoding) throws IOException
		{
			// The body's first byte acts as a marker. A value of 1 means the bytes after it are
			// gzip, and 0 means plain text follows. Any other value is pushed back with reset and
			// read as part of the body.
			StringBuffer sb = new StringBuffer();
			InputStreamReader br = null;
			
			BufferedInputStream fis = null;
			GZIPInputStream gzin = null;	 
			
			String charsetName =  "UTF-8";
			try
			{
				byte first[] = new byte[1];
				fis = new BufferedInputStream(ins);
	       
				// Without a content encoding, an unmarked body is read as plain UTF-8. On an empty
				// stream first[0] stays 0, so an empty string results.
				if( null==content_encoding )
				{
					fis.mark(1);
					int i = fis.read(first,0,1);
					if(i > 0 && first[0] == 1)
					{
						gzin = new GZIPInputStream(fis);
						br = new InputStreamReader(gzin,charsetName);
					}
					else if (first[0] == 0)
					{
						br = new InputStreamReader(fis,charsetName);
					}
					else
					{
						fis.reset();
						br = new InputStreamReader(fis,charsetName);
					}
				}
				else if (content_encoding.toLowerCase().indexOf("gzip") > -1)
				{
					fis.mark(1);
					int fir = fis.read(first,0,1);
					if(fir > 0 && first[0] == 1)
					{
						gzin = new GZIPInputStream(fis);
						br = new InputStreamReader(gzin,charsetName);
					}
					else if (first[0] == 0)
					{
						br = new InputStreamReader(fis,charsetName);
					}
					else
					{
						fis.reset();
						gzin = new GZIPInputStream(fis);
						br = new InputStreamReader(gzin, charsetName);
					}
				}
				else
				{
					fis.mark(1);
					int fst = fis.read(first,0,1);
					if(fst > 0 && first[0] == 1)
					{
						gzin = new GZIPInputStream(fis);
						br = new InputStreamReader(gzin,charsetName);
					}
					else if (first[0] == 0)
					{
						br = new InputStreamReader(fis,charsetName);
					}
					else
					{
						fis.reset();
						br = new InputStreamReader(fis,charsetName);
					}
				}
		       
				// Text is always decoded as UTF-8 regardless of strEncoding, in 1024-char chunks.
				char[] buf = new char[1024];
				int len = 0;
				if(null != br)
				{
					while ( (len = br.read(buf)) != -1)
					{
						sb.append(buf,0,len);
					}
				}
			}
			finally{
				// Readers and streams are closed in reverse order of wrapping, and close errors
				// are ignored so the rest still close.
				if(br != null)
				{
					try { br.close(); } catch (Exception e2) {}
				}
				if(gzin != null)
				{
					try { gzin.close(); } catch (Exception e2) {}
				}
				if(fis != null)
				{
					try{ fis.close(); }catch (Exception e2) {}
				}
			}
			return sb.toString();
		}
	
	/**
	 * getRequstStr
	 * @param ctx
	 * @param content
	 * @return
	 * <c><srqh><cv></cv>...</srqh>..<c> 
	 */
	private static String getRequstStr(Context ctx, String content) {
		// Returns null for null content. Otherwise it returns header, then content, then the
		// closing tag of the c element.
		String requstStr = null;
		StringBuffer xmlBuffer = null;
		if (content != null) {
			synchronized (lockObj) {
				// header is cleared on entry, so it is rebuilt from SystemConfig on every call and
				// always reflects the current session, uid and device ids.
				if (header != null) header = null;			
				if (header == null) {
					
					header = new StringBuffer();
					
					String versionName;
					//取客户端版本号
					if (SystemConfig.isUseGarvolioMusicClientVersion(ctx))
						versionName = SystemConfig.getGarvolioMusicClientVersion();
					else
						versionName = SystemConfig.getClientVersion();
					header.append("<c><srqh><cv>");
					header.append(versionName);
					header.append("</cv><ua>");
					// The user agent goes in CDATA so that characters such as angle brackets in it
					// do not break the XML.
					header.append("<![CDATA["+SystemConfig.getUserAgent()+"]]>");
					header.append("</ua><cn>");
					header.append(SystemConfig.getPhoneNumber(ctx));
					header.append("</cn><uid>");
					header.append(SystemConfig.getUid(ctx));
					header.append("</uid><sid>");
					header.append(SystemConfig.getSessionId(ctx));
					header.append("</sid><cc>");
					header.append(SystemConfig.getChannelCode());
					header.append("</cc><lc>");
					header.append(SystemConfig.getLC());
					header.append("</lc><pc>");
					header.append(SystemConfig.getProductCode());
					header.append("</pc><zt>").append(zipStr).append("</zt>");
					header.append("<devi>");
					header.append(SystemConfig.getImei(ctx));
					
					header.append("</devi><imsi>");
					header.append(SystemConfig.getImsi(ctx));
					
					header.append("</imsi>");
					
					header.append("</srqh>");
				}
				// The header is copied inside the lock so a concurrent resetHeader cannot null it
				// mid-append. The content is appended outside the lock.
				xmlBuffer = new StringBuffer();
				xmlBuffer.append(header);
			}//end sync
			xmlBuffer.append(content);
			xmlBuffer.append("</c>");
			requstStr = xmlBuffer.toString();

		}
		return requstStr;
	}

	/**
	 * 获取当前网络类型
	 * @param context
	 * @return
	 * int
	 */
	public static int getStates(Context context) {
		
		// Writes the shared states field and returns it. The result is 0 for wifi, 3 when the
		// extra info contains wap, 2 when it equals cmnet, 1 for any other non-null extra info,
		// and -1 when there is no active network.
		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // When TelephonyManager is unavailable, or the network is not wifi and has no extra info,
        // states keeps its previous value.
        if(tm != null)
        {
        	tm.getNetworkType();
        }
        if(tm != null)
        {
	        if( activeNetInfo!=null ) {
	        if (activeNetInfo != null&&activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ) {// 接入点为wifi
	        	states = 0 ;
	        }else if (activeNetInfo.getExtraInfo() != null) { 
	        	if (activeNetInfo.getExtraInfo() != null && activeNetInfo.getExtraInfo().toLowerCase().indexOf("wap") != -1) {// 接入点为wap
	         	states = 3 ;
	           } else if (activeNetInfo.getExtraInfo() != null && activeNetInfo.getExtraInfo().toLowerCase().equals("cmnet")) {// 接入点为cmnet
	        	states = 2 ;
	        	}else {
	        	states = 1;//3g
	        	}
	       }//extrainfo
        }else {// 获取当前的网络类型失败
        	states = -1 ;
        }
    }//TelephonyManager   
        return states;
}
    
    
	
	/**
	 * 是否可以连接网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkerConnect(Context context){
        // True only when there is an active network that reports itself connected.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni == null){//未接入
        	return false;
        }else{
        	if(ni.isConnected()){//已接入
        		return true;	 
        	}else{
        		return false;		                
        	}
        }		 
	}
	
	/**
	 * 是否可以连接wifi网络
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetConnect(Context context){
        // Same as isNetworkerConnect but also requires the active network to be wifi.
        ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connect.getActiveNetworkInfo();
        if(wifi == null){//未接入
        	return false;
        }else{
        	if(wifi.isConnected() && wifi.getType() == ConnectivityManager.TYPE_WIFI ){//已接入,且连接的网络wifi
        		return true;	 
        	}else{
        		return false;		                
        	}
        }		 
	}
	
	
	
	/**
	 * 重设功能接口的头文件，设备唯一标识变更时需要调用此方法
	 */
	public static void resetHeader() {
		 // Clears the cached header under the same lock that getRequstStr holds while building and
		 // copying it.
		 synchronized (lockObj) {
	            NetWork.header = null;
	        }
	}

	public static Bitmap getRemoteBitMap(String strUrl, Context ctx,boolean isAblum,String originUrl) throws IOException{
		Bitmap btmap =null;
		
		// Returns null without a request when offline or when strUrl is null.
		if (!isNetworkerConnect(ctx)) {
			return btmap;
		}
		if (null != strUrl) {
			// strUrl is URL-decoded before opening, while the file name is the MD5 of originUrl,
			// so the cached file is keyed by the caller's original url.
			strUrl = URLDecoder.decode(strUrl);
			InputStream  inStream = null;
			try {
				URL url = new URL(strUrl);
				inStream = url.openStream();	
				if(inStream==null)
					return null;
				btmap = BitmapFactory.decodeStream(inStream);
				if(btmap==null)
					return null;
				// isAblum chooses the album download folder; otherwise the radio list icon folder
				// is used.
				if(isAblum){
					String path = Preferences.downLoadAlbumPath;
					String fileName = DMUtil.getMd5(originUrl);
					DMUtil.saveBitMapToLocal(btmap, path, fileName); 
				}else{	
					String path = Preferences.radiolistIconPath;
					String fileName = DMUtil.getMd5(originUrl);
					DMUtil.saveBitMapToLocal(btmap, path, fileName); 
				}
			} catch (IOException e) {
				// I/O errors reach the caller after the stream is closed. Other exceptions are
				// printed, and whatever bitmap was decoded is still returned.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null!=inStream)
					inStream.close();
				}	 
			return btmap;
		}
		return null;		
	}
	
	public static HttpURLConnection getConnection(String urlStr,Context ctx) {
		HttpURLConnection urlConn = null;
		String host=Proxy.getDefaultHost();
		try {
			 // Reads the states value left by the last getStates call without refreshing it. A
			 // non-wifi state with a proxy host set opens through an HTTP proxy with keep-alive,
			 // and any failure returns null.
			 if(host!=null&&states!=0){
				 java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(Proxy.getDefaultHost(),Proxy.getDefaultPort()));
				 URL url = new URL(urlStr);
				 urlConn = (HttpURLConnection)url.openConnection(p);
				 
				 urlConn.setRequestProperty("Connection", "Keep-Alive");
			 }else{
				 urlConn =(HttpURLConnection) (new URL(urlStr)).openConnection();
			 }
			
		} catch (Exception e) {
		}
		return urlConn;
	}
	
	public static HttpURLConnection getCMWapConn(Context ctx,String mediaUrl,boolean dowap) throws IOException,MalformedURLException {
		// ctx and dowap are not used; this simply returns getConnection for mediaUrl.
		return NetWork.getConnection(mediaUrl,ctx);
	}
}
