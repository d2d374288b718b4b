/*
 * Downloads one audio file at a time over HTTP on a background thread, resuming from a byte offset
 * through a Range header and writing into a file named by the file id inside the save directory.
 * load() builds a DownLoadFile and a DownLoadTask and starts the task on a new thread, guarded by
 * the lock field and by the current state. The task reads the response in 10 KB chunks and posts
 * progress, finish, pause, error and close messages to InnerHandler. InnerHandler passes each
 * message to the callback along with loadPosition and updates state. pause(), remove() and close()
 * only set flags on the task, which the read loop checks between chunks, so they take effect after
 * the current chunk.
 */
package com.elmevia.hxzts.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmevia.hxzts.database.TUtility;
import com.elmevia.hxzts.net.protocol.AudioDownLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioDownLoader {

	private AudioDownLoadCallback downlLoadCallback;

	private DownLoadTask downLoadTask;

	private static final String Tag = AudioDownLoader.class.getSimpleName();

	/**
	 * Message codes for InnerHandler: PUBLISH_PROGRESS carries a percentage in arg1, while
	 * LOAD_OK, PAUSE_LOAD and CLOSE carry the loaded byte count in arg1, and ERROR carries
	 * nothing.
	 */
	private static final int LOAD_OK = 1;

	private static final int PUBLISH_PROGRESS = 2;

	private static final int PAUSE_LOAD = 3;

	private static final int ERROR = 4;

	private static final int CLOSE = 5;

	/**
	 * load() starts a task only from PREPARE or PAUSE, so CONNECTING, LOADING and FINISH all make
	 * it ignore the call.
	 */
	public enum Status {
		PREPARE, CONNECTING, LOADING, PAUSE, FINISH
	}

	private String audioSavePath;

	private Status state = Status.PREPARE;

	/**
	 * Only load() and pause() synchronize on this lock, and remove() and close() change the same
	 * fields without it.
	 */
	private Object lock = new Object();

	private DownLoadFile downLoadFile;

	/**
	 * Set by load() and read when the handler processes a message, not when the message was sent.
	 */
	private int loadPosition;

	private InnerHandler handler;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that built the loader, and every callback arrives on that thread.
	 */
	private class InnerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Locks the handler object itself, not the lock field used by load() and pause().
			synchronized (this) {
				switch (msg.what) {
				case PUBLISH_PROGRESS:
					int takeLoadSize2 = msg.arg1;
					// Here arg1 is the percentage from the read loop, not a byte count.
					downlLoadCallback.audioProgressUpdate(loadPosition,
							takeLoadSize2);
					break;
				case LOAD_OK:
					int takeLoadSize1 = msg.arg1;
					Log.e(Tag, "InnerHandler :  LOAD_OK loadSize = "
							+ takeLoadSize1);
					downlLoadCallback.audioDownLoadFinish(loadPosition,
							takeLoadSize1);
					// Returning to PREPARE lets the next load() start a new download.
					state = Status.PREPARE;
					break;
				case PAUSE_LOAD:
					int takeLoadSize3 = msg.arg1;
					downlLoadCallback.audioDownLoadOnPause(loadPosition,
							takeLoadSize3);
					// PAUSE is one of the states that load() accepts, so a later load() with the
					// saved size resumes the file.
					state = Status.PAUSE;
					break;
				case ERROR:
					Log.e(Tag, "下载器出错");
					downlLoadCallback.audioDownLoadOnError(loadPosition);
					state = Status.PREPARE;
					break;
				case CLOSE:
					int takeLoadSize4 = msg.arg1;
					downlLoadCallback.audioDownLoadOnClose(loadPosition,
							takeLoadSize4);
					// FINISH makes every later load() call do nothing.
					state = Status.FINISH;
					break;
				}
			}
		}
	}

	/**
	 * Private, so instances come only from getLoopingModeLoader().
	 */
	private AudioDownLoader(String audioSavePath,
			AudioDownLoadCallback downlLoadCallback) {
		this.audioSavePath = audioSavePath;
		this.downlLoadCallback = downlLoadCallback;
		this.handler = new InnerHandler();
		this.invalidateDir(audioSavePath);
	}

	public static AudioDownLoader getLoopingModeLoader(String audioSavePath,
			AudioDownLoadCallback audioDownLoadCallback) {
		return new AudioDownLoader(audioSavePath, audioDownLoadCallback);
	}

	/**
	 * Uses the audioSavePath field rather than the parameter, and mkdir creates only the last
	 * directory of the path.
	 */
	private void invalidateDir(String path) {
		File audioDir = new File(audioSavePath);
		if (!audioDir.exists()) {
			audioDir.mkdir();
		}
	}

	public Status getState() {
		return this.state;
	}

	/**
	 * loadedSize is the number of bytes already saved and becomes the start of the Range header;
	 * for example, load(3, "a1", url, 2048) after a pause requests bytes=2048- and appends to the
	 * file a1.
	 */
	public void load(int postion, String fId, String url, double loadedSize) {

		synchronized (lock) {

			Log.i(Tag, "调用load(),downLoadTask.isRunning():"
					+ ((downLoadTask == null) ? "null" : downLoadTask
							.isRunning()) + "  状态:" + state);

			if (downLoadTask == null || !downLoadTask.isRunning()) {
				if (!state.equals(Status.LOADING)
						&& !state.equals(Status.CONNECTING)
						&& !state.equals(Status.FINISH)) {
					Log.i(Tag, "AudioDownLoader开始下载:" + postion);
					if (downLoadTask != null) {
						// Flags the previous, finished or paused task as removed so that its
						// finally block cannot post PAUSE_LOAD.
						downLoadTask.removeLoad();
					}
					this.loadPosition = postion;
					downLoadFile = new DownLoadFile();
					downLoadFile.url = TUtility.encodeUrl(url);
					downLoadFile.fileId = fId;
					downLoadFile.loadedSize = loadedSize;
					downLoadTask = new DownLoadTask(downLoadFile);
					startLoad(downLoadTask);
				}
			}
		}
	}

	private void startLoad(Runnable r) {
		new Thread(r).start();
		// The worker only sets running once it enters the read loop, so while the connection
		// opens, it is this CONNECTING state that makes load() refuse a second start.
		state = Status.CONNECTING;
	}

	/**
	 * Acts only while LOADING with a running task; the loop stops after its current chunk and the
	 * worker then posts PAUSE_LOAD.
	 */
	public void pause() {
		synchronized (lock) {
			if (state.equals(Status.LOADING)) {
				if (downLoadTask != null && downLoadTask.isRunning()) {
					downLoadTask.pauseLoad();
					state = Status.PAUSE;
				}
			}
		}
	}

	/**
	 * With downLoadTask cleared, the worker's finally block takes its second branch, finds the
	 * state is not FINISH, and so posts no CLOSE.
	 */
	public void remove() {
		if (downLoadTask != null) {
			downLoadTask.removeLoad();
			downLoadTask = null;
			downLoadFile = null;
			state = Status.PREPARE;

		}
	}

	/**
	 * FINISH is set before the task is flagged, so the worker's finally block sees it and posts
	 * CLOSE; when the handler processes CLOSE it sets FINISH again. With no task, nothing changes.
	 */
	public void close() {
		if (this.downLoadTask != null) {
			this.state = Status.FINISH;
			downLoadTask.removeLoad();
			downLoadTask = null;
			downLoadFile = null;
		}
	}

	/**
	 * The three flags are volatile because the caller's thread writes them while the worker thread
	 * reads them.
	 */
	private class DownLoadTask implements Runnable {
		byte[] buffer;

		volatile boolean pause;

		volatile boolean remove;

		volatile boolean running;

		DownLoadFile downLoadFile;

		InputStream is;

		FileOutputStream fos;

		HttpURLConnection connection;

		DownLoadTask(DownLoadFile downLoadFile) {
			this.buffer = new byte[10 * 1024];
			this.pause = false;
			this.remove = false;
			this.running = false;
			this.downLoadFile = downLoadFile;
		}

		/**
		 * On IOException, posts ERROR, closes whatever was opened and returns false, so run()
		 * skips the read loop.
		 */
		private boolean openHttpConnection() {
			try {
				Log.i(Tag, "downLoadFile.url:" + downLoadFile.url);
				connection = (HttpURLConnection) new URL(downLoadFile.url)
						.openConnection();
				connection.setRequestProperty("Range", "bytes="
						+ (long) (downLoadFile.loadedSize) + "-");
				connection.connect();
				is = connection.getInputStream();
				boolean append = true;
				// If the server ignores the range and does not reply 206, the download restarts
				// from byte 0 and the file is overwritten; for example, with loadedSize 2048 and a
				// 200 reply, loadedSize becomes 0 and append becomes false.
				if (downLoadFile.loadedSize > 0
						&& connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					downLoadFile.loadedSize = 0;
					append = false;
				}

				// For a 206 reply the content length counts only the remaining bytes, so 2048
				// saved plus 8192 remaining gives a fileSize of 10240.
				downLoadFile.fileSize = downLoadFile.loadedSize
						+ (double) connection.getContentLength();

				File saveFile = new File(audioSavePath, downLoadFile.fileId);
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				// Append mode, so resumed bytes follow the ones already saved, unless the server
				// sent the whole file.
				fos = new FileOutputStream(saveFile, append);
				return true;
			} catch (IOException e) {
				handler.obtainMessage(ERROR).sendToTarget();
				Log.e(Tag, "音乐文件 " + downLoadFile.fileId + " 下载初始化出错  !");
				closeStreams();
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Closes the response stream, the file and the connection, whichever are open.
		 */
		private void closeStreams() {
			// Each field is set to null after closing so that a second call skips it.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
				}
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}

		public void pauseLoad() {
			this.pause = true;
		}

		public void removeLoad() {
			this.remove = true;
		}

		public void reset() {
			this.pause = false;
		}

		public boolean isRunning() {
			return this.running;
		}

		public void run() {

			int takeNum;
			boolean canRun;

			canRun = openHttpConnection();
			// A task removed while connecting never moves the state to LOADING.
			if (canRun && !remove) {
				state = Status.LOADING;
			}

			if (canRun) {
				try {
					if (is != null) {
						while (!pause && !remove) {
							running = true;
							// an interrupted sleep does not stop the download
							try {
								// One 10 KB read per 100 ms sleep limits throughput to about 100
								// KB/s at most.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// read() returns -1 at the end of the stream, and the else branch
							// treats 0 the same way.
							takeNum = is.read(buffer);
							if (takeNum > 0) {
								downLoadFile.loadedSize += takeNum;
								fos.write(buffer, 0, takeNum);
								// Example: 5120 of 10240 bytes gives (0.5 * 100), truncated to 50.
								int per = (int) ((downLoadFile.loadedSize / downLoadFile.fileSize) * 100);
								handler.obtainMessage(PUBLISH_PROGRESS, per,
										-1, null).sendToTarget();
							} else {

								// Setting remove ends the loop and also keeps the finally block
								// from reporting a pause after LOAD_OK.
								removeLoad();
								Log.i(Tag, "fileId= " + downLoadFile.fileId
										+ "下载完成");
								handler.obtainMessage(LOAD_OK,
										(int) downLoadFile.loadedSize, -1, null)
										.sendToTarget();
							}
						}
					} else {
						handler.obtainMessage(ERROR).sendToTarget();
					}
				} catch (IOException e) {
					handler.obtainMessage(ERROR).sendToTarget();
					Log.e(Tag, "下载fileId为  " + downLoadFile.fileId + " 线程出错!");
					e.printStackTrace();
				} finally {
					running = false;
					closeStreams();
					// A paused task reports PAUSE_LOAD, unless it has already ended (LOAD_OK) or was
					// removed. Otherwise CLOSE is posted only if close() set FINISH, and the state
					// returns to PREPARE. A task that has been replaced leaves the state alone.
					if (pause && !remove) {
						state = Status.PAUSE;
						handler.obtainMessage(PAUSE_LOAD,
								(int) downLoadFile.loadedSize, -1, null)
								.sendToTarget();
					} else if (downLoadTask == this || downLoadTask == null) {
						if (state.equals(Status.FINISH)) {
							handler.obtainMessage(CLOSE,
									(int) downLoadFile.loadedSize, -1, null)
									.sendToTarget();
						}
						state = Status.PREPARE;
					}
				}

			}
		}
	}

	/**
	 * Sizes are byte counts stored as doubles and cast to long or int when sent.
	 */
	public class DownLoadFile {

		String url;

		String fileId;

		double fileSize;

		double loadedSize;
	}
}
