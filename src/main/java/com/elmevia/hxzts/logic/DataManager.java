/*
 * Holds process-wide shared objects in a lazily created singleton: the home page list data and a
 * product list adapter, each stored in its own Hashtable under the same key, so callers read back
 * whatever was last set until clearData drops both.
 */
package com.elmevia.hxzts.logic;

import com.elmevia.hxzts.data.TMainClassListData;
import com.elmevia.hxzts.list.ProductListAdapter;

import java.util.Hashtable;

public class DataManager {
	
	public final static String KEY_HOMEPAGEDATA = "homePageData";
	private static DataManager instance = null;
	private Hashtable<String, Object> dataHashtable = new Hashtable<String, Object>();
	private Hashtable<String, Object> adapterHashtable = new Hashtable<String, Object>();
	
	public static DataManager getInstance(){
		if(instance == null){
			instance = new DataManager();
		}
		return instance;
	}
	
	/**
	 * Swaps in fresh tables, so both getters return null until the setters run again.
	 */
	public void clearData(){
		dataHashtable = new Hashtable<String, Object>();
		adapterHashtable = new Hashtable<String, Object>();
	}
	
	private DataManager(){
		
	}
	
	/**
	 * Hashtable rejects null values, so passing null throws NullPointerException.
	 */
	public void setMainClassData(TMainClassListData data){
		this.dataHashtable.put(KEY_HOMEPAGEDATA, data);
	}
	
	public TMainClassListData getMainClassData(){
		return (TMainClassListData)this.dataHashtable.get(KEY_HOMEPAGEDATA);
	}
	
	public void setProductListAdapter(ProductListAdapter adapter){
		this.adapterHashtable.put(KEY_HOMEPAGEDATA, adapter);
	}
	
	public ProductListAdapter getProductListAdapter(){
		return (ProductListAdapter)this.adapterHashtable.get(KEY_HOMEPAGEDATA);
	}
}
