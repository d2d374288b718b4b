package com.elmevia.hxzts.media.radio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A single shared instance; it implements PlayerCallback so SocketServer can report upstream loss
 * through playerType(-1).
 */
public class RadioPlayer implements Runnable,  MediaPlayer.OnCompletionListener, PlayerCallback{
	private static RadioPlayer instance = null;

	/**
	 * close() clears this to end the download thread's loop, and play() sets it again.
	 */
	private volatile boolean m_bLoop;	//全局控制Player标记
	/**
	 * Stays true until the first file reaches 50000 bytes and playback starts.
	 */
	private volatile boolean m_bFristPlayer;    //第一次播放标记

	private String m_strMediaUrl;
	private Socket m_iSocket=null;
	private InputStream m_inStream = null;
	private File m_donwloadFile=null;
	private FileOutputStream m_fileops = null;
	
	private Context m_Context;
	private MediaPlayer mediaPlayer = null;
	/**
	 * When true, the next loop pass calls initConnect to open the socket if needed and start a
	 * fresh cache file.
	 */
	private volatile boolean m_bConnect;		//socket连接需要标记
	/**
	 * Set when the local stream returns end of data or a cache file cannot be opened; no further
	 * chunks are read after that.
	 */
	private volatile boolean m_bDownload;	//播放下载的文件时需要要标记
	/**
	 * Gates all work in run(); it stays false after play() until the Handler processes message 3.
	 */
	private volatile boolean m_bPlayer;		//当前播放状态标记
	/**
	 * onCompletion sets this to tell run() to switch playback to the file being written.
	 */
	private volatile boolean m_bFilpPlayerEnd;//翻转播放
	private volatile boolean m_bInitMedia;		//初始化多媒体文件
	/**
	 * 0 or 1 selects MediaFile0.dat or MediaFile1.dat; startPlayer sets -1 to mark that the last
	 * file is playing.
	 */
	private volatile int m_nFileId =0;         //翻转播放下载的文件ID
	/**
	 * Reused on every read, so one read copies at most 10240 bytes.
	 */
	private byte[] buf	=  new byte[10240];

	private volatile int m_nIncrementalBytesRead;
	/**
	 * Bytes written since the last counter reset, compared against 50000 before the first start.
	 */
	private volatile int m_nTotalSecRead;
	/**
	 * Each loop pass compares this with the current thread, so starting a new download thread
	 * makes any older one exit.
	 */
	private volatile Thread m_downloadThread = null;
	
	private SocketServer m_iSocketServer = null;
	
	private RadioResultPlay callBack = null;
	// Thread handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: //开始加载播放过程
				if(callBack != null)
					callBack.resultPlayType(1);
				break;
			case 2: //播放间断
				if(callBack != null)
					callBack.resultPlayType(2);
				break;
			// Resets all streaming state on the Handler thread; run() idles until this sets
			// m_bPlayer, and m_bConnect makes its first pass call initConnect.
			case 3: //开始电台直播
				m_bMediaPlayer = true;
				m_nIncrementalBytesRead = 0;
				m_bConnect = true;
				m_bPlayer = true;
				m_bDownload= false;
				m_bFristPlayer = true;
				m_bInitMedia = false;
				m_bFilpPlayerEnd = false;
				m_nFileId = 0;
				m_nTotalSecRead =0;
				break;
			case 4: //shoutCast断开
				if(callBack != null)
					callBack.resultPlayType(4);
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * isMediaPlayer reports this; it is true from the handling of message 3 until stop or a stream
	 * loss.
	 */
	private boolean m_bMediaPlayer = false;
	
	private RadioPlayer() { // constructor
		mediaPlayer = new MediaPlayer();
		m_bLoop = true;
	}
	
	public static RadioPlayer getInstance() { // singleton
		if (instance == null) {
			instance = new RadioPlayer();
		}
		return instance;
	}

	/**
	 * Tears down in order: pause playback, close the relay server and its fetch, close the local
	 * socket and file, then post message 2 so the callback gets resultPlayType(2).
	 */
	public void stop() { // 停止播放电台
		System.out.println("RadioPlayer stop");
		
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(m_iSocketServer != null){
			m_iSocketServer.close();
			m_iSocketServer = null;
		}
		
		close();

		m_bMediaPlayer = false;
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Same teardown as stop(), but it first stores the given callback and posts no message.
	 */
	public void stop(RadioResultPlay callBack) { // 停止播放电台
		System.out.println("RadioPlayer stop");
		
		this.callBack =callBack; 
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(m_iSocketServer != null){
			m_iSocketServer.close();
			m_iSocketServer = null;
		}
		
		close();

		m_bMediaPlayer = false;
	}

	/**
	 * Restarts streaming from scratch, keeping any callback set earlier: it replaces the relay
	 * server, clears the cache files, and posts message 3 to reset the flags. It then starts a new
	 * download thread.
	 */
	public void play(Context context, String mediaUrl, boolean bWifi) { // 初始化

		m_bMediaPlayer = false;

		if(m_iSocketServer != null) m_iSocketServer.close();
		// The new server listens on its own thread; until it accepts, initConnect fails and is
		// retried on each 100 ms pass.
		m_iSocketServer = new SocketServer(mediaUrl, bWifi, this);
	
		m_nIncrementalBytesRead = 0;
		m_Context = context;
		m_strMediaUrl = mediaUrl;
		m_bFristPlayer = true;
		m_bDownload= false;
		m_bLoop = true;

		closeConnect();
		m_bPlayer = false;
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		m_Context.getCacheDir().delete();
		// Removes the alternating cache files left by an earlier stream.
		File mediaFile0 = new File(m_Context.getCacheDir(), "MediaFile0.dat");
		if (mediaFile0.exists()) {
			mediaFile0.delete();
		}
		File mediaFile1 = new File(m_Context.getCacheDir(), "MediaFile1.dat");
		if (mediaFile1.exists()) {
			mediaFile1.delete();
		}

		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
		
		// Replacing m_downloadThread makes any previous run() loop stop at its next check.
		m_downloadThread = new Thread(this);
		m_downloadThread.start();

	}
	
	/**
	 * Same as the three-argument play, but it first installs the callback that receives the result
	 * codes.
	 */
	public void play(Context context, String mediaUrl, boolean bWifi, RadioResultPlay callBack) { // 初始化
		this.callBack = callBack;
		m_bMediaPlayer = false;

		if(m_iSocketServer != null) m_iSocketServer.close();
		m_iSocketServer = new SocketServer(mediaUrl, bWifi, this);
	
		m_nIncrementalBytesRead = 0;
		m_Context = context;
		m_strMediaUrl = mediaUrl;
		m_bFristPlayer = true;
		m_bDownload= false;
		m_bLoop = true;

		closeConnect();
		m_bPlayer = false;
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		m_Context.getCacheDir().delete();
		File mediaFile0 = new File(m_Context.getCacheDir(), "MediaFile0.dat");
		if (mediaFile0.exists()) {
			mediaFile0.delete();
		}
		File mediaFile1 = new File(m_Context.getCacheDir(), "MediaFile1.dat");
		if (mediaFile1.exists()) {
			mediaFile1.delete();
		}

		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
		
		m_downloadThread = new Thread(this);
		m_downloadThread.start();

	}
	/**
	 * Clearing m_bLoop ends the download thread, and clearing m_bPlayer stops work in a pass
	 * already under way.
	 */
	private void close() {

		System.out.println("RadioPlayer close");
		closeConnect();
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		m_bLoop = false;
		m_bPlayer = false;
	}
	

    //控制下载电台直播的标记
	@Override
	public void run() {
		while (m_bLoop && Thread.currentThread() == m_downloadThread) {
			try {
				// Polls every 100 ms, and each pass reads at most one chunk.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(m_bPlayer){
				if(m_bConnect){
					// initConnect returns false while the local server is not yet accepting;
					// m_bConnect then stays set, so the next pass retries.
					if(initConnect()) 
						m_bConnect =false;
					else if(m_bDownload && !m_bInitMedia){
						closeFile();
						m_bInitMedia = true;
					}
				}
				if(!m_bDownload){
					try {
						// Copies one chunk from the local socket into the current cache file until
						// end of stream sets m_bDownload.
						downloadFile();
					} catch (IOException e) {
						System.out.println("=============radioplayer========");
					  
						e.printStackTrace();
						// Message 2 reports the read failure, but the loop keeps running and tries
						// the read again on the next pass.
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}
				// m_nTotalSecRead 控制第一次播放流量50K左右播放
				if (m_bFristPlayer
						&& m_nTotalSecRead >= 50000) {
					// Example: once MediaFile0.dat holds 50000 bytes or more, it is closed and
					// played and m_nFileId becomes 1. Setting m_bConnect makes the next pass open
					// MediaFile1.dat on the same socket for the data that follows.
					m_bFristPlayer = false;
					closeFile();
					try {
						startMediaPlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					m_nIncrementalBytesRead = 0;
					m_nTotalSecRead = 0;
					m_bFilpPlayerEnd = false;
					m_bConnect = true;
				} else if (!m_bInitMedia && !m_bDownload
						&& !m_bFristPlayer
						&& m_nTotalSecRead >= 999999999) {
					// Reached only after 999999999 bytes go into one file; the file is closed, and
					// no new one opens until the next completion sets m_bConnect.
					m_nIncrementalBytesRead = 0;
					m_nTotalSecRead = 0;
					closeFile();
					m_bInitMedia = true;
				} else if(m_bDownload && !m_bInitMedia){
					// The stream has ended, so the last partly written file is closed once.
					closeFile();
					m_bInitMedia = true;
				} else if(m_bFilpPlayerEnd){
					// Example: when MediaFile0 completes with m_nFileId 1, MediaFile1.dat starts
					// playing as it stands and m_nFileId becomes 0. While the stream continues,
					// initConnect then truncates and rewrites MediaFile0.dat.
					m_bFilpPlayerEnd = false;
					try {
						startPlayer();
						if(!m_bDownload) {
							m_bConnect = true;
							m_bInitMedia = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing once m_fileops is null, so repeated calls are harmless.
	 */
	private void closeFile() {
		System.out.println("RadioPlayer closeFile");
		if (m_fileops != null) {
			try {
				m_fileops.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_fileops = null;
		}

	}
	
	/**
	 * Closes the file, then the input stream, then the socket, and nulls each so the next
	 * initConnect reconnects from scratch.
	 */
	private void closeConnect() {
		System.out.println("RadioPlayer closeConnect");
		closeFile();
		if (m_inStream != null) {
			try {
				m_inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_inStream = null;
		}
		if(m_iSocket != null){
			try {
				m_iSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_iSocket = null;
		}
		
	}
	
	/**
	 * Plays MediaFile<m_nFileId>.dat at its current length, then advances the id 0 to 1 to 0. If
	 * the stream has ended it sets -1 instead, so onCompletion can tell the last file finished.
	 */
	private void startPlayer() throws Exception {

		// Reset the media player and set the listeners
		File bufferedFile = new File(m_Context.getCacheDir(), "MediaFile"
				+ m_nFileId + ".dat");
	
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		FileInputStream fis = new FileInputStream(bufferedFile);
		try {
			mediaPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		mediaPlayer.prepare();
		mediaPlayer.start();
	
		if(m_bDownload) m_nFileId = -1;	//标记当前播放的是最后一个文件
		else if(++m_nFileId > 1) m_nFileId = 0; //标记播放下一个文件ID

	}

	/**
	 * The first-start form of startPlayer: it always advances the id without the -1 end marker and
	 * posts message 1 to report that playback began.
	 */
	private void startMediaPlayer() throws Exception {

		// Reset the media player and set the listeners
		File bufferedFile = new File(m_Context.getCacheDir(), "MediaFile"
				+ m_nFileId + ".dat");
		System.out.println("startMediaPlayer ="+m_Context.getCacheDir()+"/MediaFile"
				+ m_nFileId + ".dat");

		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		FileInputStream fis = new FileInputStream(bufferedFile);
		try {
			mediaPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		mediaPlayer.prepare();
		mediaPlayer.start();

		if(++m_nFileId > 1) m_nFileId = 0;
		
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Reads one chunk from the local socket and returns true only at end of stream (a read of 0 or
	 * less), after setting m_bDownload. With no input stream it does nothing. With no open file
	 * the chunk is dropped and false is returned; otherwise the bytes are appended and counted.
	 */
	private boolean downloadFile() throws IOException{
		boolean ok = false;
		if(m_inStream != null){
			int numread = m_inStream.read(buf);
			if(numread <= 0) {
				m_bDownload = true;
				ok = true;
			} else {
				if (m_fileops == null)
					return false;
				m_fileops.write(buf, 0, numread);
				m_nIncrementalBytesRead += numread;
				m_nTotalSecRead = m_nIncrementalBytesRead;
			}
		}
		return ok;
	}
	
	/**
	 * 初始化连接
	 * 
	 */
	private boolean initConnect() {
		// Opens the loopback connection only once, but each call replaces the current cache file
		// with an empty MediaFile<m_nFileId>.dat. It returns true when the file is open. A refused
		// connection returns false so run() retries, while a FileNotFoundException ends the stream
		// by setting m_bDownload and clearing m_bConnect.
		boolean ok = false;
		try {

			String mesg = "test .......";
			if(m_iSocket == null){
				// SocketServer listens on this loopback port and writes the radio stream to it.
				m_iSocket = new Socket("127.0.0.1",54321);
		        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(m_iSocket.getOutputStream())), true);
		        out.println(mesg);
		        System.out.println("请求server");
		        m_inStream=m_iSocket.getInputStream();
			}
			if (m_inStream == null) {
				Log.e(getClass().getName(),
						"Unable to get input stream for mediaUrl:" + m_strMediaUrl);
			}
			closeFile();
			m_donwloadFile = null;
 
				m_donwloadFile = new File(m_Context.getCacheDir(),
						"MediaFile" + m_nFileId + ".dat");
				// Deleting first makes the reused name start empty rather than hold audio written
				// two swaps earlier.
				if (m_donwloadFile.exists())
					m_donwloadFile.delete();
				m_fileops = new FileOutputStream(m_donwloadFile);

			if (m_fileops != null)
				ok = true;
		} catch (FileNotFoundException e) {
		  	m_bDownload = true;
		  	m_bConnect = false;
          	e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return ok;
	}

	

	@Override
	public void onCompletion(MediaPlayer mp) {
		m_bFilpPlayerEnd = true;
		if(m_bDownload && m_nFileId == -1){
			m_bPlayer = false;
			m_bDownload = false;
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}
	}

	public boolean isMediaPlayer() {
		return m_bMediaPlayer;
	}
	
	/**
	 * Returns false if the MediaPlayer throws, for example when queried in an invalid state.
	 */
	public boolean isPlaying() {
		boolean ok = false;
		try {
			ok = mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * SocketServer calls this with -1 when the upstream fetch fails or a relay write fails. It
	 * tears down like stop() and posts message 4 for resultPlayType(4); other values are ignored.
	 */
	public void playerType(int type) {
		System.out.println("===========playerType==============="+type);
		if(type == -1){ //shoutCast断开
			
				try {
					mediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(m_iSocketServer != null){
					m_iSocketServer.close();
					m_iSocketServer = null;
				}
				
				close();

				m_bPlayer = false;
				m_bDownload= false;
				m_bMediaPlayer = false;
				Message message = new Message();
				message.what = 4;
				mHandler.sendMessage(message);
		}
	}

	public boolean isM_bLoop() {
		return m_bLoop;
	}

	public void setM_bLoop(boolean mBLoop) {
		m_bLoop = mBLoop;
	}

	public boolean isM_bPlayer() {
		return m_bPlayer;
	}

	/**
	 * Passing false pauses the download loop's work without closing any stream.
	 */
	public void setM_bPlayer(boolean mBPlayer) {
		m_bPlayer = mBPlayer;
	}
	
	
}
