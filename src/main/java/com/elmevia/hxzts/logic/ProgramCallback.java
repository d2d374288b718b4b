/*
 * Receives the index of the current programme from ProgramLogic.
 */
package com.elmevia.hxzts.logic;

/**
 * 类描述：当前节目的回调
 */
public interface ProgramCallback {

	void programNow(int index);
}
