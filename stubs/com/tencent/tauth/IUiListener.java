// Stand-in for the Tencent QQ SDK's IUiListener callback; not the real SDK.
package com.tencent.tauth;

/**
 * Result of a share through {@link Tencent}.
 */
public interface IUiListener {

    /** The share was handed to the QQ client. */
    void onComplete(Object response);

    /** The share could not be handed to the QQ client. */
    void onCancel();
}
