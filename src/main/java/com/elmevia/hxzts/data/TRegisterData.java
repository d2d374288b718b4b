/*
 * Holds a registration reply: an error string and user details. The constructor creates userInfo,
 * so it is not null at the start.
 */
package com.elmevia.hxzts.data;

public class TRegisterData {
	
	public class UserInfo{
		public String uid = "";
		public String loginName = "";
		public String nickName = "";
		public String registTime = "";
		public String lastLoginTime = "";
		public String pw = "";
	}
	
	public String loginError = "";
	public UserInfo userInfo = null;
	
	public TRegisterData(){
		userInfo = new UserInfo();
	}
}
