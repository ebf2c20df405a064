package com.calsalio.hetloginuisdk.language;

/**
 * Gives the agreement page URL for a language code.
 */
public interface IAgreementListener {

    String onAgreementUrl(String language);
}
