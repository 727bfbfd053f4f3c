/*
 * Shows one label whose text comes from the fragment arguments, falling back to STUFF when the key
 * is absent, and keeps that text across recreation through the saved-state bundle.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.drumpad.machine.maker.R;

public class FragmentStuff extends Fragment {

    /**
     * onCreateView also assigns this field with findViewById, so it is set there whether or not
     * the generated binder runs.
     */
    @BindView(R.id.stuff_label) TextView mLabel;

    public static FragmentStuff newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("FragmentStuff.name", name);
        FragmentStuff fragment = new FragmentStuff();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stuff, container, false);
        mLabel = view.findViewById(R.id.stuff_label);
        // getArguments() must be non-null, and newInstance ensures it. The STUFF default applies
        // only when the key is missing or holds null.
        mLabel.setText(getArguments().getString("FragmentStuff.name", "STUFF"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the label's current text, so any change made after creation is what gets restored.
        outState.putString("FragmentStuff.name", mLabel.getText().toString());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved bundle without the key gives an empty label, unlike the STUFF default used
            // for the arguments.
            mLabel.setText(savedInstanceState.getString("FragmentStuff.name", ""));
        }
    }

}
