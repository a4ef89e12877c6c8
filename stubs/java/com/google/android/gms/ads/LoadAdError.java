// Stand-in for Google Mobile Ads (no registry serves it): why an ad did not load (always: no ad served).
package com.google.android.gms.ads;

public class LoadAdError {
    /** The code Mobile Ads uses for "no fill". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error the stand-in reports for every load. */
    public static LoadAdError noAd() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad: the Mobile Ads stand-in serves no ads");
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
