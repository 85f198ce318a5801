/*
 * Sends HTTP GET and POST requests through Apache HttpClient. Each call builds a fresh client with
 * getNewHttpClient and sets 60-second connect and read timeouts on its request. post and both
 * postFile overloads read the whole body into a UTF-8 string and shut the connection manager down
 * in finally; getString and getContentLength shut it down themselves before returning. postS and
 * get instead return a Response holding the still-open body stream and its connection manager, so
 * the caller owns both. UnsupportedEncodingException and ClientProtocolException become a null
 * result (or the initial -1 for a length), while other IOExceptions reach the caller.
 */
package com.melrerex.base.utils;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * post请求
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public static String post(String url, List<NameValuePair> params) throws IOException {
		// The client is created before the try so finally can always shut it down;
		// getNewHttpClient never returns null because its fallback also builds a client.
		HttpClient client = getNewHttpClient();
		try {
			HttpPost request = new HttpPost(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			
			// Form fields are sent as a url-encoded body with names and values encoded in UTF-8.
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(urlEntity);
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			// A response without an entity skips reading and ends in the final null return after
			// finally has shut the manager down.
			if (en != null) {
				InputStream is = en.getContent();
				// Reads at most 1024 bytes per call and copies exactly the count read into temp
				// before appending, so a last read of, say, 452 bytes adds 452 bytes, not 1024.
				byte[] buf = new byte[1024], temp = null;
				int length = 0;
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				while (((length = is.read(buf, 0, buf.length)) != -1)) {
					temp = new byte[length];
					System.arraycopy(buf, 0, temp, 0, length);
					result.write(temp, 0, length);
				}
				is.close();
				// The body is always decoded as UTF-8, whatever charset the response declares.
				return new String(result.toByteArray(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} finally{
			try {
				// Shutting down here frees the connections on every exit path, including the early
				// returns; any exception from shutdown is ignored.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				
			}
		}
		return null;
	}
	
	/**
	 * Carries an open body stream together with the connection manager that owns its connection;
	 * whoever receives it must finish with the stream and then call shutdown on the manager.
	 * resEntity stays null when the two-argument constructor is used, as postS does.
	 */
	public static class Response {
		private InputStream is;
		private ClientConnectionManager ccm;
		private HttpEntity resEntity;
		public Response(InputStream is,ClientConnectionManager ccm){
			this.is = is;
			this.ccm = ccm;
		}
		public Response(InputStream is,ClientConnectionManager ccm,HttpEntity resEntity){
			this.is = is;
			this.ccm = ccm;
			this.resEntity = resEntity;
		}
		public InputStream getInputStream(){
			return is;
		}
		public ClientConnectionManager getClientConnectionManager(){
			return ccm;
		}
		
		public HttpEntity getResEntity(){
			return resEntity;
		}
	}
	
	/**
	 * Sends the same form POST as post but does not read the body; the manager is shut down here
	 * only when the response has no entity.
	 */
	public static Response postS(String url, List<NameValuePair> params) throws IOException {
		HttpClient client = null;
		try {
			client = getNewHttpClient();
			HttpPost request = new HttpPost(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(urlEntity);
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				InputStream is = en.getContent();
				// The stream is handed over unread, so the connection stays held until the caller
				// shuts the returned manager down.
				return new Response(is,client.getConnectionManager());
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} 
		return null;
	}
	
	/**
	 * get请求
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static Response get(String url) throws IOException {
		DefaultHttpClient client = null;
		try {
			client = getNewHttpClient();
			HttpGet request = new HttpGet(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			
			HttpResponse resEntity = client.execute(request);
			// Any status of 300 or above becomes an IOException whose message is the status line,
			// for example "HTTP/1.1 404 Not Found"; the IOException catch below shuts the manager
			// down and rethrows it.
			if (resEntity.getStatusLine().getStatusCode() >= 300) {
				throw new IOException(resEntity.getStatusLine().toString());
			}
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				// The entity is passed too, so the caller can read its length or content type
				// alongside the stream.
				return new Response(en.getContent(),client.getConnectionManager(),en);
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
			// Shuts down before rethrowing so a failed request or rejected status does not leave
			// the manager open.
			client.getConnectionManager().shutdown();
			throw e;
		} 
		return null;
	}
	
	/**
	 * get请求
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String getString(String url) throws IOException {
		DefaultHttpClient client = null;
		try {
			client = getNewHttpClient();
			HttpGet request = new HttpGet(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				// "utf-8" is only the default charset, used when the entity declares none; the
				// body is fully read before the manager is shut down.
				String str = EntityUtils.toString(en,"utf-8");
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
	 * Issues a full GET, not a HEAD, and reads only the entity's declared length; the result stays
	 * -1 when there is no entity or a protocol or encoding error occurs, and is negative when the
	 * server sends no length.
	 */
	public static long getContentLength(String url) throws IOException {
		HttpClient client = null;
		long length = -1;
		try {
			client = getNewHttpClient();
 			HttpGet request = new HttpGet(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				length = en.getContentLength();
			}
			client.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			
		} catch (ClientProtocolException e) {
			
		} 
		return length;
	}
	
	/**
	 * post请求上传文件
	 * @param url
	 * @param params 普通键值对                                   注意unicode编码
	 * @param key    上传文件的键值
	 * @param file   上传的文件
	 * @return
	 * @throws IOException
	 */
	public static String postFile(String url,List<String[]>params,String key,File file) throws IOException {
		// Builds a multipart POST; the file part is added only when the file is non-null and
		// exists, so a missing file sends just the text fields.
		HttpClient client = getNewHttpClient();
		try{
			HttpPost request = new HttpPost(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			MultipartEntity urlEntity = new MultipartEntity();
			if(file != null && file.exists()){
				urlEntity.addPart(key, new FileBody(file));
			}
			if(params != null){
				for(String[] param : params){
					// Each array gives the field name at index 0 and its value at index 1, sent as
					// UTF-8 text; an array shorter than two elements throws.
					urlEntity.addPart(param[0], new StringBody(param[1], Charset.forName("UTF-8")));
				}
			}
			
			request.setEntity(urlEntity);
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				InputStream is = en.getContent();
				byte[] buf = new byte[1024], temp = null;
				int length = 0;
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				while (((length = is.read(buf, 0, buf.length)) != -1)) {
					temp = new byte[length];
					System.arraycopy(buf, 0, temp, 0, length);
					result.write(temp, 0, length);
				}
				is.close();
				return new String(result.toByteArray(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} finally{
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				
			}
		}
		return null;
	}
	
	/**
	 * Adds every existing file under the same key, so the server receives repeated parts with one
	 * name; null or missing entries are skipped.
	 */
	public static String postFile(String url,List<String[]>params,String key,ArrayList<File> files) throws IOException {
		HttpClient client = getNewHttpClient();
		try{
			HttpPost request = new HttpPost(url);
			// 设置连接超时时间
			request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 设置 读数据超时时间
			request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
			MultipartEntity urlEntity = new MultipartEntity();
			if(files != null && files.size()>0){
				for(int i =0;i<files.size();i++){
					File file = files.get(i);
					if(file != null && file.exists()){
						urlEntity.addPart(key, new FileBody(file));
					}
				}
			}
			if(params != null){
				for(String[] param : params){
					urlEntity.addPart(param[0], new StringBody(param[1], Charset.forName("UTF-8")));
				}
			}
			
			request.setEntity(urlEntity);
			HttpResponse resEntity = client.execute(request);
			HttpEntity en = resEntity.getEntity();
			if (en != null) {
				InputStream is = en.getContent();
				byte[] buf = new byte[1024], temp = null;
				int length = 0;
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				while (((length = is.read(buf, 0, buf.length)) != -1)) {
					temp = new byte[length];
					System.arraycopy(buf, 0, temp, 0, length);
					result.write(temp, 0, length);
				}
				is.close();
				return new String(result.toByteArray(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} finally{
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				
			}
		}
		return null;
	}
	

	/**
	 * Configures HTTP/1.1, a UTF-8 content charset and a 1000 ms wait for a pooled connection,
	 * with plain sockets on port 80 and SSL on 443; if any step throws, a default client without
	 * these settings is returned instead.
	 */
	private static synchronized DefaultHttpClient getNewHttpClient() {
		DefaultHttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			// Request-level timeouts set by the callers take precedence over these client-wide
			// parameters for that request.
			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}
}
