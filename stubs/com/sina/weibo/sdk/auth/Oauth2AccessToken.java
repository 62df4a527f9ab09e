// Stand-in for the Sina Weibo SDK's Oauth2AccessToken class (only a field type here); not the real SDK.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
