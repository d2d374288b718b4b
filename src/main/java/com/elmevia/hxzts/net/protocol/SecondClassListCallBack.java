package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductListData;

public interface SecondClassListCallBack {

	/**@Title: productListResponse
     * @param id
     * @param data
     * @param timeout void
     */
    public void productListResponse(int id,TProductListData data,boolean timeout);
}
