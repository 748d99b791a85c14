package com.webank.mbank.ocr.net;

import java.io.Serializable;

/**
 * Detection settings of the phone-control file, kept as the strings it holds; an empty field
 * leaves the SDK's value as it is.
 */
public class CommonPhoneControlInfo implements Serializable {
    /**
     * Serializable, so renaming or retyping a field changes the object's serialized form.
     */
    public String idCardBlur;
    public String bankCardBlur;
    public String sizePercent;
    public String frameCount;
    public String timeLimit;
    /**
     * Models that autofocus, in one string.
     */
    public String autofocus;
}
