/*
 * Passes a category name into PresetsViewModel, whose constructor needs it; any other requested
 * class yields null. FragmentCategory calls create directly, so each call returns a new model.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PresetsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final String categoryName;

    public PresetsViewModelFactory(String categoryName) {

        this.categoryName = categoryName;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        if (modelClass == PresetsViewModel.class) {

            return (T) new PresetsViewModel(categoryName);
        }

        return null;
    }
}
