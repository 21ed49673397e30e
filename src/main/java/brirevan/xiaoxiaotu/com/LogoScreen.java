/*
 * Shows a splash layout, then after a delay opens MainScreen and finishes. A LoopThread sleeps two
 * seconds and posts GUI_NOTIFY to mHandler, which runs on the UI thread and calls EnterMainScreen.
 * onStop interrupts the thread and drops any pending notice, so leaving the splash early does not
 * jump to the menu. onRestart starts a fresh thread, so the two-second wait begins again.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The logo Ui, shown before the main menu
 */
public class LogoScreen extends Activity {
	private static final int GUI_NOTIFY = 0x1511;
	private Thread mThread;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
	    mHandler =  new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case GUI_NOTIFY:
					EnterMainScreen();
					break;
				}
				super.handleMessage(msg);
			}
	    };
	    
	    mThread = new LoopThread();
	    mThread.start();
	}
	
	protected void EnterMainScreen() {
		// Thread.interrupted() tests and clears the calling UI thread's own flag, not mThread's,
		// so mThread is interrupted whenever the UI thread is not itself interrupted.
		if(!Thread.interrupted())
			mThread.interrupt();
		mThread = null;
		
		Intent intent = new Intent();
		intent.setClass(LogoScreen.this, MainScreen.class);
		startActivity(intent);
		
		finish();
	}
	
	@Override
	protected void onStop() {
		if(mThread != null)
			mThread.interrupt();
		mHandler.removeMessages(GUI_NOTIFY);
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mThread = new LoopThread();
		mThread.start();
	}
	private class LoopThread extends Thread{

		@Override
		public void run() {
			super.run();
			do {
				try {
					// An interrupt during this sleep lands in the catch and ends the loop before
					// any message is posted.
					Thread.sleep(2000);
					Message m = new Message();
					m.what = GUI_NOTIFY;
					mHandler.sendMessage(m);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (!Thread.interrupted());
		}
		
	}
}
