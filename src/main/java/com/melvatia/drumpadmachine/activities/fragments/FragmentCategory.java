/*
 * Shows the presets of one named category in a grid with a back button. The name comes from the
 * arguments and goes into the header label. observeViewModel then reads it back from the label to
 * build a category-filtered PresetsViewModel, whose LiveData sets a new adapter on every emission.
 * A local broadcast and onResume both make the current adapter rebind without new data, and
 * onDestroyView unregisters the receiver and releases the model. The label text is saved and
 * restored so the model can be rebuilt after the fragment is recreated.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.activities.presenters.PresetsViewModel;
import com.melvatia.drumpadmachine.activities.presenters.PresetsViewModelFactory;
import com.melvatia.drumpadmachine.ui.GridSpacingItemDecoration;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.melvatia.drumpadmachine.utils.analytics.Analytics.AnalyticsParams;
import com.drumpad.machine.maker.R;

import java.util.List;

public class FragmentCategory extends Fragment {

    /**
     * Also used as the back-stack name that onBackClicked pops. popBackStack finds nothing to pop
     * unless the transaction that added this fragment used this name.
     */
    public final static String TAG = "FragmentCategory";

    private TextView label;
    private View backButton;
    private RecyclerView list;

    /**
     * Created directly in observeViewModel rather than through a ViewModelProvider, so this
     * fragment owns it and must call release itself.
     */
    private PresetsViewModel viewModel;

    public static FragmentCategory newInstance(String name) {

        Bundle args = new Bundle();
        args.putString("FragmentCategory.name", name);

        FragmentCategory fragment = new FragmentCategory();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, container, false);

        label = view.findViewById(R.id.label);
        backButton = view.findViewById(R.id.back_btn);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(v -> onBackClicked(v));

        list = view.findViewById(R.id.list);

        // The same column count feeds both the layout manager and the spacing decoration, so the
        // gaps match the number of columns.
        int spanCount = getResources().getInteger(R.integer.library_column_span);
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(),  spanCount);

        list.addItemDecoration(new GridSpacingItemDecoration(spanCount, (int) getResources().getDimension(R.dimen.list_spacing), true));

        list.setLayoutManager(layoutManager);

        // Without arguments no model is built here, and the list stays empty unless
        // onViewStateRestored finds a saved name.
        if(getArguments() != null) {

            String categoryName = getArguments().getString("FragmentCategory.name");
            label.setText(categoryName);

            observeViewModel();

            Analytics.logEvent(

                    "category_opened",
                   AnalyticsParams.of("category", categoryName));

        }

        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance( DrumPadMachineApplication.getInstance());
        // Registered on each view creation and unregistered in onDestroyView, so each view
        // lifetime holds one registration.
        manager.registerReceiver(changeReceiver, new IntentFilter("com.melvatia.drumpadmachine.info_cahnged"));

        Analytics.logEvent("screen_opened", AnalyticsParams.of("placement", "category"));

        return view;
    }

    private void onBackClicked(View view) {

        FragmentActivity activity = getActivity();

        if(activity != null) {

            // Pops every back-stack entry down to and including the one named by TAG, so screens
            // pushed above the category close as well.
            activity.getSupportFragmentManager().popBackStack(FragmentCategory.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Only makes the existing adapter rebind; the preset list itself comes from the view model.
     * Any exception from notifyDataSetChanged is swallowed, so a broadcast cannot crash the
     * screen.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            RecyclerView list = FragmentCategory.this.list;

            if(list != null) {

                if(list.getAdapter() != null) {

                    try {

                        list.getAdapter().notifyDataSetChanged();

                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {

        super.onResume();

        // Rebinding on resume refreshes the card state that bindItem reads from the preset
        // repository, such as the current-preset background, the price badge and the new badge.
        RecyclerView.Adapter adapter = list.getAdapter();

        if(adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {

        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance( DrumPadMachineApplication.getInstance());
        manager.unregisterReceiver(changeReceiver);

        super.onDestroyView();

        // Disposing the model's subscription stops new postings. This matters because the observer
        // was registered against the fragment's lifecycle, not the view's, and would otherwise
        // keep setting adapters.
        viewModel.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        //Save label value
        outState.putString("FragmentCategory.name", label.getText().toString());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {

            // On recreation the label is restored first, and observeViewModel rebuilds the model
            // for that name. If onCreateView already built one from the arguments, that one is
            // released and replaced.
            label.setText(savedInstanceState.getString("FragmentCategory.name"));

            observeViewModel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Raises the view's elevation so it draws above the other children of the same container.
        ViewCompat.setTranslationZ(getView(), 100.0F);
    }


    private void observeViewModel() {

        // The category comes from the label, not from the arguments, so both callers must set the
        // label before calling this.
        String category = label.getText().toString();

        if(viewModel != null) {

            viewModel.release();
        }

        // A new model each time: the fragment's own store would hand back the one just released.
        viewModel = new PresetsViewModelFactory(category).create(PresetsViewModel.class);

        viewModel
                .getPresets()
                .observe(this, items -> {

                    // Each emission creates a new adapter in showPresets rather than updating the
                    // old one.
                    showPresets(category, items);
                });
    }


    /**
     * Replaces any earlier adapter. ItemHolder sets the card layout changes and the placement
     * label used when a card is tapped.
     */
    private void showPresets(String categoryName, List presets) {

        PresetListAdapter<ItemHolder> adapter = new PresetListAdapter<>(
                categoryName,
                presets,
                ItemHolder.class);

        list.setAdapter(adapter);

    }


    @Keep
    private static class ItemHolder extends PresetCardItemHolder {
        /**
         * Makes the image, its container and the card root fill the grid cell's width, and the
         * image also fills the height.
         */
        public ItemHolder(View view) {

            super(view);

            pic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            pic.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            root.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            picContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected String getPlacement() {

            // Stored as the placement when a card here is tapped, instead of the base class's
            // library value.
            return "category";
        }
    }
}
