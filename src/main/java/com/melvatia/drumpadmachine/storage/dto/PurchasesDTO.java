/*
 * Mutable row object for a stored purchase, filled through its setters by the database layer;
 * unlike the settings row, its id is a String, the order id, not an int.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

/**
 * One row of the "purchases" table: a purchase's order id, its original JSON and signature, and
 * whether it has been processed. Columns as PurchasesDAOImpl and DPMDataBase_Impl write and read
 * them.
 */
@Keep
public class PurchasesDTO {

    private String id;
    private String jsonData;
    private String signature;
    /**
     * A new object starts with false here, since a boolean field defaults to false until
     * setProcessed is called.
     */
    private boolean processed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
