package com.elmevia.hxzts.data;

public class TChannelClassData {

	public Type[] types = null;
	public int count = 0;
	
	public class Type{
		public String id = "";
		public String className = "";
	}

	/**
	 * Sets count to c and creates c empty types.
	 */
	public void init(int c){
		count = c;
		types = new Type[c];
		for(int i = 0; i < c; i++)
			types[i] = new Type();
	}
}
