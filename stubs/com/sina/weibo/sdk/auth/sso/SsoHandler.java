// Stand-in for the Sina Weibo SDK's SsoHandler class (only a field type here); not the real SDK.
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
