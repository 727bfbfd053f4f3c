/*
 * Contract for purchase storage: the abstract methods work on the purchases table, and upsert
 * combines insert and update.
 */
package com.melvatia.drumpadmachine.storage.dao;

import androidx.annotation.Keep;

import io.reactivex.Maybe;

import com.melvatia.drumpadmachine.storage.dto.PurchasesDTO;

import java.util.List;

@Keep
public abstract class PurchasesDAO {

     public long upsert(PurchasesDTO item){

         // insert ignores an order_id that already exists and reports a negative id, which
         // triggers update of that row. In that case upsert returns the update's affected row
         // count, for example 1 when the stored row was rewritten.
         long id = insert(item);
         id =  id < 0 ? update(item) : id;

         return id;
     }

    public abstract long insert(PurchasesDTO item);

    public abstract int delete(PurchasesDTO... items);

    public abstract int update(PurchasesDTO items);

    public abstract Maybe<List<PurchasesDTO>> getUnprocessedPurchases();

    public abstract PurchasesDTO queryPurchase(String orderId);
}
