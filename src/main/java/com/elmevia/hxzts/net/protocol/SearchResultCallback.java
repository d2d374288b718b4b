package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TSearchResultData;

public interface SearchResultCallback {

	/**@Title: searchResultListResponse
     * @Description: 搜索返回数据
     * @param tSearchResultList
     * @param timeout void
     */
    public void searchResultListResponse(TSearchResultData tSearchResultList,boolean timeout) ;
}
