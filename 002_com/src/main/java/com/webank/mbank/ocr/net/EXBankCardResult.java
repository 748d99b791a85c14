package com.webank.mbank.ocr.net;

import android.graphics.Bitmap;

/**
 * Bank card result handed to the host: the server's fields, the card-number image it cut out and
 * the path of the captured frame.
 */
public class EXBankCardResult {
    public String ocrId;
    public String orderNo;
    public String bankcardNo;
    public String bankcardValidDate;
    public String warningCode;
    public String warningMsg;
    /**
     * The multi-warning fields and clarity are not printed by toString.
     */
    public String multiWarningCode;
    public String multiWarningMsg;
    public String clarity;
    /**
     * The cut-out card-number image itself, while bankcardFullPhoto holds a file path.
     */
    public Bitmap bankcardNoPhoto;
    public String bankcardFullPhoto;

    @Override
    public String toString() {
        // The images are left out of this text. Null fields print as 'null'.
        return "EXBankCardResult{" +
                "ocrId='" + ocrId + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", bankcardNo='" + bankcardNo + '\'' +
                ", bankcardValidDate='" + bankcardValidDate + '\'' +
                ", warningCode='" + warningCode + '\'' +
                ", warningMsg='" + warningMsg + '\'' +
                '}';
    }
}
