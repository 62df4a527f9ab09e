// Stand-in for the Aliyun OSS Android SDK (not served by Maven Central): bucket access rights.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ
}
