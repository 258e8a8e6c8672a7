/*
 * Runs the contact picker against a fake contacts provider and the test server. The provider is
 * registered under the contacts authority before launch. The screen lists its people under header
 * rows, marks and disables those the server has as invited, and returns the phone of a chosen
 * uninvited one. The test also checks where the address book cache file is written.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.object.PhoneObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The address book with the server's invited list; a chosen contact's phone goes back. */
public class GetContactsActivityTest extends AppTestBase {
	/** The contacts provider with two people. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * The contact list URI gives two people with phones. Any other URI is a phone lookup whose
		 * args[0] is the contact id: id 1 gives 13800000002 and any other id gives 13900001234.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { "1", "李红", 1 });
				c.addRow(new Object[] { "2", "张伟", 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			// args must hold at least one value here, or this line throws.
			c.addRow(new Object[] { "1".equals(args[0]) ? "13800000002" : "13900001234" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void invitedAreMarkedAndChosenPhoneReturns() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		loginWithKey("1");

		GetContactsActivity pick = launch(GetContactsActivity.class);
		ListView list = pick.findViewById(R.id.getcontacts_list);
		// Four rows; the loop below skips the tag-bar headers among them.
		idleUntil(() -> list.getAdapter().getCount() == 4, 10000);
		// the address book is cached in the app's own folder, not on shared storage
		assertTrue(new File(pick.getCacheDir(), "contactlists.cts").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "sytanex/cache/contactlists.cts").exists());
		int chosen = -1;
		for (int i = 0; i < 4; i++) {
			PhoneObject po = (PhoneObject) list.getAdapter().getItem(i);
			if (po.isTagBar) continue;
			// Only 李红 is invited, and only uninvited rows are enabled.
			assertEquals(po.mName, "李红".equals(po.mName), po.isInvited);
			assertEquals(!po.isInvited, list.getAdapter().isEnabled(i));
			// chosen ends as the last uninvited row; with these two people that is 张伟, whose
			// lookup gives 13900001234.
			if (!po.isInvited) chosen = i;
		}
		// Lays the rows out so getChildAt returns a view to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(chosen), chosen, chosen);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("13900001234", shadowOf(pick).getResultIntent().getStringExtra("phone"));
	}
}
