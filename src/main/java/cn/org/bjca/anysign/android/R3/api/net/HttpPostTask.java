/*
 * Sends one HTTP POST with URL-encoded UTF-8 form parameters on its own thread. The constructor
 * stores the URL and the parameters. Timeouts and the retry count have defaults, and their setters
 * ignore non-positive values. run passes the stored retry count to requestWithRetry. Each attempt
 * builds a fresh request: a 200 response becomes an HttpResult with status 0 and the body bytes,
 * and other statuses and exceptions map to codes 2 to 7. Only timeouts are retried.
 */
package cn.org.bjca.anysign.android.R3.api.net;

import cn.org.bjca.anysign.android.R3.api.view.ColorListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class HttpPostTask extends Thread {

	private static int MSG_SUCCESS = 99;
	private static int MSG_NO_DATA = 98;
	private static int MSG_HTTP_ERROR = 100;
	private static int MSG_READ_TIMEOUT = 97;
	private static int MSG_CONNECT_TIMEOUT = 96;
	private static int MSG_EXCEPTION = 95;
	private static int MSG_NETWORK_UNREACHABLE = 101;

	private String url = null;
	private BasicNameValuePair[] params = null;
	private HttpClient httpClient = new DefaultHttpClient();

	/**
	 * Both values are in milliseconds and are applied to each request as the
	 * http.connection.timeout and http.socket.timeout parameters.
	 */
	private int connectTimeout = 3000;
	private int socketTimeout = 6000;
	/**
	 * This is the number of extra attempts allowed after a timeout, so the default of 1 gives up
	 * to two attempts.
	 */
	private short retryCount = 1;

	private ColorListener listener;

	private void setListener(ColorListener listener) {
		this.listener = listener;
	}

	private HttpPostTask(String url, final BasicNameValuePair... params) {
		this.url = url;
		this.params = params;
	}

	private void setTimeouts(int connectTimeout, int socketTimeout) {
		// A zero or negative argument keeps the current value; for example, setTimeouts(0, 10000)
		// keeps the 3000 ms connect timeout and sets the read timeout to 10000 ms.
		if (connectTimeout > 0) {
			this.connectTimeout = connectTimeout;
		}
		if (socketTimeout > 0) {
			this.socketTimeout = socketTimeout;
		}
	}

	private void setRetryCount(short retryCount) {
		// Only positive values are accepted, so the retry count never drops below 1.
		if (retryCount > 0) {
			this.retryCount = retryCount;
		}
	}

	@Override
	public final void interrupt() {
		super.interrupt();
		// Thread.interrupt alone does not unblock socket I/O, so the connection manager is also
		// shut down to close the client's connections.
		httpClient.getConnectionManager().shutdown();
	}

	private final void finalizeQuietly() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final synchronized void run() {
		requestWithRetry(this.url, retryCount);
	}

	private HttpResult requestWithRetry(String url, int retryCount) {
		boolean haveRetries;
		HttpResult HttpResult_;
		// Each pass of the labeled loop is one attempt, and the continue in the finally block
		// starts the next one.
		HttpResultRetry: while (true) {
			haveRetries = false;
			HttpResult_ = null;

			try {
				HttpPost httpPost = new HttpPost(url);
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				for (int i = 0; i < this.params.length; i++) {
					parameters.add(this.params[i]);
				}
				UrlEncodedFormEntity paramsEncodedFormEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
				httpPost.setEntity(paramsEncodedFormEntity);
				httpPost.getParams().setParameter("http.connection.timeout", this.connectTimeout);
				httpPost.getParams().setParameter("http.socket.timeout", this.socketTimeout);

				HttpResponse response;
				if ((response = httpClient.execute(httpPost)).getStatusLine().getStatusCode() == 200) {
					ByteArrayOutputStream outputHttpResult = new ByteArrayOutputStream();
					// The body is read in 4096-byte chunks (1024 << 2) until read returns -1.
					byte[] temp = new byte[1024 << 2];
					int len;
					InputStream inputHttpResult = response.getEntity().getContent();
					while ((len = inputHttpResult.read(temp)) != -1) {
						outputHttpResult.write(temp, 0, len);
					}
					outputHttpResult.flush();

					byte finalHttpResult[] = outputHttpResult.toByteArray();
					outputHttpResult.close();
					// abort releases this request's connection; the success path returns without
					// shutting down the connection manager.
					httpPost.abort();
					if (finalHttpResult != null) {
						return new HttpResult(0, finalHttpResult);
					}
					return new HttpResult(1, "没有收到返回数据");
				}
				// A non-200 status becomes status 2 with the code in the message, for example 404
				// gives "服务端返回错误代码:404". It is not retried.
				HttpResult_ = new HttpResult(2, "服务端返回错误代码:" + response.getStatusLine().getStatusCode());
			} catch (Exception e) {
				if (e instanceof SocketTimeoutException) {
					HttpResult_ = new HttpResult(3, "网络不佳，获取数据超时。");
					haveRetries = true;
				} else if (e instanceof ConnectTimeoutException) {
					HttpResult_ = new HttpResult(4, "网络不佳，连接网络超时。");
					haveRetries = true;
				} else if (e instanceof HttpHostConnectException) {
					// A refused connection maps to 7 and an unreachable network to 6, and neither
					// is retried. A ConnectException whose message matches neither string leaves
					// no result, so the method reaches the null return.
					if (e.getCause() instanceof ConnectException) {
						if (e.getCause().getMessage().contains("Connection refused")) {
							HttpResult_ = new HttpResult(7, "无法连接，服务端服务异常。");
						} else if (e.getCause().getMessage().contains("Network is unreachable")) {
							HttpResult_ = new HttpResult(6, "无法连接，请检查本地网络设置。");
						}
						haveRetries = false;
					} else {
						HttpResult_ = new HttpResult(5, e.getMessage());
					}
				} else {
					HttpResult_ = new HttpResult(5, e.getMessage());
					haveRetries = false;
				}
				e.printStackTrace();
			} finally {
				// Only timeouts are retried, as long as retries are left
				if (haveRetries && retryCount != 0) {
					// The continue inside finally starts a new attempt. With retryCount 1, a first
					// timeout drops it to 0, and a second timeout falls through to return status 3
					// or 4.
					--retryCount;
					continue HttpResultRetry;
				}
				if (HttpResult_ != null) {
					// Every non-success result shuts down the connection manager before it is
					// returned.
					httpClient.getConnectionManager().shutdown();
					return HttpResult_;
				}
			}
			return null;
		}
	}
}
