package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One row of the "purchases" table: a purchase's order id, its original JSON and signature, and
 * whether it has been processed. Columns as PurchasesDAOImpl and DPMDataBase_Impl write and read
 * them.
 */
@Keep
@Entity(tableName = "purchases", indices = {@Index("order_id")})
public class PurchasesDTO {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "order_id")
    private String id = "";

    @ColumnInfo(name = "order_data")
    private String jsonData;

    @ColumnInfo(name = "order_signature")
    private String signature;

    @ColumnInfo(name = "processed")
    private boolean processed;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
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
