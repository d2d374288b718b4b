/*
 * Holds comment entries and merges each new batch in front of the ones already held. The combined
 * size is capped so that it stops growing once it would pass 50.
 */
package com.elmevia.hxzts.data;

import android.util.Log;

public class TProgramCommandListData {
	
	public Commend[] commends = null;
	public int count = 0;
	
	public class Commend{
		public String id = "";
		public String nickName = "";
		public String content = "";
		public String time = "";
		public String from = "";
	}

	public void init(int c){
		count = c;
		commends = new Commend[c];
		for(int i = 0; i < c; i++)
			commends[i] = new Commend();
	}
	
	public TProgramCommandListData addList(TProgramCommandListData data){
		Log.e("myError", "length = " + commends.length);
		// commends must already be set by init, since its length is logged and read. An empty
		// current list is replaced by the incoming one.
		if(commends.length == 0){
			return data;
		}
		
		count += data.count;
		
		Commend[] commend = null;
		if(count > 50){//more than 50: keep the current size, new entries first
			count -= data.count;
			commend = new Commend[count];
			Log.e("BD", "TProgramCommandListData : addList : the count = " + count);
			// Example: 40 held and 20 new make 60, so count drops back to 40. n is 20, so the 20
			// new fill the front and the first 20 old fill the rest, dropping the last 20 old
			// entries.
			int n = Math.min(data.commends.length, count);
			System.arraycopy(data.commends, 0, commend, 0, n);
			System.arraycopy(commends, 0, commend, n, count - n);
			commends = commend;
			
		}else{
			// At 50 or fewer, for example 10 held and 5 new, all 15 are kept with the 5 new first.
			commend = new Commend[count];
			System.arraycopy(data.commends, 0, commend, 0, data.commends.length);
			System.arraycopy(commends, 0, commend, data.commends.length, commends.length);
			commends = commend;
		}
		return this;
	}
}
