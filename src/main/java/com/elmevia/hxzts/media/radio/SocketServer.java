package com.elmevia.hxzts.media.radio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer implements Runnable, HttpCallback{
	
	private String m_iRadioUrl = null;
	private OutputStream m_iOs = null;
	private Socket m_iSocketClient = null;
	private ServerSocket m_iServerSocket = null;
	private SCClient m_iSCClient = null;
	
	private PlayerCallback palyerCallback = null;
	
	public SocketServer(String url, boolean bWifi, PlayerCallback palyerCallback){
		
		this.m_iRadioUrl = url;
		this.palyerCallback = palyerCallback;
		m_iSCClient = new SCClient(this, this.m_iRadioUrl, bWifi);
		System.out.println("m_iSCClient ="+m_iSCClient);
		new Thread(this).start();
	}
	
	/**
	 * Stops the fetch loop, then closes the output stream, the client and the listening socket,
	 * nulling each so a repeated call closes nothing twice.
	 */
	public void close(){
		System.out.println("Close SocketServer");
		System.out.println("m_iSCClient ="+m_iSCClient);
		if(m_iSCClient != null) {
			m_iSCClient.close();
			m_iSCClient = null;
		}
		
		if(m_iOs != null){
			try {
				m_iOs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_iOs = null;
		}
		
		if(m_iSocketClient != null){
			try {
				m_iSocketClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_iSocketClient = null;
		}
		
		if(m_iServerSocket != null){
			try {
				m_iServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_iServerSocket = null;
		}
	}

	public void run() {
		try {
			// Backlog of 10, bound to loopback only; accept blocks until RadioPlayer's initConnect
			// connects.
			m_iServerSocket = new ServerSocket(54321, 10, InetAddress.getByName("127.0.0.1"));
			System.out.println("等待 Client 连接");
			m_iSocketClient = m_iServerSocket.accept();
			System.out.println("Client 已连接");
			m_iOs =  new DataOutputStream(m_iSocketClient.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fetch starts only after accept returns, or after a bind or accept failure; in that
		// case there is no client and every chunk is dropped.
		if(m_iSCClient != null) m_iSCClient.start();
		
	}

	@Override
	public void handleData(byte[] buf, int start, int len) {
		try {
			if(m_iSocketClient != null){
				if (m_iOs == null)  m_iOs =  m_iSocketClient.getOutputStream();
				if(buf != null ) m_iOs.write(buf, start, len);
				else {
					palyerCallback.playerType(-1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			close();
			palyerCallback.playerType(-1);
		}
	}

}
