package com.melrerex.base.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Pattern of a static manager class for Volley. Performs lazy initialization.
 */
public class RequestManager{

	public static final String TAG = "VolleyPatterns";

	private static RequestQueue mRequestQueue;

	// No need to instantiate this class.
	private RequestManager() {
	}

	/**
	 * Initializes the RequestManager. Falls back to a default queue if the
	 * SSL socket factory cannot be created.
	 * @param context
	 *            {@link Context} passed to the Volley queue.
	 */
	public static void init(Context context) {
		// The queue is built with a socket factory that trusts the bundled certificate. Any
		// exception falls back to a default queue without it.
		try {
			mRequestQueue = VolleyProxy.newRequestQueue(context, null, getSSLSocketFactory());
		} catch (Exception e) {
			mRequestQueue = VolleyProxy.newRequestQueue(context);
            Logger.getInstance().error("initvolley", e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the {@link RequestQueue} for this application, initializing it if needed.
	 */
	public static RequestQueue getRequestQueue() {
		// Lazy initialization using the application context.
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			init(ErCiYuanApp.getAppContext());
		}
        return mRequestQueue;
	}

	/**
	 * Adds the specified request to the global queue, using the default TAG if tag is empty.
	 * @param req
	 * @param tag
	 * 			TAG may needed to cancel request
     */

	public static <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty tag falls back to TAG. Cancelling TAG then cancels every request added without
		// a tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		Logger.getInstance().debug("addToRequestQueue", String.format("Adding request to queue: %s", req.getUrl()));
		getRequestQueue().add(req);
	}

	/**
	 * Adds the specified request to the global queue using the Default TAG.
	 * @param req
     */
	public static <T> void addToRequestQueue(Request<T> req) {
		// use the default tag
		addToRequestQueue(req, TAG);
	}

	/** 取消所有属于该TAG的请求 */
	public static void cancelPendingRequests(Object tag) {
		// Before the queue exists there is nothing to cancel, so this does nothing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	private static HostnameVerifier getHostnameVerifier() {
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify("localhost", session);
			}
		};
		return hostnameVerifier;
	}

	private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
		// Assumes the first manager from the factory is an X509TrustManager.
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
		TrustManager[] tm = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return originalTrustManager.getAcceptedIssuers();
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				// Failures are logged and rethrown, so trust decisions stay with the wrapped
				// manager.
				try {
					originalTrustManager.checkClientTrusted(certs, authType);
				} catch (CertificateException e) {
					Log.w("checkClientTrusted", e.toString());
					throw e;
				}
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				try {
					originalTrustManager.checkServerTrusted(certs, authType);
				} catch (CertificateException e) {
					Log.w("checkServerTrusted", e.toString());
					throw e;
				}
			}
		} };
		return tm;
	}

	private static SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {

		// Load CAs from an InputStream
		// (could be from a resource or ByteArrayInputStream or ...)
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// The trust store holds only this one bundled certificate under alias "ca". System CAs are
		// not included, so server chains must verify against it.
		InputStream caInput = ErCiYuanApp.getInstance().getResources().openRawResource(R.raw.api_ciyo_cn);
		Certificate ca = cf.generateCertificate(caInput);
		caInput.close();

		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// Loading with null initialises an empty keystore. setCertificateEntry throws on a
		// keystore that was never loaded.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		TrustManager[] trustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// There are no client key managers, and the null SecureRandom selects the default source.
		sslContext.init(null, trustManagers, null);
		return sslContext.getSocketFactory();
	}
}
