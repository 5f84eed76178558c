// Stand-in for the provincial freight-monitoring platform's SDK (not served): only what is called.
package com.hdgq.locationlib.entity;

/** One waybill as the platform tracks it; interval is the platform's report interval in ms. */
public class ShippingNoteInfo {
    public String serialNumber;
    public String shippingNoteNumber;
    public String startCountrySubdivisionCode;
    public String endCountrySubdivisionCode;
    public Double startLongitude;
    public Double startLatitude;
    public Double endLongitude;
    public Double endLatitude;
    public String startLocationText;
    public String endLocationText;
    public long interval;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public void setStartCountrySubdivisionCode(String startCountrySubdivisionCode) {
        this.startCountrySubdivisionCode = startCountrySubdivisionCode;
    }

    public void setEndCountrySubdivisionCode(String endCountrySubdivisionCode) {
        this.endCountrySubdivisionCode = endCountrySubdivisionCode;
    }
}
