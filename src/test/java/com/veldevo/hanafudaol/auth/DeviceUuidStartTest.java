package com.veldevo.hanafudaol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J2: the first start makes the device UUID and shares it (this app's provider and a sister app's); the next start
 * finds it in this app's provider; after this app's data is gone, the start takes it back from the sister app.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUuidStartTest {
	private static final String LOGIN = "n_ps/hanafudagdx_all";
	private static final String PACKAGES = "n_ps/app/package_list";
	private static final String TAKEOVER = "n_ps/app/takeover";
	private static final String SISTER = "com.veldevo.sister";
	private final ProgramStart app = new ProgramStart();

	/** A sister app's provider on the same phone, holding at most one UUID. */
	public static class SisterProvider extends ContentProvider {
		static String uuid;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { ShareDbHelper.COLUMN_ID, ShareDbHelper.COLUMN_NAME1 });
			if (uuid != null) c.addRow(new Object[] { 1, uuid });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			uuid = values.getAsString(ShareDbHelper.COLUMN_NAME1);
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			insert(uri, values);
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@After
	public void tearDown() {
		app.end();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static String storedUuid() {
		try (Cursor c = resolver().query(ShareProvider.USERDATA.CONTENT_URI, null, null, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID)) : null;
		}
	}

	private String loginUid() {
		assertTrue(app.device.waitUntil(() -> !app.portal.getRequests(LOGIN).isEmpty(), 3600));
		return app.portal.getRequests(LOGIN).get(0).json.optString("uid");
	}

	@Test
	public void uuidMadeSharedFoundAndTakenBack() throws Exception {
		app.portal = new PortalServer();
		app.portal.addPackage(SISTER);
		Robolectric.setupContentProvider(SisterProvider.class, SISTER + ".shareprovider");

		// first start: package list read, the sister has none, a new UUID is registered and stored in both providers
		app.start();
		String uid = loginUid();
		assertEquals(1, app.portal.getRequests(PACKAGES).size());
		List<PortalServer.Request> takeover = app.portal.getRequests(TAKEOVER);
		assertEquals(1, takeover.size());
		String uuid = takeover.get(0).json.getString("uuid");
		assertEquals(uuid, storedUuid());
		assertEquals(uuid, SisterProvider.uuid);
		assertEquals(uuid, uid);

		// second start: found in this app's provider, no package auth
		app.portal.clearRequests();
		app.restart();
		assertEquals(uuid, loginUid());
		assertTrue(app.portal.getRequests(PACKAGES).isEmpty());
		assertTrue(app.portal.getRequests(TAKEOVER).isEmpty());

		// this app's data gone: the start finds the sister's UUID, makes none and stores it here again
		assertEquals(1, resolver().delete(ShareProvider.USERDATA.CONTENT_URI, null, new String[] { "1" }));
		app.portal.clearRequests();
		app.restart();
		assertEquals(uuid, loginUid());
		assertEquals(1, app.portal.getRequests(PACKAGES).size());
		assertTrue(app.portal.getRequests(TAKEOVER).isEmpty());
		assertEquals(uuid, storedUuid());
	}
}
