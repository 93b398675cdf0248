/*
 * Receives each request's parsed data or null, a code and tag.
 */
package com.zaldenix.game.network;

public interface INetworkHandler {
    void networkCallback(Object jsonData, int httpCode, int requestTag);
}
