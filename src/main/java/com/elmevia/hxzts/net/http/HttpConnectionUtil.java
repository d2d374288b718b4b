/*
 * Sends one HTTP GET or POST with query or form parameters and hands the response body text to a
 * subclass through taskexecute. asyncConnect stores the request in instance fields and starts a
 * ConnectTask. Its background step runs syncConnect, and its post-execute step reports the json
 * and isTimeOut fields that syncConnect left behind. syncConnect builds the request with
 * getRequest, applies timeouts and an optional proxy, retries on timeouts and updates TData's
 * traffic counters. syncConnectDown does the same in a single attempt and reports on the calling
 * thread. Because request and result live in fields, a second call on the same instance before the
 * first finishes overwrites them.
 */
package com.elmevia.hxzts.net.http;

import android.net.Proxy;
import android.os.AsyncTask;
import android.util.Log;

import com.elmevia.hxzts.data.TData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpConnectionUtil extends HttpConnCmd{
	/**
	 * Reset to null at the start of each call and left null when the status is not 200 or an
	 * exception is caught, so taskexecute then receives null.
	 */
	private String json = null;///用来返回请求之后返回的参数
	/**
	 * url, params, method and isWifi are set by getAsyncConnect and read later by ConnectTask on
	 * its background thread.
	 */
	private String url;
	private Map<String,String> params;
	private HttpMethod method;
	private boolean isWifi;
	/**
	 * Ends true only when the last attempt failed with a connect or socket timeout; a retry that
	 * succeeds resets it to false.
	 */
	private boolean isTimeOut = false;
	/**
	 * Shared across the recursive retries in syncConnect; reset to 0 after a successful attempt or
	 * once retries run out, so the next request starts fresh.
	 */
	private int retryCount = 0;//重连次数
	
	public enum HttpMethod{
		GET, POST
	}
	
	/**
	 * 异步请求，结果通过 taskexecute 返回
	 */
	public void asyncConnect(String url,Map<String,String>params,HttpMethod method,boolean isWifi ){
		Log.e("myError", "asyncConnect");
		getAsyncConnect(url, params, method,isWifi);
	}
	
	public void asyncConnect1(String url,Map<String,String>params,HttpMethod method,boolean isWifi ){
		Log.e("myError", "HttpConnectionUtil asyncConnect1()");
		asyncConnect(url, params, method, isWifi);
	}
	
	
	
	public void syncConnect(String url, HttpMethod method,boolean isWifi){
		syncConnect(url, null, method,isWifi);
	}
	
	/**
	 * The request is published through fields before execute(), because ConnectTask ignores its
	 * varargs and reads these fields instead.
	 */
	public void getAsyncConnect(String url,Map<String,String>params,HttpMethod method,boolean isWifi ){
		this.url = url;
		this.params = params;
		this.method = method;
		this.isWifi = isWifi;
		
		ConnectTask asyncTask = new ConnectTask();
		asyncTask.execute();
	}
	
	/**
	 * Does not call taskexecute itself; the results stay in json and isTimeOut for ConnectTask to
	 * report.
	 */
	public void syncConnect(String url, Map<String,String>params, HttpMethod method,boolean isWifi){
		HttpClient client = null;
		HttpUriRequest httpUriRequest = null; 
		HttpResponse response = null; 
		BufferedReader reader = null; 
		isTimeOut = false;//每次执行之前重置为 false
		json = null;
		try{
			client = new DefaultHttpClient();
			// Read timeout and connect timeout are both 10000 ms.
			client.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 10000);
			client.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			// A proxy is set only when the system reports a default proxy host and the caller says
			// the network is not Wi-Fi.
			String host = Proxy.getDefaultHost();
			if(host != null){
				if(!isWifi){
					HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			httpUriRequest = getRequest(url, params, method);
			Log.e("myError", "HttpUriRequest =" + httpUriRequest.toString().length());
			Log.e("myError", "HttpUriRequest =" + httpUriRequest.toString());
			// Upload traffic is estimated from the character length of the request's string form,
			// not from the bytes actually sent.
			TData.getInstance().iUpFlow = TData.getInstance().iUpFlow + httpUriRequest.toString().length();
			response = client.execute(httpUriRequest);//返回response
			// A non-200 response leaves json null without throwing.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = null;
				StringBuilder sb = new StringBuilder();
				line = reader.readLine();
				while (line != null){
					sb.append(line);
					line = reader.readLine();
				}
				json = sb.toString();
				TData.getInstance().iDownFlow = TData.getInstance().iDownFlow + json.length();
				Log.e("myError", "JSON = " + json); 	
			}
			retryCount = 0;
		}catch (ConnectTimeoutException e) {// 处理请求超时
			Log.e("myError", "ConnectTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut = true;
			// The post-increment allows three retries: counts 0, 1 and 2 pass the test, so a
			// request makes at most four attempts. On the fourth timeout the counter becomes 4, is
			// reset to 0, and isTimeOut stays true.
			if(retryCount++<3){
				syncConnect(url, params, method, isWifi);
			}else{
				retryCount = 0;
			}
		}catch(SocketTimeoutException e){// 处理响应超时
			Log.e("myError", "SocketTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut = true;
			if(retryCount++<3){
				syncConnect(url, params, method, isWifi);
			}else{
				retryCount = 0;
			}
		}catch(ClientProtocolException e){
			Log.e(HttpConnectionUtil.class.getSimpleName(), e.getMessage(), e);
		}catch(IOException e){
			Log.e(HttpConnectionUtil.class.getSimpleName(), e.getMessage(), e);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if(client != null){
				// Each retry creates its own client; this outer client is shut down only after the
				// nested retry has returned.
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Same request flow as syncConnect, but with a single attempt and no retry counter, and
	 * taskexecute is called directly on the current thread after cleanup.
	 */
	public void syncConnectDown(String url, Map<String,String>params, HttpMethod method,boolean isWifi){
		System.out.println("===============syncConnect============");
		HttpClient client = null;
		HttpUriRequest httpUriRequest = null; 
		HttpResponse response = null; 
		BufferedReader reader = null; 
		isTimeOut = false;//每次执行之前重置为 false
		json = null;
		try{
			client = new DefaultHttpClient();
			client.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 10000);
			client.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			String host = Proxy.getDefaultHost();
			if(host != null){
				
				if(!isWifi){
					HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			httpUriRequest = getRequest(url, params, method);
			Log.e("myError", "HttpUriRequest =" + httpUriRequest.toString().length());
			TData.getInstance().iUpFlow = TData.getInstance().iUpFlow + httpUriRequest.toString().length();
			response = client.execute(httpUriRequest);//返回response
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = null;
				StringBuilder sb = new StringBuilder();
				line = reader.readLine();
				while (line != null){
					sb.append(line);
					line = reader.readLine();
				}
				json = sb.toString();
				TData.getInstance().iDownFlow = TData.getInstance().iDownFlow + json.length();
				Log.e("myError", "JSON = " + json); 	
			}
		}catch (ConnectTimeoutException e) {// 处理请求超时
			Log.e("myError", "ConnectTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut = true;
		}catch(SocketTimeoutException e){// 处理响应超时
			Log.e("myError", "SocketTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut = true;
		}catch(ClientProtocolException e){
			Log.e(HttpConnectionUtil.class.getSimpleName(), e.getMessage(), e);
		}catch(IOException e){
			Log.e(HttpConnectionUtil.class.getSimpleName(), e.getMessage(), e);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached after caught exceptions too, so the subclass still gets json (possibly null)
		// along with the timeout flag.
		taskexecute(json, isTimeOut);
	}
	
	private HttpUriRequest getRequest(String url, Map<String,String>params, HttpMethod method){
		HttpUriRequest httpRequest = null;
		String newUrl = url;
		Log.e("myError", "MyPost======");
		// POST sends the parameters as a UTF-8 form body with no custom headers; only the GET
		// branch sets the V, PNO, TEL and UID headers.
		if(method.equals(HttpMethod.POST)){
			UrlEncodedFormEntity entity = null;
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			if(params != null){
				for(String key: params.keySet()){
					_params.add(new BasicNameValuePair(key, params.get(key)));	
				}
			}
			try{
				entity = new UrlEncodedFormEntity(_params, "UTF-8");
				HttpPost post = new HttpPost(newUrl);
				post.setEntity(entity);
				httpRequest = post;
			}catch(UnsupportedEncodingException e){
				// Converted to an unchecked exception, which none of the catch blocks in
				// syncConnect or syncConnectDown handle.
				throw new RuntimeException(e.getMessage(), e);
			}
			
		}else{
			Log.e("myError", "MyGET======");
			// For example, a url ending TopicList.aspx with params {page=2} becomes
			// TopicList.aspx?&page=2, then TopicList.aspx?page=2 after the replace, and then a
			// random fraction such as &0.4187 is appended.
			int paramsStartIndex = newUrl.indexOf("?");
			if(paramsStartIndex < 0){
				newUrl += "?";
			}
			if (params != null){
				for(String key: params.keySet()){
					// If encoding fails, including when the value is null, the exception is
					// swallowed and that parameter is left out of the URL.
					try {
						newUrl += "&" + key + "=" + URLEncoder.encode(params.get(key),"utf-8");
					} catch (Exception e) {
						
					}
				}
				Log.e("myError", "url = " + newUrl);
				Log.e("myError", "replace = " + newUrl.replace("?&", "?"));
				newUrl = newUrl.replace("?&", "?");
				//加一个随机数，防止相同请求被缓存
				Random random = new Random();
				// The random suffix is added only when params is non-null, so a GET without
				// parameters ends with a bare "?".
				String randomId = random.nextDouble()+"";
				newUrl = newUrl + "&" + randomId;
			}
			HttpGet httpGet = new HttpGet(newUrl);
			httpRequest = httpGet;
			Log.e("myError", "url = " + newUrl);
			// Header values are read from the TData singleton at the moment the request is built.
			httpGet.setHeader("V", TData.getInstance().V);
			httpGet.setHeader("PNO", TData.getInstance().PNO);
			httpGet.setHeader("TEL", TData.getInstance().TEL);
			httpGet.setHeader("UID", TData.getInstance().UID);
			System.out.println("UID === " + TData.getInstance().UID);
			Log.e("myError", "V = " + TData.getInstance().V);
			Log.e("myError", "PNO = " + TData.getInstance().PNO);
			Log.e("myError", "TEL = " + TData.getInstance().TEL);
			Log.e("myError", "UID = " + TData.getInstance().UID);
		}
		return httpRequest;
	}
	/**
	 * 被子类实现；
	 * @param result
	 * @param isTimeOut flag of connection timeout
	 */
	public abstract void taskexecute(String result,boolean isTimeOut);
	
	/**
	 * The Boolean result is unused: doInBackground returns null and onPostExecute passes it on
	 * only to the superclass.
	 */
	private class ConnectTask extends AsyncTask<String,Void,Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			syncConnect(url, HttpConnectionUtil.this.params, method, isWifi);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground and reads the fields that syncConnect
			// set; the result travels through those fields, not through the task's return value.
			taskexecute(json, isTimeOut);
		}
	}
}
