/*
 * Runs a background queue that downloads audio episodes one at a time. It loads unfinished
 * download records from the database into recordDatas and works through them from
 * currentLoadingPosition. For a record with no url, loadNext asks DownLoadingConn for the address,
 * and getDownLoadAudioResponse then starts AudioDownLoader, skips the record or removes it. The
 * loader's callbacks update the active record, save it through DBAdapter, broadcast the change to
 * the UI and call loadNext again. UI commands arrive through the binder's bind* methods; most
 * paths lock obj, and needWait drops commands while a request, pause or loader connection is
 * pending.
 */
package com.elmevia.hxzts.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownLoadAudioData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.download.AudioDownLoader;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.net.protocol.AudioDownLoadCallback;
import com.elmevia.hxzts.net.protocol.DownLoadingCallback;
import com.elmevia.hxzts.net.protocol.DownLoadingConn;
import com.elmevia.hxzts.service.Constant.AllState;
import com.elmevia.hxzts.service.Constant.BroadCastActions;
import com.elmevia.hxzts.service.Constant.IntTag;
import com.elmevia.hxzts.service.Constant.LoadIconState;
import com.elmevia.hxzts.service.Constant.StringTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioDownLoadService extends Service implements AudioDownLoadCallback, DownLoadingCallback, BinderService{

	public static final int STOPSERVICE = 0x0001;
	/**
	 * The one loader that does the transfer; it is created in onCreate with this service as its
	 * callback, and needWait reads its CONNECTING state.
	 */
	private AudioDownLoader audioDownLoader;
	// 13: 普通状态, 14: 编辑状态
	private int currentEditState = IntTag.STATE_NORMAL;
	
	/**
	 * Index in recordDatas of the record being fetched or downloaded; -1 means nothing is active,
	 * and loadNext wraps it to 0 when it equals the list size.
	 */
	private int currentLoadingPosition;
	/**
	 * Queue of unfinished records; every position sent in a broadcast is an index into this list.
	 */
	private List<TDownloadRecordData> recordDatas;
	/**
	 * True when the queue is idle (empty, all paused, or stopped without network); reCheckRecords
	 * only restarts loading while this is true.
	 */
	private boolean loadOk;
	/**
	 * Set before the pause callback takes the lock and cleared at its end, so needWait rejects
	 * commands while a pause is pending or being handled.
	 */
	private boolean isPausing;
	/**
	 * AllState kind of the active record; it picks the database update used on finish and pause
	 * and the toast text on error.
	 */
	private int currentLoadKind;
	private boolean isActivityAlive;
	/**
	 * True from sending an address request until getDownLoadAudioResponse runs; one of the
	 * needWait conditions.
	 */
	private boolean isConnecting;

	private static final String Tag = "AudioDownLoadingService";
	
	private DBAdapter db;
	/**
	 * Lock for recordDatas, currentLoadingPosition and the state flags shared by callbacks, binder
	 * commands and background tasks.
	 */
	private Object obj = new Object();
	// 接口实现
	private AudioDownLoadDataBinder binder;
	
	@Override
	public void onCreate() {
		Log.i(Tag, "service onCreate...");
		binder = new AudioDownLoadDataBinder(this);
		// One Intent is reused for all progress broadcasts; castPercent overwrites its extras on
		// each call.
		percentIntent = new Intent();
		audioDownLoader = AudioDownLoader.getLoopingModeLoader(AudioDownLoadUtil.getDownLoaderPath(), this);
		db = DBAdapter.getInstance();
		db.onCreate(this);
		recordDatas = db.selectDownloadRecordUnfinished();
		Log.i(Tag, "onCreate查询recordDatas:" + recordDatas);
		loadOk = false;
		if(recordDatas == null || recordDatas.size() == 0){
			loadOk = true;
		}else{
			// currentLoadingPosition still holds its default 0 here and the list is non-empty, so
			// get(0) is in range.
			Log.e(Tag, "recordDatas.size = "+recordDatas.size()+" recordData.author = " + recordDatas.get(currentLoadingPosition).author);
			if(isAllPause()){
				currentLoadingPosition = -1;
				loadOk = true;
			}else{
				loadNext();
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(Tag, "service onStart...");
		super.onStart(intent, startId);
		reCheckRecords();
	}
	
	@Override
	public void onDestroy() {
		Log.i(Tag, "service onDestroy...");
		System.out.println("service onDestroy...");
		if(audioDownLoader != null){
			audioDownLoader.close();
		}
	}
	
	/**
	 * 再次查询数据库，找出新添加的记录
	 */
	private void reCheckRecords(){
		// A database record counts as already queued when an old SINGLE record has the same fileId
		// and kind, or an old ALL record has the same bookId (the ALL case does not compare
		// kinds). A book already in the queue is therefore not added again even though its episode
		// fileId changes.
		synchronized (obj) {
			List<TDownloadRecordData> tempRecordDatas = db.selectDownloadRecordUnfinished();
			Log.i(Tag, "原来存在的下载列表:" + recordDatas);
			Log.i(Tag, "数据库查出来的下载列表:" + tempRecordDatas);
			List<TDownloadRecordData> addtemp = new ArrayList<TDownloadRecordData>();
			for(Iterator<TDownloadRecordData> ite1 = tempRecordDatas.iterator(); ite1.hasNext();){
				boolean inOld = false;
				TDownloadRecordData recordNew = ite1.next();
				// With no in-memory list the method returns at the first database record, without
				// broadcasting.
				if(recordDatas == null)
					return;
				for(Iterator<TDownloadRecordData> ite2 = recordDatas.iterator(); ite2.hasNext();){
					TDownloadRecordData recordOld = ite2.next();
					switch(recordOld.all){
					case AllState.SINGLE:
						inOld |= (recordOld.fileId.equals(recordNew.fileId) && recordOld.all == recordNew.all);
						break;
					case AllState.ALL:
						if(recordOld.bookId.equals(recordNew.bookId))
							inOld = true;
					}
				}
				if(!inOld)
					addtemp.add(recordNew);
			}
			// New records go to the end, so positions of records already in the list do not
			// change.
			recordDatas.addAll(addtemp);
			Log.i(Tag, "hasWaiting():" + hasWaiting());
			Log.i(Tag, "loadOk:" + loadOk);
			Log.i(Tag, "needWait():" + needWait());
			// Loading restarts from position 0 only if something is waiting, the queue was idle
			// and nothing is blocking; an active download reaches the appended records through its
			// own later loadNext calls.
			if(hasWaiting() && loadOk && !needWait()){
				if(hasNet()){
					currentLoadingPosition = 0;
					loadOk = false;
					loadNext();//暂停后再添加到下载列表后，加载下一个文件
				}
			}
			// The whole list and the edit state are re-sent on every start so the UI can rebuild
			// its adapter.
			castInitAdapter(recordDatas);
			castEditState(currentEditState);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(Tag, "service oBind...");
		return binder;
	}
	
	@Override
	public void audioProgressUpdate(int position, int percent) {
		synchronized (obj) {
		// The broadcast carries currentLoadingPosition; castPercent does not put the position
		// argument into the Intent.
		castPercent(position, percent);
		}
	}

	@Override
	public void audioDownLoadFinish(int position, int loadSize) {
		Log.e(Tag, "position = "+position +"下载完成 loadSize = " + loadSize);
		synchronized (obj) {
			// The finished record is found by currentLoadingPosition, not by the position
			// argument.
			TDownloadRecordData currentRecord = getRecordData(currentLoadingPosition);
			switch (currentLoadKind) {
			case AllState.SINGLE:// 单集
				currentRecord.status = 1;
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.FINISH;
				db.upDateDownLoadSingle(currentRecord);
				
				/**
				 * 若当前下载完成删掉当前项，若下载完成，把当前position指向下一项
				 */
				recordDatas.remove(currentLoadingPosition);
				Log.e(Tag, "audioDownLoadFinish : 完成下载 loadSize = " + loadSize);
				castFinish(currentLoadingPosition, IntTag.FINISH_POSITION);
				break;
			case AllState.ALL: {
				// 更新数据库表
				// 更新列表内容
				TDownloadRecordData nextRecord = new TDownloadRecordData();
				// The book slot is replaced by a record for the next episode with no url, so
				// loadNext asks for its address first; it stays paused if the user paused this one.
				nextRecord.fileId = currentRecord.nextFileId;
				nextRecord.all = AllState.ALL;
				nextRecord.bookname = currentRecord.bookname;
				nextRecord.bookId = currentRecord.bookId;
				nextRecord.iconState = currentRecord.iconState == LoadIconState.PAUSE ? LoadIconState.PAUSE : LoadIconState.WAITING;
				nextRecord.coverurl = currentRecord.coverurl;
				nextRecord.author = currentRecord.author;
				nextRecord.volumenum = currentRecord.volumenum;
				recordDatas.set(currentLoadingPosition, nextRecord);
				
				// The finished episode is written as done after its slot in the list already holds
				// the next episode.
				currentRecord.status = 1;
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.FINISH;
				Log.e(Tag, "currentLoadingPosition = "+currentLoadingPosition);
				Log.e(Tag, "currentRecord.author = "+currentRecord.author);
				Log.e(Tag, "currentRecord.volumenum = "+currentRecord.volumenum);
				db.finishUpDateDownLoadAll(currentRecord);
				
				/**
				 * 先修改record，做入库操作，再把record改为waitting，便于页面适配显示
				 */
				currentRecord.status = 0;
				castFinish(currentLoadingPosition, IntTag.FINISH_ALL);
				break;
			}
			}
			// Example: with three records, finishing a SINGLE at index 2 leaves size 2, so the
			// position equals the size and wraps to 0 before loadNext.
			if(recordDatas.size() > 0){
				loadOk = false;
				if(currentLoadingPosition == recordDatas.size()){
					currentLoadingPosition = 0;
				}
				loadNext();
			}else{
				loadOk = true;
			}
		}
	}
	@Override
	public void audioDownLoadOnPause(int position, int loadSize) {
		isPausing = true;
		synchronized (obj) {
			Log.i(Tag, "audioDownLoadOnPause....");
			TDownloadRecordData currentRecord = getRecordData(position);
			if(currentRecord != null){
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.PAUSE;
				/**
				 * 保存进度
				 */
				switch (currentLoadKind) {
				case AllState.SINGLE:
					db.upDateDownLoadSingle(currentRecord);
					break;
				case AllState.ALL:
					db.upDateDownLoadAll(currentRecord);
					break;
				default:
					break;
				}
				
				/**
				 * 分发pause指令
				 */
				switch (currentEditState) {
				// In normal mode a SINGLE pause moves on to the next index, wrapping at the end;
				// an ALL pause keeps its slot, and loadNext then skips it because it is no longer
				// WAITING.
				case IntTag.STATE_NORMAL:
					castPause(currentLoadingPosition);
					/**
					 * 执行下一项目
					 */
					if(currentLoadKind == AllState.SINGLE){
						currentLoadingPosition++;
						if(currentLoadingPosition == recordDatas.size()){
							currentLoadingPosition = 0;
						}
					}
					// When every record is paused, the queue goes idle with position -1 rather
					// than calling loadNext.
					if(isAllPause()){
						this.currentLoadingPosition = -1;
						loadOk = true;
						break;
					}
					loadNext();
					break;
				// In edit mode the pause came from entering edit mode, so no further record is
				// started; only the edit state is re-sent.
				case IntTag.STATE_EDIT:
					castEditState(IntTag.STATE_EDIT);
					break;
				default:
					break;
				}
			}
			Log.i(Tag, "执行isPausing = false;");
			isPausing = false;
		}
	}
	@Override
	public void audioDownLoadOnClose(int position, int loadSize) {
		// Saves every record before the process is killed: LOADING records are stored as WAITING
		// so they are picked up on the next start, and nothing after this block runs.
		synchronized (obj) {
			Log.i(Tag, "audioDownLoadOnClose...");
			TDownloadRecordData currentRecord = getRecordData(position);
			currentRecord.downsize  = loadSize;
			for(TDownloadRecordData record : recordDatas){
				Log.i(Tag, "==record.fileName=="+record.filename);
				Log.i(Tag, "==record.status=="+record.status);
				Log.i(Tag, "==record.downsize=="+record.downsize);
				Log.i(Tag, "==record.all=="+record.all);
				Log.i(Tag, "==record.nextFileId=="+record.nextFileId);
				Log.i(Tag, "==record.iconState=="+record.iconState);
				if(record.iconState == LoadIconState.LOADING){
					record.iconState = LoadIconState.WAITING;
				}
				switch (record.all) {
				case AllState.SINGLE:
					db.upDateDownLoadSingle(record);
					break;
				case AllState.ALL:
					db.upDateDownLoadAll(record);
					break;
				default:
					break;
				}
				Log.i(Tag, "-------------------------------");
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	@Override
	public void audioDownLoadOnError(int position) {
		synchronized (obj) {
			Log.i(Tag, "audioDownLoadOnError....");
			String str = "下载错误";
			switch (currentLoadKind) {
			case AllState.SINGLE:
				str = "下载单集失败";
				break;
			case AllState.ALL:
				str = "下载全书当前一集失败";
				break;
			}
			showToast(str);
			getRecordData(position).iconState = LoadIconState.WAITING;
			castChangeIconState(currentLoadingPosition, LoadIconState.WAITING);
			if(hasNet()){
				currentLoadingPosition++;
				if(currentLoadingPosition == recordDatas.size()){
					currentLoadingPosition = 0;
				}
				loadNext();
			}else{
				Log.i(Tag, "#########################");
				loadOk = true;
				showNoNet();
			}
		}
	}

	@Override
	public void getDownLoadAudioResponse(TDownLoadAudioData data, boolean isTimeOut) {
		// Cleared before any check so needWait stops blocking even when the response is discarded.
		isConnecting = false;
		// When the active slot is gone (for example position -1 after the active record was
		// removed), the response is dropped.
		if (getRecordData(currentLoadingPosition) == null) {
			return;
		}
		if (data != null && isTimeOut==false) {
			String url = data.downLoadAudio.url;
			Log.e(Tag, "url = "+url);
			TDownloadRecordData currentRecord = getRecordData(currentLoadingPosition);
			currentRecord.url = url;
			// A whole book whose next episode is "0" has no address; it still goes on to be removed below.
			if (!TextUtils.isEmpty(url) || (currentRecord.all == AllState.ALL && data.downLoadAudio.id.equals("0"))) {//获取的下载地址
				switch (currentRecord.all) {
				case AllState.SINGLE: {
					currentLoadKind = AllState.SINGLE;
					// A file already on disk is recorded as done without downloading; filesize is
					// in megabytes, so 2.5 becomes 2.5*1024*1024 = 2621440 bytes.
					if(AudioDownLoadUtil.isFileExist(currentRecord.fileId)){
						currentRecord.iconState = LoadIconState.FINISH;
						currentRecord.status = 1;
						currentRecord.downsize  = (int) (currentRecord.filesize*1024*1024);
						db.upDateDownLoadSingle(currentRecord);
						/**
						 * 若当前下载完成删掉当前项，若下载完成，把当前position指向下一项
						 */
						recordDatas.remove(currentLoadingPosition);
						castFinish(currentLoadingPosition,IntTag.FINISH_POSITION);
						loadNext();
					}else{
						db.upDateDownLoadSingle(currentRecord);
						loadAudio(currentLoadingPosition,currentRecord.fileId,currentRecord.url,currentRecord.downsize);
					}
				}
					break;
				case AllState.ALL: {
					currentLoadKind = AllState.ALL;
					// This episode already has its own single download record, so the book's
					// unfinished row for it is deleted and the slot moves to the next episode with
					// no url, which makes loadNext request that address.
					if (db.existDownLoderRecordSingle(currentRecord.fileId)) {
						// 如果下载单集中存在，那么把全书记录中的删掉
						Log.i(Tag,currentRecord.fileId+"存在此下载记录");
						db.deleteDownLoderAllUnFinish(currentRecord.fileId);
						currentRecord.fileId = data.nextAudio.id;
						currentRecord.url = "";
						loadNext();
					} else {
						Log.i(Tag,"数据库中不存在单集下载或下载未完成"+data.downLoadAudio.id);
						// The response's episode replaces the slot's data, and its row is updated
						// if one already exists for this fileId or inserted otherwise; the cover
						// image is saved only on insert.
						if (!data.downLoadAudio.id.equals("0")&&!TextUtils.isEmpty(currentRecord.fileId)) {// 头端返回的下载列表不等于0，把修改进入下载库中
							currentRecord.fileId = data.downLoadAudio.id;
							currentRecord.filename = data.downLoadAudio.audioName;
							// A fileSize that is not a number makes parseFloat throw
							// NumberFormatException out of this callback.
							currentRecord.filesize = Float.parseFloat(data.downLoadAudio.fileSize);
							currentRecord.downsize = 0;
							currentRecord.nextFileId = data.nextAudio.id;
							currentRecord.all = AllState.ALL;
							currentRecord.status = 0;
							currentRecord.alltime = data.downLoadAudio.time;
							if(db.existDownLoderRecordAllFileID(currentRecord.fileId)){
								db.upDateDownLoadAll(currentRecord);
							}else{
								db.insertDownloadRecord(currentRecord);
								IconManager.getInstance().saveListenCollectDownloadImage(currentRecord.coverurl);
							}
							// As in audioDownLoadFinish, the existing file is written to the
							// database as finished, then the record in memory is reset to WAITING
							// for the next episode.
							if(AudioDownLoadUtil.isFileExist(currentRecord.fileId)){
								currentRecord.iconState = LoadIconState.FINISH;
								currentRecord.status = 1;
								currentRecord.downsize  = (int) (currentRecord.filesize*1024*1024);
								db.upDateDownLoadAll(currentRecord);
								currentRecord.iconState = LoadIconState.WAITING;
								currentRecord.status = 0;
								currentRecord.downsize = 0;
								currentRecord.fileId = data.nextAudio.id;
								currentRecord.url = "";
								loadNext();
							}else{
								// The UI gets the rewritten record for this slot before the
								// download starts from downsize 0.
								castReferesh(currentLoadingPosition, currentRecord);
								loadAudio(currentLoadingPosition, currentRecord.fileId, url, currentRecord.downsize);
							}
						} else {// 把全书使用列表中删掉
							// The book has no further episode; its slot is reported as finished
							// and removed, and the next record shifts into this position.
							currentLoadKind = AllState.SINGLE;
							castFinish(currentLoadingPosition,IntTag.FINISH_POSITION);
							recordDatas.remove(currentLoadingPosition);
							loadNext();// 继续下载下一首
						}
					}
				}
					break;
				default:
					break;
				}
			}
		} else {
			// A null or timed-out response is handled like audioDownLoadOnError: the record waits
			// for a retry and the queue moves on, or goes idle without network.
			String str = "下载错误";
			switch (currentLoadKind) {
			case AllState.SINGLE:
				str = "下载单集失败";
				break;
			case AllState.ALL:
				str = "下载全书当前一集失败";
				break;
			}
			showToast(str);
			getRecordData(currentLoadingPosition).iconState = LoadIconState.WAITING;
			castChangeIconState(currentLoadingPosition, LoadIconState.WAITING);
			if (hasNet()) {
				currentLoadingPosition++;
				if (currentLoadingPosition == recordDatas.size()) {
					currentLoadingPosition = 0;
				}
				loadNext();
			}else{
				Log.i(Tag, "=============================");
				loadOk = true;
				showNoNet();
			}
		}
	}
	
	/**
	 * Returns null when the list is null or empty, or when position is negative or not below its size.
	 */
	public TDownloadRecordData getRecordData(int position) {
		if (recordDatas != null && recordDatas.size() > 0 && position >= 0 && position < recordDatas.size()) {
			return recordDatas.get(position);
		}
		return null;
	}
	
	private boolean hasNet() {
		// Counts as online only when an active network exists and reports itself available.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	private void showNoNet() {
		showToast("网络未连接，请检查网络");
	}
	/**
	 * 是否所有项都是暂停状态
	 */
	private boolean isAllPause(){
		// Returns true for an empty list; onCreate and loadNext check for an empty list before
		// calling it.
		boolean allPause = true;
		for(int i = 0 ; i < recordDatas.size() ; i++){
			allPause &= recordDatas.get(i).iconState == LoadIconState.PAUSE;
		}
		return allPause;
	}
	
	/**
	 * 是否有待下载
	 */
	private boolean hasWaiting(){
		// Only WAITING counts; LOADING and PAUSE records do not.
		boolean hasWait = false;
		for(int i = 0 ; i < recordDatas.size() ; i++){
			hasWait |= recordDatas.get(i).iconState == LoadIconState.WAITING;
		}
		return hasWait;
	}
	
	/**
	 * Walks forward from currentLoadingPosition to the first WAITING record, recursing once for
	 * each record skipped and wrapping once at the end; hasWaiting makes sure the walk finds one.
	 * Example: with [PAUSE, WAITING] and position 0, it moves to 1 and starts that record. A
	 * record with a url resumes from its downsize; one without a url gets an address request whose
	 * reply arrives in getDownLoadAudioResponse. The lock on obj is reentrant, so the recursion
	 * does not block itself.
	 */
	public void loadNext() {
		Log.i(Tag, "loadNext...");
		synchronized (obj) {
			loadOk = false;
			if(recordDatas == null || recordDatas.size() == 0 ){
				loadOk = true;
				return;
			}
			if(isAllPause()){
				loadOk = true;
				return;
			}
			if (!hasWaiting()) {
				return;
			}
			// Position -1 means the active record was removed or all were paused; loading resumes
			// only after something resets the position.
			if(currentLoadingPosition == -1){
				return;
			}
			if (currentLoadingPosition == recordDatas.size()) {
				Log.i(Tag, "执行1");
				currentLoadingPosition = 0;
				loadNext();
			}else{
				TDownloadRecordData record = getRecordData(currentLoadingPosition);
				if (record.iconState == LoadIconState.WAITING) {
					if(!TextUtils.isEmpty(record.url)){
						if(record.all == AllState.ALL){
							currentLoadKind = AllState.ALL;
						}else{
							currentLoadKind = AllState.SINGLE;
						}
						loadAudio(currentLoadingPosition, record.fileId, record.url,
								record.downsize);
					}else{
						getDownLoadAudio(record.fileId, record.all);
					}
				}else{
					currentLoadingPosition++;
					Log.i(Tag, "======currentLoadingPosition======"+currentLoadingPosition);
					loadNext();
				}
			}
		}
		return;
	}
	
	public  void getDownLoadAudio(String fileId,int type){
		// isConnecting is set only when a request is actually sent; without network only a toast
		// appears.
		if(hasNet()){
			isConnecting=true;
			DownLoadingConn.getInstanct().getDownLoadAudio(fileId,Integer.toString(type), this,true);
		}else{
			showNoNet();
		}
	}
	
	public void loadAudio(int index,String musicId,String url, int downloadSize) {
		// Without network only a toast appears and the loader is not called.
		if(hasNet()){
			audioDownLoader.load(index,musicId,url,downloadSize);
		}else{
			showNoNet();
		}
	}

	private Intent percentIntent;
	
	private void showToast(String str){
		// An exception from building or showing the toast is printed and swallowed so it cannot
		// break a download callback.
		try{
		Toast.makeText(this, str, 2000).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除单集对应的文件
	 * @param fileId
	 */
	private void deleteSingleFile(String fileId){
		AudioDownLoadUtil.deleteFile(fileId);
		db.deleteDownLoderFile(fileId);
	}
	
	private void updateAllToSingle(String bookId){
		db.updateDownLoderByPid(bookId);
	}
	
	@Override
	public void bindRemoveLoad(final int position) {
		// Runs on a background thread under the lock and returns early if the position is no
		// longer valid.
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (obj) {
				TDownloadRecordData record = getRecordData(position);
				if(record == null)
					return null;
				// Removing the active record stops the loader and sets the position to -1;
				// removing an earlier record moves the position down so it still points at the
				// same record (for example active 3, remove 1, position becomes 2).
				if (position == currentLoadingPosition) {
					audioDownLoader.remove();
					currentLoadingPosition = -1;
				}else{
				    if(position < currentLoadingPosition){
				    	currentLoadingPosition--;
				    }
				}
				// For a whole book, only the current episode's file is deleted before the book's
				// rows are updated by bookId.
				if(record.all == AllState.ALL){
					deleteSingleFile(record.fileId);
					updateAllToSingle(record.bookId);
				}else{
					deleteSingleFile(record.fileId);
				}
				recordDatas.remove(position);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(recordDatas.size() == 0){
					loadOk = true;
					currentEditState = IntTag.STATE_NORMAL;
					currentLoadKind = AllState.SINGLE;
					currentLoadingPosition = 0;
				}
				castRemovePositionOk(position);
			}
		};
		task.execute();
	}
	
	@Override
	public void bindRemoveLoadAll(){
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The loader is stopped before the lock is taken; each record's file and row are
				// then deleted and the record is removed through the iterator.
				audioDownLoader.remove();
				TDownloadRecordData record;
				synchronized (obj) {
				for(Iterator<TDownloadRecordData> ite = recordDatas.iterator();ite.hasNext();){
					record = ite.next();
					switch (record.all) {
					case AllState.SINGLE:
						deleteSingleFile(record.fileId);
						break;
					case AllState.ALL:
						deleteSingleFile(record.fileId);
						updateAllToSingle(record.bookId);
						break;
					}
					ite.remove();
				}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				loadOk = true;
				currentLoadKind = AllState.SINGLE;
				currentEditState = IntTag.STATE_NORMAL;
				currentLoadingPosition = 0;
				castRemoveAllOK();
			}
		};
		task.execute();
	}
	@Override
	public void bindSetActivityAlive(boolean isActivityAlive){
		this.isActivityAlive = isActivityAlive;
	}

	@Override
	public void bindToogleLoadState(final int position) {
		synchronized (obj) {
			if(!hasNet()){
				showNoNet();
				return;
			}
			if(needWait()){
				return;
			}
			TDownloadRecordData record = recordDatas.get(position);
			Log.i(Tag, "isAllPause:"+isAllPause());
			// When everything is paused the queue is idle, so this record is started at once at
			// its own position.
			if(isAllPause()){
				loadOk = false;
				currentLoadingPosition = position;
				if(!TextUtils.isEmpty(record.url)){
					if(record.all == AllState.ALL){
						currentLoadKind = AllState.ALL;
					}else{
						currentLoadKind = AllState.SINGLE;
					}
					loadAudio(currentLoadingPosition, record.fileId, record.url, record.downsize);
				}else{
					this.getDownLoadAudio(record.fileId, record.all);
				}
				record.iconState = LoadIconState.LOADING;
			}else {
				// Pausing the active record goes through the loader; its pause callback then saves
				// progress and moves the queue on.
				if(position == currentLoadingPosition){//相同位置响应暂停指令
					if(needWait()){//阻塞时不允许响应暂停指令
						return;
					}else{
						audioDownLoader.pause();
						record.iconState = LoadIconState.PAUSE;
					}
				}else{
					// For other records this only changes the state: LOADING and WAITING become
					// PAUSE, and PAUSE becomes WAITING so loadNext starts it when it reaches it.
					switch (record.iconState) {
					case LoadIconState.LOADING:
						record.iconState = LoadIconState.PAUSE;
						break;
					case LoadIconState.PAUSE:
						record.iconState = LoadIconState.WAITING;
						break;
					case LoadIconState.WAITING:
						record.iconState = LoadIconState.PAUSE;
						break;
					}
				}
			}
			switch (record.all) {
			case AllState.SINGLE:
				db.upDateDownLoadSingle(record);
				break;
			case AllState.ALL:
				db.upDateDownLoadAll(record);
				break;
			}
			castChangeIconState(position, record.iconState);
		}
	}

	@Override
	public void bindToogleEditState() {
		synchronized (obj) {
			if(recordDatas == null || recordDatas.size() == 0){
				return;
			}
			if(needWait()){
				return;
			}
			switch (currentEditState) {
			case IntTag.STATE_NORMAL: {
				// Entering edit mode pauses the active download and saves it as PAUSE; because the
				// edit state is already set, the pause callback does not start another record.
				Log.i(Tag, "STATE_NORMAL@:"+currentLoadingPosition);
				currentEditState = IntTag.STATE_EDIT;
				if (currentLoadingPosition != -1) {
					TDownloadRecordData record = getRecordData(currentLoadingPosition);
					if (record.iconState != LoadIconState.PAUSE) {
						record.iconState = LoadIconState.PAUSE;
						db.upDateDownLoad(record);
					}
					castEditState(IntTag.STATE_EDIT);
					audioDownLoader.pause();
				}else{
					castEditState(IntTag.STATE_EDIT);
				}
			}
				break;
			case IntTag.STATE_EDIT: {
				Log.i(Tag, "STATE_EDIT@:"+currentLoadingPosition);
				// Leaving edit mode restarts the active record only if it already has a url; with
				// no active record, loading restarts from 0 when something is waiting.
				currentEditState = IntTag.STATE_NORMAL;
				castEditState(IntTag.STATE_NORMAL);
				if (currentLoadingPosition != -1) {
					TDownloadRecordData record = getRecordData(currentLoadingPosition);
					record.iconState = LoadIconState.LOADING;
					if (!TextUtils.isEmpty(record.url)) {
						loadAudio(currentLoadingPosition, record.fileId, record.url, record.downsize);
					}
				} else {
					if (hasWaiting()) {
						currentLoadingPosition = 0;
						loadNext();
					}
				}
			}
				break;
			}
			TData.getInstance().setDowningEditSTate(currentEditState);
		}
	}
	/*
	 * 操作的阻塞状态
	 * 1、进行下载接口联网操作，不能执行下一条下载
	 * 2、当前正在进行暂停
	 * 3、audioDownLoader进行联网操作
	 */
	private boolean needWait(){
		// Commands that return early because of this are dropped, not queued.
		return isConnecting || isPausing || audioDownLoader.getState().equals(AudioDownLoader.Status.CONNECTING);
	}
	
	private void castEditState(int currentEditState){
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_EDIT_STATE);
		intent.putExtra(StringTag.EDIT_STATE_VALUE, currentEditState);
		sendBroadcast(intent);
	}

	private void castRemoveAllOK() {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REMOVE_ALL_OK);
		sendBroadcast(intent);
	}

	private void castRemovePositionOk(int position) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REMOVE_OK);
		intent.putExtra(StringTag.REMOVE_POSITION, position);
		sendBroadcast(intent);
	}

	private void castFinish(int currentLoadingPosition, int finishKind) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_FINISH);
		intent.putExtra(StringTag.LOAD_POSITION, currentLoadingPosition);
		intent.putExtra(StringTag.FINISH_KIND, finishKind);
		sendBroadcast(intent);
	}
	
	private void castReferesh(int position, TDownloadRecordData record){
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REPLACE_POSITION);
		// The Intent carries currentLoadingPosition; the position argument is not put into it.
		intent.putExtra(StringTag.CURRENT_LOAD_POSITION, currentLoadingPosition);
		intent.putExtra(StringTag.RECORD_DATA, record);
		sendBroadcast(intent);
	}

	private void castPause(int currentLoadingPosition){
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_PAUSE);
		intent.putExtra(StringTag.LOAD_POSITION, currentLoadingPosition);
		sendBroadcast(intent);
	}
	
	private void castPercent(int position, int percent) {
		percentIntent.setAction(BroadCastActions.ACTION_UPDATE);
		percentIntent.putExtra(StringTag.PERCENT, percent);
		percentIntent.putExtra(StringTag.LOAD_POSITION,currentLoadingPosition);
		sendBroadcast(percentIntent);
	}
	
	private void castInitAdapter(List<TDownloadRecordData> recordDatas) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_INIT_ADAPTER);
		// The cast throws ClassCastException unless the list object from the database is
		// Serializable.
		intent.putExtra(StringTag.RECORD_DATAS, (Serializable)recordDatas);
		sendBroadcast(intent);
	}
	
	private void castChangeIconState(int position, int iconState){
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_CHANGE_ICON_STATE);
		intent.putExtra(StringTag.LOAD_POSITION, position);
		intent.putExtra(StringTag.ICON_STATE, iconState);
		sendBroadcast(intent);
	}
}
