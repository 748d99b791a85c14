/*
 * Declares registration of a cancel listener, returning a Cancelable so calls can chain.
 */
package com.webank.mbank.wecamera.record;

public interface Cancelable {

    /**
     * add cancel listener.
     */
    Cancelable addCancelListener(RecordCancelListener listener);
}
