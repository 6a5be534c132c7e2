// Stand-in for Google Play services' ResultCallback, written for this project; it keeps only
// what the app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
