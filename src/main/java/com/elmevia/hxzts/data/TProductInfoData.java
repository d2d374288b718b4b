/*
 * Flat set of fields describing one product, mixing strings and ints. Every string starts empty,
 * every number starts at zero, and isQX starts false.
 */
package com.elmevia.hxzts.data;

public class TProductInfoData {
	public String id = "";
	public String title = "";
	public String cover = "";
	public String brief = "";
	public int audiocount = 0;
	public String className = "";
	public String classID = "";
	public String author = "";
	public String announcer = "";
	/**
	 * audioCount is a string kept apart from the int audiocount; setting one leaves the other
	 * unchanged.
	 */
	public String audioCount = "";
	public String state = "";
	public int    clickCount = 0;
	public int    playCount = 0;
    public String totlePrice = "";
    public int    singlePrice = 0;
    public int    isBuy = 0;
    public String isFee = "";
    public boolean isQX = false;
    public TProductInfoData(){
    	
    }
}
