/*
 * Turns a decrypted response string into a typed ResponseData for RepositoryExecutor.
 */
package com.galtenor.game.collection.repository;

public interface ResponseParser<T> {
    ResponseData<T> parseResponse(String response);
}
