/*
 * Walks two logged-in neighbours through the neighbour list, a neighbour's albums page and the
 * chat screen, and checks both the screens and the rows the in-process server keeps. openChat goes
 * from the list's first row to the albums page, then the owner info page, and comes back to the
 * albums' send button; send types, taps send and waits for the echo. The second test relaunches a
 * chat from its own intent to check that the message time survives a reopen.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;

import java.util.Map;

import server.Server;

public class UserNeighborhoodActivityTest extends UserTestBase {
	/** Two users of one community see each other as neighbours (and their albums' owner pages) and exchange messages both ways. */
	@Test
	public void neighboursExchangeMessages() {
		login("13800000001");
		UserNeighborhoodMessageActivity chat = openChat("楼上李姐");
		send(chat, "梯子在我家，来拿吧");
		assertTrue(text(chat).contains("你好，婴儿车还在吗？"));

		login("13800000002");
		UserNeighborhoodMessageActivity back = openChat("邻居小王");
		// The reply side polls the idle loop for up to ten seconds until the first phone's message
		// shows in its conversation.
		idleUntil(() -> text(back).contains("梯子在我家"), 10000);
		send(back, "好的，谢谢");
		idleUntil(() -> Server.state().find("message", "content", "好的，谢谢") != null, 10000);
		Map<String, String> m = Server.state().find("message", "content", "好的，谢谢");
		// The stored row for the second phone's reply has uid "1" and fid "2", which pins which
		// user each field holds.
		assertEquals("1", m.get("uid"));
		assertEquals("2", m.get("fid"));
	}

	@Test
	public void aReopenedChatStillShowsTheTimeOfItsMessage() {
		login("13800000001");
		UserNeighborhoodMessageActivity chat = openChat("楼上李姐");
		idleUntil(() -> text(chat).contains("你好，婴儿车还在吗？"), 10000);
		assertTrue(showsTime(chat));
		UserNeighborhoodMessageActivity again = launch(chat.getIntent());
		idleUntil(() -> text(again).contains("你好，婴儿车还在吗？"), 10000);
		assertTrue(showsTime(again));
	}

	private UserNeighborhoodMessageActivity openChat(String nickname) {
		UserNeighborhoodActivity list = launch(UserNeighborhoodActivity.class);
		idleUntil(() -> text(list).contains(nickname), 10000);
		ListView lv = list.findViewById(R.id.common_list_view_show);
		// Taps row 0 after waiting only for the nickname, so the wanted neighbour must be the
		// first row of the list.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		UserAlbumsActivity albums = started(UserAlbumsActivity.class);
		idleUntil(() -> text(albums).contains(nickname), 10000);
		albums.findViewById(R.id.user_albums_userimg).performClick();
		UserAlbumOtherInfoActivity info = started(UserAlbumOtherInfoActivity.class);
		WebView web = info.findViewById(R.id.web_browser);
		// The owner page must load a URL naming the uid it was started with.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("c_user&uid=" + info.getIntent().getStringExtra("uid")));
		albums.findViewById(R.id.user_albums_sendmss).performClick();
		return started(UserNeighborhoodMessageActivity.class);
	}

	/** Sends a message and waits until the edit box is emptied and the conversation shows it. */
	private void send(UserNeighborhoodMessageActivity chat, String content) {
		EditText edit = chat.findViewById(R.id.user_neighborhood_message_edit);
		edit.setText(content);
		chat.findViewById(R.id.user_neighborhood_message_send).performClick();
		idleUntil(() -> edit.length() == 0 && text(chat).contains(content), 10000);
	}
}
