/*
 * Robolectric tests of the game screen, which setUp reaches the way a player does, through the
 * menu's first button. The game runs in real time, so the tests sleep and idle the main looper
 * through waitFor. They read PlayScreen's private fields by reflection to see the ball's position
 * (intTop), its step (intFallingSpeed), the dead line, the flight flag and the handler. The
 * game-over tests shrink the screen so the ball reaches the dead line soon.
 */
package brirevan.xiaoxiaotu.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game, started from the main menu; its timing is real, so the tests wait for it
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Kept so the tests and tearDown can drive the game's lifecycle; play is the activity it
	 * built.
	 */
	private ActivityController<PlayScreen> game;
	private PlayScreen play;

	@Before
	public void setUp() {
		MenuTest.addSounds(players);
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		main.findViewById(R.id.menu1).performClick();
		game = MenuTest.open(PlayScreen.class, shadowOf(main).getNextStartedActivity());
		play = game.get();
	}

	/** The game left running would go on showing its dialogs in the next test */
	@After
	public void tearDown() {
		game.pause();
	}

	/**
	 * Polls every 20 ms until done holds or millis have passed. The sleep lets the game's
	 * background work post to the main looper, and idle runs what was posted. It returns the final
	 * check rather than failing, so callers assert on the result. done is checked once more after
	 * the deadline, so a state reached in the last round still counts.
	 */
	static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * Reads a field declared on PlayScreen itself, private ones included; a wrong name becomes an
	 * AssertionError, so the test fails with the cause.
	 */
	private Object value(String name) {
		try {
			java.lang.reflect.Field f = PlayScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(play);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private int field(String name) {
		// An int field comes back boxed as Integer. A static field such as BONUS_MOVEUP is read
		// the same way, and the instance is ignored.
		return (Integer) value(name);
	}

	private String text(int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private AlertDialog gameOver() throws InterruptedException {
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the button's handler posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int titleTime(AlertDialog dialog) {
		// The first run of digits in the title is taken as the time, so a title holding 12 gives
		// 12.
		Matcher m = Pattern.compile("(\\d+)").matcher(shadowOf(dialog).getTitle());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void ballFallsTimeCountsAndBonusComes() throws Exception {
		int speed = field("intFallingSpeed");
		assertTrue(waitFor(() -> field("intTop") > 0, 2000));
		// The ball moves in whole steps. With a step of 5, intTop goes 5, 10, 15, so every reading
		// is a multiple of the step.
		assertEquals(0, field("intTop") % speed);
		assertNotNull(play.findViewById(R.id.img_target).getBackground());
		assertTrue(waitFor(() -> text(R.id.txt_time).equals("Time: 3"), 4000));

		assertTrue(waitFor(() -> text(R.id.txt_bonus).startsWith("Bonus: "), 10000));
		// "Bonus: " is seven characters long, so substring(7) of "Bonus: 4" gives 4.
		int bonus = Integer.parseInt(text(R.id.txt_bonus).substring(7));
		assertTrue(bonus >= 1 && bonus <= 9);
		MediaPlayer sound = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource("android.resource://brirevan.xiaoxiaotu.com/" + R.raw.ogg1),
				shadowOf(sound).getDataSource());
		assertTrue(sound.isPlaying());
		View imgBonus = play.findViewById(R.id.img_bonus);
		assertTrue(waitFor(() -> imgBonus.getBackground() != null, 1000));
		Drawable rising = imgBonus.getBackground();
		// Compared by identity: within 1 s the bonus image must switch to a different Drawable
		// object.
		assertTrue(waitFor(() -> imgBonus.getBackground() != rising, 1000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the bonus releases the player made before it
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());

		// a move-up message sent just before the bonus thread stopped comes after the flight
		assertTrue(waitFor(() -> !(Boolean) value("bFlying"), 3000));
		((Handler) value("mHandler")).sendEmptyMessage(field("BONUS_MOVEUP"));
		// Idling delivers the message on the main looper, so an exception while handling it fails
		// this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingTheGamePausesItUntilItComesBack() throws Exception {
		game.pause().stop();
		int top = field("intTop");
		// While the game is stopped, 1.2 s of sleeping and idling must leave intTop unchanged.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(top, field("intTop"));
		game.restart().resume();
		assertTrue(waitFor(() -> field("intTop") > top, 1000));
	}

	@Test
	public void upwardFlingLiftsTheBall() throws Exception {
		assertTrue(waitFor(() -> field("intTop") > 0, 2000));
		int top = field("intTop");
		View lay = play.findViewById(R.id.lay_main);
		long t = SystemClock.uptimeMillis();
		// All three events share down time t, so they form one gesture; the finger goes from y 400
		// to y 100, which is upward on screen.
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		// An upward fling lifts the ball by two steps: from intTop 60 with a step of 5, it goes to
		// 50.
		assertEquals(top - 2 * field("intFallingSpeed"), field("intTop"));

		// a downward fling does not lift it
		top = field("intTop");
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 100, 250, 0));
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(top, field("intTop"));
	}

	@Test
	public void backKeyLeavesTheGame() throws Exception {
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		String time = text(R.id.txt_time);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// The time label is unchanged after 1.2 s, which shows the timer stopped along with the
		// activity.
		assertEquals(time, text(R.id.txt_time));
	}

	/**
	 * The 80 by 16 dp screen leaves the ball little room, so it passes the dead line well within
	 * gameOver's 15 s.
	 */
	@Test
	@Config(qualifiers = "w80dp-h16dp")
	public void gameOverRetryStartsAgainFromTheTop() throws Exception {
		AlertDialog dialog = gameOver();
		assertTrue(field("intTop") > field("intDeadLine"));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(play.isFinishing());
		// Retry puts the ball back one step below the top and the time text at 0, and the ball
		// starts falling again.
		int top = field("intFallingSpeed");
		assertEquals(top, field("intTop"));
		assertEquals("0", text(R.id.txt_time));
		assertTrue(waitFor(() -> field("intTop") > top, 1000));
	}

	@Test
	@Config(qualifiers = "w80dp-h16dp")
	public void gameOverScoreOpensScoreScreenWithTheTime() throws Exception {
		AlertDialog dialog = gameOver();
		int time = titleTime(dialog);
		// The neutral button finishes the game and passes the time shown in the title to the next
		// screen as STR_TIME.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(play.isFinishing());
		assertEquals(time, shadowOf(play).getNextStartedActivity().getExtras().getInt("STR_TIME", -1));
	}

	@Test
	@Config(qualifiers = "w80dp-h16dp")
	public void gameOverBackClosesTheGame() throws Exception {
		AlertDialog dialog = gameOver();
		// The negative button closes the game without starting another screen.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(play.isFinishing());
		assertNull(shadowOf(play).getNextStartedActivity());
	}
}
