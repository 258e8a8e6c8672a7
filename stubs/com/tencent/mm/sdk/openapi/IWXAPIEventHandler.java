// Stand-in for the WeChat open SDK: receives WeChat's answer to a share.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
