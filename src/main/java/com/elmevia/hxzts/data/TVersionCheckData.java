/*
 * Holds a version-check reply with user, cover and version details. The constructor creates only
 * userInfo; init adds the other two.
 */
package com.elmevia.hxzts.data;

public class TVersionCheckData {
	
	public class UserInfo{
		public String userID = "";
		public String tel = "";
		public String loginName = "";
		public String nickName = "";
		public String registTime = "";
		public String lastLogin = "";
		public String XM = "";
	}
	
	public class CoverInfo{
		public String coverID = "";
		public String coverUrl = "";
	}
	
	public class VersionInfo{
		public String nowVersion = "";
		public String newVersion = "";
		public String updateWord = "";
		public String updateState = "";
		public String downloadUrl = "";
	}
	

	public UserInfo userInfo = null;
	public CoverInfo coverInfo = null;
	public VersionInfo versionInfo = null;
	
	public TVersionCheckData(){
		// userInfo exists from construction, which matters because TPaymentInfo.getXM reads
		// userInfo.XM through the TData singleton.
		userInfo = new UserInfo();
	}
	
	/**
	 * coverInfo and versionInfo stay null until this runs; calling it again replaces both with
	 * empty objects.
	 */
	public void init(){
		coverInfo = new CoverInfo();
		versionInfo = new VersionInfo();
	}
}
