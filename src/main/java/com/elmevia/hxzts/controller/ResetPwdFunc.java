/*
 * Password reset: gotoResetPwd sends the request only when both entries match, and
 * ResetPwdResponse calls updateResetPwd only on the exact success text.
 */
package com.elmevia.hxzts.controller;

import com.elmevia.hxzts.data.TResetPwdData;
import com.elmevia.hxzts.net.protocol.ResetPwdCallback;
import com.elmevia.hxzts.net.protocol.ResetPwdConn;

public abstract class ResetPwdFunc  extends MainFunc  implements ResetPwdCallback {

	public void gotoResetPwd(String sName, String sPwd, String sRepwd) {
		if(!sPwd.equals(sRepwd)){
			gotoToast(this, "两次密码输入不一致。");
			return;
		}
		else
		{
			onWaitting();
			ResetPwdConn.getInstanct().getResetPwdData(sName, sPwd, this ,isWifi(this));
		}
	}

	@Override
	public void ResetPwdResponse(TResetPwdData data, boolean isTimeOut) {
		if(isTimeOut || data == null)
		{
			unWaitting();
			return;
		}
		unWaitting();
		// Success needs result to be true and that exact message; anything else shows the mismatch
		// toast.
		if(data.result &&  data.word.equals("密码修改成功,下次请使用新密码登录")){
			updateResetPwd();
		}
		else{
			gotoToast(this,"您两次输入的密码不一致，请重新输入。");
		}
	}
	
	public abstract void updateResetPwd();
}
