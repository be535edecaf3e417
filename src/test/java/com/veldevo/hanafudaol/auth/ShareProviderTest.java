/*
 * Exercises ShareProvider through a ContentResolver. One test inserts, updates and deletes a UUID
 * row. The other checks that an insert naming an unknown column returns no Uri and adds no row.
 * setUp registers the provider before each test, and readUuids lists the UUID column of every row.
 */
package com.veldevo.hanafudaol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the shared UUID table that sister apps read and write through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Registering under AUTHORITY routes resolver calls on USERDATA.CONTENT_URI to this
		// provider.
		Robolectric.setupContentProvider(ShareProvider.class, ShareProvider.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private String[] readUuids() {
		Cursor c = resolver.query(ShareProvider.USERDATA.CONTENT_URI,
				new String[] { ShareProvider.USERDATA.Columns.ID, ShareProvider.USERDATA.Columns.UUID }, null, null, null);
		// Sized by getCount, so each row the cursor visits has a slot. Index 1 is UUID because the
		// projection lists ID first.
		String[] ret = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ret[i] = c.getString(1);
		}
		c.close();
		return ret;
	}

	@Test
	public void insertQueryUpdateDelete() {
		ContentValues values = new ContentValues();
		values.put(ShareProvider.USERDATA.Columns.UUID, "uuid-1");
		Uri row = resolver.insert(ShareProvider.USERDATA.CONTENT_URI, values);
		assertNotNull(row);
		// The new row's id is the Uri's last segment. update and delete pass it as the only
		// selection argument, with a null selection.
		String id = row.getLastPathSegment();
		assertEquals("uuid-1", readUuids()[0]);

		values.put(ShareProvider.USERDATA.Columns.UUID, "uuid-2");
		// Exactly one row must change.
		assertEquals(1, resolver.update(ShareProvider.USERDATA.CONTENT_URI, values, null, new String[] { id }));
		assertEquals("uuid-2", readUuids()[0]);

		assertEquals(1, resolver.delete(ShareProvider.USERDATA.CONTENT_URI, null, new String[] { id }));
		assertEquals(0, readUuids().length);
	}

	@Test
	public void insertOfUnknownColumnGivesNoUriAndNoRow() {
		ContentValues values = new ContentValues();
		values.put("no_such_column", "x");
		assertNull(resolver.insert(ShareProvider.USERDATA.CONTENT_URI, values));
		assertEquals(0, readUuids().length);
		// The table is empty here, so deleting id 99 removes nothing.
		assertTrue(resolver.delete(ShareProvider.USERDATA.CONTENT_URI, null, new String[] { "99" }) == 0);
	}
}
