/*
 * Drives the tournament name and mail dialog directly in the fixture's activity. A prize info
 * answer with an empty mail and force_name_change 1 sets the state the dialog is opened from. The
 * test then fills both fields and presses save over and over: each bad name must put its own
 * warning text in nameWarning, each bad mail its own in mailWarning, and onFinish must not fire
 * until a good pair is saved.
 */
package com.veldevo.hanafudaol.prize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.JsonReader;
import com.veldevo.hanafudaol.AppFixture;
import com.veldevo.hanafudaol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the entry dialog's name and mail checks, each failure with its own warning. */
@RunWith(RobolectricTestRunner.class)
public class NameAndMailDialogTest {
	/**
	 * Set only after the dialog exists; press relies on all three.
	 */
	private EditText name;
	private EditText mail;
	private Button save;

	/**
	 * Save checks both fields, so each bad name is paired with a good mail and each bad mail with
	 * a good name, leaving one check able to fail.
	 */
	private void press(String nameText, String mailText) {
		name.setText(nameText);
		mail.setText(mailText);
		save.performClick();
	}

	@Test
	public void eachBadNameOrMailShowsItsWarningAndAGoodEntryFinishes() throws Exception {
		AppFixture app = new AppFixture();
		// a prize info answer saying no name is registered and no mail is stored
		PrizeManager.get().onApplyPrizeGetInfo(new JsonReader().parse("{\"flag\":0,\"title\":\"\",\"body\":\"\","
				+ "\"entry_url\":\"\",\"tournament_type\":1,\"start_at\":\"\",\"end_at\":\"\",\"mail\":\"\",\"force_name_change\":1}"), "");
		NameAndMailDialog.initialize(app.activity.handler, app.activity);
		final int[] finished = {-1};
		NameAndMailDialog.createAndShowRegistNameAndMailDialog(NameAndMailDialog.EDIT_DIALOG_TYPE_TOURNAMENT_NAME_EMAIL,
				new NameAndMailEditListener() {
					public void onCancel(int showType) {
					}

					public void onFinish(int showType) {
						finished[0] = showType;
					}
				});
		// The dialog is shown through the main looper, so the looper is run idle before getDialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = NameAndMailDialog.getDialog();
		name = dialog.findViewById(R.id.nameEdit);
		mail = dialog.findViewById(R.id.mailEdit);
		save = dialog.findViewById(R.id.set_code_button);
		TextView nameWarning = dialog.findViewById(R.id.nameWarning);
		TextView mailWarning = dialog.findViewById(R.id.mailWarning);

		// The limit counts a single-byte character as 1 unit and a double-byte one as 2: 15
		// single-byte units are refused here, while 7 double-byte characters, 14 units, pass
		// below.
		String[][] badNames = {
				{"", app.activity.getString(R.string.name_warning_no_input)},
				{"abcdefghijklmno", app.activity.getString(R.string.name_warning_over_limit)},  // 15 single-byte units
				{"ゲスト12", app.activity.getString(R.string.name_warning_not_guest)},
				{"ｹﾞｽﾄ3", app.activity.getString(R.string.name_warning_not_guest)}};
		for (String[] c : badNames) {
			press(c[0], "hanako@example.com");
			assertEquals(c[0], c[1], nameWarning.getText().toString());
			assertEquals(0xffff0000, nameWarning.getCurrentTextColor());
		}
		String[][] badMails = {
				{"", app.activity.getString(R.string.mail_warning_no_input)},
				{"hanako.example.com", app.activity.getString(R.string.mail_warning)},
				{"hana..ko@example.com", app.activity.getString(R.string.mail_warning)},
				{"hanako@example", app.activity.getString(R.string.mail_warning)},
				{"hanako@example.com@x", app.activity.getString(R.string.mail_warning)}};
		for (String[] c : badMails) {
			press("はなこ", c[0]);
			assertEquals(c[0], c[1], mailWarning.getText().toString());
		}
		// finished starts at -1, so any onFinish call would change it.
		assertEquals("no bad entry finishes", -1, finished[0]);

		press("はなふだたろう", "hanako@example.com");  // 7 double-byte characters: 14 units
		assertEquals(NameAndMailDialog.EDIT_DIALOG_TYPE_TOURNAMENT_NAME_EMAIL, finished[0]);
		assertEquals("はなふだたろう", NameAndMailDialog.getInputName());
		assertEquals("hanako@example.com", NameAndMailDialog.getInputMailAddress());
	}
}
