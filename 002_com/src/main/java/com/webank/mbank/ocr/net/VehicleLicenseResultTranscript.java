/*
 * Holds the vehicle license fields that match the second group in VehicleLicenseResult, plus order
 * data, a hasWarning flag, sign and one imageSrc. toString renders them and reset clears them, so
 * one instance can be reused across results.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

@SuppressWarnings("all")
public class VehicleLicenseResultTranscript implements Serializable {
    public String orderNo;
    public String ocrId;
    /**
     * This starts false and reset puts it back to false. It is the only field in this class that
     * is not a String.
     */
    public boolean hasWarning = false;
    public String vehicleLicenseSide;
    public String sign;

    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
    /**
     * This is a single image source, where VehicleLicenseResult keeps separate front and back
     * sources.
     */
    public String imageSrc;
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String retry;

    @Override
    public String toString() {
        // Prints all sixteen fields in a fixed order, with metadata first. hasWarning appears
        // unquoted, as hasWarning=true, while a null string appears quoted, so a null total gives
        // total='null'.
        final StringBuffer sb = new StringBuffer("VehicleLicenseResultTranscript{");
        sb.append("orderNo='").append(orderNo).append('\'');
        sb.append(", ocrId='").append(ocrId).append('\'');
        sb.append(", hasWarning=").append(hasWarning);
        sb.append(", vehicleLicenseSide='").append(vehicleLicenseSide).append('\'');
        sb.append(", sign='").append(sign).append('\'');
        sb.append(", retry='").append(retry).append('\'');
        sb.append(", imageSrc='").append(imageSrc).append('\'');
        sb.append(", authorizedCarryCapacity='").append(authorizedCarryCapacity).append('\'');
        sb.append(", authorizedLoadQuality='").append(authorizedLoadQuality).append('\'');
        sb.append(", fileNumber='").append(fileNumber).append('\'');
        sb.append(", total='").append(total).append('\'');
        sb.append(", inspectionRecord='").append(inspectionRecord).append('\'');
        sb.append(", externalDimensions='").append(externalDimensions).append('\'');
        sb.append(", totalQuasiTractionMass='").append(totalQuasiTractionMass).append('\'');
        sb.append(", curbWeright='").append(curbWeright).append('\'');
        sb.append(", licensePlateNum='").append(licensePlateNum).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * sign is not reset and keeps its last value. hasWarning goes back to false. Every other field
     * is set to null.
     */
    public void reset() {
        // Each assignment here is independent of the others, so the order of these lines does not
        // change the result.
        this.hasWarning = false;
        this.orderNo = null;
        this.ocrId = null;
        this.vehicleLicenseSide = null;
        this.fileNumber = null;
        this.authorizedCarryCapacity = null;
        this.authorizedLoadQuality = null;
        this.total = null;
        this.inspectionRecord = null;
        this.externalDimensions = null;
        this.totalQuasiTractionMass = null;
        this.curbWeright = null;
        this.licensePlateNum = null;
        this.retry = null;
        this.imageSrc = null;
    }
}
