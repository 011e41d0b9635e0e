/*
 * Holds a search selection: raw filter values, a custom flag, and matching display strings that
 * are set separately through setStrs.
 */
package com.milavia.library.datamanagers;

public class CustomParams {
    public boolean _isCustom = false;
    public String _pin = "";
    public String _speciality = "";
    public String _region = "";
    public String _language = "";

    public String _providerPinStr = "";
    public String _specialityStr = "";
    public String _regionStr = "";
    public String _languageStr = "";


    public void setStrs(String providerPinStr, String specialityStr, String regionStr, String languageStr) {
        _providerPinStr = providerPinStr;
        _specialityStr = specialityStr;
        _regionStr = regionStr;
        _languageStr = languageStr;
    }

    /**
     * True only when custom mode is on and a non-empty pin is present.
     */
    public boolean isPin() {
        return _isCustom && !_pin.equals("");
    }
    /**
     * Clears the selection but leaves the display strings set by setStrs.
     */
    public void reset() {
        _isCustom = false;
        _pin = "";
        _speciality = "";
        _region = "";
        _language = "";
    }
}
