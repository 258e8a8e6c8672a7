package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;

import java.util.Map;

import server.Server;

public class UserNeighborhoodActivityTest extends UserCentreTestBase {
	/** J43: two users of one community see each other as neighbours and exchange messages both ways. */
	@Test
	public void neighboursExchangeMessages() {
		login("13800000001");
		UserNeighborhoodMessageActivity chat = openChat("楼上李姐");
		send(chat, "梯子在我家，来拿吧");
		idleUntil(() -> text(chat).contains("梯子在我家"), 10000);
		assertTrue(text(chat).contains("你好，婴儿车还在吗？"));

		login("13800000002");
		UserNeighborhoodMessageActivity back = openChat("邻居小王");
		idleUntil(() -> text(back).contains("梯子在我家"), 10000);
		send(back, "好的，谢谢");
		idleUntil(() -> text(back).contains("好的，谢谢"), 10000);
		Map<String, String> m = Server.state().find("message", "content", "好的，谢谢");
		assertEquals("1", m.get("uid"));
		assertEquals("2", m.get("fid"));
	}

	private UserNeighborhoodMessageActivity openChat(String nickname) {
		UserNeighborhoodActivity list = launch(new Intent().setClassName("com.sytanex.android.ui.activity", UserNeighborhoodActivity.class.getName()));
		idleUntil(() -> text(list).contains(nickname), 10000);
		ListView lv = list.findViewById(R.id.common_list_view_show);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		UserAlbumsActivity albums = started(UserAlbumsActivity.class);
		idleUntil(() -> text(albums).contains(nickname), 10000);
		albums.findViewById(R.id.user_albums_sendmss).performClick();
		return started(UserNeighborhoodMessageActivity.class);
	}

	private void send(UserNeighborhoodMessageActivity chat, String content) {
		((EditText) chat.findViewById(R.id.user_neighborhood_message_edit)).setText(content);
		chat.findViewById(R.id.user_neighborhood_message_send).performClick();
	}
}
