/*
 * Builds MyMusicViewModel for the provider; any other requested class yields null.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MyMusicViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        if (modelClass == MyMusicViewModel.class) {

            return (T) new MyMusicViewModel();
        }

        return null;
    }
}
