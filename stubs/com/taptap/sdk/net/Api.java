// Stand-in for the TapTap SDK's Api class (not the real TapTap SDK): holds the callback type.
package com.taptap.sdk.net;

public class Api {

    /** Result of an asynchronous TapTap call. */
    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }
}
