/*
 * Builds CategoriesViewModel by calling its package-private constructor directly; any other
 * requested class yields null.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CategoriesViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        if (modelClass == CategoriesViewModel.class) {

            return (T) new CategoriesViewModel();
        }

        return null;
    }
}
