/*
 * Mirrors the repository's category stream into LiveData. The constructor subscribes at once, each
 * non-null list is posted to observers, and release or onCleared disposes the subscription.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.storage.dto.CategoryInfoDTO;
import com.melvatia.drumpadmachine.utils.Logger2;

import java.util.List;

public class CategoriesViewModel extends ViewModel {

    /**
     * Holds the one repository subscription; once disposed, it also disposes anything added to it
     * later.
     */
    private io.reactivex.disposables.CompositeDisposable subscription;

    private MutableLiveData<List<CategoryInfoDTO>> categories;

    CategoriesViewModel() {

        subscription = new io.reactivex.disposables.CompositeDisposable();
        categories = new MutableLiveData<>();

        subscription.add(

                DrumPadMachineApplication
                        .getInstance()
                        .getPresetManager()
                        .observeCategories()
                        .subscribe(this::updateCategories));
    }

    /**
     * postValue lets the stream emit on any thread. A null list is dropped, so observers keep the
     * last value they received.
     */
    private void updateCategories(List list)throws Exception {

        Logger2.debug("XXX", "Categories changes, model updated");

        if(list != null) {

            categories.postValue(list);
        }
    }

    /**
     * Calling this twice is harmless, because disposing a CompositeDisposable again has no effect.
     */
    public void release(){

        subscription.dispose();
    }

    /**
     * The model outlives the fragment's views (a category screen over the Library tab), so the
     * subscription ends only with the fragment itself.
     */
    @Override
    protected void onCleared() {
        release();
    }

    public LiveData<List<CategoryInfoDTO>> getCategories(){

        return categories;
    }
}
