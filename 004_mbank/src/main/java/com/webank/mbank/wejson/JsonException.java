package com.webank.mbank.wejson;

import java.io.IOException;

/**
 * An IOException, so a catch for I/O failures also takes bad JSON.
 */
public class JsonException extends IOException {
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
