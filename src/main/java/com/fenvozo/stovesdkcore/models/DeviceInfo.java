/*
 * Holds the device facts sent in request bodies as eleven String fields, each filled one at a time
 * through its setter; a field left unset stays null.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * The device_info part of the request bodies, with the keys of StoveUtils.getBundleDeviceInfo.
 */
public class DeviceInfo {
    private String transaction_id;
    private String device_id;
    private String device_name;
    private String language;
    /**
     * mnc and mcc are the mobile network and country codes, kept as Strings so a code with leading
     * zeros keeps them.
     */
    private String mnc;
    private String mcc;
    private String os_name;
    private String os_version;
    /**
     * rooting is a String like every other field here, so it carries whatever text the caller
     * passes instead of a true or false value.
     */
    private String rooting;
    private String country;
    private String adid;

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setOs_name(String os_name) {
        this.os_name = os_name;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setRooting(String rooting) {
        this.rooting = rooting;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
