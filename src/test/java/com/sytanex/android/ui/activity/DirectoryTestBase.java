package com.sytanex.android.ui.activity;

import com.sytanex.android.AppTestBase;

import org.junit.Before;

/** The directory screens open with 阳光花园 in 北京 chosen. */
public abstract class DirectoryTestBase extends AppTestBase {
	@Before
	public void community() {
		chooseCommunity();
	}
}
