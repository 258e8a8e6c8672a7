/*
 * Covers the feedback form: blank and over-long text are refused without writing a row, then text
 * with a photo is accepted and stored with type 4 and an image. commit sets the text, clears
 * toasts and returns the next toast, so each check reads only the reply to its own submission.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.EditText;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserFeedbackActivityTest extends UserTestBase {
	/** Feedback with a photo is sent; empty feedback and feedback over 155 characters are refused. */
	@Test
	public void sendsFeedback() throws Exception {
		login("13800000001");
		UserFeedbackActivity a = launch(UserFeedbackActivity.class);
		// Whitespace-only input counts as empty.
		assertEquals("请输入反馈内容！", commit(a, "   "));
		// 156 characters is one over the 155 limit.
		assertEquals(a.getString(R.string.User_Feedback_Tile_Error), commit(a, "长".repeat(156)));
		assertTrue(Server.state().rows("feedback").isEmpty());

		a.findViewById(R.id.user_feedback_addimg).performClick();
		pickPhoto(a, Color.YELLOW);
		assertEquals(a.getString(R.string.User_Feedback_Success), commit(a, "电梯经常停在顶楼不动"));
		assertTrue(a.isFinishing());
		Map<String, String> f = Server.state().find("feedback", "content", "电梯经常停在顶楼不动");
		assertEquals("4", f.get("type"));
		assertTrue(f.get("img").length() > 0);
	}

	private static String commit(UserFeedbackActivity a, String content) {
		((EditText) a.findViewById(R.id.user_feedback_content)).setText(content);
		ShadowToast.reset();
		a.findViewById(R.id.user_feedback_commit).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}
}
