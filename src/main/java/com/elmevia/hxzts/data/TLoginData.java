/*
 * Holds a loginError string and a UserInfo whose fields start empty; the constructor creates
 * userInfo, so a new instance already has one to fill.
 */
package com.elmevia.hxzts.data;

public class TLoginData {
	
	public static class UserInfo{
		public String uid = "";
		public String loginName = "";
		public String nickName = "";
		public String registTime = "";
		public String lastLoginTime = "";
		public String pw = "";
		public String xm = "";
	}
	
	public String loginError = "";
	public UserInfo userInfo = null;
	
	public TLoginData(){
		userInfo = new UserInfo();
	}
}
