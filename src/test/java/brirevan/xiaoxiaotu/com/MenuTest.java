/*
 * Robolectric tests of how the app's screens connect: the splash hands off to the main menu, each
 * menu button starts its screen or quits, and the menu music follows the activity lifecycle.
 * PlayTest and ScoreTest reuse the static helpers addSounds and open. setUp runs addSounds before
 * each test, so every player the app makes lands in players. music() takes the newest player,
 * which is the menu music right after the menu starts.
 */
package brirevan.xiaoxiaotu.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, the main menu, how to play and about, as the app joins them
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Every MediaPlayer made during this test, in order of creation, filled by the create listener
	 * that addSounds sets.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The host registers the app's sounds, and keeps each player the app makes */
	static void addSounds(List<MediaPlayer> players) {
		// Each raw sound is registered under its android.resource URI with a 1000 ms duration and
		// no preparation delay, because ShadowMediaPlayer rejects a data source that has no media
		// info.
		for (int id : new int[] {R.raw.ogg1, R.raw.ogg2})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://brirevan.xiaoxiaotu.com/" + id),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The create listener is one static hook on ShadowMediaPlayer, so setting it here routes
		// the players made in this test into this test's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The activity that the intent names, started as the app asks */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		assertNotNull(intent);
		// Comparing the full class name makes a click that started the wrong screen fail here, not
		// at a later step.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Before
	public void setUp() {
		addSounds(players);
	}

	private MediaPlayer music() {
		// Throws an index error if no player has been made yet.
		return players.get(players.size() - 1);
	}

	private MainScreen mainScreen() {
		return Robolectric.buildActivity(MainScreen.class).setup().get();
	}

	/** The screen that the splash opens within the given time, or null */
	private Intent afterSplash(LogoScreen logo, int millis) throws InterruptedException {
		// peek does not consume the intent, so the poll can look at it again and again; get then
		// takes it, or gives null if the wait ran out.
		PlayTest.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null, millis);
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void startShowsSplashThenMainScreenWithLoopingMusic() throws Exception {
		LogoScreen logo = Robolectric.buildActivity(LogoScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// After the main looper has run the work that is due, the splash must still be showing.
		assertFalse(logo.isFinishing());
		Intent next = afterSplash(logo, 5000);
		assertTrue(logo.isFinishing());
		open(MainScreen.class, next);
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());
	}

	@Test
	public void menuStartsEachScreenAndQuits() {
		MainScreen main = mainScreen();
		main.findViewById(R.id.menu2).performClick();
		assertEquals(HowScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu3).performClick();
		Intent score = shadowOf(main).getNextStartedActivity();
		assertEquals(ScoreScreen.class.getName(), score.getComponent().getClassName());
		// No game was played before opening scores from the menu, so the score screen is asked to
		// show a time of 0.
		assertEquals(0, score.getExtras().getInt("STR_TIME", -1));
		main.findViewById(R.id.menu4).performClick();
		assertEquals(AboutScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening how-to, scores and about leaves the menu music playing; only starting the game
		// stops it.
		assertTrue(music().isPlaying());

		main.findViewById(R.id.menu1).performClick();
		assertEquals(PlayScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(music().isPlaying());

		// A fresh menu is built because the first menu's music is stopped. Its player is taken
		// before the quit click so the test can check that this player is released.
		main = mainScreen();
		MediaPlayer music = music();
		main.findViewById(R.id.menu5).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheSplashOpensNoMenuUntilItComesBack() throws Exception {
		ActivityController<LogoScreen> logo = Robolectric.buildActivity(LogoScreen.class).setup();
		logo.pause().stop();
		// While stopped, the splash starts nothing for 2.5 s; after restart and resume it opens
		// the menu within 5 s.
		assertNull(afterSplash(logo.get(), 2500));
		logo.restart().resume();
		assertNotNull(afterSplash(logo.get(), 5000));
	}

	@Test
	public void leavingTheMenuStopsItsMusicUntilItComesBack() {
		ActivityController<MainScreen> menu = Robolectric.buildActivity(MainScreen.class).setup();
		MediaPlayer music = music();
		menu.pause().stop();
		assertFalse(music.isPlaying());
		menu.restart().resume();
		// After coming back, the newest player is playing; destroying the menu then leaves that
		// player released.
		assertTrue(music().isPlaying());
		menu.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music()).getState());
	}

	@Test
	public void howToPlayClosesOnTap() {
		MainScreen main = mainScreen();
		main.findViewById(R.id.menu2).performClick();
		HowScreen how = open(HowScreen.class, shadowOf(main).getNextStartedActivity()).get();
		assertFalse(how.isFinishing());
		how.findViewById(R.id.how_to_lay).performClick();
		assertTrue(how.isFinishing());
	}

	@Test
	public void aboutClosesOnTap() {
		MainScreen main = mainScreen();
		main.findViewById(R.id.menu4).performClick();
		AboutScreen about = open(AboutScreen.class, shadowOf(main).getNextStartedActivity()).get();
		assertFalse(about.isFinishing());
		about.findViewById(R.id.aboutscreen_lay).performClick();
		assertTrue(about.isFinishing());
	}
}
