/*
 * Adds phone model and SDK strings to the fields inherited from CommonPhoneControlInfo.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

public class SpecialPhoneControlInfo extends CommonPhoneControlInfo implements Serializable {
    public String phoneModel;
    public String phoneSDK;
}
