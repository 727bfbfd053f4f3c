/*
 * Shows the user's music packs and, when the layout has a records list, their six newest records.
 * Each list gets its data from a view model whose LiveData calls updateMyMusic or updateRecords.
 * onCreateView builds both lists, subscribes and starts loading; onResume reloads them, and
 * onPause and updateRecords stop any record playback in the records adapter. Removing a pack goes
 * from an item's popup menu through onContextItemSelected to a task-runner job that moves the pack
 * to trash, then back to the UI thread for an undo snackbar. The shared undoTimer holds the
 * delayed cleanup that the undo, or a newer removal, cancels.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.drumpadmachine.DownloadingPresetPopup;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.MainActivityDPM;
import com.melvatia.drumpadmachine.PadsActivity;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.activities.presenters.MyMusicViewModel;
import com.melvatia.drumpadmachine.activities.presenters.MyMusicViewModelFactory;
import com.melvatia.drumpadmachine.activities.presenters.RecordsViewModel;
import com.melvatia.drumpadmachine.activities.presenters.RecordsViewModelFactory;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.storage.dto.MyMusicDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.RecordInfoDTO;
import com.melvatia.drumpadmachine.ui.GridSpacingItemDecoration;
import com.melvatia.drumpadmachine.ui.LinearSpacingItemDecoration;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.drumpad.machine.maker.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMusicFragment extends androidx.fragment.app.Fragment {

    MyMusicViewModel musicViewModel;
    RecordsViewModel recordsViewModel;

    RecyclerView musicList;
    RecyclerView recordsList;
    View recordsSection;

    /**
     * loadingProgress and emptyRecordsSection, like recordsViewModel, are assigned only when the
     * inflated layout contains records_list; otherwise they stay null.
     */
    View loadingProgress = null;
    View emptyRecordsSection = null;
    View musicProgress = null;
    private View addRecordsButton;
    private View addRecordsButton2;
    /**
     * Holds the delayed download cleanup scheduled by the latest removal, or null when none is
     * pending; showUndoSnackbar and restorePreset cancel it and clear it.
     */
    private Timer undoTimer;

    /**
     * Used twice: it gets a bottom margin for non-premium users, and it anchors the undo snackbar
     * in showUndoSnackbar.
     */
    private View coordinatorLayout;

    /**
     * creates new instance of the fragment
     *
     * @return created fragment instance
     */
    public static MyMusicFragment newInstance() {
        return new MyMusicFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Picked in the branch below, linear or grid depending on whether records_list exists, and
        // applied to musicList after the branch.
        LinearLayoutManager layoutManager;
        //inflate layout
        View rootView = inflater.inflate(R.layout.fragment_my_music, container, false);

        //set up fragment title
        TextView title = rootView.findViewById(R.id.label);
        title.setText(R.string.tabMyMysic);

        rootView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

        musicProgress = rootView.findViewById(R.id.my_music_progress);
        if (musicProgress != null) {
            musicProgress.setVisibility(View.VISIBLE);
        }

        //find all the views
        musicList = rootView.findViewById(R.id.list);
        recordsList = rootView.findViewById(R.id.records_list);

        addRecordsButton = rootView.findViewById(R.id.add_records);

        coordinatorLayout = rootView.findViewById(R.id.myCoordinatorLayout);
        boolean isUserPremium = DrumPadMachineApplication.getInstance().getAppPreferences().isPremium();
        // For non-premium users the bottom margin becomes the ad_banner_height dimension in
        // pixels; premium users keep the margin from the layout.
        if (!isUserPremium){
            ((ViewGroup.MarginLayoutParams) coordinatorLayout.getLayoutParams()).
                    bottomMargin = DrumPadMachineApplication.getInstance()
                                .getResources()
                                .getDimensionPixelSize(R.dimen.ad_banner_height);
        }

        if (addRecordsButton != null) {
            // Both add buttons use handlers with the same steps; either button may be missing from
            // the layout, so each is wired only when found.
            addRecordsButton.setOnClickListener(this::openPadsFromAddButton);
        }

        addRecordsButton2 =  rootView.findViewById(R.id.add_records2);

        if (addRecordsButton2 != null){
            addRecordsButton2.setOnClickListener(this::openPadsFromAddButton2);
        }

        recordsSection = rootView.findViewById(R.id.my_records_section);

        musicList.setNestedScrollingEnabled(false);

        // The branch depends only on whether the layout has records_list. Only the branch with it
        // sets up records, the progress and empty views, and the storage permission request.
        if (recordsList == null) {
            //phones use linear layout manager
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

            //add spacing (spacing instead of margins for scroll anim)
            int mySpacing = (int) getResources().getDimension(R.dimen.list_spacing);
            musicList.addItemDecoration(new LinearSpacingItemDecoration(mySpacing, mySpacing, mySpacing, 0, 1));
        }
        else {
            //tablets use grid layout manager
            int columns = getResources().getInteger(R.integer.library_column_span);
            layoutManager = new GridLayoutManager(getContext(), columns, RecyclerView.VERTICAL,
                    false);

            //setup grid
            int mySpacing = (int) getResources().getDimension(R.dimen.list_spacing);
            musicList.addItemDecoration(new GridSpacingItemDecoration(columns, mySpacing, true));

            emptyRecordsSection = rootView.findViewById(R.id.records_empty_section);
            loadingProgress = rootView.findViewById(R.id.progress);

            // Records always use two columns, whatever library_column_span says for the music
            // grid.
            GridLayoutManager recordsLayoutManager =
                    new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
            recordsList.addItemDecoration(new GridSpacingItemDecoration(2, mySpacing, false));
            recordsList.setLayoutManager(recordsLayoutManager);
            recordsList.setHasFixedSize(true);

            // ViewModelProviders.of(this, ...) scopes the view model to this fragment, so a
            // configuration change returns the same instance.
            recordsViewModel = ViewModelProviders.of(this,
                    new RecordsViewModelFactory()).get(RecordsViewModel.class);

            //subscribe to the records list
            recordsViewModel.getRecords().observe(MyMusicFragment.this, (List<RecordInfoDTO> recordInfoDTOList) -> {
                MyMusicFragment.this.updateRecords(recordInfoDTOList);
            });

            //fetch records list
            recordsViewModel.loadRecords();

            //on tablets information about how to save records should be displayed.
            //check for record saving permission and ask it if missing
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Android returns true here after an earlier denial that was not marked "don't ask
                // again", so the explanation dialog is shown before asking again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //display rationale
                    AlertDialog.Builder builder;
                    // The themed builder constructor needs API 21; older devices get the default
                    // dialog style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getContext(), R.style.popup_dialog_auto);
                    }
                    else {
                        builder = new AlertDialog.Builder(getContext());
                    }
                    builder.setTitle(R.string.attention)
                            .setMessage(R.string.permission_request_save_records)
                            .setPositiveButton(R.string.allow, (dialog, which) -> requestStoragePermission(dialog, which))
                            .setNegativeButton(R.string.deny, (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                }
                else {
                    //request permission
                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MyRecordsFragment.REQUEST_PERMISSION_WRITE);
                }
            }
        }
        // Applied in both branches, so musicList always has a layout manager before its first
        // adapter arrives.
        musicList.setLayoutManager(layoutManager);
        musicList.setHasFixedSize(true);

        //create view model
        musicViewModel = ViewModelProviders.of(this, new MyMusicViewModelFactory()).get(MyMusicViewModel.class);

        //subscribe to the my music list changes
        musicViewModel.getMyMusic().observe(this, myMusicDTOList -> updateMyMusic(rootView, myMusicDTOList));

        //refresh music list
        musicViewModel.loadMyMusic();

        // Enables nested scrolling on recordsSection through a helper created on that view.
        new NestedScrollingChildHelper(recordsSection).setNestedScrollingEnabled(true);
        // A tap on the records section opens the full records screen only when the host activity
        // is MainActivityDPM; in any other host it does nothing.
        recordsSection.setOnClickListener(v -> onSectionClick(v));

        return rootView;
    }

    /**
     * Does nothing if the fragment is no longer attached, that is, when getActivity returns null.
     * Otherwise it records "mymusic" as the placement for both "pre_selected" and "pads" before
     * launching the pads screen.
     */
    private void openPadsFromAddButton(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pre_selected", "mymusic");
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "mymusic");
            PadsActivity.launch(activity);
        }
    }

    /**
     * Same steps as openPadsFromAddButton, for the second add button that updateMyMusic shows when
     * the music list is empty.
     */
    private void openPadsFromAddButton2(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pre_selected", "mymusic");
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "mymusic");
            PadsActivity.launch(activity);
        }
    }

    /**
     * updates records section
     * @param recordsList a list of records to be shown
     */
    private void updateRecords(List<RecordInfoDTO> recordsList) {
        // Called only by the records observer, which exists only when records_list is present, so
        // loadingProgress and emptyRecordsSection are set here. It hides the progress that
        // onResume and onActivityResult show.
        loadingProgress.setVisibility(View.GONE);


        //stop any possible playback
        if (this.recordsList != null) {
            RecyclerView.Adapter adapter = this.recordsList.getAdapter();
            if (adapter  instanceof MyRecordsFragment.RecordsAdapter) {
                ((MyRecordsFragment.RecordsAdapter)adapter).stopPlayback();
            }
        }

        // Null and empty lists are treated the same: the empty section and add button are shown,
        // and both the list and the records section are hidden.
        if (recordsList == null || recordsList.size() == 0) {
            emptyRecordsSection.setVisibility(View.VISIBLE);
            if(addRecordsButton != null){
                addRecordsButton.setVisibility(View.VISIBLE);
            }
            this.recordsList.setVisibility(View.GONE);
            recordsSection.setVisibility(View.GONE);
        }
        else {
            recordsSection.setVisibility(View.VISIBLE);
            if(addRecordsButton != null){
                addRecordsButton.setVisibility(View.GONE);
            }
            emptyRecordsSection.setVisibility(View.GONE);

            this.recordsList.setVisibility(View.VISIBLE);

            // Collections.sort reorders the list it was given in place, newest first. For example,
            // dates 100, 300 and 200 end up as 300, 200, 100.
            Collections.sort(recordsList, (o1, o2) -> compareByDateDesc(o1, o2));

            // Keeps the six newest. With 10 records, subList(0, 6) shows sorted positions 0 to 5
            // as a view over the sorted list.
            if (recordsList.size() > 6) {
                recordsList = recordsList.subList(0, 6);
            }
            this.recordsList.setAdapter(new MyRecordsFragment.RecordsAdapter(recordsList, this));
        }
    }

    /**
     * Compares 2 {@link RecordInfoDTO} by date in <b>descending</b> order
     * @param o1 the first object to compare
     * @param o2 the second object to compare
     * @return an integer less than, equal to, or greater than zero as first argument is less than, equal to, or greater than the second
     */
    private static int compareByDateDesc(RecordInfoDTO o1, RecordInfoDTO o2) {
        // Null entries compare as larger than anything, so they sort after all records; if both
        // are null, o1 still returns 1.
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        long date1 = o1.getDate();
        long date2 = o2.getDate();
        // The ascending result is flipped by multiplying by -1. For example, date1 = 100 and date2
        // = 200 gives -1 * -1 = 1, so the newer o2 sorts first.
        return (date1  <  date2 ? -1 :
                (date1 == date2 ?  0 : 1)) * -1;
    }

    /**
     * Positive button of the explanation dialog; it sends the same permission request as the
     * direct path in onCreateView.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        //request permission
        requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyRecordsFragment.REQUEST_PERMISSION_WRITE);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * updates my music section
     * @param rootView the fragment's root view
     * @param presetList a list of music packs to be shown
     */
    private void updateMyMusic(@NonNull View rootView, List<MyMusicDTO> presetList) {
        // Runs on every music LiveData update and first hides the progress that onCreateView
        // showed.
        if (musicProgress != null) {
            musicProgress.setVisibility(View.GONE);
        }

        // With no packs, a layout that has addRecordsButton2 keeps the list visible and fills it
        // with fake rows. Without that button, the list is hidden and only the empty label shows.
        if (presetList == null || presetList.size() == 0) {
            rootView.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
            if(addRecordsButton2 != null){
                //if we have placeholder created, show it
                addRecordsButton2.setVisibility(View.VISIBLE);
                musicList.setVisibility(View.VISIBLE);
                musicList.setAdapter(new PlaceholderAdapter());
            }else{
                musicList.setVisibility(View.GONE);
            }
        }else {
            if(addRecordsButton2 != null){
                addRecordsButton2.setVisibility(View.GONE);
                musicList.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
            musicList.setVisibility(View.VISIBLE);
            // Each update replaces the adapter with a new one holding a copy of the list.
            musicList.setAdapter(new MyMusicAdapter(presetList));
        }
    }

    private void onSectionClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityDPM) {
            ((MainActivityDPM) activity).showMyRecords();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // REQUEST_PERMISSION_WRITE is the request code used by both permission request paths in this
        // class. Any other code is ignored here.
        if (requestCode == MyRecordsFragment.REQUEST_PERMISSION_WRITE) {
            // Only the first entry is checked, which matches the single permission this fragment
            // requests.
            if (permissions.length > 0 && grantResults.length > 0 &&
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                // A denial does nothing, so records stay as first loaded.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //try to load records again
                    if (recordsViewModel != null) {
                        // recordsViewModel is null when the layout has no records list, and then
                        // there is nothing to reload.
                        recordsViewModel.loadRecords();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //refresh lists
        musicViewModel.loadMyMusic();
        if (this.recordsViewModel != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            this.recordsList.setVisibility(View.GONE);
            this.recordsViewModel.loadRecords();
        }

        // Logs a "screen_opened" event with placement "mymusic" on every resume, not just the
        // first.
        Analytics.logEvent("screen_opened", Analytics.AnalyticsParams.of("placement", "mymusic"));

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityDPM) {
            ((MainActivityDPM)activity).refreshBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops record playback when the fragment leaves the foreground; the adapter stays in
        // place for onResume.
        if (this.recordsList != null) {
            RecyclerView.Adapter adapter = this.recordsList.getAdapter();
            if (adapter instanceof MyRecordsFragment.RecordsAdapter) {
                ((MyRecordsFragment.RecordsAdapter) adapter).stopPlayback();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's order holds the preset id set in showContextMenu, so getOrder() finds
        // the pack to remove.
        if (item.getItemId() == R.id.menu_remove) {
            final PresetRepository presetRepository = DrumPadMachineApplication.getInstance().getPresetManager();
            TaskRunner taskRunner = DrumPadMachineApplication.getInstance().getExecutor();
            PresetInfoDTO presetInfoDTO = presetRepository.getPreset(item.getOrder());
            if (presetInfoDTO == null) {
                // Returns false if the id no longer maps to a preset; nothing is removed and no
                // snackbar appears.
                return false;
            } else {
                // The trash move runs as a task-runner job, not directly in the click handler;
                // scheduleRemoval then goes back to the UI thread.
                taskRunner.executeSerially(() -> scheduleRemoval(presetRepository, presetInfoDTO, taskRunner));
                return true;
            }
        }
        else if (recordsList != null && MyRecordsFragment.handleContextItem(item, (MyRecordsFragment.RecordsAdapter) recordsList.getAdapter(),
                getActivity(), this.recordsViewModel)) {
            return true;
        }
        else if (super.onContextItemSelected(item)) {
            return true;
        }
        return false;
    }

    private void scheduleRemoval(@NonNull PresetRepository presetRepository, @NonNull PresetInfoDTO presetInfoDTO, @NonNull TaskRunner taskRunner) {
        if (presetRepository.movePresetToTrash(presetInfoDTO.getId())) {
            // View.post runs the snackbar code on the view's UI thread, whichever thread the task
            // runner used for this check. The snackbar appears only when movePresetToTrash is true for
            // the id.
            musicList.post(() -> showUndoSnackbar(presetInfoDTO, taskRunner, presetRepository));
        }
    }

    private void showUndoSnackbar(PresetInfoDTO presetInfoDTO, @NonNull TaskRunner taskRunner, @NonNull PresetRepository presetRepository) {
        // A newer removal cancels the cleanup still pending from an earlier one, so one timer at
        // most is pending; purge drops the cancelled task from the timer's queue.
        if (undoTimer != null) {
            //cancel the pending refresh
            undoTimer.cancel();
            undoTimer.purge();
            undoTimer = null;
        }

        if (musicViewModel != null) {
            // The list is reloaded right away, so the trashed pack disappears while the snackbar
            // offers undo.
            musicViewModel.loadMyMusic();
        }

        // The snackbar message is remove_pack_title formatted with the pack's title; the undo
        // action gets the same runner, repository and preset so it can restore that pack.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                getString(R.string.remove_pack_title, presetInfoDTO.getTitle()), Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, (view) -> queueRestore(taskRunner, presetRepository, presetInfoDTO, view));
        CommonUtils.styleSnackbar(snackbar);
        snackbar.show();

        // After 5000 ms cleanupDownloads runs on the Timer's own thread, not the UI thread, unless
        // the undo action cancels the timer first.
        undoTimer = new Timer();
        undoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DrumPadMachineApplication.getInstance().getPresetManager().cleanupDownloads();
            }
        }, 5000);
    }

    private void queueRestore(@NonNull TaskRunner taskRunner, @NonNull PresetRepository presetRepository,
                              @NonNull PresetInfoDTO presetInfoDTO, View view) {
        // The restore runs as a task-runner job rather than in the snackbar click.
        taskRunner.executeSerially(() -> restorePreset(presetRepository, presetInfoDTO));
    }

    private void restorePreset(@NonNull PresetRepository presetRepository, @NonNull PresetInfoDTO presetInfoDTO) {
        // The undo action cancels the pending delayed refresh. The music list is then refreshed
        // only when restorePresetFromTrash reports true for the preset.
        if (undoTimer != null) {
            //cancel the pending refresh
            undoTimer.cancel();
            undoTimer.purge();
            undoTimer = null;
        }

        if (presetRepository.restorePresetFromTrash(presetInfoDTO.getId()) && musicViewModel != null) {
            musicViewModel.loadMyMusic();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2564 with RESULT_OK reloads records, and it shows the progress until
        // updateRecords hides it again.
        if (requestCode == 2564) {
            if (resultCode == Activity.RESULT_OK) {
                //refresh list
                loadingProgress.setVisibility(View.VISIBLE);
                recordsList.setVisibility(View.GONE);
                recordsViewModel.loadRecords();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the root view's Z translation to zero once the view exists.
        ViewCompat.setTranslationZ(getView(), 0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view models when the view goes away; recordsViewModel is checked because it
        // exists only with records_list.
        musicViewModel.release();
        if (this.recordsViewModel != null) {
            this.recordsViewModel.release();
        }
    }

    /**
     * adapter for #{@link RecyclerView} with placeholders
     */
    class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PlaceholderViewHolder holder, int position) {
            // Alpha depends only on position, so recycled holders are restyled correctly on every
            // bind.
            holder.applyAlternatingAlpha(position);
        }

        @NonNull
        @Override
        public PlaceholderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.section_mymusic_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // The placeholder list always has seven rows, whatever the column count.
            return 7;
        }
    }

    /**
     * placeholder view holder for #{@link PlaceholderAdapter} adapter
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder creates its own drawable instance, which fills the thumbnail.
         */
        Drawable placeholderDrawable = new ColorDrawable(Color.parseColor("#1cffffff"));

        ImageView thumbnailView;
        TextView labelView;
        TextView dateView;

        public PlaceholderViewHolder(View view) {
            super(view);
            this.thumbnailView = view.findViewById(R.id.pic);
            this.thumbnailView.setImageDrawable(placeholderDrawable);
            this.labelView = view.findViewById(R.id.label);
            // No text is ever set on placeholders, so minimum widths of 7 and 5 ems plus a
            // background color turn the label and date into bars.
            this.labelView.setMinEms(7);
            this.labelView.setBackgroundColor(Color.parseColor("#6dffffff"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.labelView.getLayoutParams();
            // Top margins of 5 dp and 4 dp are turned into pixels for the current screen density.
            layoutParams.topMargin = CommonUtils.dpToPx(5, getContext());
            this.dateView = view.findViewById(R.id.date);
            this.dateView.setMinEms(5);
            this.dateView.setBackgroundColor(Color.parseColor("#6dffffff"));
            layoutParams = (LinearLayout.LayoutParams) this.dateView.getLayoutParams();
            layoutParams.topMargin = CommonUtils.dpToPx(4, getContext());
        }

        /**
         * Positions from columns to columns * 2 (inclusive) swap the odd/even alpha rule. With 3
         * columns, thumbnails at positions 0 to 2 get 1, 0.3, 1, positions 3 to 6 get 1, 0.3, 1,
         * 0.3, and the date uses 0.34 or 0.1 in the same pattern.
         */
        public void applyAlternatingAlpha(int position) {
            boolean accented = position % 2 != 0;
            int columns = getResources().getInteger(R.integer.library_column_span);
            if (position >= columns && position <= columns * 2) {
                //apply another rule
                this.thumbnailView.setAlpha(accented ? 1f : 0.3f);
                this.labelView.setAlpha(accented ? 1f : 0.3f);
                this.dateView.setAlpha(accented ? 0.34f : 0.1f);
            }
            else {
                this.thumbnailView.setAlpha(accented ? 0.3f : 1f);
                this.labelView.setAlpha(accented ? 0.3f : 1f);
                this.dateView.setAlpha(accented ? 0.1f: 0.34f);
            }
        }
    }

    /**
     * adapter class for music packs grid view
     */
    class MyMusicAdapter extends RecyclerView.Adapter<MyMusicViewHolder> {

        private List<MyMusicDTO> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull MyMusicViewHolder holder, int i) {
            bindItem(holder, i);
        }

        @NonNull
        @Override
        public MyMusicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return inflateItem(viewGroup, i);
        }

        /**
         * The list is copied into items, so later changes to the caller's list don't affect the
         * adapter; a null list leaves it empty.
         */
        public MyMusicAdapter(List<MyMusicDTO> presetList) {
            if (presetList != null) {
                items.addAll(presetList);
            }
        }

        public MyMusicViewHolder inflateItem(ViewGroup parent, int viewType) {
            return new MyMusicViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.section_mymusic_item, parent, false));
        }

        public void bindItem(MyMusicViewHolder holder, int position) {
            MyMusicDTO preset = items.get(position);
            holder.bind(preset);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * view holder for my music item
     */
    class MyMusicViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        TextView labelView;
        TextView dateView;
        ImageView contextMenuButton;

        private int presetId;

        public MyMusicViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.pic);
            labelView = view.findViewById(R.id.label);
            dateView = view.findViewById(R.id.date);
            contextMenuButton = view.findViewById(R.id.context_menu);
        }

        public void bind(MyMusicDTO preset) {
            // Without preset info the click listener is cleared, so a recycled holder does not
            // keep the listener of an earlier pack.
            PresetInfoDTO presetInfoDTO = DrumPadMachineApplication.getInstance().getPresetManager().getPreset(preset.getId());
            if (presetInfoDTO != null) {
                CommonUtils.loadCover(presetInfoDTO, pictureView);
                itemView.setOnClickListener((v) -> onItemClick(presetInfoDTO, v));
            }
            else {
                itemView.setOnClickListener(null);
            }
            labelView.setText(preset.getTitle());
            // Stored for showContextMenu, which puts this id in the menu item's order.
            presetId = preset.getId();
            // Size text and the context menu appear only for downloaded packs that aren't the
            // current preset. The size is divided by 1024 twice, so 5242880 shows as 5.0.
            if(preset.isDownloaded() &&
                    presetId != DrumPadMachineApplication.getInstance().getPresetManager().getCurrentPresetId()) {
                //inform user about real size of downloaded pack
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(getString(R.string.downloaded_x_mb, preset.getSize() / 1024f / 1024f));
                contextMenuButton.setVisibility(View.VISIBLE);
                contextMenuButton.setOnClickListener((v) -> showContextMenu(v));
            }
            else {
                dateView.setVisibility(View.INVISIBLE);
                contextMenuButton.setVisibility(View.GONE);
            }
        }

        private void onItemClick(PresetInfoDTO preset, View transitionView) {
            DrumPadMachineApplication application = DrumPadMachineApplication.getInstance();
            application.getAppPreferences().setPlacement("pre_selected", "mymusic");
            // The preset opens when the user is premium or the preset is enabled or active.
            // Valid downloads go straight to the pads. Others show the download popup and remember the
            // request. Everything else shows the preset popup.
            if (application.getAppPreferences().isPremium() ||
                    application.getPresetManager().isPresetEnabled(preset.getId()) ||
                    application.getPresetManager().isPresetActive(preset.getId())) {
                // Presets with a valid download open the pads screen with placement "pads".
                // Otherwise the download popup opens with placement "downloads", and the id is
                // saved as the pending preset.
                if (DrumPadMachineApplication.getInstance().getPresetManager().hasValidDownload(preset.getId())) {
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "mymusic");
                    PadsActivity.launch(labelView.getContext(), preset.getId(), false);
                }
                else {
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("downloads", "mymusic");
                    DownloadingPresetPopup.showWithTransition(getActivity(), preset.getId(), false, pictureView);
                    //save active request
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPendingPresetId(preset.getId());
                }
            }
            else {
                PresetPopup.show(getContext(), preset, pictureView);
            }
        }

        private void showContextMenu(View view) {
            // The wrapper applies popupMenuStyle to the popup only and leaves the fragment's own
            // context unchanged.
            ContextWrapper contextWrapper = new ContextWrapper(getContext());
            contextWrapper.setTheme(R.style.popupMenuStyle);
            PopupMenu popup = new PopupMenu(contextWrapper, contextMenuButton);
            //fill with suiting menu items
            String text = MyMusicFragment.this.getString(R.string.remove_pack, DrumPadMachineApplication.getInstance().getPresetManager().getPresetSize(presetId) / 1024f / 1024f);
            // The order slot carries presetId. For preset 42 the item has order 42, and
            // onContextItemSelected calls getPreset(42). The title shows the pack size divided by
            // 1024 twice.
            popup.getMenu().add(0, R.id.menu_remove, presetId, text);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Clicks go to the fragment's onContextItemSelected, the same handler used for
                    // the records context menu.
                    return MyMusicFragment.this.onContextItemSelected(item);
                }
            });
            popup.show();
        }
    }
}
