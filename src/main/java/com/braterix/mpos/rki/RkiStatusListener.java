/*
 * Callback receiving RKI error, progress and success messages as text.
 */
package com.braterix.mpos.rki;

public interface RkiStatusListener {

    void onRKIError(String message);

    void onRKIProgress(String message);
    void onRKISuccess(String message);
}
