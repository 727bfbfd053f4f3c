/*
 * Generic RecyclerView adapter over a copied list of presets for one category, with the row holder
 * type chosen at runtime. createHolder inflates the library category item layout and builds the
 * holder through reflection on its class. bindHolder hands each preset to the holder's bindItem.
 * getItem and getCategory expose the data to callers.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

class PresetListAdapter<T extends PresetCardItemHolder> extends RecyclerView.Adapter {
    private static final String TAG = "f";
    List<PresetInfoDTO> items;
    Class<T> holderClass;
    String category;

    public PresetListAdapter(String category, List<PresetInfoDTO> source, Class<T> holderClass) {
        items = new ArrayList<>();
        // source must not be null. Copying keeps later edits to it from changing this adapter.
        items.addAll(source);
        this.holderClass = holderClass;
        this.category = category;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public T createHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_library_category_item,
                    parent, false);
            // holderClass needs a public constructor taking exactly one View, because
            // getConstructor finds only public constructors.
            Constructor<T> constructor = holderClass.getConstructor(View.class);
            return constructor.newInstance(view);
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't create holder with desired type=%s due reason: %s",
                    holderClass, e.getMessage()), e);
        }
        return null;
    }

    public void bindHolder(T holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PresetInfoDTO getItem(int index) {
        // Returns null for an out-of-range index instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public String getCategory() {
        return category;
    }
}
