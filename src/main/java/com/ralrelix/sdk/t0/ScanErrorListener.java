/*
 * Callback contract that receives a single integer error code.
 */
package com.ralrelix.sdk.t0;

public interface ScanErrorListener {
    void onError(int errorCode);

}
