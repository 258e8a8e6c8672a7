// Stand-in for the WeChat open SDK: the shared title, description and web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
