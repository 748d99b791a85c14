package com.webank.mbank.ocr.net;

import java.io.Serializable;

/**
 * The phone-control file: entries for special phones by model and Android SDK, and the values
 * every other phone takes.
 */
public class GetCdnInfoResponse implements Serializable {
    /**
     * Keeps the file's own key spelling, unlike Java field style.
     */
    public SpecialPhoneControlInfo[] special_phones;
    public CommonPhoneControlInfo other_phones;
}
