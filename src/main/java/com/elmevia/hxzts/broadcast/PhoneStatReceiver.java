/*
 * Pauses playback while a phone call rings or is active, and restores it when the call ends. Each
 * broadcast registers mPhoneStateListener for call-state changes. RINGING and OFFHOOK both call
 * stopAllPlay, which records in three flags what was playing. IDLE replays that record once and
 * then clears m_isPlay.
 */
package com.elmevia.hxzts.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioPlayer;

public class PhoneStatReceiver extends BroadcastReceiver{
	
	/**
	 * Set only by stopAllPlay and cleared only at IDLE, so an IDLE without a prior stop does
	 * nothing.
	 */
	private boolean m_isPlay =false;
	private boolean m_isStreamPlay = false;
	private boolean m_isRadioPlay = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("============PhoneStatReceiver===========");
		TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// listen is called on every broadcast with this instance's listener, so one set of flags
		// is used across call states.
		tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: //通话结束，恢复播放
            	// Resumes only what stopAllPlay recorded. The stream is started again, and the
            	// radio gets message 1 (its listening report) and 2 (play again).
            	if(m_isPlay) {
            		if(m_isStreamPlay){
            			StreamMediaPlayer.getInstance().start();
            			// playHandler gets 2 after the restart, pairing with the 1 that
            			// stopAllPlay sends before the pause.
            			TData.getInstance().playHandler.sendEmptyMessage(2);
            		}
            		if(m_isRadioPlay) {
            			if(TData.getInstance().RadioHandler != null) {
							TData.getInstance().RadioHandler.sendEmptyMessage(1);
							TData.getInstance().RadioHandler.sendEmptyMessage(2);
            			}
            		}
            		m_isPlay = false;
            	}
                break;
            case TelephonyManager.CALL_STATE_RINGING://来电响铃
            	stopAllPlay();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	stopAllPlay();
            	break;
            default:
                break;
            }
            
            super.onCallStateChanged(state, incomingNumber);
        }
    };
	
	/**
	 * Records the players that were running when the call began. A later state of the same call
	 * (off-hook after ringing) finds nothing playing and keeps that record; IDLE restores it once.
	 */
	protected void stopAllPlay(){
		// Nothing is recorded unless HxzMediaPlayer reports playing for its current media type.
		// The stream and the radio are then checked separately.
		if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.getInstance().getM_nMediaType())) {
			m_isPlay = true;
			if(StreamMediaPlayer.getInstance().isPlaying()){
				m_isStreamPlay = true;
				TData.getInstance().playHandler.sendEmptyMessage(1);
				StreamMediaPlayer.getInstance().pause();
			}else{
				m_isStreamPlay = false;
			}
		
			if(RadioPlayer.getInstance().isPlaying()) {
				m_isRadioPlay = true;
				RadioPlayer.getInstance().stop();
				// Stores the stop time in TData's radioEndTime, as the network receiver does on a
				// network loss.
				TData.getInstance().radioEndTime = System.currentTimeMillis();
			} else {
				m_isRadioPlay = false;
			}
		}
	}
}
