/*
 * Main menu: five image buttons share one click listener that opens the play, how-to, score or
 * about screen, or finishes the menu. A looping MediaPlayer plays background music. It is created
 * in onCreate, recreated and started in onResume when it is not playing, stopped in onPause and
 * released in onDestroy. Starting a game stops the music first.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.youmi.android.AdManager;

/**
 * Game main menu Ui
 */
public class MainScreen extends Activity {
	private MediaPlayer mMediaPlayer ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		findWidgets();
		playSoundEffect();
	}
	
	private void playSoundEffect() {
		// Created but not started here; onResume, which follows onCreate, finds it not playing,
		// releases it and starts a new one.
		mMediaPlayer = MediaPlayer.create(this, R.raw.ogg2);
		mMediaPlayer.setLooping(true);
	     
	}

	private void findWidgets() {
		ImageView img1 = (ImageView) findViewById(R.id.menu1);
		ImageView img2 = (ImageView) findViewById(R.id.menu2);
		ImageView img3 = (ImageView) findViewById(R.id.menu3);
		ImageView img4 = (ImageView) findViewById(R.id.menu4);
		ImageView img5 = (ImageView) findViewById(R.id.menu5);
		
		img1.setOnClickListener(menuClicked);
		img2.setOnClickListener(menuClicked);
		img3.setOnClickListener(menuClicked);
		img4.setOnClickListener(menuClicked);
		img5.setOnClickListener(menuClicked);
		
	}

	View.OnClickListener menuClicked = new  View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.menu1:
				if(mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				Intent i = new Intent();
				i.setClass(MainScreen.this, PlayScreen.class);
				startActivity(i);
				break;
			case R.id.menu2:
				i = new Intent();
				i.setClass(MainScreen.this, HowScreen.class);
				startActivity(i);
				break;
			case R.id.menu3:
				i = new Intent();
				Bundle bundle = new Bundle();
				// The score screen opened from the menu gets a time of 0, whereas PlayScreen
				// passes its elapsed time under the same "STR_TIME" key.
				bundle.putInt("STR_TIME", 0);
				i.putExtras(bundle);
				i.setClass(MainScreen.this, ScoreScreen.class);
				startActivity(i);
				break;
			case R.id.menu4:
				i = new Intent();
				i.setClass(MainScreen.this, AboutScreen.class);
				startActivity(i);
				break;
			case R.id.menu5:
				exitApp();
				break;
			default:
			}
		}
		
	};
	
	public void onResume() {
		// A stopped MediaPlayer cannot be started again without being prepared, so the old player
		// is released and a fresh one is created and started.
		if(!mMediaPlayer.isPlaying())
		{
			mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(MainScreen.this, R.raw.ogg2);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
		super.onResume();
	}

	public void onPause() {
		if(mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
		super.onPause();
	}

	public void onDestroy() {
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}

	private void exitApp() {
		if(mMediaPlayer.isPlaying())
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		finish();
	}
	
    static {
       // Runs once when the class is initialized, before the first instance of the activity is
       // created.
       AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false,
             "1.0cn");
    }
}
