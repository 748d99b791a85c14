/*
 * Holds bank card OCR fields as public strings, with warning, retry and clarity data alongside the
 * card number and valid date.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

public class ResultOfBank implements Serializable {
    public String ocrId;
    public String bankcardNo;
    public String bankcardValidDate;
    public String orderNo;
    public String warning;
    public String warningMsg;
    public String warningCode;
    public String bankcardNoPhoto;
    public String retry;
    public String multiWarningCode;
    public String multiWarningMsg;
    public String clarity;

    /**
     * Builds a fixed-order text of every field except retry. A null field shows as 'null', so a
     * null warningMsg gives warningMsg='null'.
     */
    @Override
    public String toString() {
        return "ResultOfBank{" +
                "ocrId='" + ocrId + '\'' +
                ", bankcardNo='" + bankcardNo + '\'' +
                ", bankcardValidDate='" + bankcardValidDate + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", warning='" + warning + '\'' +
                ", warningMsg='" + warningMsg + '\'' +
                ", warningCode='" + warningCode + '\'' +
                ", bankcardNoPhoto='" + bankcardNoPhoto + '\'' +
                ", multiWarningCode='" + multiWarningCode + '\'' +
                ", multiWarningMsg='" + multiWarningMsg + '\'' +
                ", clarity='" + clarity + '\'' +
                '}';
    }
}
