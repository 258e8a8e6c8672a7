package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.view.Menu;
import android.widget.RadioButton;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;

import server.Server;

public class UserNewsActivityTest extends UserTestBase {
	/** A favourite post is removed from favourites, and one's own post is closed. */
	@Test
	public void removesFavouriteAndClosesOwnPost() {
		login("13800000001");
		UserNewsActivity a = launch(UserNewsActivity.class);
		idleUntil(() -> text(a).contains("谁家有梯子借用一下"), 10000);
		contextMenu(a, 0, Menu.FIRST + 1);
		idleUntil(() -> !text(a).contains("谁家有梯子借用一下"), 10000);
		assertNull(Server.state().find("concern", "uid", "1"));

		((RadioButton) a.findViewById(R.id.user_news_publish)).setChecked(true);
		idleUntil(() -> text(a).contains("寻找走失的小猫"), 10000);
		contextMenu(a, 0, Menu.FIRST + 1);
		idleUntil(() -> !text(a).contains("寻找走失的小猫") && text(a).contains("出售九成新婴儿车"), 10000);
		assertEquals("1", Server.state().byId("linli", "5").get("state"));
	}

	/** A tab chosen while the first page still loads gets its own list. */
	@Test
	public void tabChosenWhileLoadingIsLoaded() {
		login("13800000001");
		UserNewsActivity a;
		synchronized (Server.state()) { // the server answers only after the tab is chosen
			a = launch(UserNewsActivity.class);
			((RadioButton) a.findViewById(R.id.user_news_publish)).setChecked(true);
		}
		idleUntil(() -> text(a).contains("寻找走失的小猫") && !text(a).contains("谁家有梯子借用一下"), 10000);
	}
}
