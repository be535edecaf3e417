package com.veldevo.hanafudaol.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J16: the title's OPTION dialog shows the user ID; its volume bar and toggles change the settings, which
 * hold after the app starts again (no entry asked at login with the tournament toggle off); its take-over, mail and
 * how-to-play buttons lead on to their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	/** OPTION on the title footer (non-member); the dialog it opens. */
	private Dialog openOptions() {
		app.exec("tap 576 1080");
		assertTrue(app.device.waitUntil(() -> app.device.dialog() != null
				&& app.device.dialog().findViewById(R.id.label_userid_core) != null, 120));
		return app.device.dialog();
	}

	private void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		app.device.idleMain();
		app.exec("wait 5");
	}

	@Test
	public void settingsHoldAfterRestartAndButtonsLeadOn() throws Exception {
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");

		Dialog options = openOptions();
		assertEquals("1001", ((TextView) options.findViewById(R.id.label_userid_core)).getText().toString());
		AudioManager audio = (AudioManager) app.device.activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		((SeekBar) options.findViewById(R.id.volume_seek_bar)).setProgress(volume);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		for (int id : new int[] {R.id.bgm_button, R.id.se_button, R.id.vibration_button, R.id.open_tournament_entry_toggle}) {
			click(options, id);
		}
		GameSettings settings = GameContext.get().getGameSettings();
		assertFalse(settings.isBgmValid() || settings.isSeValid() || settings.isVibrationValid()
				|| settings.isAutoPrizeShowValid());
		click(options, R.id.dialog_positivebutton);
		assertNull(app.device.dialog());

		// started again: read back from the settings file; the entry is not asked at login
		app.restart();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.device.waitUntil(() -> GameContext.get().getLoginItemCheck().isCheckFinished(), 600));
		app.exec("wait 30");
		assertNull(app.device.dialog());
		options = openOptions();
		for (int id : new int[] {R.id.bgm_button, R.id.se_button, R.id.vibration_button, R.id.open_tournament_entry_toggle}) {
			assertFalse(((ToggleButton) options.findViewById(id)).isChecked());
		}
		assertEquals(volume, ((SeekBar) options.findViewById(R.id.volume_seek_bar)).getProgress());

		// take-over: its choice dialog
		click(options, R.id.inheriting_button);
		assertTrue(app.device.waitUntil(() -> app.device.dialog() != null
				&& app.device.dialog().findViewById(R.id.issue_code_button) != null, 60));
		click(app.device.dialog(), R.id.close_takeover_button);
		app.exec("wait 10");
		// mail: the entry dialog asking the mail
		click(openOptions(), R.id.input_address_button);
		assertTrue(app.device.waitUntil(() -> app.device.dialog() != null
				&& app.device.dialog().findViewById(R.id.mailEdit) != null, 60));
		click(app.device.dialog(), R.id.closeButton);
		app.exec("wait 10");
		// how to play
		Dialog options2 = openOptions();
		app.exec("wait 30"); // the title takes no action within 300 ms of a touch
		click(options2, R.id.button_howtoplay);
		assertTrue(app.device.waitUntil(() -> HowToPlayView.get().isShowing(), 120));
		assertNull(app.device.dialog());
	}
}
