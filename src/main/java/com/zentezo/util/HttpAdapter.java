/*
 * Runs HTTP GET and POST requests, each on its own RequestTask thread. All of them share one
 * Apache DefaultHttpClient backed by a thread-safe connection pool, and each result goes to an
 * OnHttpResponse callback that runs on the worker thread. requestAsync copies the current static
 * timeouts into the new task, starts it, then resets the timeouts to their defaults. Running tasks
 * sit in mThreadList so cancel and cancelAll can abort their connections and interrupt them, and
 * each task removes itself when it is done. Response bodies under 100 KB are copied to one shared
 * file, under the adapter's lock, before the callback sees them.
 */
package com.zentezo.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpAdapter {

	/**
	 * Per-process singleton: getDefault replaces it when the stored pid differs from the current
	 * one, and shutdown clears it.
	 */
	private static HttpAdapter mSingleInstance = null;
	private static final String TAG = "HttpAdapter";
	private static final String CHARSET = "UTF-8";
	private DefaultHttpClient mHttpClient;
	private static final boolean IS_LOG = true;

	private Context ctx = null;
	/**
	 * Holds tasks that have been started and have not yet finished. It is a synchronized list
	 * because callers add and cancel on their own threads while workers remove themselves.
	 */
	private List mThreadList = Collections
			.synchronizedList(new ArrayList<RequestTask>());
	
	/**
	 * Path of the file that small response bodies are copied to; every task uses the same file.
	 */
	private String localLogPath = null;
	private int mMyPid;

	/**
	 * Class-wide timeouts in milliseconds, guarded by the class lock in the accessors below; each
	 * RequestTask copies them when it is built.
	 */
	public static int DEF_CONNECTION_TIMEOUT = 15 * 1000;
	public static int DEF_RECEIVE_TIMEOUT = -1;
	
	private int getConnectionTimeout() {
		synchronized (HttpAdapter.class) {
			return DEF_CONNECTION_TIMEOUT;
		}
	}

	private int getReceiveTimeout() {
		synchronized (HttpAdapter.class) {
			return DEF_RECEIVE_TIMEOUT;
		}
	}

	/**
	 * Runs after each requestAsync, so a setter call affects only the next request:
	 * setConnectionTimeout(5000) followed by requestAsync gives that task 5000 ms, and the request
	 * after it is back to 15000.
	 */
	private void resetTimeouts() {
		synchronized (HttpAdapter.class) {
			DEF_CONNECTION_TIMEOUT = 15 * 1000;
			DEF_RECEIVE_TIMEOUT = -1;
		}
	}
	
	public void setConnectionTimeout(int timeout) {
		synchronized (HttpAdapter.class) {
			DEF_CONNECTION_TIMEOUT = timeout;
		}
	}
	
	public void setReceiveTimeout(int timeout) {
		synchronized (HttpAdapter.class) {
			DEF_RECEIVE_TIMEOUT = timeout;
		}
	}

	// 单例模式，在全局中得到实例
	public static HttpAdapter getDefault(Context ctx) {
		int pid = android.os.Process.myPid();
		if (mSingleInstance == null || pid != mSingleInstance.mMyPid) {
			mSingleInstance = new HttpAdapter(ctx);
		}
		return mSingleInstance;
	}

	private HttpAdapter(Context ctx) {
		this.ctx = ctx;
		mMyPid = android.os.Process.myPid();
		localLogPath = FileAdapter.getFilesDir(this.ctx);
		localLogPath += "HttpRespLog.xml";

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);

		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 60);
		// 设置每个路由最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
		// Allows up to 60 pooled connections overall and 30 to any one route; a task beyond these
		// limits waits inside execute until a pooled connection is released.
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the http scheme is registered, with 80 as its default port, so URLs with any other
		// scheme have no socket factory to connect through and fail inside execute.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		mHttpClient = new DefaultHttpClient(ccm, params);
	}

	// 当程序全部退出时才调用它，用来释放HttpClient的所有资源
	public static void shutdown() {
		// Closes every pooled connection; the next getDefault call builds a new adapter and
		// client.
		if (mSingleInstance != null) {
			mSingleInstance.mHttpClient.getConnectionManager().shutdown();
			mSingleInstance = null;
		}
	}

	/**
	 * Called on the task's own thread. On failure isSuccessed is false, errorInfo holds the
	 * message, entityLen is 0, and the response and stream are null. On success errorInfo is null
	 * and entityLen is the entity's content length, which is negative when unknown. The stream is
	 * closed after onResponse returns, so it must be read inside the call.
	 */
	public interface OnHttpResponse {

		void onResponse(String requestUrl, boolean isSuccessed,
				String errorInfo, long entityLen, HttpResponse apacheResp,
				InputStream inputStream);
	}

	/**
	 * 取消指定的请求
	 * 
	 * @param url
	 *            请求时的url
	 */
	public void cancel(String url) {
		if (url == null) {
			return;
		}

		if (mThreadList.size() == 0) {
			return;
		}

		RequestTask task = null;
		// Loops over a snapshot, so finishing tasks can change the shared list during the loop.
		// Only the first task whose url matches is cancelled, so two pending requests to the same
		// url need two calls.
		CopyOnWriteArrayList copyList = new CopyOnWriteArrayList(mThreadList);
		int count = copyList.size();
		for (int i = 0; i < count; i++) {
			task = (RequestTask) copyList.get(i);
			if (task == null) {
				mThreadList.remove(task);
				continue;
			}
			if (task.url != null && task.url.equals(url)) {
				// abort closes the connection so a blocked execute or read fails, and interrupt
				// breaks a retry sleep.
				task.abort();
				task.interrupt();
				mThreadList.remove(task);
				break;
			}
		}
	}

	public void cancelAll() {
		RequestTask task = null;
		CopyOnWriteArrayList copyList = new CopyOnWriteArrayList(mThreadList);
		// The list is emptied before any task is aborted, so tasks that finish meanwhile find they
		// have already been removed.
		mThreadList.clear();
		int count = copyList.size();
		for (int i = 0; i < count; i++) {
			task = (RequestTask) copyList.get(i);
			if (task != null) {
				task.abort();
				task.interrupt();
			}
		}
	}

	/**
	 * 异步请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param proxy
	 *            代理，如果为null则使用默认的代理(与手机网络类型相适宜的)
	 * @param headers
	 *            额外的请求头信息(如果没有可设为null)
	 * @param entity
	 *            请求内容(null表示为Get请求；non-null表示为Post请求)
	 * @param listener
	 *            回调
	 */
	public void requestAsync(String url, HttpHost proxy, List headers, HttpEntity entity, OnHttpResponse listener) {
		// The task reads the current static timeouts in its constructor, which runs before
		// resetTimeouts below.
		RequestTask task = new RequestTask(url, proxy, headers, entity, listener);
		mThreadList.add(task);
		try {
			task.start();
		} catch (Exception e) {
			e.printStackTrace();
			LogAdapter.e(TAG, "requestAsync exception", e);
		}
		resetTimeouts();
	}

	/**
	 * Reads the stream as text, line by line, with the platform default charset, and ends every
	 * line, the last one included, with "\n". For example, "a\r\nb" becomes "a\nb\n". The stream
	 * is always closed, and on an IOException the text read so far is returned.
	 */
	private String readStream(InputStream is) {
		InputStreamReader in = new InputStreamReader(is);
		BufferedReader buffer = new BufferedReader(in);
		String inputLine = null;
		StringBuilder sb = new StringBuilder();

		try {
			while ((inputLine = buffer.readLine()) != null) {
				sb.append(inputLine + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private final class RequestTask extends Thread {

		private String url;
		private HttpHost proxy;
		private List headers;
		private OnHttpResponse listener;
		private HttpEntity entity;
		/**
		 * Guarded by this task's monitor because abort runs on the cancelling thread; abort sets
		 * it to null, so doRequest works through a local copy.
		 */
		private HttpRequestBase request;

		private int connectTimeout;
		private int receiveTimeout;

		public RequestTask(String url, HttpHost proxy, List headers,
				HttpEntity entity, OnHttpResponse listener) {
			this.url = url;
			this.proxy = proxy;
			this.headers = headers;
			this.entity = entity;
			this.listener = listener;
			// Copied here, on the thread that calls requestAsync, so later setter calls and the
			// reset do not change this task.
			this.receiveTimeout = getReceiveTimeout();
			this.connectTimeout = getConnectionTimeout();
		}

		public void abort() {
			synchronized (this) {
				if (this.request != null) {
					this.request.abort();
					this.request = null;
				}
			}
		}

		@Override
		public void run() {
			doRequest();
		}

		private void doRequest() {
			HttpResponse apacheResp = null;
			// Local alias of the field, so the worker keeps its request after abort sets the field
			// to null.
			HttpRequestBase request = null;
			HttpEntity responseEntity = null;
			InputStream inputstr = null;
			long entityLen;

			LogAdapter.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// With no listener, the request is never sent.
			if (listener == null) {
				LogAdapter.e(TAG, "OnHttpResponse is null");
				return;
			}

			try {
				// 此处由if语句判断客户端的请求是Get还是Post类型
				if (entity == null) {
					LogAdapter.d(TAG, "GET : " + url);
					synchronized (RequestTask.this) {
						this.request = new HttpGet(url);
						request = this.request;
					}
				} else {
					LogAdapter.d(TAG, "POST : " + url);
					synchronized (RequestTask.this) {
						this.request = new HttpPost(url);
						request = this.request;
					}
				}

				// These params belong to this task's request, so proxy and timeouts set here
				// override the shared client's for this request only.
				HttpParams requestParams = request.getParams();

				// 设置代理
				if (this.proxy != null) { // 如果设置了代理
					LogAdapter.d(TAG, "proxy host: " + this.proxy.getHostName() + ", "
							+ "port: " + this.proxy.getPort());
					// An explicit proxy wins. Otherwise NetAdapter.getProxy decides, and a null
					// result removes any proxy from this request.
					requestParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
							this.proxy);
				} else { // 如果没有设置代理，则依据网络环境来自动设定代理
					HttpHost noconfigproxy = NetAdapter.getProxy(ctx);
					if (noconfigproxy == null) {
						requestParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					} else {
						requestParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
								noconfigproxy);
					}
				}

				// 设置超时
				if (this.connectTimeout > 0) { // 设置超时
					// Any value of zero or below is written as 0, which HttpClient treats as no
					// limit, so the default receive timeout of -1 gives a read wait with no limit.
					HttpConnectionParams.setConnectionTimeout(requestParams,
							this.connectTimeout);
				} else {
					HttpConnectionParams.setConnectionTimeout(requestParams, 0);
				}
				if (this.receiveTimeout > 0) { // 设置超时
					HttpConnectionParams.setSoTimeout(requestParams,
							this.receiveTimeout);
				} else {
					HttpConnectionParams.setSoTimeout(requestParams, 0);
				}

				// 添加httpheader
				if (this.headers != null) {
					NameValuePair header;
					for (Iterator iter = this.headers.iterator(); iter
							.hasNext();) {
						header = (NameValuePair) iter.next();
						// Pairs with a null name or value are skipped. An element that is not a
						// NameValuePair throws ClassCastException, which the outer generic handler
						// reports as a failure.
						if (header.getName() != null
								&& header.getValue() != null) {
							LogAdapter.d(TAG, "httpheader name: "
									+ header.getName() + ", " + "value: "
									+ header.getValue());
							request.addHeader(header.getName(), header
									.getValue());
						}
					}
				}

				// 设置请求参数
				if (this.entity != null) {
					LogAdapter.d(TAG, "HttpEntity: " + this.entity.toString());
					((HttpPost) request).setEntity(this.entity);
				}

				// 最多尝试3次
				int count = 0;
				// Makes up to three attempts. After an exception, or a response without a status
				// line, connections idle for more than a second are closed and the thread sleeps
				// 250, 500, then 750 ms. A success breaks with count at most 3, for example fail,
				// fail, succeed leaves count at 3, so count reaching 4 means all three attempts
				// failed.
				while (++count < 4) {
					try {
						apacheResp = mHttpClient.execute(request);
						if (apacheResp != null
								&& apacheResp.getStatusLine() != null) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHttpClient.getConnectionManager().closeIdleConnections(1,
							TimeUnit.SECONDS);
					Thread.sleep(count * 250);
				}
				if (count == 4) {
					// SocketTimeoutException is an IOException, so this reaches the IOException
					// handler below and is reported with that prefix.
					throw new SocketTimeoutException("网络或服务器无响应(重试" + (count - 1)
							+ "次)");
				}

				StatusLine sLine = apacheResp.getStatusLine();
				if (sLine == null) {
					throw new Exception("Http StatusLine is null");
				}
				// Only 200 and 206 count as success. A 404 is thrown here and reported as "request
				// Exception: Http Status text: 404Not Found".
				if (sLine.getStatusCode() != HttpStatus.SC_OK // 判断响应码
						&& sLine.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new Exception("Http Status text: "
							+ sLine.getStatusCode() + sLine.getReasonPhrase());
				}

				responseEntity = apacheResp.getEntity();
				if (responseEntity == null) {
					throw new Exception("Http Entity is null");
				}

				try {
					inputstr = responseEntity.getContent();
					if (inputstr == null) {
						notifyFailure(listener, url,
								"HttpEntity getContent is null");
						inputstr = null;
					} else synchronized (HttpAdapter.this) {
						entityLen = responseEntity.getContentLength();
						// By Content-Length, bodies from 1 to 102399 bytes are copied to
						// localLogPath, and the listener gets a stream reopened from that file. An
						// unknown (negative), zero or larger length hands the listener the network
						// stream itself. The listener runs while this block holds the adapter
						// lock, so other tasks reaching the block wait until it returns.
						if (entityLen > 0 && (entityLen) < (100 * 1024)) {
							// Every task writes the same localLogPath: the lock keeps the file to
							// this task until its listener has read it.
							FileAdapter.writeFile(localLogPath, inputstr);
							inputstr.close();
							inputstr = FileAdapter.readFile(localLogPath);
						}
						notifySuccess(listener, url, entityLen, apacheResp,
								inputstr);
					}
				} catch (IllegalStateException e) {
					notifyFailure(listener, url,
							"HttpEntity getContent IllegalStateException: "
									+ e.getMessage());
				} catch (IOException e) {
					notifyFailure(listener, url,
							"HttpEntity getContent IOException: "
									+ e.getMessage());
				}

				try {
					Header[] allheader = apacheResp.getAllHeaders();
					for (Header header : allheader) {
						LogAdapter.d(TAG, header.toString());
					}
					// For small bodies the file is reopened only to log its text, after the
					// listener's stream has been closed.
					entityLen = responseEntity.getContentLength();
					if (entityLen > 0 && entityLen < 100 * 1024) { // 只记录100k以内的数据
						inputstr.close();
						inputstr = FileAdapter.readFile(localLogPath);
						LogAdapter.d(TAG, "Entity " + readStream(inputstr));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (inputstr != null) {
					try {
						inputstr.close();
					} catch (IOException e) {
						// 关闭失败时忽略
					}
				}
				try {
					// Releases the connection back to the pool; if that fails, the request is
					// aborted so the connection is dropped rather than reused.
					responseEntity.consumeContent();
				} catch (IOException e) {
					synchronized (RequestTask.this) {
						if (this.request != null) {
							this.request.abort();
						}
					}
				}

			} catch (IllegalArgumentException e) {
				// Each handler aborts the request unless cancel has already cleared it, then
				// reports the message with the exception type as its prefix. An unparsable url
				// makes the HttpGet or HttpPost constructor throw IllegalArgumentException.
				synchronized (RequestTask.this) {
					if (this.request != null) {
						this.request.abort();
					}
				}
				LogAdapter.e(TAG, "request IllegalArgumentException: " + e.getMessage());
				notifyFailure(listener, url, "request IllegalArgumentException: " + e.getMessage());
			} catch (ClientProtocolException e) {
				synchronized (RequestTask.this) {
					if (this.request != null) {
						this.request.abort();
					}
				}
				LogAdapter.e(TAG, "request ClientProtocolException: " + e.getMessage());
				notifyFailure(listener, url, "request ClientProtocolException: " + e.getMessage());
			} catch (IOException e) {
				synchronized (RequestTask.this) {
					if (this.request != null) {
						this.request.abort();
					}
				}
				LogAdapter.e(TAG, "request IOException: " + e.getMessage());
				notifyFailure(listener, url, "request IOException: " + e.getMessage());
			} catch (Exception e) {
				// Also catches a missing entity, a bad status, and the InterruptedException that
				// cancel's interrupt raises during a retry sleep.
				synchronized (RequestTask.this) {
					if (this.request != null) {
						this.request.abort();
					}
				}
				LogAdapter.e(TAG, "request Exception: " + e.getMessage());
				notifyFailure(listener, url, "request Exception: " + e.getMessage());
			}
			LogAdapter.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			// Every path that got past the listener check ends here, so cancel stops finding the
			// task once it has finished.
			mThreadList.remove(this);
		}
	}

	/**
	 * Both notify helpers catch exceptions from the listener, so a failing callback cannot skip
	 * the task's stream cleanup and its removal from the list.
	 */
	private void notifyFailure(OnHttpResponse listener, String url,
			String errorinfo) {
		try {
			listener.onResponse(url, false, errorinfo, 0, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			LogAdapter.e(TAG, "onResponse exception", e);
		}
	}

	private void notifySuccess(OnHttpResponse listener, String url,
			long entityLen, HttpResponse apacheResp, InputStream inputstr) {
		try {
			listener.onResponse(url, true, null, entityLen, apacheResp,
					inputstr);
		} catch (Exception e) {
			e.printStackTrace();
			LogAdapter.e(TAG, "onResponse exception", e);
		}
	}
	
}
