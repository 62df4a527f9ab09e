// Stand-in for the Aliyun OSS Android SDK (not served by Maven Central): a failed upload, wrapping
// the local exception that caused it.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public enum ExceptionType {
        LOCAL_EXCEPTION
    }

    private final ExceptionType exceptionType;
    private final String objectKey;
    private final Exception exception;

    public OSSException(ExceptionType exceptionType, String objectKey, Exception exception) {
        super(exception.getMessage(), exception);
        this.exceptionType = exceptionType;
        this.objectKey = objectKey;
        this.exception = exception;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "OSSException[type=" + exceptionType + ", objectKey=" + objectKey
                + ", exception=" + exception + "]";
    }
}
