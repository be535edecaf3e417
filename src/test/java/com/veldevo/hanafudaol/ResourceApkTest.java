/*
 * Inflates the option layout by its R id and checks three things: the views OptionDialog looks up
 * exist, they have the types it casts them to, and the take-over button's text matches both the
 * string resource and its entry in the source strings.xml.
 */
package com.veldevo.hanafudaol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The aapt-built resource apk is what the app sees, with the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceApkTest {
	@Test
	public void optionLayoutAndItsStringsResolveByTheCommittedRIds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null root leaves the inflated view unattached to any parent.
		View view = LayoutInflater.from(context).inflate(R.layout.option_au, null);
		// the casts OptionDialog makes
		assertNotNull((TextView) view.findViewById(R.id.label_userid_core));
		assertNotNull((SeekBar) view.findViewById(R.id.volume_seek_bar));
		assertNotNull((ToggleButton) view.findViewById(R.id.open_tournament_entry_toggle));
		// The cast throws ClassCastException if the view is not a Button.
		Button takeOver = (Button) view.findViewById(R.id.inheriting_button);

		String text = context.getString(R.string.inheriting_button);
		assertEquals(text, takeOver.getText().toString());
		// The relative path resolves against the test run's working directory. Reading as UTF-8
		// keeps non-ASCII text intact for the comparison.
		String values = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		// The text is the failure message, so a mismatch shows the string that was looked for.
		assertTrue(text, values.contains("<string name=\"inheriting_button\">" + text + "</string>"));
	}
}
