package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TSearchKeyData;

public interface SearchKeyCallback {

	/**@Title: searchKeyResponse
     * @Description: 搜索返回数据
     * @param tSearchKeyData
     * @param timeout void
     */
    public void searchKeyResponse(TSearchKeyData tSearchKeyData,boolean timeout) ;
}
