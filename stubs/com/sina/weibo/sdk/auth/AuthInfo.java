// Stand-in for the Sina Weibo SDK's AuthInfo class (only a field type here); not the real SDK.
package com.sina.weibo.sdk.auth;

public class AuthInfo {
}
