/*
 * Static helpers that send GET and POST requests with Apache HttpClient and return the answer as a
 * string, a stream or a length. Every call first builds its own client and connection pool through
 * getNewHttpClient, sets 60-second connect and read timeouts on the request, and runs it through
 * HttpInstrumentation.execute. post, postFile and getString read the whole body and then shut the
 * pool down. postS and get instead hand the open stream and its pool to the caller inside a
 * Response. UnsupportedEncodingException and ClientProtocolException end in a null result (or -1
 * for getContentLength), while other IOExceptions reach the caller.
 */
package com.melrerex.util;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Sends params as a UTF-8 URL-encoded form body and returns the response body decoded as
	 * UTF-8. It returns null when the response has no entity or when an encoding or protocol error
	 * was caught. The finally block shuts the pool down on every path, including a thrown
	 * IOException.
	 */
	public static String post(String url, List<NameValuePair> params) throws IOException {
		HttpClient client = getNewHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			// Both values are milliseconds: 60000 gives 60 seconds to open the connection and 60
			// seconds allowed between reads.
			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = null;
			// client is declared as HttpClient, so this test always holds and the request goes
			// through HttpInstrumentation.execute.
			if(client instanceof HttpClient)
				response = HttpInstrumentation.execute(client, post);
			else
				response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int bufferLength = 0;
				// Bytes are collected in 1024-byte chunks and decoded only once at the end, so a
				// multi-byte UTF-8 character split across two reads still decodes correctly.
				while ((bufferLength = is.read(buffer, 0, 1024)) != -1) {
					sb.write(buffer, 0, bufferLength);
				}
				is.close();
				return sb.toString("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} finally {
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}
		}
		return null;
	}

	/**
	 * Builds the same form POST as post but leaves the body unread. When there is an entity, the
	 * open content stream and the client's connection manager go to the caller inside a Response;
	 * the caller must read and close the stream and then shut the manager down, because nothing
	 * here does. Without an entity the manager is shut down here and null is returned.
	 */
	public static Response postS(String url, List<NameValuePair> params) throws IOException {
		try {
			HttpClient client = getNewHttpClient();
			HttpPost post = new HttpPost(url);
			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = null;
			if(client instanceof HttpClient)
				response = HttpInstrumentation.execute(client, post);
			else
				response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return new Response(entity.getContent(), client.getConnectionManager());
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		}
		return null;
	}

	/**
	 * Same ownership rule as postS. The Response also carries the entity, so the caller can read
	 * its length or content type. An answer that is not 2xx (redirects are already followed)
	 * throws IOException, so an error page is never handed on as the file.
	 */
	public static Response get(String url) throws IOException {
		DefaultHttpClient client = getNewHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpResponse response = null;
			if (client instanceof HttpClient){
				response = HttpInstrumentation.execute(client, get);
			}else
				response = client.execute(get);
			// Any status from 300 up fails; for example, a 404 answer throws with its status line
			// as the message. This throw is caught by the IOException handler below, so the pool
			// is shut down before the exception reaches the caller.
			if (response.getStatusLine().getStatusCode() >= 300) {
				throw new IOException(response.getStatusLine().toString());
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return new Response(entity.getContent(), client.getConnectionManager(), entity);
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
			// A protocol error closes the pool and ends in null rather than an exception.
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			throw e;
		}

		return null;
	}

	public static String getString(String url) throws IOException {
		try {
			DefaultHttpClient client = getNewHttpClient();
			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpResponse response = null;
			if (client instanceof HttpClient){
				response = HttpInstrumentation.execute(client, get);
			}else
				response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// EntityUtils.toString falls back to utf-8 only when the response declares no
				// charset of its own; the whole body is read before the pool is shut down.
				String str = EntityUtils.toString(entity, "utf-8");
				client.getConnectionManager().shutdown();
				return str;
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
		}
		return null;
	}

	/**
	 * Issues a full GET and reports only the entity's declared length, which HttpCore gives as a
	 * negative number when the length is unknown. The value stays -1 when there is no entity or
	 * when a caught error occurs. The body is never read, and the pool is shut down right after.
	 */
	public static long getContentLength(String url) throws IOException {
		long length = -1;
		try {
			HttpClient client = getNewHttpClient();
			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpResponse response = null;
			if (client instanceof HttpClient){
				response = HttpInstrumentation.execute(client, get);
			}else
				response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				length = entity.getContentLength();
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		}
		return length;
	}

	/**
	 * Sends a multipart POST holding an optional file part plus text parts, and returns the body
	 * as UTF-8 text with the same null and shutdown rules as post.
	 */
	public static String postFile(String url, List<String[]> textParts, String fileFieldName, File file) throws IOException {
		HttpClient client = getNewHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			MultipartEntity entity = new MultipartEntity();
			// A null or missing file is left out silently, so the request then carries only the
			// text parts.
			if (file != null && file.exists()) {
				entity.addPart(fileFieldName, new FileBody(file));
			}
			if (textParts != null) {
				// Each array is read as {name, value}; elements past index 1 are ignored, and each
				// value is sent as UTF-8 text. The file part was added first, so it comes first in
				// the body.
				for (String[] part : textParts) {
					entity.addPart(part[0], new StringBody(part[1], Charset.forName("UTF-8")));
				}
			}
			post.setEntity(entity);
			HttpResponse response = null;
			if(client instanceof HttpClient)
				response = HttpInstrumentation.execute(client, post);
			else
				response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int bufferLength = 0;
				while ((bufferLength = is.read(buffer, 0, 1024)) != -1) {
					sb.write(buffer, 0, bufferLength);
				}
				is.close();
				return sb.toString("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} finally {
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}
		}
		return null;
	}

	/**
	 * Works like the single-file postFile, but every existing file in fileList is added under the
	 * same fileFieldName, so three files give three parts sharing one name. Null and missing
	 * entries are skipped.
	 */
	public static String postFile(String url, List<String[]> textParts, String fileFieldName, ArrayList<File> fileList) throws IOException {
		HttpClient client = getNewHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			MultipartEntity entity = new MultipartEntity();
			if (fileList != null && fileList.size() > 0) {
				for (int i = 0; i < fileList.size(); i++) {
					File file = fileList.get(i);
					if (file != null && file.exists()) {
						entity.addPart(fileFieldName, new FileBody(file));
					}
				}

			}

			if (textParts != null) {
				for (String[] part : textParts) {
					entity.addPart(part[0], new StringBody(part[1], Charset.forName("UTF-8")));
				}
			}
			post.setEntity(entity);
			HttpResponse response = null;
			if(client instanceof HttpClient)
				response = HttpInstrumentation.execute(client, post);
			else
				response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int bufferLength = 0;
				while ((bufferLength = is.read(buffer, 0, 1024)) != -1) {
					sb.write(buffer, 0, bufferLength);
				}
				is.close();
				return sb.toString("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} finally {
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}
		}
		return null;
	}

	/**
	 * Carries an open response stream, and the connection manager that owns it, from postS or get
	 * to the caller. resEntity stays null when the two-argument constructor is used, as postS
	 * does.
	 */
	public static class Response {
		private InputStream is;
		private ClientConnectionManager ccm;
		private HttpEntity resEntity;

		public Response(InputStream is, ClientConnectionManager ccm) {
			this.is = is;
			this.ccm = ccm;
		}

		public Response(InputStream is, ClientConnectionManager ccm, HttpEntity resEntity) {
			this.is = is;
			this.ccm = ccm;
			this.resEntity = resEntity;
		}

		public InputStream getInputStream() {
			return is;
		}

		public ClientConnectionManager getClientConnectionManager() {
			return ccm;
		}

		public HttpEntity getResEntity() {
			return resEntity;
		}
	}

	/**
	 * @return client supporting http and https with a thread-safe connection manager
	 */
	private synchronized static DefaultHttpClient getNewHttpClient() {
		// Each call builds a fresh client with its own pool, which is why every public method
		// deals with its own connection manager.
		DefaultHttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// Waits at most 1000 ms for a free connection from the pool.
			ConnManagerParams.setTimeout(params, 1000);
			SchemeRegistry registry = new SchemeRegistry();
			// Only plain HTTP on port 80 and HTTPS on port 443, through the default SSL socket
			// factory, are registered.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// On any failure while building the configured client, a plain DefaultHttpClient is
			// returned instead, without the HTTP/1.1, UTF-8 and pool settings above.
			client = new DefaultHttpClient();
		}
		return client;
	}
}
