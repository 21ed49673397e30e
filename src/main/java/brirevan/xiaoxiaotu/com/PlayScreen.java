/*
 * A falling-ball game: a ball drops down the screen, an upward fling lifts it, and once it passes
 * a dead line a dialog offers retry, scores or going back. Worker threads sleep and post message
 * codes to mHandler: a fall step every 500 ms, a time tick every second and bonus-text frames
 * every 100 ms. handleMessage does all drawing and view updates on the UI thread. Game state lives
 * in int fields shared by these handlers, and the time thread also writes speed, bonus and time
 * itself. destroyAllThread stops the fall and time threads on pause, back and game over, and
 * onResume restarts them only if the ball has not passed the line.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.youmi.android.AdManager;

/**
 * The main play Ui of the game
 */
public class PlayScreen extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	private static final String STR_BONUS = "Bonus: ";
	private static final String STR_TIME = "Time: ";
	private static final int MOVE_BALL = 0x2112;
	private static final int BONUS_MOVEUP = 0x2049;
	private static final int BONUS_UPDATE = 0x2229;
	private static final int LIFE_TIME = 0x2145;
	/**
	 * Pixel width assumed for the ball bitmap; used only to centre the ball horizontally.
	 */
	private static final int BALL_SIZE = 128;
	/**
	 * Starting baseline y of the rising bonus text inside its 80-pixel-wide bitmap.
	 */
	private static final int BONUS_GROUND = 250;
	private static final float FLING_MIN_DISTANCE = 100;
	private static final float FLING_MIN_VELOCITY = 120;
	private GestureDetector detector;
	private RelativeLayout lay;
	private ImageView imgBall;
	private ImageView imgBonus;
	private TextView txtTime;
	/**
	 * Pixels the ball drops per fall tick; a fling lifts it by twice this. It comes from
	 * getRandomNumber: 1 to 9 at start and on retry, and 3 to 27 after each bonus.
	 */
	private int intFallingSpeed = 0;
	private int intTime = 1;
	private int intBonus = 0;
	/**
	 * Defaults only; getScreenSize replaces height, width, left and dead line in onCreate.
	 */
	private int intHeight = 480;
	private int intWidth = 320;
	/**
	 * intLeft is the fixed x of the ball and intTop the current y of its top edge.
	 */
	private int intLeft = 0;
	private int intTop = 0;
	/**
	 * Current baseline of the bonus text, counting down by 20 from BONUS_GROUND.
	 */
	private int intFlying = 0;
	private MediaPlayer mediaPlayer ;
	private Bitmap bmpCurrentBall ;
	private Paint paint ;
	private int intDeadLine = 300;
	/**
	 * True while the bonus text is rising, so a new bonus does not restart the sound or start a
	 * second animation thread.
	 */
	private boolean bFlying = false;
	private Handler mHandler ;
	/**
	 * mThread drives falls, tThread drives time ticks and bThread drives bonus frames; each is
	 * null when it is not running.
	 */
	private Thread mThread ;
	private Thread tThread ;
	private Thread bThread;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		getScreenSize();

		detector = new GestureDetector(this);
		lay = (RelativeLayout) findViewById(R.id.lay_main); 
		// onDown returns false, so the detector leaves the down event unhandled; being
		// long-clickable lets the layout claim that event itself, so the later move and up events
		// still arrive and a fling can be detected.
		lay.setLongClickable(true);
		lay.setOnTouchListener(this);
		imgBall = (ImageView) findViewById(R.id.img_target);
		imgBonus = (ImageView) findViewById(R.id.img_bonus);
		txtTime = (TextView) findViewById(R.id.txt_time);
		bmpCurrentBall = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball_black);
		intFallingSpeed = getRandomNumber();
		
		paint =  new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(72);
		paint.setColor(Color.RED);
		
		mediaPlayer = new MediaPlayer();
		startGame();
	}
	
	/**
	 * Creates the handler that maps each message code to its UI update, then starts the fall and
	 * time threads; the bonus thread is started only by updateBonusText.
	 */
	private void startGame(){
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what)
					{
					case MOVE_BALL:
						fallingTheBall();
						break;
					case LIFE_TIME:
						updateTime();
						break;
					case BONUS_MOVEUP:
						flyingBonusText();
						break;
					case BONUS_UPDATE:
						updateBonusText();
						break;
					}
				super.handleMessage(msg);
				}
			};
		mThread = new MovingThread();
		mThread.start();
		tThread = new LifeTimeThread();
		tThread.start();
	}
	
	@Override
	protected void onPause() {
		destroyAllThread();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On first start onCreate has already set mThread, so nothing doubles. After a pause
		// mThread is null, and a lost game (ball past the line) is left to its dialog rather than
		// restarted.
		if(mThread == null && intTop <= intDeadLine)
			startGame();
	}
	
	private void fallingTheBall(){
		Bitmap bmpBg = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmpBg);
		intTop += intFallingSpeed;
		cv.drawBitmap(bmpCurrentBall, intLeft, intTop, null);
		BitmapDrawable bmd = new BitmapDrawable(bmpBg);
		imgBall.setBackgroundDrawable(bmd);
		judgeTheResult();
	}
	
	private void liftTheBall(){
		Bitmap bmpBg = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmpBg);
		intTop -= intFallingSpeed * 2;
		cv.drawBitmap(bmpCurrentBall, intLeft, intTop, null);
		BitmapDrawable bmd = new BitmapDrawable(bmpBg);
		imgBall.setBackgroundDrawable(bmd);
	}
	/**
	 * Each frame draws "+bonus" 20 pixels higher. From 250 the baselines go 230, 210, ... 10, -10,
	 * and only after -10 does the check pass, so the text rises over 13 frames, about 1.3 seconds.
	 */
	private void flyingBonusText(){
		Bitmap bmpBg = Bitmap.createBitmap(80, intHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmpBg);
		intFlying -= 20;
		cv.drawText("+" + intBonus, 0, intFlying, paint);
		BitmapDrawable bmd = new BitmapDrawable(bmpBg);
		imgBonus.setBackgroundDrawable(bmd);
		if(intFlying < 10){
			bFlying = false;
			// Drops frames already queued so none redraws after the animation ends, then stops the
			// bonus thread.
			mHandler.removeMessages(BONUS_MOVEUP);
			if(bThread != null && !bThread.isInterrupted())
				bThread.interrupt();
			bThread = null;
		}
	}
	/**
	 * Shows the bonus total and, unless the text is already rising, plays the bonus sound and
	 * starts the rising text; a retry calls this with intBonus 0, so it can show a rising "+0".
	 */
	private void updateBonusText(){
		TextView txtBonus = (TextView) findViewById(R.id.txt_bonus);
		txtBonus.setText(STR_BONUS + intBonus);
		if(!bFlying){
			// The first release frees the empty player made in onCreate; each later one frees the
			// previous bonus sound's player.
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(PlayScreen.this, R.raw.ogg1);
			mediaPlayer.start();
			bFlying = true;
			intFlying = BONUS_GROUND;
			bThread = new BonusMovingThread();
			bThread.start();
		}
	}
	/**
	 * The threads are stopped before the dialog, so no further ticks move the ball while it is
	 * shown; the title is formatted with the elapsed intTime.
	 */
	private void judgeTheResult(){
		if(intTop > intDeadLine){
			ShowLog("Game failured...");
	        destroyAllThread();
	        new AlertDialog.Builder(PlayScreen.this).setTitle( 
	                getString(R.string.g2, intTime)).setMessage(getString(R.string.g3)).
	                	setIcon(R.drawable.icon_small)
                        .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener()
                        { 
                            public void onClick(DialogInterface dialog, int which)
                            { 
                                continuePlaying();
                            } 
                        }) 
                        .setNeutralButton(R.string.dialog_score, new DialogInterface.OnClickListener()
                        { 
                            public void onClick(DialogInterface dialog, int whichButton)
                            { 
                                enterScoreScreen();
                            } 
                        }) 
                        .setNegativeButton(R.string.dialog_back, new DialogInterface.OnClickListener()
                        { 
                            public void onClick(DialogInterface dialog, int which)
                            { 
                                backToMainMenu(); 
                            } 
                        })
                        .show(); 
		}
	}
	/**
	 * Resets position, bonus, time and speed, then draws the first fall step, so the ball starts
	 * at y equal to the new speed. It starts new threads directly and keeps the existing mHandler.
	 */
	private void continuePlaying() {
		intTop = 0;
		intBonus = 0;
		intTime = 0;
		intFallingSpeed = getRandomNumber();
		txtTime.setText("0");
        lay.setBackgroundResource(R.drawable.bg1);
        updateBonusText();
        fallingTheBall();
		mThread = new MovingThread();
		mThread.start();
		tThread = new LifeTimeThread();
		tThread.start();
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		// Only upward flings count: start y minus end y must exceed 100 pixels and the vertical
		// speed must exceed 120. A swipe from y=400 to y=250 gives 150 and lifts the ball.
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE 
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY){ 
			if(intTop > 0)
				liftTheBall();
		}
		return false;
	}
	/**
	 * Adds a second and picks the ball colour and background from the elapsed time. The ball
	 * cycles black, blue, red every 120 ticks, and the background steps through five images every
	 * 300. At 650, 650/120=5 and 5%3=2 give red, and 650/300=2 gives bg3.
	 */
	private void updateTime() {
		intTime ++;
		txtTime.setText(STR_TIME + intTime);
		int intRes = intTime/120 % 3;
		if(intRes == 0)
			bmpCurrentBall = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball_black);
		else if(intRes == 1)
			bmpCurrentBall = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball_blue);
		else if(intRes == 2)
			bmpCurrentBall = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball_red);
		
		intRes = intTime/300 % 5;
		if(intRes == 0)
			lay.setBackgroundResource(R.drawable.bg1);
		else if(intRes == 1)
			lay.setBackgroundResource(R.drawable.bg2);
		else if(intRes == 2)
			lay.setBackgroundResource(R.drawable.bg3);
		else if(intRes == 3)
			lay.setBackgroundResource(R.drawable.bg4);
		else if(intRes == 4)
			lay.setBackgroundResource(R.drawable.bg5);
	}

	private void getScreenSize() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		intHeight = dm.heightPixels;
		intWidth = dm.widthPixels;
		// Centres the ball; with a width of 480 this gives x=176.
		intLeft = (intWidth- BALL_SIZE)/ 2;
		// Scales a 300-of-480 dead line to the screen: an 800-pixel-high screen gives 500.
		intDeadLine = intHeight*300 / 480;
		ShowLog("Screen height=" + intHeight + ", dead line=" + intDeadLine);
	}
	
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Truncating Math.random()*10 gives 0 to 9; 0 becomes 1, so the result is 1 to 9, with 1 twice
	 * as likely as the others.
	 */
	private int getRandomNumber() {
		int num = (int) (Math.random() * 10);
		if(num == 0) num = 1;
		return num;
	}
	
	private void backToMainMenu() {
		finish();
	}

	private void enterScoreScreen() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// ScoreScreen reads the elapsed time under the same key that MainScreen fills with 0.
		bundle.putInt("STR_TIME", intTime);
		intent.putExtras(bundle);
		intent.setClass(this, ScoreScreen.class);
		startActivity(intent);
		finish();
	}

	private class MovingThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			do {
				try {
					// One fall step per half second, so the ball falls intFallingSpeed pixels
					// every 500 ms.
					Thread.sleep(500);
					Message msgMoveBall = new Message();
					msgMoveBall.what = MOVE_BALL;
					mHandler.sendMessage(msgMoveBall);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (!Thread.interrupted());
		}
	}
	
	private class LifeTimeThread extends Thread{
		@Override
		public void run() {
			super.run();
			do {
				try {
					Thread.sleep(1000);
					Message msgLife = new Message();
					msgLife.what = LIFE_TIME;
					mHandler.sendMessage(msgLife);
					// On multiples of ten, the fall speed is redrawn to 3 to 27, a bonus of 1 to 9
					// is picked, and intTime grows by the bonus less one. Together with the tick's
					// own increment, a bonus of 4 advances the clock by four.
					if(intTime % 10 == 0)
					{
						intFallingSpeed = getRandomNumber() * 3;
						intBonus = getRandomNumber();
						intTime += intBonus - 1;
						Message msgBonus = new Message();
						msgBonus.what = BONUS_UPDATE;
						mHandler.sendMessage(msgBonus);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (!Thread.interrupted());
		}
	}
	private class BonusMovingThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			do {
				try {
					Thread.sleep(100);
					Message msgMoveBonus = new Message();
					msgMoveBonus.what = BONUS_MOVEUP;
					mHandler.sendMessage(msgMoveBonus);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (!Thread.interrupted());
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        // Stops the fall and time threads before finishing, so no queued ticks update views of
	        // a finished activity.
	        destroyAllThread();
			backToMainMenu() ;
		}
		return false;
	}

	/**
	 * Interrupts the fall and time threads, drops their queued messages and nulls both fields;
	 * onResume relies on the null mThread. The bonus thread is left to end through
	 * flyingBonusText.
	 */
	private void destroyAllThread(){
		if(mThread != null && !mThread.isInterrupted()){
			mHandler.removeMessages(MOVE_BALL);	
			mThread.interrupt();
		}
		if(mThread != null)
			mThread = null;
		if(tThread != null && !tThread.isInterrupted()){
			mHandler.removeMessages(LIFE_TIME);			
			tThread.interrupt();
		}
		if(tThread != null)
			tThread = null;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch goes to the gesture detector; its result decides whether the layout's own
		// touch handling also runs.
		return detector.onTouchEvent(event);
	}
	
	protected void ShowToast(String message) {
		Toast.makeText(this, message, 3000).show();
	}
	
	protected void ShowLog(String message) {
		Log.d("***************", message);
	}
	
    static {
       // Same one-time static initialization as in the main menu, run when this class is
       // initialized.
       AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false,
             "1.0cn");
    }
}
