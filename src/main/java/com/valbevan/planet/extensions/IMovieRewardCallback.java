/*
 * Receives a rewarded video's outcome: success on close, failure when showing fails.
 */
package com.valbevan.planet.extensions;

public interface IMovieRewardCallback {

    void onShowSuccess();
    void onShowFail();

}
