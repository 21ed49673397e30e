/*
 * Robolectric tests of the leaderboard screen against a local ScoreServer. Each test starts a new
 * server, so no scores carry over from one test to the next. The screen is opened either from the
 * menu (time 0) or by an intent with a given STR_TIME. answer then waits for the first result: a
 * bound list, or the toast shown when nothing comes back. The player's name and last posted score
 * persist in the APPAT_PARMS shared preferences.
 */
package brirevan.xiaoxiaotu.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brirevan.xiaoxiaotu.com.node.AppAtLibrary;
import net.appat.api.ScoreServer;

/**
 * The leaderboard, talking over HTTP to the score server stand-in through the JVM's proxy settings
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private ScoreServer server;

	@Before
	public void setUp() throws Exception {
		// The menu plays music, so its sounds are registered; no test here checks players, so the
		// list is dropped.
		MenuTest.addSounds(new ArrayList<MediaPlayer>());
		// Port 0 lets the system choose a free port, which getPort then reports for the proxy
		// settings.
		server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		// Clearing the proxy keeps later tests in this JVM from routing HTTP to a server that has
		// stopped.
		System.clearProperty("http.proxyPort");
	}

	private ScoreScreen fromMenu() {
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		main.findViewById(R.id.menu3).performClick();
		return MenuTest.open(ScoreScreen.class, shadowOf(main).getNextStartedActivity()).get();
	}

	private ScoreScreen withTime(int time) {
		// The intent must name ScoreScreen for open's check to pass; the time goes under the
		// STR_TIME key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreScreen.class);
		Bundle bundle = new Bundle();
		bundle.putInt("STR_TIME", time);
		intent.putExtras(bundle);
		return MenuTest.open(ScoreScreen.class, intent).get();
	}

	/** Waits for the server's answer: the list bound, or the toast */
	private ListAdapter answer(ScoreScreen score) throws InterruptedException {
		ListView list = (ListView) score.findViewById(R.id.appat_score_list);
		PlayTest.waitFor(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null, 10000);
		// Null here means the toast came first, or that neither came within 10 s.
		return list.getAdapter();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void leaderboardShowsTheServersScoresHighestFirst() throws Exception {
		AppAtLibrary.getXmlStringSuffix(AppAtLibrary.postGSLString("CN", "id1", "Ann", "30", "12-01"));
		// These calls leave the server holding Ann at 30 and Bob at 45 before the screen asks for
		// the list.
		AppAtLibrary.getXmlStringSuffix(AppAtLibrary.postGSLString("FR", "id2", "Bob", "45", "12-02"));
		ScoreScreen score = fromMenu();
		assertEquals("My Score: 0", ((TextView) score.findViewById(R.id.txt_score_gsl)).getText().toString());
		// With no saved name the button shows My_Name, and opened from the menu the score is 0.
		assertEquals("My_Name", ((Button) score.findViewById(R.id.btn_name)).getText().toString());
		ListAdapter adapter = answer(score);
		assertEquals(2, adapter.getCount());
		ListView list = (ListView) score.findViewById(R.id.appat_score_list);
		View first = adapter.getView(0, null, list);
		View second = adapter.getView(1, null, list);
		assertEquals("Bob", text(first, R.id.gsl_nickname));
		assertEquals("12-02", text(first, R.id.gsl_date));
		assertEquals("FR", text(first, R.id.ris_country));
		assertEquals("45", text(first, R.id.ris_score));
		assertEquals("Ann", text(second, R.id.gsl_nickname));
		// Row backgrounds alternate from the top: light gray for row 0, white for row 1.
		assertEquals(Color.LTGRAY, ((ColorDrawable) first.findViewById(R.id.score_lay_bg).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) second.findViewById(R.id.score_lay_bg).getBackground()).getColor());
	}

	@Test
	public void noScoresOrNoAnswerShowsToast() throws Exception {
		ScoreScreen score = fromMenu();
		assertNull(answer(score));
		assertEquals(score.getString(R.string.s8), ShadowToast.getTextOfLatestToast());

		// Second case: with the server stopped no answer comes, and the same s8 toast is shown.
		server.stop();
		// Reset so the toast checked next comes from the second screen, not the first.
		ShadowToast.reset();
		score = fromMenu();
		assertNull(answer(score));
		assertEquals(score.getString(R.string.s8), ShadowToast.getTextOfLatestToast());
	}

	private void giveName(ScoreScreen score, String name) {
		score.findViewById(R.id.btn_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the dialog's positive button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playerNameIsKeptAndEmptyFallsBack() throws Exception {
		ScoreScreen score = fromMenu();
		// The first list load is awaited before the name dialog is used.
		answer(score);
		giveName(score, " Tu ");
		assertEquals("Tu", ((Button) score.findViewById(R.id.btn_name)).getText().toString());
		assertEquals("Tu", score.getSharedPreferences("APPAT_PARMS", Context.MODE_PRIVATE).getString("NICK_NAME", ""));
		score = fromMenu();
		assertEquals("Tu", ((Button) score.findViewById(R.id.btn_name)).getText().toString());

		answer(score);
		// Blank input, here two spaces, counts as empty once trimmed and falls back to My_Name.
		giveName(score, "  ");
		assertEquals("Empty input, set as My_Name", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postScoreSendsItAndShowsTheListBack() throws Exception {
		ScoreScreen score = withTime(42);
		assertEquals("My Score: 42", ((TextView) score.findViewById(R.id.txt_score_gsl)).getText().toString());
		answer(score);
		// The name holds XML special characters and must come back unchanged after the round trip.
		giveName(score, "Tu<&>");
		// The first load found no scores and left a toast; resetting it makes answer wait for the
		// result of the post itself.
		ShadowToast.reset();
		score.findViewById(R.id.btn_post).performClick();
		ListAdapter adapter = answer(score);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, (ListView) score.findViewById(R.id.appat_score_list));
		assertEquals("Tu<&>", text(row, R.id.gsl_nickname));
		assertEquals("42", text(row, R.id.ris_score));
		assertEquals("US", text(row, R.id.ris_country));
		// Posting also saves the score, as text, under MY_SCORE.
		assertEquals("42", score.getSharedPreferences("APPAT_PARMS", Context.MODE_PRIVATE).getString("MY_SCORE", ""));
	}
}
