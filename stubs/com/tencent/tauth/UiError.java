// Stand-in for the Tencent QQ SDK: a failed QQ request.
package com.tencent.tauth;

public class UiError {
}
