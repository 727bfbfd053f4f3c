/*
 * Exposes subscription product details as LiveData. The constructor subscribes to the subscription
 * manager's detail stream. getItems creates the LiveData lazily and starts a query the first time
 * it is called, and each emission is copied into a new list and posted. The synchronized methods
 * keep the lazy creation and the stream callback from building two LiveData objects.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;

import java.util.ArrayList;
import java.util.List;

public class ItemsViewModel extends ViewModel {

    private MutableLiveData items;

    private io.reactivex.disposables.CompositeDisposable subscription;

    ItemsViewModel() {

        subscription = new io.reactivex.disposables.CompositeDisposable();

        subscription.add(

                DrumPadMachineApplication
                        .getInstance()
                        .getSubscriptionManager()
                        .observeSkuDetails()
                        .subscribe(this::updateItems));
    }

    /**
     * Only the first call starts a query; later calls return the same LiveData until refresh asks
     * for new details.
     */
    public synchronized LiveData getItems() {

        if(items == null) {

            items = new MutableLiveData();

            requestItems();
        }

        return items;
    }

    private void requestItems(){

        DrumPadMachineApplication.getInstance().getSubscriptionManager().querySubsDetails();
    }

    /**
     * Creates the LiveData if details arrive before getItems is called, and posts a copy so
     * observers do not share the manager's list.
     */
    private synchronized void updateItems(List list) {

        if(items == null) {

            items = new MutableLiveData();
        }

        List value = new ArrayList(list);

       items.postValue(value);
    }

    /**
     * Always starts a new query, even when details were already posted; results arrive through
     * updateItems.
     */
    public synchronized void refresh() {

        if(items == null) {

            items = new MutableLiveData();
        }

        requestItems();

    }

    public void release() {
        subscription.dispose();
    }

}
