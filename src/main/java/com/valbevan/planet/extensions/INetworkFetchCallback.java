/*
 * Result callback for URL fetches; the ad fragment reads the body from the "result" key.
 */
package com.valbevan.planet.extensions;

import java.util.Map;

public interface INetworkFetchCallback {
    void OnSuccess(Map<String, String> result);
    void OnFail(Map<String, String> result);
}
