/*
 * Holds one page of audio entries plus paging numbers. init sizes and fills the array, and addList
 * joins a later page onto the one already held.
 */
package com.elmevia.hxzts.data;

public class TProductAudioListData {

	public Audio[] audios = null;
	public int count = 0;
	public int nP = 0;
	public int sP = 0;
	public boolean isNew = false;
	
	public class Audio{
		public String id = "";
		public String audioName = "";
		public String size = "";
		public String time = "";
		public String isFee = "";
	}
	
	public void init(int c){
		count = c;
		audios = new Audio[c];
		for(int i = 0; i < c; i++)
			audios[i] = new Audio();
	}
	
	public TProductAudioListData addList(TProductAudioListData paData){
		// audios must already be set, for example by init, because its length is read here. An
		// empty current list is simply replaced by the incoming page.
		if(audios.length == 0){
			return paData;
		}
		
		count += paData.count;
		
		// Example: 10 held plus 10 incoming gives 20, with the old entries first; nP and sP then
		// follow the newer page.
		Audio[] info = new Audio[count];
		System.arraycopy(audios, 0, info, 0, audios.length);
		System.arraycopy(paData.audios, 0, info, audios.length, paData.audios.length);
		audios = info;
		
		nP = paData.nP;
		sP = paData.sP;
		return this;
	}
}
