/*
 * Dialog campaign model holding four texts read by Gson; no field has a default, so a missing key
 * leaves null, which SimpleCampaignValidator rejects for all but the title.
 */
package com.lorrafen.crosspromo.model;

/**
 * "dialog": an alert with a title, a message, a button that opens the campaign and one that closes.
 */
public class CrossPromoSimpleCampaign extends Campaign {

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
