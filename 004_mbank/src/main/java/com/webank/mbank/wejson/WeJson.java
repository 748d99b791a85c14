package com.webank.mbank.wejson;

import com.google.gson.Gson;

/**
 * Turns a response body into an object of the given class.
 */
public class WeJson {
    private final Gson gson = new Gson();

    public <T> T from(String json, Class<T> clazz) throws JsonException {
        try {
            // Gson reports bad JSON with runtime exceptions; wrapping makes them a checked
            // JsonException that keeps the cause.
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }
}
