/*
 * Plays network audio by downloading it in byte ranges into two cache files, MediaFile0.dat and
 * MediaFile1.dat, and playing one with MediaPlayer while the next is filled; it also plays a whole
 * local file directly. playMedia resets state and starts a worker thread. Every 100 ms, under the
 * obj lock, its run loop connects with an HTTP Range header, copies up to 10 KB and decides when
 * to close a segment and start the next. onCompletion marks the end of a segment so the loop can
 * switch files, and final results reach the registered ResultPlay through mHandler. Byte counts
 * are turned into seconds at a fixed 16000 bits per second (bytes*8/16000) throughout.
 */
package com.elmevia.hxzts.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import com.elmevia.hxzts.database.TUtility;

@SuppressWarnings("deprecation")
public class StreamMediaPlayer implements Runnable, MediaPlayer.OnCompletionListener
{
	public enum Status
	{
		PLAYING, PAUSE
	}
	/**
	 * Set to PLAYING by the play paths and by start, and to PAUSE only by pause; completion and
	 * close never change it.
	 */
	private Status state;
	public Status getState()
	{
		return state;
	}
	/**
	 * The segment being downloaded: the open connection, its body stream and the cache file it is
	 * copied into, all released together by closeConnect.
	 */
	private HttpURLConnection m_httpcn = null;
	private InputStream m_inStream = null;
	private File m_donwloadFile = null;
	private FileOutputStream m_fileops = null;

	// 播放的媒体文件
	private String m_strMediaUrl;
	/**
	 * When false, initConnect routes through the system default HTTP proxy if one is set.
	 */
	private boolean isWifi;

	private MediaPlayer mediaPlayer = null;

	/**
	 * m_bConnect asks for a new ranged connection, m_bDownload means the remote stream has ended
	 * or was not found, m_bPlayer lets the loop do any work, and m_bLoop keeps the worker thread
	 * alive.
	 */
	private boolean m_bConnect;
	private boolean m_bDownload;
	private boolean m_bPlayer;
	private boolean m_bLoop;

	/**
	 * One read of at most 10240 bytes per loop pass, so downloading runs at no more than about 100
	 * KB per second.
	 */
	private byte[] buf = new byte[1024 * 10];
	/**
	 * Bytes written to the current segment file and their length in whole seconds; for example,
	 * 20480 bytes gives 20480*8/16000 = 10 seconds.
	 */
	private int m_nIncrementalBytesRead;
	private int m_nTotalSecRead;

	/**
	 * Index of the cache file being downloaded, which is also the next one to play. It alternates
	 * 0, 1, 0 and becomes -1 once the last segment has started.
	 */
	private int m_nFileId;
	/**
	 * Byte offset in the remote resource where the current segment begins; it is sent as the Range
	 * start and advanced by each closed segment's byte count.
	 */
	private long m_nPos;
	/**
	 * Milliseconds of audio before the playing segment: the starting offset plus the durations of
	 * segments already played.
	 */
	private long m_nPlayPos;

	/**
	 * m_bInitMedia means the current segment file is closed and ready, m_bFilpPlayerEnd means
	 * MediaPlayer finished a segment, and m_bFristPlayer means the first segment has not yet
	 * started.
	 */
	private boolean m_bInitMedia;
	private boolean m_bFilpPlayerEnd;
	private boolean m_bLastPlayer;
	private boolean m_bFristPlayer;

	/**
	 * Lock shared by the worker loop, onCompletion's thread, playMedia and playDownloadFile,
	 * guarding the flags and stream fields.
	 */
	Object obj = new Object();
	/**
	 * Only the thread stored here keeps looping, so starting a new worker in playMedia makes any
	 * previous one leave its loop.
	 */
	private volatile Thread m_worker = null;

	private Context m_Context;

	private int m_nType;
	private String m_iFilePath;
	private String m_iFile;

	private boolean m_bLocal;

	/**
	 * The first playback waits for 10 seconds of data (20000 bytes); later segments are cut at 300
	 * seconds (600000 bytes).
	 */
	private int defaultFirstSecond = 10;
	private int defaultSecond = 300;

	public boolean isM_bLocal()
	{
		return m_bLocal;
	}

	private boolean m_handlerSliding;

	public void setHandlerSliding(boolean m_handlerSliding)
	{
		this.m_handlerSliding = m_handlerSliding;
	}

	public boolean isHandlerSliding()
	{
		return m_handlerSliding;
	}

	private static StreamMediaPlayer instance = null;

	public static StreamMediaPlayer getInstance()
	{
		if (instance == null)
		{
			instance = new StreamMediaPlayer();
		}
		return instance;
	}

	/**
	 * Runs on the looper of the thread that created the singleton. Message 3 resets streaming
	 * state there, and messages 1 and 2 forward result types to the callback.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
				{
					if (callback != null)
					{
						callback.resultPlayType(1);
					}
					break;
				}
				case 2:
				{
					if (callback != null)
					{
						callback.resultPlayType(2);
					}
					break;
				}
				case 3:
				{
					// Arms the worker for a fresh connection, a fresh download and the first-play
					// wait, starting from file 0.
					m_nMediaPlayer = true;
					m_nIncrementalBytesRead = 0;
					m_bConnect = true;
					m_bPlayer = true;
					m_bDownload = false;

					m_bFristPlayer = true;
					m_bInitMedia = false;
					m_bFilpPlayerEnd = false;
					m_bLastPlayer = false;
					m_nPlayPos = 0;
					m_nFileId = 0;
					m_nTotalSecRead = 0;
					if (m_nPos != 0)
					{
						// A resume offset in bytes becomes milliseconds. For example, m_nPos 40000
						// gives 40000*8/16000 = 20 s, so m_nPlayPos = 20000 and positions are
						// reported from 20 s on.
						m_nPlayPos = ((m_nPos) * 8 / 16000) * 1000;
					}
					break;
				}
				case 4:
				{
					mediaPlayer.isPlaying();
					break;
				}
			}
		}
	};
	/**
	 * Set to true once a stream has been armed by message 3; read through isMediaPlayer.
	 */
	private boolean m_nMediaPlayer = false;

	private StreamMediaPlayer()
	{
		mediaPlayer = new MediaPlayer();
	}
	/**
	 * 播放媒体
	 * 
	 * @param mediaUrl
	 */
	public void playMedia(Context context, String mediaUrl, long pos,
			               boolean isWifi)
	{
		state = Status.PLAYING;
		this.isWifi = isWifi;
		//标识当前不是播放正在下载的文件
		m_bLocal = false;
		// m_bPlayer stays false until message 3 is handled, so the new worker idles while the
		// fields below are reset.
		m_bLoop = true;
		m_bPlayer = false;
		m_worker = new Thread(this);
		m_worker.start();
		m_nIncrementalBytesRead = 0;
		m_Context = context;
		m_strMediaUrl = TUtility.encodeUrl(mediaUrl);
		// Closed under the lock so the worker cannot be in the middle of a read when the streams
		// are released.
		synchronized(obj){
			m_nPos = pos;
			closeConnect();
		}
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		m_Context.getCacheDir().delete();
		// Both segment files are removed so that no audio from a previous URL is played.
		File file = new File(m_Context.getCacheDir(), "MediaFile" + 0 + ".dat");
		if (file.exists())
		{
			file.delete();
		}
		File file2 = new File(m_Context.getCacheDir(), "MediaFile" + 1 + ".dat");
		if (file2.exists())
		{
			file2.delete();
		}
		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
	}

	/**
	 * 关闭
	 */
	public void close()
	{
		closeConnect();
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
		}
		m_bLoop = false;
		m_bPlayer = false;
		

	}
	/**
	 * 关闭播放
	 */
	public void stop()
	{
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
	}

	@Override
	public void run()
	{
		// Each pass sleeps 100 ms, then performs at most one read and one state transition while
		// holding obj.
		while (m_bLoop && Thread.currentThread() == m_worker)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			synchronized(obj){
				if (m_bPlayer)
				{
					if (m_bConnect)
					{
						// A failed connect after the stream has ended closes what remains and
						// marks the segment ready so playback can finish it.
						if (initConnect())
						{
							m_bConnect = false;
						} else
						{
							if (m_bDownload)
							{
								if (!m_bInitMedia)
								{
									closeConnect();
									m_bInitMedia = true;
								}
							}
						}
					}
					// 未下载满缓冲时，一直下载
					if (!m_bDownload)
					{
						try
						{
							// Reads one buffer into the current segment file; at end of stream
							// this sets m_bDownload.
							downloadFile();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// 播放第一次开闭
					if (m_bFristPlayer && m_nTotalSecRead >= defaultFirstSecond)
					{
						// The first segment holds 10 seconds: play file 0, move the Range start
						// past the downloaded bytes and reconnect into file 1.
						m_bFristPlayer = false;
						try
						{
							startMediaPlayer();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						m_nPos += m_nIncrementalBytesRead;
						m_nIncrementalBytesRead = 0;
						m_nTotalSecRead = 0;
						m_bFilpPlayerEnd = false;
						closeConnect();
						m_bConnect = true;
						// 最后一次缓冲少于10（defaultFirstSecond）时
					} else if (m_bFristPlayer && !m_bFilpPlayerEnd && m_bDownload
							&& m_nTotalSecRead < defaultFirstSecond)
					{
						// The whole stream ended before reaching 10 seconds: play the only segment
						// and mark it last with -1 so completion ends playback.
						m_bFristPlayer = false;
						try
						{
							startMediaPlayer();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						m_nPos += m_nIncrementalBytesRead;
						m_nIncrementalBytesRead = 0;
						m_nTotalSecRead = 0;
						m_bFilpPlayerEnd = false;
						m_nFileId = -1;
						closeConnect();

					} else if (!m_bInitMedia && !m_bDownload && !m_bFristPlayer
							&& m_nTotalSecRead >= defaultSecond)
					{

						// The next segment reached 300 seconds while the current one is still
						// playing: close it and wait for completion.
						m_nPos += m_nIncrementalBytesRead;
						m_nIncrementalBytesRead = 0;
						m_nTotalSecRead = 0;
						closeConnect();
						m_bInitMedia = true;
					} else if (m_bDownload && !m_bInitMedia)
					{
						// The stream has ended: the remaining bytes form the final segment, which
						// is closed and marked ready.
						m_nPos += m_nIncrementalBytesRead;
						m_nIncrementalBytesRead = 0;
						m_nTotalSecRead = 0;
						closeConnect();
						m_bInitMedia = true;
					} else if (m_bFilpPlayerEnd && m_bInitMedia)
					{
						m_bFilpPlayerEnd = false;
						try
						{
							// The previous segment ended and the next is ready: play it, and if
							// more remains, open a new range into the other file.
							startPlayer();
							if (!m_bDownload)
							{
								m_bConnect = true;
								m_bInitMedia = false;
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else if (m_bFilpPlayerEnd && !m_bInitMedia && m_nTotalSecRead > defaultFirstSecond)
					{
						m_bFilpPlayerEnd = false;
						try
						{
							// The previous segment ended before the next reached 300 seconds, but
							// the next holds over 10 seconds: play what is there and continue
							// downloading from its end into the other file.
							startNextSegment();
							m_bConnect = true;
							m_bInitMedia = false;
							m_nPos += m_nIncrementalBytesRead;
							m_nIncrementalBytesRead = 0;
							m_nTotalSecRead = 0;
							closeConnect();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases the file, the stream and the connection in that order. Each field is nulled, so a
	 * second call does nothing and downloadFile skips reading.
	 */
	private void closeConnect()
	{
		if (m_fileops != null)
		{
			try
			{
				m_fileops.close();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
			m_fileops = null;
		}
		if (m_inStream != null)
		{
			try
			{
				m_inStream.close();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
			m_inStream = null;
		}
		if (m_httpcn != null)
		{
			m_httpcn.disconnect();
			m_httpcn = null;
		}
	}

	private void startPlayer()
	{
		state=Status.PLAYING;
		File playFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId
				+ ".dat");
		// Adds the finished segment's length before reset, so positions keep counting from the
		// stream start; for example, a 20000 ms offset plus a 10 s segment gives 30000.
		m_nPlayPos += mediaPlayer.getDuration();

		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		try
		{
			FileInputStream fis = new FileInputStream(playFile);
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// Once the download has ended, the segment just started is the last one and is marked -1
		// for onCompletion; otherwise playback switches to the other file.
		if (m_bDownload)
		{
			m_nFileId = -1;
		} else
		{
			m_nFileId++;
			if (m_nFileId > 1)
			{
				m_nFileId = 0;
			}
		}
	}

	private void startNextSegment()
	{
		state=Status.PLAYING;
		File playFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId
				+ ".dat");
		m_nPlayPos += mediaPlayer.getDuration();
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		try
		{
			FileInputStream fis = new FileInputStream(playFile);
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// Unlike startPlayer, this always alternates, because the download continues after this
		// cut.
		m_nFileId++;
		if (m_nFileId > 1)
		{
			m_nFileId = 0;
		}
	}

	/**
	 * Unlike the other start methods, this lets exceptions reach the caller and does not add to
	 * m_nPlayPos, since nothing has played before the first segment.
	 */
	private void startMediaPlayer() throws Exception
	{
		synchronized(obj){
			File playFile = new File(m_Context.getCacheDir(), "MediaFile"
					+ m_nFileId + ".dat");
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(this);
			FileInputStream fis = new FileInputStream(playFile);
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			m_nFileId++;
			if (m_nFileId > 1)
			{
				m_nFileId = 0;
			}
		}
	}

	// 下载文件
	private boolean downloadFile() throws Exception
	{
		int numread;
		if (m_inStream != null)
		{
			// 一次最多读取buf大小的字节
			numread = m_inStream.read(buf);
			// read returns -1 at end of stream, which ends the download for good.
			if (numread <= 0)
			{
				m_bDownload = true;
				return true;
			}
			if (m_fileops == null)
			{
				Log.e(this.getClass().getSimpleName(),
						"m_fileops==null");
			}
			if (buf == null)
			{
				Log.e(this.getClass().getSimpleName(),
						"buf==null");
			}
			m_fileops.write(buf, 0, numread);
			m_nIncrementalBytesRead += numread;
			// Recomputed from the running total; for example, 600000 bytes gives 300 seconds.
			m_nTotalSecRead = m_nIncrementalBytesRead * 8 / 16000;
		}
		return false;
	}

	private int m_i = 0;

	// 初始化连接
	private boolean initConnect()
	{
		try
		{
			if(isWifi){
				m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl)
				.openConnection();
			}else{
				String proxyHost=Proxy.getDefaultHost();
				// 网络类型为cmwap/uniwap时使用
				if (proxyHost != null)
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
							Proxy.getDefaultHost(), Proxy.getDefaultPort()));
					m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl).openConnection(p);
				} else
				{
					m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl)
					.openConnection();
				}
			}

			// Resumes at m_nPos, so each segment holds only the bytes after the previous ones.
			m_httpcn.setRequestProperty("Range", "bytes=" + m_nPos + "-");
			m_httpcn.connect();
			Log.e("BD",
					getClass().getName() + " : initConnect : mediaUrl = "
							+ m_strMediaUrl);
			m_inStream = m_httpcn.getInputStream();
			if (m_inStream == null)
			{
				// m_i is a shared retry counter: up to five recursive attempts, after which it is
				// reset to 0.
				if (m_i++ < 5)
				{
					initConnect();
				} else
				{
					m_i = 0;
				}

			}
			m_donwloadFile = null;
			// The segment file is always the one named by m_nFileId, and an existing file is
			// replaced.
			m_donwloadFile = new File(m_Context.getCacheDir(), "MediaFile"
					+ m_nFileId + ".dat");
			synchronized(obj){
				if (m_donwloadFile.exists())
				{
					if (!m_donwloadFile.delete())
					{
						m_donwloadFile.delete();
					}
				}
			}
			m_fileops = new FileOutputStream(m_donwloadFile);
			return true;

		} catch (FileNotFoundException fe)
		{
			// HttpURLConnection raises this for a missing resource, and FileOutputStream raises it
			// when the file cannot be opened. It is treated as end of stream, so the loop finishes
			// with whatever was downloaded.
			Log.e("myError", "StreamMediaPlayer initConnect FileNotFoundException");
			m_bDownload = true;
			Message message = new Message();
			message.what = 4;
			mHandler.sendMessage(message);
			fe.printStackTrace();
		} catch (Exception e)
		{
			Log.e("myError", "StreamMediaPlayer initConnect Exception");
			// Any other failure retries recursively, sharing m_i with the null-stream retry. After
			// five tries it returns false, m_bConnect stays set, and the loop tries again on a
			// later pass.
			if (m_i++ < 5)
			{
				return initConnect();
			} else
			{
				m_i = 0;
			}
			e.printStackTrace();
		}
		return false;

	}

	// 当前音频播放结束的时候
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The work runs on a new thread so MediaPlayer's callback thread never waits for the obj
		// lock held by the worker during a pass.
		new Thread(new Runnable() { public void run() {
		synchronized(obj){	
			m_bFilpPlayerEnd = true;
			// Local playback always ends here with type 2. A stream ends only when the download is
			// done and the last segment (-1) has finished; otherwise the loop sees
			// m_bFilpPlayerEnd and switches files.
			if (m_bLocal)
			{
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} else
			{
				if (m_bDownload)
				{
					if (m_nFileId == -1)
					{
						m_bPlayer = false;
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}
			}
		}
		}}).start();
	}
	
	/**
	 *暂停 
	 */
	public void pause(){
		 try{
			 mediaPlayer.pause();
			 state=Status.PAUSE;
		} catch (Exception e) {
				e.printStackTrace();
		} 
	}
	
	/**
	 *开始
	 */
	public void start(){
		 try{
			 mediaPlayer.start();
			 state=Status.PLAYING;
		} catch (Exception e) {
				e.printStackTrace();
		} 
	}
	
	
	
	public boolean isMediaPlayer(){
		return  m_nMediaPlayer;
	}
	
    /**
     * 是否正在播放
     * @return
     */
	public boolean isPlaying()
	{
		boolean isplay = false;
		 try{
			 isplay=mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	   return isplay;
	}
	/**
	 * 获取缓冲进度
	 * @return
	 */
	public int getBufferPercent()
	{
		// Returns seconds of audio fetched rather than a percentage; for example, m_nPos 40000
		// plus 20000 new bytes gives 20 + 10 = 30. Local files always give 1.
		int percent = 1;
		if (m_bLocal) return percent;
		percent = (int)((m_nPos * 8 / 16000) + (m_nIncrementalBytesRead * 8 / 16000));
		return percent;
	}
	/**
	 * 获取当前播放的位置
	 * @return
	 */
	public int getCurrentPosition()
	{
		int pos = 0;
		if (m_bLocal)
		{
			pos = mediaPlayer.getCurrentPosition() / 1000;
			return pos;
		}
		// Reports 0 until the first streamed segment has started.
		if (!m_bPlayer || m_bFristPlayer) return pos;
		// The current segment position plus earlier segments; for example, 5000 ms into a segment
		// with m_nPlayPos 30000 gives 35 seconds.
		pos = (int)((mediaPlayer.getCurrentPosition() / 1000) + (m_nPlayPos / 1000));
		return pos;
	}
	/**
	 * 根据播放时间估算当前的字节位置
	 * @return
	 */
	public long getPos()
	{
		long pos = (long)(mediaPlayer.getCurrentPosition() / 1000) + (m_nPlayPos / 1000);
		// Floating division keeps fractional results, the inverse of the seconds estimate; for
		// example, 35 seconds gives 35/8.0*16000 = 70000 bytes.
		long leng = (long)(pos / 8.0 * 16000);
		return leng;
	}
		
	private ResultPlay callback;
	/**
	 * 注册
	 * @param callback
	 */
	public void regCall(ResultPlay callback)
	{
		this.callback = callback;
	}
	
	/**
	 * 跳转当前播放的位置pos为秒
	 */
	public void seekTo(int pos)
	{
		// pos is in seconds; MediaPlayer expects milliseconds.
		mediaPlayer.seekTo(pos*1000);
	}
	
	/**
	 * 播放本地文件
	 * @param filePath
	 * @param file
	 * @param pos
	 */
	public void playDownloadFile(String filePath, String file, int pos)
	{
		state=Status.PLAYING;
		m_bLocal = true;
		m_iFilePath = filePath;
		m_iFile = file;
		// Stops the worker loop and its downloads, so playback then runs on this MediaPlayer
		// alone.
		m_bLoop = false;
		synchronized(obj){
			m_bPlayer = false;
			closeConnect();
		}
		m_nType = 2;
		try
		{
			File playFile = new File(filePath, file);
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(this);
			FileInputStream fis = new FileInputStream(playFile);
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			// Seeks after prepare and before start, converting seconds to milliseconds.
			if(pos!=0){
				mediaPlayer.seekTo(pos*1000);
			}
			mediaPlayer.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
