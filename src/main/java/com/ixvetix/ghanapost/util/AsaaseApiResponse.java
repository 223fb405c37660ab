package com.ixvetix.ghanapost.util;

/**
 * Callback of AsaaseApi; both methods run on the main thread.
 */
public interface AsaaseApiResponse {

    void onResponse(String response);

    /**
     * timedOut is true only for a Volley TimeoutError.
     */
    void onError(boolean timedOut, String message);
}
