/*
 * Fetches a Shoutcast-style HTTP stream and hands each chunk it reads to an HttpCallback. On Wi-Fi
 * connectServer opens the URL directly; otherwise it goes through the Android default proxy when
 * one is set. It sends Winamp-style headers and reads 10240-byte chunks every 100 ms until end of
 * stream or close(). An I/O or interrupt failure is reported by calling handleData with a null
 * buffer.
 */
package com.elmevia.hxzts.media.radio;

import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class SCClient  implements Runnable{

	private HttpCallback call= null;
	private String m_iRadioUrl = null;
	/**
	 * close() clears this flag, and the read loop checks it once per chunk, so closing takes
	 * effect only after the current read returns.
	 */
	private boolean m_bConnect;
	
	private boolean bWifi;
	
	public SCClient(HttpCallback call, String url, boolean bWifi){
		 this.call = call;
		m_iRadioUrl = url;
		m_bConnect = true;
		this.bWifi = bWifi;
	}
	
	public void start(){
		new Thread(this).run();
	}
	
	public void close(){
		System.out.println("关闭shoutCast连接");
		m_bConnect = false;
	}
	
	private void connectServer(String radioUrl) throws IOException, InterruptedException {
		URL url = new URL(radioUrl);
		HttpURLConnection httpConn = null;
		
		if(bWifi) {
			System.out.println("scclient wifi true");
			httpConn = (HttpURLConnection) url.openConnection();
		} else {
			String proxyHost = Proxy.getDefaultHost();
			if(proxyHost != null){
				System.out.println("scclient wifi false proxyHost ="+proxyHost);
				// A proxy host containing "200" is bypassed and the URL opened directly; any other
				// host is used as an HTTP proxy on the default port.
				if(proxyHost.indexOf("200") != -1){
					httpConn = (HttpURLConnection) url.openConnection();
				} else {
					java.net.Proxy httpProxy =new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
					httpConn = (HttpURLConnection) url
					.openConnection(httpProxy);
				}
			
			} else {
				System.out.println("scclient wifi false proxyHost null");
				httpConn = (HttpURLConnection) url.openConnection();
			}
		}
		
		httpConn.setRequestProperty("User-Agent", "WinampMPEG/5.62, Ultravox/2.1");
		httpConn.setRequestProperty("Ultravox-transport-type", "TCP");
		httpConn.setRequestProperty("Accept", "*/*");
		// Asks the server not to interleave in-stream metadata blocks with the audio.
		httpConn.setRequestProperty("icy-metadata", "0");
		httpConn.setRequestMethod("GET"); // 设置httpConn方式为GET
		// This limits connecting only; no read timeout is set, so a stalled read can block for
		// good.
		httpConn.setConnectTimeout(5000);
		System.out.println("连接shoutCast服务器 "+radioUrl);

		InputStream inputStream = httpConn.getInputStream();
		byte[] buf = new byte[10240];
		System.out.println("开始获取shoutCast数据");
		try {
			while(m_bConnect){
				Thread.sleep(100);
				int numread = inputStream.read(buf);
				// End of stream returns normally, without the null-buffer signal that errors send.
				if(numread<=0)  return;
				this.call.handleData(buf, 0, numread);
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				if (httpConn != null) {

					httpConn.disconnect();
				}
			}
		}
		
	}

	@Override
	public void run() {
		
		try {
			connectServer(m_iRadioUrl);
		} catch (IOException e) {
			// A null buffer tells the callback that the stream was lost.
			this.call.handleData(null, 0, 0);
			e.printStackTrace();
		} catch (InterruptedException e) {
			this.call.handleData(null, 0, 0);
			e.printStackTrace();
		}
		
	}

	
}
