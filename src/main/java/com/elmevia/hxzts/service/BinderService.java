package com.elmevia.hxzts.service;

/*
 * IBiner
 */
public interface BinderService {
	/*
	 * 删除指定的下载项
	 */
	public void bindRemoveLoad(int position);

	/*
	 * 删除所有下载项
	 */
	public void bindRemoveLoadAll();

	/*
	 * 设置 activity 是否活着
	 */
	public void bindSetActivityAlive(boolean flag);

	/*
	 * 切换编辑状态
	 */
	public void bindToogleEditState();

	/*
	 * 切换下载状态
	 */
	public void bindToogleLoadState(int position);
}
