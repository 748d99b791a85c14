/*
 * Holds the combined vehicle license data that both vehicle license requests wrap in their
 * response. It has the text fields of VehicleLicenseResultOriginal and of
 * VehicleLicenseResultTranscript together, with separate front and back image sources in place of
 * a single imageSrc and no hasWarning flag. toString gives a text form, and reset clears the
 * object for reuse.
 */
package com.webank.mbank.ocr.net;

import android.os.Parcel;

import java.io.Serializable;

@SuppressWarnings("all")
public class VehicleLicenseResult implements Serializable {
    /**
     * The fields from here through sign match fields of VehicleLicenseResultOriginal by name.
     */
    public String orderNo;
    public String ocrId;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
    public String vehicleLicenseSide;
    public String sign;
    /**
     * These two match fields of VehicleLicenseResultTranscript, as does the group below.
     */
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;

    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;

    /**
     * There are two image sources, one for each side, where the other vehicle classes keep a
     * single imageSrc.
     */
    public String frontFullImageSrc;
    public String backFullImageSrc;
    public String retry;

    /**
     * The no-argument constructor sets nothing, so every field starts as null.
     */
    public VehicleLicenseResult() {
    }

    private VehicleLicenseResult(Parcel parcel) {
    }

    @Override
    public String toString() {
        // Prints 23 of the 27 fields in a fixed order, leaving out sign, both image sources and
        // retry. A null field prints as 'null', so a null vin gives vin='null'.
        final StringBuffer sb = new StringBuffer("VehicleLicenseResult{");
        sb.append("orderNo='").append(orderNo).append('\'');
        sb.append(", ocrId='").append(ocrId).append('\'');
        sb.append(", plateNo='").append(plateNo).append('\'');
        sb.append(", vehicleType='").append(vehicleType).append('\'');
        sb.append(", owner='").append(owner).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", useCharacter='").append(useCharacter).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", vin='").append(vin).append('\'');
        sb.append(", engineNo='").append(engineNo).append('\'');
        sb.append(", registeDate='").append(registeDate).append('\'');
        sb.append(", issueDate='").append(issueDate).append('\'');
        sb.append(", licenseStamp='").append(licenseStamp).append('\'');
        sb.append(", vehicleLicenseSide='").append(vehicleLicenseSide).append('\'');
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
     * Sets all 27 fields to null, including sign, the images and retry, so the instance keeps
     * nothing from the previous result.
     */
    public void reset() {
        this.orderNo = null;
        this.ocrId = null;
        this.plateNo = null;
        this.vehicleType = null;
        this.owner = null;
        this.address = null;
        this.useCharacter = null;
        this.model = null;
        this.vin = null;
        this.engineNo = null;
        this.registeDate = null;
        this.issueDate = null;
        this.licenseStamp = null;
        this.vehicleLicenseSide = null;
        this.sign = null;
        this.authorizedCarryCapacity = null;
        this.authorizedLoadQuality = null;
        this.fileNumber = null;
        this.total = null;
        this.inspectionRecord = null;
        this.externalDimensions = null;
        this.totalQuasiTractionMass = null;
        this.curbWeright = null;
        this.licensePlateNum = null;
        this.frontFullImageSrc = null;
        this.backFullImageSrc = null;
        this.retry = null;
    }
}
