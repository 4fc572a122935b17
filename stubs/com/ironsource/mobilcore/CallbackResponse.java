// Stand-in for the MobileCore ad SDK: what an offer wall reports when it closes.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE { OFFERWALL_CLOSED }

    void onConfirmation(TYPE type);
}
