/*
 * Wraps one lazily built OkHttpClient for asynchronous GET and form POST calls, and does file size
 * lookups and blocking downloads with HttpURLConnection. Results go back through OkHttpCallback,
 * ProgressCallback or SizeCallback, usually posted to the static Handler made by init. init must
 * therefore run first, on a thread with a Looper: the GET/POST callbacks drop results while the
 * handler is null, and the size and download paths post to it directly. Every request sent through
 * the client passes HeaderInterceptor, which adds headers at the network layer. Errors are also
 * reported to LogCollector.
 */
package com.dalrovo.english.util;

import android.os.Handler;
import android.text.TextUtils;

import com.dalrovo.english.ZMApplication;
import com.dalrovo.log.LogCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp网络请求类
 */
public class OkHttpManager {
	/**
	 * Built on the first getClient call, then shared by every request.
	 */
	private static OkHttpClient client;
	/**
	 * new Handler() binds to the Looper of the thread that called init, so posted callbacks run on
	 * that thread.
	 */
	private static Handler handler;
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public static void init() {
		handler = new Handler();
	}

	/**
	 * Sends the URL as given with each header added; headers must be non-null because the loop
	 * reads it directly. The result is always posted to the handler.
	 */
	public static void get(final Header[] headers, String url, final OkHttpCallback okHttpCallback) {

		Request.Builder requestBuilder = new Request.Builder();
		for (Header head : headers) {
			requestBuilder.addHeader(head.key, head.value);
		}

		Request request = requestBuilder.url(url).build();

		getClient().newCall(request).enqueue(new _GetCallBack(okHttpCallback, false));
	}

	/**
	 * Keys and values go into the query string exactly as given, without encoding. With
	 * isInIOThread true, the callback runs on OkHttp's callback thread instead of being posted to
	 * the handler.
	 */
	public static void get(Param[] reqParam, String httpUrl, final OkHttpCallback okHttpCallback, boolean isInIOThread) {
		if (reqParam != null && reqParam.length > 0) {
			StringBuilder sb = new StringBuilder(httpUrl);
			sb.append("?");
			for (Param param : reqParam) {
				sb.append(param.key).append("=").append(param.value).append("&");
			}
			// Drops the trailing '&': params a=1 and b=2 turn "u" into "u?a=1&b=2&" and then into
			// "u?a=1&b=2".
			httpUrl = sb.toString().substring(0, sb.length() - 1);
		}

		Request.Builder requestBuilder = new Request.Builder();
		Request request = requestBuilder.url(httpUrl).build();

		getClient().newCall(request).enqueue(new _GetCallBack(okHttpCallback, isInIOThread));
	}

	/**
	 * Same as the four-argument form, with delivery through the handler.
	 */
	public static void get(Param[] reqParam, String httpUrl, final OkHttpCallback okHttpCallback) {
		get(reqParam, httpUrl, okHttpCallback, false);
	}

	/**
	 * Fire-and-forget GET: both the response and any failure are ignored.
	 */
	public static void get(Param[] reqParam, String httpUrl) {
		if (reqParam != null && reqParam.length > 0) {
			StringBuilder sb = new StringBuilder(httpUrl);
			sb.append("?");
			for (Param param : reqParam) {
				sb.append(param.key).append("=").append(param.value).append("&");
			}
			httpUrl = sb.toString().substring(0, sb.length() - 1);
		}

		Request.Builder requestBuilder = new Request.Builder();
		Request request = requestBuilder.url(httpUrl).build();

		getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) {

			}
		});
	}

	public static void post(Param[] params, String url, final OkHttpCallback okHttpCallback) {
		FormBody.Builder formBuilder = new FormBody.Builder();

		if (params != null && params.length > 0) {
			for (Param param : params) {
				// Params with a null value are left out of the form rather than sent empty.
				if (param.value != null) {
					formBuilder.add(param.key, param.value);
				}
			}
		}
		Request request = new Request.Builder().url(url).post(formBuilder.build()).build();
		getClient().newCall(request).enqueue(new _PostCallback(okHttpCallback));
	}

	/**
	 * Only a 200 status reaches onSuccess. Any other code, or a body that can't be read, reaches
	 * onError.
	 */
	static class _PostCallback implements Callback {
		final OkHttpCallback okHttpCallback;

		_PostCallback(OkHttpCallback okHttpCallback) {
			this.okHttpCallback = okHttpCallback;
		}

		public void onFailure(Call call, final IOException e) {
			// Nothing is delivered if init never ran or no callback was given.
			if (handler == null || okHttpCallback == null)
				return;

			handler.post(new Runnable() {
				@Override
				public void run() {
					okHttpCallback.onError(e.toString());
				}
			});
		}

		public void onResponse(Call call, Response response) {
			try {
				// The body is read before the status check, so a non-200 body is consumed and
				// discarded.
				final String htmlStr = response.body().string();
				if (response.code() == 200) {
					if (handler != null && okHttpCallback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								okHttpCallback.onSuccess(htmlStr);
							}
						});
					}
				} else {
					// A non-200 code reaches onError as this exception's toString, e.g.
					// "java.io.IOException: HTTP 404".
					onFailure(call, new IOException("HTTP " + response.code()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogCollector.reportError(ZMApplication.getInstance(), e);
				onFailure(call, e);
			} catch (UnsupportedCharsetException e) {
				// When the body names a charset with this name that can't be decoded, the raw
				// bytes are decoded as UTF-8 and passed to onSuccess without any status check.
				if ("gdk".equalsIgnoreCase(e.getCharsetName())) {
					try {
						final String resultStr = new String(response.body().bytes(), "UTF-8");
						if (handler != null && okHttpCallback != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									okHttpCallback.onSuccess(resultStr);
								}
							});
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						LogCollector.reportError(ZMApplication.getInstance(), e1);
					}
				}
				// The charset error is reported even when the UTF-8 fallback delivered a result.
				LogCollector.reportError(ZMApplication.getInstance(), e);
			} catch (Exception e) {
				e.printStackTrace();
				LogCollector.reportError(ZMApplication.getInstance(), e);
			}
		}
	}

	/**
	 * onSuccess receives the raw body text and onError receives an exception's toString.
	 */
	public interface OkHttpCallback {
		public void onSuccess(String result);

		public void onError(String error);
	}

	/**
	 * 在整个请求有效
	 */
	private static Request.Builder addHeaders(Request.Builder builder) {
		// Sent with every request: Connection: close asks the server not to keep the connection
		// open, and the version code header goes alongside it.
		return builder.addHeader("Connection", "close").addHeader("app_version_code", "" + 52);
	}

	/**
	 * Registered as a network interceptor in getClient, so it runs on each network request,
	 * including those made while following redirects.
	 */
	private static class HeaderInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request.Builder builder = chain.request().newBuilder();
			Request request = addHeaders(builder).build();
			return chain.proceed(request);
		}
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static class Header {
		String key;
		String value;

		public Header(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static OkHttpClient getClient() {
		// Built on first use and then kept in the static field for all later calls.
		if (client == null) {
			client = new OkHttpClient.Builder().addNetworkInterceptor(new HeaderInterceptor()).followRedirects(true)
					.build();
		}
		return client;
	}

	public abstract static class ProgressCallback {
		public abstract void onDownloadFinish(String path);

		public abstract void onDownloadError(String msg);

		/**
		 * percent is the share of the Content-Length received so far, and downloadSize is the byte
		 * count.
		 */
		protected abstract void onProgressChanged(float percent, long downloadSize);
	}

	public abstract static class SizeCallback {

		/**
		 * Receives HttpURLConnection's content length, which is -1 when the server gives none.
		 */
		public abstract void ongetFileSeize(long totleSize);

		public abstract void onDownloadError(String msg);
	}

	public static void getFileSizeFromUrl(String fileUrl, SizeCallback callback) {
		if (!TextUtils.isEmpty(fileUrl)) {
			Request request = new Request.Builder().url(fileUrl).build();

			// This OkHttp GET only tests that the URL answers; the size itself comes from a second
			// connection in _FileSizeFeedback.
			getClient().newCall(request).enqueue(new _FileSizeFeedback(callback, fileUrl));
		} else {
			// An empty or null URL reports "url == null" at once on the caller's thread, not
			// through the handler.
			if (callback != null) {
				callback.onDownloadError("url == null");
			}
		}
	}

	static class _FileSizeFeedback implements Callback {
		final SizeCallback callback;
		final String url;

		_FileSizeFeedback(SizeCallback callback, String url) {
			this.callback = callback;
			this.url = url;
		}

		public void onFailure(Call call, final IOException e) {
			// The error is posted to the handler twice over, and it finally runs on the handler
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onDownloadError(e.toString());
							}
						});
					}
				}
			});
		}

		public void onResponse(Call call, Response response) throws IOException {
			// The OkHttp response is closed unread, and the length then comes from a fresh
			// HttpURLConnection to the same URL.
			response.close();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			final int contentLength = conn.getContentLength();
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.ongetFileSeize(contentLength);
					}
				});
			}
			conn.disconnect();
		}
	}

	/**
	 * Does network IO on the calling thread; on Android's main thread that throws and ends in
	 * onDownloadError. The file is named after the URL's last path segment.
	 */
	public static void downloadInCurrentThreaOnlyName(String fileUrl, String destDirPath, final ProgressCallback callback) {
		if (!TextUtils.isEmpty(fileUrl)) {
			InputStream is = null;
			byte[] buf = new byte[2048];
			int len = 0;
			FileOutputStream fos = null;
			try {
				File dir = new File(destDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				final File destFile = new File(dir, getFileName(fileUrl));
				// Any non-empty file with that name counts as complete and is reported as finished
				// without a download.
				if (destFile.exists() && destFile.length() > 0) {
					if (callback != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.onDownloadFinish(destFile.getAbsolutePath());
							}
						});
					}
					return;
				}

				HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
				// Content length, or -1 when it is unknown; percent is computed against it.
				long totle = conn.getContentLength();

				is = conn.getInputStream();
				fos = new FileOutputStream(destFile);
				long downloadSumLen = 0;
				float percent = 0f;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					downloadSumLen += len;
					// Example: 4096 of 8192 bytes gives 0.5.
					percent = (float) downloadSumLen / totle;

					if (callback != null) {
						// Copied into finals because the Runnable is queued and must keep this
						// iteration's values.
						final long finalDownloadSumLen = downloadSumLen;
						final float finalPercent = percent;
						// One post per read of at most 2048 bytes, so a large file queues many
						// progress runnables.
						handler.post(new Runnable() {
							public void run() {
								callback.onProgressChanged(finalPercent, finalDownloadSumLen);
							}
						});
					}
				}
				fos.flush();
				if (callback != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.onDownloadFinish(destFile.getAbsolutePath());
						}
					});
				}
				// On success the streams are closed only after onDownloadFinish has been posted.
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				// The error is posted before the streams are closed; if posting throws, for
				// example while handler is null, the Throwable branch still closes them.
				try {
					handler.post(new Runnable() {
						public void run() {
							if (callback != null) {
								callback.onDownloadError("errorException");
							}
						}
					});
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e1) {
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e1) {
					}
				} catch (Throwable t) {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e1) {
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e1) {
					}
				}
				// A partial file would count as done on the next call.
				new File(destDirPath, getFileName(fileUrl)).delete();
				// The original exception is reported after the cleanup.
				LogCollector.reportError(ZMApplication.getInstance(), e);
			}
		}
	}

	public static String getFileName(String fileUrl) {
		if (fileUrl == null)
			return String.valueOf(System.currentTimeMillis());

		int start = fileUrl.lastIndexOf("/");
		if (start < 0)
			return String.valueOf(System.currentTimeMillis());

		String fileName = fileUrl.substring(start + 1, fileUrl.length());
		return fileName;
	}

	static class _GetCallBack implements Callback {
		final OkHttpCallback okHttpCallback;
		final boolean isInIOThread;

		_GetCallBack(OkHttpCallback okHttpCallback, boolean isInIOThread) {
			this.okHttpCallback = okHttpCallback;
			this.isInIOThread = isInIOThread;
		}

		public void onFailure(Call call, final IOException e) {
			// handler is required even when isInIOThread is true, so init must have run for either
			// delivery mode.
			if (handler == null || okHttpCallback == null)
				return;
			if (isInIOThread) {
				okHttpCallback.onError(e.toString());
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					okHttpCallback.onError(e.toString());
				}
			});
		}

		public void onResponse(Call call, Response response) {
			try {
				final String htmlStr = response.body().string();
				// A 200 is dropped silently when there is no handler or no callback; a non-200
				// goes to onFailure, which delivers only when both exist.
				if (handler != null && okHttpCallback != null && response.code() == 200) {
					if (isInIOThread) {
						okHttpCallback.onSuccess(htmlStr);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								okHttpCallback.onSuccess(htmlStr);
							}
						});
					}
				} else if (response.code() != 200) {
					onFailure(call, new IOException("HTTP " + response.code()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogCollector.reportError(ZMApplication.getInstance(), e);
				onFailure(call, e);
			} catch (UnsupportedCharsetException e) {
				// Same UTF-8 fallback as _PostCallback, except the charset error is not reported
				// to LogCollector afterwards.
				if ("gdk".equalsIgnoreCase(e.getCharsetName())) {
					try {
						final String resultStr = new String(response.body().bytes(), "UTF-8");
						if (handler != null && okHttpCallback != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									okHttpCallback.onSuccess(resultStr);
								}
							});
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						LogCollector.reportError(ZMApplication.getInstance(), e1);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				LogCollector.reportError(ZMApplication.getInstance(), e);
			}
		}
	}
}
