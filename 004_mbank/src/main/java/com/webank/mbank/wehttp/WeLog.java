package com.webank.mbank.wehttp;

public class WeLog {
    /**
     * What the client logs of each exchange: nothing, the request and response lines, those with
     * the headers, or all with the bodies.
     */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * One line of text per call; where it ends up is the implementation's choice.
     */
    public interface Logger {
        void log(String message);
    }
}
