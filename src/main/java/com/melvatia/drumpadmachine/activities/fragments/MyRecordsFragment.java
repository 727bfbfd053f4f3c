/*
 * Shows the user's saved recordings in a list, or in a two-column grid on tablets, fed by a view
 * model whose LiveData emissions each replace the adapter. On creation it checks write-storage
 * permission and requests it. The list is reloaded when that permission is granted, on every
 * resume, and after an OK result for request code 2564, which the delete confirmation uses. The
 * nested adapter owns one MediaPlayer and a progress Timer for the record being played. Each row's
 * popup menu routes back through onContextItemSelected into handleContextItem, which handles
 * delete, rename and share.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.ActivityShareHelper;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.PadsActivity;
import com.melvatia.drumpadmachine.activities.presenters.RecordsViewModel;
import com.melvatia.drumpadmachine.activities.presenters.RecordsViewModelFactory;
import com.melvatia.drumpadmachine.storage.dto.RecordInfoDTO;
import com.melvatia.drumpadmachine.ui.EqualizerProgress;
import com.melvatia.drumpadmachine.ui.GridSpacingItemDecoration;
import com.melvatia.drumpadmachine.ui.LinearSpacingItemDecoration;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.FileNameFilter;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.drumpad.machine.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyRecordsFragment extends androidx.fragment.app.Fragment {
    private static final String LOG_TAG = "e";
    public static final String FRAGMENT_TAG = "e";
    /**
     * Request code shared by the direct permission request and the rationale dialog's Allow
     * button, and matched in onRequestPermissionsResult.
     */
    static final int REQUEST_PERMISSION_WRITE = 10987;
    /**
     * Assigned in onCreateView and null before that, which is why onResume and the permission
     * callback check it before reloading.
     */
    RecordsViewModel viewModel;
    private View progressView;
    private RecyclerView recyclerView;
    private View emptyView;
    private AppCompatImageView addButton;

    public static MyRecordsFragment newInstance() {
        return new MyRecordsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_records, container, false);
        TextView label = view.findViewById(R.id.label);
        label.setText(R.string.myRecords);
        ImageView back = view.findViewById(R.id.back_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> onBackClicked(v));
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager;
        // A tablet resource flag picks the layout. GridLayoutManager subclasses
        // LinearLayoutManager, so one variable holds either a two-column grid with grid spacing or
        // a single vertical list with list spacing.
        if (DrumPadMachineApplication.getInstance().getResources().getBoolean(R.bool.is_tablet)) {
            linearLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.list_spacing), false));
        } else {
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            int spacing = (int) getResources().getDimension(R.dimen.list_spacing);
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(spacing, spacing, 0, 0, 1));
        }
        addButton = view.findViewById(R.id.add_records);
        addButton.setOnClickListener(v -> onAddRecordsClicked(v));
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_section);
        // The factory builds the view model, scoped to this fragment rather than to its view.
        viewModel = ViewModelProviders.of(this, new RecordsViewModelFactory()).get(RecordsViewModel.class);
        // The observer is tied to the fragment lifecycle. Each emission goes to showRecords, which
        // installs a fresh adapter.
        viewModel.getRecords().observe(this, records -> showRecords(records));
        // First load. onResume, which follows onCreateView, requests another load.
        viewModel.loadRecords();
        // Without write permission, an explanation dialog is shown first when the system reports
        // that a rationale is due, and Allow sends the request. Otherwise the request is sent at
        // once. The answer arrives in onRequestPermissionsResult either way.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CommonUtils.createAlertDialogBuilder(getContext())
                        .setTitle(R.string.attention)
                        .setMessage(R.string.permission_request_save_records)
                        .setPositiveButton(R.string.allow, (dialog, which) -> requestWritePermission(dialog, which))
                        .setNegativeButton(R.string.deny, (dialog, which) -> dismissDialog(dialog, which)).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE);
            }
        }
        return view;
    }

    /**
     * Pops the back stack down to and including the entry named FRAGMENT_TAG, which closes this
     * screen. Does nothing when the fragment is detached.
     */
    private void onBackClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Stores a placement value in app preferences, then launches the pads screen. Skipped when the
     * fragment is detached.
     */
    private void onAddRecordsClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads",
                    "records");
            PadsActivity.launch(activity);
        }
    }

    /**
     * Runs on each LiveData emission. Any playback in the current adapter is stopped first,
     * because that adapter is about to be replaced and nothing would reach its player afterwards.
     * A null or empty list shows the empty section and hides the list.
     */
    private void showRecords(List<RecordInfoDTO> records) {
        progressView.setVisibility(View.GONE);
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecordsAdapter) {
                ((RecordsAdapter) adapter).stopPlayback();
            }
        }
        if (records == null || records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Sorts the list received from the view model in place, before the adapter copies it.
            Collections.sort(records, (o1, o2) -> compareByDateDesc(o1, o2));
            recyclerView.setAdapter(new RecordsAdapter(records, this));
        }
    }

    // Newest records first; null entries go to the end
    private static int compareByDateDesc(RecordInfoDTO o1, RecordInfoDTO o2) {
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        long d1 = o1.getDate();
        long d2 = o2.getDate();
        // Negating the ascending comparison gives descending order. For dates 100 and 200 it
        // returns -1 * -1 = 1, so the record dated 200 sorts first.
        return (d1 < d2 ? -1 : (d1 == d2 ? 0 : 1)) * -1;
    }

    /**
     * Allow button of the rationale dialog. It sends the same request as the direct path.
     */
    private void requestWritePermission(DialogInterface dialog, int which) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reloads every time the screen returns to the foreground, so changes made while it was away
     * appear. It also logs the screen-open event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.loadRecords();
        }
        Analytics.logEvent("screen_opened",
                Analytics.AnalyticsParams.of("placement", "myrecords"));
    }

    /**
     * Stops playback when the fragment leaves the foreground, so audio does not continue behind
     * another screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecordsAdapter) {
                ((RecordsAdapter) adapter).stopPlayback();
            }
        }
    }

    /**
     * Only the first permission/result pair is examined. A grant of WRITE_EXTERNAL_STORAGE
     * triggers a reload with the new access. A denial changes nothing, and the list stays as
     * already loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_WRITE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                String permission = permissions[0];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (viewModel != null) {
                        viewModel.loadRecords();
                    }
                }
            }
        }
    }

    /**
     * Shared handler for the row menu. item.getOrder() carries the adapter position the menu was
     * built with, and that position is used to look up the record. It returns false when any
     * argument is null, the lookup fails, the path is empty or the item id is not one of the three
     * handled. A false result lets the caller fall back to default handling.
     */
    public static boolean handleContextItem(MenuItem item, RecordsAdapter recordsAdapter, Activity activity,
                                            RecordsViewModel viewModel) {
        if (recordsAdapter != null && item != null && activity != null && viewModel != null) {
            String path = null;
            String title = null;
            String ext = null;
            // An out-of-range order, such as the MAX_VALUE of an unbound row, throws here. The
            // exception is swallowed and the empty-path check below ends the call.
            try {
                path = recordsAdapter.getRecord(item.getOrder()).getPath();
                title = recordsAdapter.getRecord(item.getOrder()).getName();
                ext = recordsAdapter.getRecord(item.getOrder()).getExt();
            } catch (Exception ignore) {
            }
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            switch (item.getItemId()) {
                // No file is removed here. A confirmation popup gets the action name and file path
                // in a bundle, plus request code 2564, the same code onActivityResult checks
                // before reloading.
                case R.id.menu_delete: {
                    Bundle data = new Bundle();
                    data.putString("action", "removeFile");
                    data.putString("filePath", path);
                    AppUtils.showPopup(recordsAdapter.fragment, R.string.delete_record,
                            R.string.delete_record_confirmation, -1,
                            R.string.delete, R.string.cancel, true, 2564,
                            data);
                    return true;
                }
                case R.id.menu_rename: {
                    AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(activity);
                    builder.setMessage(R.string.enter_record_name);
                    // Input passes through FileNameFilter. The current name is prefilled with the
                    // cursor placed at its end.
                    final EditText edit = (EditText) LayoutInflater.from(activity).inflate(R.layout.dialog_edit, null);
                    edit.setFilters(new InputFilter[]{new FileNameFilter()});
                    if (!TextUtils.isEmpty(title)) {
                        edit.setText(title);
                        edit.setSelection(title.length());
                    }
                    builder.setView(edit);
                    // Effectively final copies are needed because path and ext are reassigned
                    // inside the try above, and the Save lambda must capture them.
                    final String fext = ext;
                    final String fpath = path;
                    builder.setPositiveButton(R.string.save,
                            (dialog, which) -> renameRecord(edit, fext, fpath, activity, viewModel, builder, dialog, which));
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialogByButton(dialog, which));
                    AlertDialog alertDialog = builder.create();
                    // The keyboard is forced visible just before showing the dialog. Cancelling
                    // switches the dialog back to keeping it hidden.
                    alertDialog.setOnCancelListener(dialog -> restoreSoftInputMode(alertDialog,
                            dialog));
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    alertDialog.show();
                    return true;
                }
                case R.id.menu_share: {
                    // The record is shared as a FileProvider content URI built from its absolute
                    // path. The authority string must match the provider the app declares. A
                    // failure to start the chooser is only logged, and the method still returns
                    // true.
                    ActivityShareHelper.prepareForShare(activity);
                    Uri recordUri = FileProvider.getUriForFile(activity,
                            "com.drumpad.machine.maker.provider", new File(path).getAbsoluteFile());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, recordUri);
                    shareIntent.setType("audio/*");
                    try {
                        activity.startActivity(Intent.createChooser(shareIntent, "Share record"));
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, String.format("Can't share record due reason: %s",
                                e.getMessage()));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Save handler. The new name is the typed text plus the original extension, in the same
     * folder: "beat" with ext "wav" gives "beat.wav", and a record with no extension keeps the
     * text as typed. If the target already exists the user is asked whether to overwrite.
     * Otherwise the file is renamed and the list reloaded at once.
     */
    private static void renameRecord(EditText edit, String ext, String path, Activity activity,
                                     RecordsViewModel viewModel, AlertDialog.Builder builder,
                                     final DialogInterface dialogInterface, int which) {
        String displayName = edit.getText().toString();
        final String filename;
        if (!TextUtils.isEmpty(ext)) {
            filename = displayName + "." + ext;
        } else {
            filename = displayName;
        }
        File recordFile = new File(path);
        File newFile = new File(recordFile.getParent(), filename);
        // Overwrite prompt. Yes moves the record onto the existing file. Through its cancel and
        // dismiss listeners, closing the prompt in any way also cancels the rename dialog.
        if (newFile.exists()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.overwrite).setMessage(R.string.file_already_exists)
                    .setPositiveButton(R.string.yes, (dialog, which1) -> moveRecordFile(recordFile, newFile, viewModel, dialog, which1))
                    .setNegativeButton(R.string.no, (dialog, which1) -> cancelDialog(dialog, which1))
                    .setOnCancelListener(dialog -> cancelDialogOnCancel(dialogInterface, dialog));
            // AlertDialog.Builder.setOnDismissListener exists only from API 17, hence the version
            // check. On older devices only the cancel path reaches the rename dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alert.setOnDismissListener(dialog -> cancelDialogOnDismiss(dialogInterface, dialog));
            }
            alert.show();
        } else {
            recordFile.renameTo(newFile);
            // Reload errors are ignored because the rename has already been attempted.
            try {
                viewModel.loadRecords();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Yes on the overwrite prompt: renames onto the existing target, then reloads, ignoring any
     * reload error.
     */
    private static void moveRecordFile(File recordFile, File newFile, RecordsViewModel viewModel,
                                       DialogInterface dialog, int which) {
        recordFile.renameTo(newFile);
        try {
            viewModel.loadRecords();
        } catch (Exception ignore) {

        }
    }

    /**
     * No on the overwrite prompt cancels the prompt itself. Its cancel listener then cancels the
     * rename dialog as well.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The second parameter is the overwrite prompt that fired. The first, the rename dialog, is
     * the one cancelled.
     */
    private static void cancelDialogOnCancel(DialogInterface dialogInterface, DialogInterface dialog) {
        dialogInterface.cancel();
    }

    private static void cancelDialogOnDismiss(DialogInterface dialogInterface, DialogInterface dialog) {
        dialogInterface.cancel();
    }

    /**
     * Cancel button of the rename dialog. This cancels the dialog and so fires its cancel
     * listener, which hides the keyboard.
     */
    private static void cancelDialogByButton(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Cancel listener of the rename dialog. It switches the dialog window back to keeping the soft
     * keyboard hidden.
     */
    private static void restoreSoftInputMode(AlertDialog alertDialog, DialogInterface dialog) {
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Also the target of the row popup menu's clicks. When no adapter is set, handleContextItem
     * receives null and returns false, so default handling runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return handleContextItem(item, (RecordsAdapter) recyclerView.getAdapter(), getActivity(), viewModel)
                || super.onContextItemSelected(item);
    }

    /**
     * Result for the delete confirmation. On OK, the progress view replaces the list until
     * showRecords receives the reloaded data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2564) {
            if (resultCode == Activity.RESULT_OK) {
                progressView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                viewModel.loadRecords();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A translationZ of 100 makes this fragment's view draw above sibling views in the same
        // container.
        ViewCompat.setTranslationZ(getView(), 100f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view model resources together with the view. onCreateView obtains the view
        // model again if the view is recreated.
        viewModel.release();
    }

    /**
     * Holds a private copy of the records and plays at most one of them. startPlayback creates a
     * player prepared asynchronously, and onPrepared starts it. A 100 ms timer copies the position
     * into the record and requests a progress-only row refresh. Completion, player errors, the
     * fragment pausing and the adapter being replaced all end in stopPlayback. The adapter is its
     * own player listener.
     */
    static class RecordsAdapter extends RecyclerView.Adapter implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
        private List<RecordInfoDTO> records = new ArrayList<>();
        /**
         * One bitmap cache shared by the equalizer view of every row.
         */
        private EqualizerProgress.BitmapCache equalizerCache = new EqualizerProgress.BitmapCache();
        private RecordInfoDTO playingRecord = null;
        private MediaPlayer player;
        /**
         * True only between onPrepared and the next stop or error. It decides whether
         * player.stop() may be called.
         */
        private boolean prepared;
        private Timer progressTimer;
        /**
         * Created on the thread that builds the adapter, the main thread here, through LiveData.
         * Timer ticks are posted to it so views are touched only on that thread.
         */
        private Handler handler = new Handler();
        /**
         * Receives menu clicks and hosts the delete popup.
         */
        private androidx.fragment.app.Fragment fragment;

        /**
         * Copies the source, so later edits to the caller's list do not shift positions here. A
         * null source gives an empty list.
         */
        public RecordsAdapter(List<RecordInfoDTO> source, androidx.fragment.app.Fragment fragment) {
            if (source != null) {
                records.addAll(source);
            }
            this.fragment = fragment;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecordHolder((RecordViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Payload variant. A Boolean payload from the progress timer refreshes only the
            // progress parts of the row.
            bindRecordHolderWithPayload((RecordViewHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecordHolder(parent, viewType);
        }

        /**
         * Every row uses the same layout, so viewType is ignored.
         */
        public RecordViewHolder createRecordHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_myrecords_item,
                    parent, false);
            return new RecordViewHolder(view, equalizerCache);
        }

        public void bindRecordHolder(RecordViewHolder holder, int position) {
            holder.bind(records.get(position), position, null);
        }

        public void bindRecordHolderWithPayload(RecordViewHolder holder, int position, List<Object> payloads) {
            holder.bind(records.get(position), position, payloads);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        public RecordInfoDTO getRecord(int position) {
            return records.get(position);
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView durationView;
            TextView dateView;
            ImageView playButton;
            ImageView menuButton;
            EqualizerProgress overlayView;
            /**
             * Position of the last full bind, passed as the order of the menu items so
             * handleContextItem can find the record. It starts at MAX_VALUE, so a menu opened on a
             * row that was never bound finds no record.
             */
            int boundPosition = Integer.MAX_VALUE;

            public RecordViewHolder(View itemView, EqualizerProgress.BitmapCache resCache) {
                super(itemView);
                titleView = itemView.findViewById(R.id.label);
                dateView = itemView.findViewById(R.id.date);
                durationView = itemView.findViewById(R.id.duration);
                overlayView = itemView.findViewById(R.id.equalizer);
                overlayView.setBitmapCache(resCache);
                playButton = itemView.findViewById(R.id.play);
                menuButton = itemView.findViewById(R.id.context_menu);
            }

            public void bind(RecordInfoDTO dto, int position, List<Object> payloads) {
                // A Boolean payload only refreshes the playback progress
                if (payloads != null && payloads.size() > 0) {
                    Object payload = payloads.get(0);
                    if (payload instanceof Boolean) {
                        overlayView.setProgress(dto.getProgress());
                        durationView.setText(formatDuration(dto.getProgress()));
                        return;
                    }
                }
                titleView.setText(dto.getName());
                dateView.setText(DateUtils.formatDateTime(itemView.getContext(), dto.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                // While a record plays, the duration text shows the elapsed position rather than
                // the total length.
                durationView.setText(formatDuration(dto.isPlaying() ? dto.getProgress() : dto.getDuration()));
                boundPosition = position;
                playButton.setImageResource(dto.isPlaying() ? R.drawable.playback_stop_icon : R.drawable.playback_play_icon);
                overlayView.setMax(dto.getDuration());
                overlayView.setProgress(dto.getProgress());
                // Listeners are rebuilt on each full bind so they capture this row's current
                // record.
                playButton.setOnClickListener(v -> togglePlayback(dto, v));
                menuButton.setOnClickListener(v -> showContextMenu(v));
            }

            /**
             * Tapping the record that is playing stops it. Tapping any other record replaces the
             * current playback. Records without a path are ignored.
             */
            private void togglePlayback(RecordInfoDTO dto, View v) {
                if (!TextUtils.isEmpty(dto.getPath())) {
                    if (dto.equals(playingRecord)) {
                        stopPlayback();
                    } else {
                        startPlayback(dto);
                    }
                }
            }

            private void showContextMenu(View v) {
                // The ContextWrapper carries popupMenuStyle so the popup uses that theme. All
                // three items get boundPosition as their order.
                ContextWrapper wrapper = new ContextWrapper(menuButton.getContext());
                wrapper.setTheme(R.style.popupMenuStyle);
                PopupMenu popup = new PopupMenu(wrapper, menuButton);
                popup.getMenu().add(0, R.id.menu_rename, boundPosition, R.string.rename);
                popup.getMenu().add(0, R.id.menu_delete, boundPosition, R.string.delete);
                popup.getMenu().add(0, R.id.menu_share, boundPosition, R.string.share);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // With no fragment set, clicks are reported as unhandled.
                        if (fragment != null) {
                            return fragment.onContextItemSelected(item);
                        }
                        return false;
                    }
                });
                popup.show();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger2.debug(LOG_TAG, "MediaPlayer completed play");
            stopPlayback();
        }

        /**
         * Clears prepared before stopping, so stop() is not called on the failed player. Returning
         * false reports the error as not handled.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger2.debug(LOG_TAG, String.format(Locale.US, "MediaPlayer generate error: %d, extra: %d", what, extra));
            prepared = false;
            stopPlayback();
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger2.debug(LOG_TAG, "MediaPlayer prepared");
            prepared = true;
            mp.start();
        }

        public void startPlayback(RecordInfoDTO dto) {
            // Whatever is playing is stopped first, so starting a new record replaces the old one.
            stopPlayback();
            // If setDataSource fails, the exception is swallowed and stopPlayback clears the
            // playingRecord and player already assigned.
            try {
                playingRecord = dto;
                Logger2.debug(LOG_TAG, "Starting playing");
                player = new MediaPlayer();
                Logger2.debug(LOG_TAG, "Create and init MediaPlayer");
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setDataSource(playingRecord.getPath());
                Logger2.debug(LOG_TAG, String.format("Set data source for MediaPlayer as %s",
                        playingRecord.getPath()));
                player.prepareAsync();
                // The row is marked playing and redrawn immediately, before preparation finishes,
                // so the stop icon appears right away.
                playingRecord.setPlaying(true);
                notifyDataSetChanged();
                Logger2.debug(LOG_TAG, "Starting update timer");
                progressTimer = new Timer();
                // Push the playback position to the list on the main thread every 100 ms
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(() -> updateProgress());
                    }

                    // Runs on the handler's thread. It returns early when the player was released
                    // between the tick and the post. It only notifies when the record is still in
                    // this adapter's list. The true payload makes bind update just progress and
                    // duration.
                    private void updateProgress() {
                        if (player == null) {
                            return;
                        }
                        playingRecord.setProgress(player.getCurrentPosition());
                        int index = records.indexOf(playingRecord);
                        if (index >= 0) {
                            notifyItemChanged(index, true);
                        }
                    }
                }, 0, 100);
            } catch (Exception ignore) {
                stopPlayback();
            }
        }

        /**
         * Each step checks for null first, so repeated calls from completion, errors, pause or a
         * new list do no extra work. The timer goes first, then the player, then the record is
         * reset so the full redraw shows the play icon and the total duration.
         */
        public void stopPlayback() {
            Logger2.debug(LOG_TAG, "Stopping playing");
            if (progressTimer != null) {
                Logger2.debug(LOG_TAG, "Stopping progress timer");
                // cancel stops further ticks, and purge removes the cancelled task from the
                // timer's queue.
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            if (player != null) {
                Logger2.debug(LOG_TAG, "Stopping and releasing MediaPlayer");
                // stop is valid only once prepared; release is valid in any state.
                if (prepared) {
                    player.stop();
                }
                player.release();
                player = null;
                prepared = false;
            }
            if (playingRecord != null) {
                playingRecord.setPlaying(false);
                playingRecord.setProgress(0);
                playingRecord = null;
                notifyDataSetChanged();
            }
        }

        /**
         * Formats milliseconds as two-digit minutes and seconds, with an unpadded hour field only
         * when hours are non-zero. For example, 3,725,000 ms gives h=1, a remainder of 125,000,
         * m=2 and s=5, so "1:02:05". 59,999 ms gives "00:59" because leftover milliseconds are
         * truncated.
         */
        public String formatDuration(long duration) {
            int h = (int) (duration / 3600000);
            int msInHour = (int) (duration % 3600000);
            int m = msInHour / 60000;
            int msInMinute = msInHour % 60000;
            int s = msInMinute / 1000;
            String result = h > 0 ? "" + h + ":" : "";
            if (m < 10) {
                result += "0" + m;
            } else {
                result += m;
            }
            result += ":";
            if (s < 10) {
                result += "0" + s;
            } else {
                result += "" + s;
            }
            return result;
        }
    }
}
