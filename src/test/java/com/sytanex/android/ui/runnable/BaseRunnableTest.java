/*
 * Checks how BaseRunnable.checkError turns the server's response envelope into a handler message.
 * The cases are an empty list, a mapped code, an unknown code with or without codestr, and an
 * expired login that also clears the saved login. Each runnable runs on its own thread, and its
 * callback adds a copy of each message to mGot, which the tests poll from the main thread.
 */
package com.sytanex.android.ui.runnable;

import static org.junit.Assert.*;

import android.os.Message;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodConcernRunnable;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The envelope rules of BaseRunnable.checkError, through real runnables against the server. */
public class BaseRunnableTest extends AppTestBase {
	private final List<Message> mGot = new ArrayList<Message>();

	private Message run(BaseRunnable r) {
		// Starts the runnable off the main thread and waits up to fifteen seconds for its first
		// message; callers clear mGot between runs.
		new Thread((Runnable) r).start();
		idleUntil(() -> !mGot.isEmpty(), 15000);
		return mGot.get(0);
	}

	private CommunityRunnable community() {
		// Message.obtain(msg) copies the message, so its what and obj stay readable even if the
		// original is recycled.
		return new CommunityRunnable(msg -> mGot.add(Message.obtain(msg)));
	}

	@Test
	public void emptyDataAndMappedCode() {
		CommunityRunnable warn = community();
		warn.mCaseType = 2;
		warn.mCid = "2"; // no fee reminder: list false
		Message m = run(warn);
		assertEquals(BaseRunnable.RESULT_EMPTY_DATA, m.what);
		assertEquals(R.string.Common_Net_RequestEmptyData, m.obj);

		mGot.clear();
		CommunityRunnable none = community();
		none.mCaseType = 2; // no cid: 1007
		m = run(none);
		assertEquals(BaseRunnable.RESULT_ERROR_11, m.what);
		assertEquals(R.string.Manange_No_Post_Cid, m.obj);
	}

	@Test
	public void unknownCodeWithAndWithoutCodestr() throws Exception {
		CommunityRunnable r = community();
		assertFalse(r.checkError(new JSONObject("{\"code\":0,\"list\":[1]}")));
		assertTrue(r.checkError(new JSONObject("{\"code\":3001,\"codestr\":\"维护中\"}")));
		assertTrue(r.checkError(new JSONObject("{\"code\":3002}")));
		// Waiting for two messages and reading them in order also shows that the code 0 response
		// posted none, since such a message would sit first.
		idleUntil(() -> mGot.size() == 2, 5000);
		assertEquals(3001, mGot.get(0).what);
		assertEquals("维护中", mGot.get(0).obj);
		assertEquals(BaseRunnable.RESULT_FAIL, mGot.get(1).what);
		assertEquals(R.string.Common_UnKonw_Code_Error, mGot.get(1).obj);
	}

	@Test
	public void notLoggedInLogsOut() {
		ManageData.mConfigObject.bIsLogin = true;
		// A key the server does not accept; the answer must log the app out and blank every saved
		// login field.
		ManageData.mConfigObject.sLoginKey = "expired0key";
		ManageData.mConfigObject.sLoginId = 2;
		ManageData.mConfigObject.myHead = "http://img.example/head.png";
		ManageData.mConfigObject.save();
		NeighborhoodConcernRunnable concern = new NeighborhoodConcernRunnable(msg -> mGot.add(Message.obtain(msg)));
		concern.mLoginkey = ManageData.mConfigObject.sLoginKey;
		concern.mId = "1";
		Message m = run(concern);
		assertEquals(BaseRunnable.RESULT_ERROR_15, m.what);
		assertEquals(R.string.Common_Net_RequestEmptyData, m.obj);
		assertFalse(ManageData.mConfigObject.bIsLogin);
		assertEquals("", ManageData.mConfigObject.sLoginKey);
		assertEquals(0, ManageData.mConfigObject.sLoginId);
		assertEquals("", ManageData.mConfigObject.myHead);
	}
}
