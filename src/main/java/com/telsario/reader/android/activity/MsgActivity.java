package com.telsario.reader.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.MsgAdapter;
import com.telsario.reader.android.adapter.MsgItem;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.net.api.BookApi;
import com.telsario.reader.android.model.Message2;
import com.telsario.reader.android.model.PairEntry;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgActivity extends BaseActivity{
	List  messages = new ArrayList();
	MsgAdapter adapter;
	TextView unreadCountView;
	TextView hintView;
	private ListView listView;
	TextView editButton;
	List readRecords = new ArrayList();
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SildingFinishLayout mSlidingFinishLayout;
		setContentView(R.layout.msg_layout, true, false);
		this.listView = ((ListView)findViewById(R.id.listView));
		this.tvTitle.setText(R.string.msg);
		this.unreadCountView = ((TextView)findViewById(R.id.tvMsgUnreadCount));
		this.hintView = ((TextView)findViewById(R.id.tvHint));
		this.adapter = new MsgAdapter(this);
		this.readRecords = DataManager.getInstance().getMsgRecords();
		this.listView.setAdapter(this.adapter);
		((ImageView)findViewById(R.id.ivMsgBack)).setOnClickListener(new BackClickListener(this));
		this.editButton = ((TextView)findViewById(R.id.ivMsgRight));
		this.editButton.setOnClickListener(new EditClickListener(this));
		this.inflater = LayoutInflater.from(this);
		this.listView.setOnItemClickListener(new ItemClickListener(this));
		this.editButton.setText("编辑");
        editButton.setVisibility(View.VISIBLE);
        ivDivider.setVisibility(android.view.View.VISIBLE);
		AppUtils.prepare(this);
		BookApi.getInstance().loadMessages(new MsgLoadCallback(this), AppUtils.getUserId((Context) this));
		 mSlidingFinishLayout = ((SildingFinishLayout)findViewById(R.id.pullLeftToFinish));
		    mSlidingFinishLayout.setOnSildingFinishListener(new ListSlideFinishListener(MsgActivity.this));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	final void updateEditButton(){
		if (MsgAdapter.msgItems.size() == 0) {
			return;
		}
		List  unreadMsgItems = new ArrayList();
		List  editingMsgItems = new ArrayList();
		Iterator iterator1 = MsgAdapter.msgItems.iterator();
		// item state: 0 = normal, 1 = edit mode, 2 = selected for deletion
		while(iterator1.hasNext()){
			MsgItem msgItem = (MsgItem) iterator1.next();
			switch (msgItem.state) {
			default: 
				break;
			case 0:
				unreadMsgItems.add(msgItem);
				break;
			case 2:
				editingMsgItems.add(msgItem);
				break;
			}
		}
		
		if (unreadMsgItems.size() != 0) {
			enterDeleteMode();
			editButton.setText("删除");
		} else {
			if ((unreadMsgItems.size() == 0) && (editingMsgItems.size() == 0)) {
				editButton.setText("编辑");
				exitDeleteMode();
			} else {
				if (editingMsgItems.size() != 0) {
					View view = inflater.inflate(R.layout.bookmanager_dialog, null);
					((TextView)view.findViewById(R.id.msgDeleteRemind)).setText("是否删除所选？");
					final Dialog dialog = new Dialog(this, R.style.bookManagerDialog);
					dialog.setContentView(view);
					final List editingMsgItemsFinal = editingMsgItems;
					((Button)view.findViewById(R.id.ok)).setOnClickListener(new DeleteConfirmListener(this, dialog, editingMsgItemsFinal));
					((Button)view.findViewById(R.id.cancel)).setOnClickListener(new DeleteCancelListener(this, dialog));
					dialog.show();
				}
			}
		}
	}
	
	final boolean hasReadRecord(String msgID, String type){
		Iterator iterator = this.readRecords.iterator();
		boolean bool2;
		while(iterator.hasNext()){
			PairEntry record = (PairEntry) iterator.next();
			if(record.msgId.equals(msgID) && (record.type.equals(type))){
				bool2 = true;
				return bool2;
			}
		}
		bool2 = false;
		return bool2;
	}
	
	private void enterDeleteMode(){
		Iterator iterator = MsgAdapter.msgItems.iterator();
		while(iterator.hasNext()){
			MsgItem msgItem = (MsgItem) iterator.next();
			msgItem.state = 1;
		}
		this.adapter.refresh();
	}	
	
	final void exitDeleteMode(){
		Iterator iterator = MsgAdapter.msgItems.iterator();
		while(iterator.hasNext()){
			MsgItem msgItem = (MsgItem) iterator.next();
			msgItem.state = 0;
		}
		this.adapter.refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Message2 item;
		int count = 0;
		if(requestCode == 1000){
			if(data==null){
				return;
			}
			this.readRecords = DataManager.getInstance().getMsgRecords();
			if(data.getBooleanExtra("success", false)){
				List  list = new ArrayList();
				Iterator iterator = this.messages.iterator();
				while(iterator.hasNext()){
					Message2 message = (Message2) iterator.next();
					list.add(message);
				}
				
				this.messages.clear();
				Iterator iterator1 = list.iterator();
				while(iterator1.hasNext()){
					Message2 next = (Message2) iterator1.next();
					if ((!hasReadRecord(next.getId(), "1"))) {
						this.messages.add(next);
					}
				}
				
				Iterator iterator1Temp = this.messages.iterator();
				while(iterator1Temp.hasNext()){
					item = (Message2) iterator1Temp.next();
					if(hasReadRecord(item.getId(), "2")){
						item.setReadFlag("1");
					}else{
						count = count + 1;
					}
				}
				this.unreadCountView.setText(String.valueOf(count));
				if (count > 0) {
					this.unreadCountView.setVisibility(0);
					hintView.setVisibility(8);
				} else {
					unreadCountView.setVisibility(8);
					hintView.setVisibility(0);
				}
				adapter.setMessages(messages);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
