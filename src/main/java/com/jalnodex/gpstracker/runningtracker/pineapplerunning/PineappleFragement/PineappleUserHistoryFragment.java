/*
 * Shows the user's history records as one scrolling list grouped by month, made of a leading
 * header row, one summary row per month, an ad slot and one row per record. loadHistoryCollection
 * flattens the month map from DataManager into a single mixed list of marker objects, and the
 * inner adapter picks each row's layout from the runtime class of its entry. Tapping a record
 * opens its summary screen, and the toolbar button opens the options screen; a RESULT_OK return
 * from either rebuilds the whole adapter. A long press deletes a record through DataManager and
 * then edits the list in place, dropping an emptied month row and a lone ad slot.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.Advertisement.Banneradvertisement;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.HistoryListItemDecoration;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleHistoryMonthHeaderViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleHistoryRowViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleOptionsActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PineappleUserHistoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    public PNRunListAdapter PNRunListAdapter;
    /**
     * Marker entry that reserves the ad row. getItemViewType maps any String entry to the banner
     * type, so the list must hold no other strings.
     */
    private static final String AD_ITEM = "ad_item";

    private FrameLayout adPlace;
    public Banneradvertisement mBanner;

    public PineappleUserHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pineapple_user_fragment_history, container, false);
        mRecyclerView = (RecyclerView) OpenUtils.findView(view, R.id.history_fragment_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new HistoryListItemDecoration());
        // Tells the RecyclerView that adapter changes don't alter its own size, so item inserts
        // and removals don't force a relayout of the container.
        mRecyclerView.setHasFixedSize(true);
        adPlace = (FrameLayout) view.findViewById(R.id.history_fragment_ad_place);

        // Must run after mRecyclerView is assigned above, because it attaches the adapter to it.
        setListAdapter();

        // Reaches into the host activity's toolbar, so the activity's layout must already contain
        // the button container at this point.
        addPlusButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A count of one means the list holds only the leading header entry, that is, no history
        // records at all.
        if (PNRunListAdapter.getItemCount() == 1) {
            showAdAtBottom();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is released only when one has been assigned, because the field starts as
        // null.
        if (mBanner != null) {
            mBanner.onDestroy();
        }
    }

    /**
     * Called when the list has no records, both at start in onActivityCreated and after the delete
     * path removes the last record.
     */
    public void showAdAtBottom() {

    }

    /**
     * Rebuilds the rows from DataManager and installs a fresh adapter rather than updating the old
     * one in place. The public adapter field is replaced on each call.
     */
    private void setListAdapter() {
        PNRunListAdapter = new PNRunListAdapter(loadHistoryCollection());
        mRecyclerView.setAdapter(PNRunListAdapter);
    }

    /**
     * Replaces whatever the activity's right-hand toolbar container holds with a single add icon,
     * 10 dp from its right side. The click listener sits on the container, not the icon, so a tap
     * anywhere in the container opens the create screen. removeAllViewsInLayout clears without
     * requesting layout, and the following addView requests one.
     */
    private void addPlusButton() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageDrawable(OpenUtils.getDrawable(getActivity(), R.drawable.user_history_add_icon));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = OpenUtils.dpToPix(getActivity(), 10);
        imageView.setLayoutParams(params);

        LinearLayout ll = (LinearLayout) OpenUtils.findView(getActivity(), R.id.toolbar_right_buttons_container);
        ll.removeAllViewsInLayout();
        ll.addView(imageView);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNewHistory();
            }
        });
    }

    public void openCreateNewHistory() {
        // The guard skips the launch when the fragment has no host, as startActivityForResult
        // needs one. Request code 69 is matched in onActivityResult to rebuild the list.
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getActivity(),
                    PineappleOptionsActivityPineapple.class);
            intent.putExtra("settings.extra.options", 4);
            startActivityForResult(intent, 69);
        }
    }

    /**
     * Builds the flat row list the adapter reads. Index 0 is always the Integer header marker.
     * Then, for each month key in the map's iteration order, it adds a PNHistoryMonthCollection
     * followed by that month's records. Only the first month gets the AD_ITEM marker: after its
     * records when it has three or fewer, otherwise just before its fourth record. With no months,
     * the result is the header marker alone.
     */
    public ArrayList<Object> loadHistoryCollection() {
        ArrayList<Object> list = new ArrayList<>();

        // The value is never read; only its Integer type marks the header row.
        list.add(Integer.valueOf(1));

        TreeMap<String, ArrayList<PineappleHistoryData>> sortedByMonthHistoryMap = DataManager.getInstance().getSortedByMonthHistoryMap();

        if (PineappleRunTraclUtils.isValidMapAndHasValue(sortedByMonthHistoryMap)) {

            int index = 0;
            PNHistoryMonthCollection collection;
            ArrayList<PineappleHistoryData> thisMonthHistoryList;
            for (Map.Entry<String, ArrayList<PineappleHistoryData>> entry : sortedByMonthHistoryMap.entrySet()) {
                thisMonthHistoryList = entry.getValue();
                collection = new PNHistoryMonthCollection();
                collection.setDate(DataManager.getInstance().getFormattedDateForKey(entry.getKey()));
                // The collection keeps the same list object that is appended below, so
                // removeHistoryObject changes the list the month totals are computed from.
                collection.setThisMonthHistoryList(thisMonthHistoryList);

                list.add(collection);

                if (index != 0) {
                    list.addAll(thisMonthHistoryList);
                } else {
                    // Example: a first month with 2 records gives [1, month, r0, r1, AD]; one with
                    // 5 records gives [1, month, r0, r1, r2, AD, r3, r4].
                    if (thisMonthHistoryList.size() <= 3) {
                        list.addAll(thisMonthHistoryList);
                        list.add(AD_ITEM);
                    } else {
                        for (int i = 0; i < thisMonthHistoryList.size(); i++) {
                            if (i == 3) {
                                list.add(AD_ITEM);
                            }
                            list.add(thisMonthHistoryList.get(i));
                        }
                    }
                }

                index += 1;
            }
        }

        return list;
    }

    /**
     * Passes the record's ID rather than the object. Request code 68 is matched in
     * onActivityResult to rebuild the list.
     */
    public void openWorkoutDetails(PineappleHistoryData data) {
        Intent intent = new Intent(getActivity(),
                PineappleWorkoutsummaryActivityPineapple.class);
        intent.putExtra("workout.entry.mode", 1);
        intent.putExtra("workout.entry.history.data.id",
                data.getHistoryID());
        startActivityForResult(intent, 68);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 68 or 69 triggers a rebuild; other results and request codes
        // leave the list unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 68:
                        setListAdapter();
                        break;

                    case 69:
                        setListAdapter();
                        break;
                }
                break;
        }
    }

    /* Private Classes */

    private class PNHistoryMonthCollection {

        /**
         * Month label as already formatted by DataManager for display in the month row.
         */
        private String date;
        private ArrayList<PineappleHistoryData> thisMonthHistoryList;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Totals are recomputed from the list on every call, so they reflect deletions made
         * through removeHistoryObject.
         */
        public long getTotalDistanceMeters() {
            return getTotalDistanceMetersForHistoryList(getThisMonthHistoryList());
        }

        public int getTotalCalories() {
            return getTotalCaloriesForHistoryList(getThisMonthHistoryList());
        }

        public void setThisMonthHistoryList(ArrayList<PineappleHistoryData> thisMonthHistoryList) {
            this.thisMonthHistoryList = thisMonthHistoryList;
        }

        public ArrayList<PineappleHistoryData> getThisMonthHistoryList() {
            return thisMonthHistoryList;
        }

        /**
         * Returns true only when both the list and the argument are non-null and the list held an
         * equal entry; List.remove drops the first match found by equals.
         */
        public boolean removeHistoryObject(PineappleHistoryData data) {
            if (getThisMonthHistoryList() != null && data != null) {
                if (getThisMonthHistoryList().contains(data)) {
                    getThisMonthHistoryList().remove(data);
                    return true;
                }
            }
            return false;
        }

        /**
         * Sums into a long and returns 0 for a null list; an empty list also gives 0.
         */
        public long getTotalDistanceMetersForHistoryList(ArrayList<PineappleHistoryData> historyDataArrayList) {
            long dist = 0;

            if (historyDataArrayList == null) {
                return 0;
            }

            for (PineappleHistoryData data : historyDataArrayList) {
                dist += data.getDistanceMeters();
            }
            return dist;
        }

        /**
         * Sums in double and truncates only once at the end. If values carry fractions, 120.7 and
         * 80.6 give 201 here, where truncating each one first would give 200.
         */
        public int getTotalCaloriesForHistoryList(ArrayList<PineappleHistoryData> historyDataArrayList) {
            if (historyDataArrayList == null) {
                return 0;
            }

            double calories = 0;

            for (PineappleHistoryData data : historyDataArrayList) {
                calories += data.getCaloriesBurned();
            }
            return (int) calories;
        }
    }

    /**
     * Adapter over the mixed list from loadHistoryCollection. Every position maps straight to an
     * entry, and the entry's class decides the row type.
     */
    private class PNRunListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Indexed directly by adapter positions. The delete path edits it in place, and every
         * change must be followed by a matching notify call.
         */
        public ArrayList<Object> items;

        /**
         * Distinct values that only need to differ from each other so that RecyclerView recycles
         * each kind of row separately.
         */
        private static final int TYPE_ITEM = 555;
        private static final int TYPE_BANNER = 666;
        private static final int TYPE_LIST_HEADER = 213;
        private static final int TYPE_ITEM_MONTH = 777;

        /**
         * Remembered at bind time only when the list had records, so the delete path can later
         * reveal the no-records text. It stays null when the list starts empty.
         */
        public PNListHeaderViewHolder emptyView;

        private PNRunListAdapter(ArrayList<Object> list) {
            this.items = list;
        }

        public void swapList(ArrayList<Object> list) {
            this.items = list;
            notifyItemRangeChanged(0, list.size());
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Banner rows are bare FrameLayouts with nothing bound into them, and any other type
            // falls through to a record row.
            if (viewType == TYPE_LIST_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.pineapple_history_list_header,
                                parent,
                                false);
                return new PNListHeaderViewHolder(view);
            } else if (viewType == TYPE_ITEM_MONTH) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.pineapple_history_month_header,
                                parent,
                                false);
                return new PineappleHistoryMonthHeaderViewHolder(view);
            } else if (viewType == TYPE_BANNER) {
                FrameLayout fl = new FrameLayout(parent.getContext());
                return new PNHistoryListBannerViewHolder(fl);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.pineapple_history_row,
                                parent,
                                false);
                return new PNItemViewHolderPineapple(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // For the header, the no-records text is hidden only when entries beyond the header
            // exist; otherwise it keeps the visibility set by its layout.
            if (getItemViewType(position) == TYPE_LIST_HEADER) {
                /* empty view */
                if (items.size() > 1) {
                    PNRunListAdapter.PNListHeaderViewHolder vh = (PNRunListAdapter.PNListHeaderViewHolder) holder;
                    vh.noRecords.setVisibility(View.GONE);
                    emptyView = vh;
                }
            } else if (getItemViewType(position) == TYPE_ITEM_MONTH) {

                // Reads the entry through holder.getAdapterPosition() rather than the position
                // argument; the two match during an ordinary bind.
                PNHistoryMonthCollection collection = (PNHistoryMonthCollection) items.get(holder.getAdapterPosition());
                ((PineappleHistoryMonthHeaderViewHolder) holder).reset(collection.getDate(), collection.getTotalDistanceMeters(), collection.getTotalCalories());

            } else if (getItemViewType(position) == TYPE_ITEM) {

                PineappleHistoryData run = (PineappleHistoryData) items.get(holder.getAdapterPosition());
                ((PNItemViewHolderPineapple) holder).reset(run);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Checked in this order. Anything that is not an Integer, a month collection or a
            // String is treated as a history record.
            if (items.get(position) instanceof Integer) {
                return TYPE_LIST_HEADER;
            } else if (items.get(position) instanceof PNHistoryMonthCollection) {
                return TYPE_ITEM_MONTH;
            } else if (items.get(position) instanceof String) {
                return TYPE_BANNER;
            } else {
                return TYPE_ITEM;
            }
        }

        class PNItemViewHolderPineapple extends PineappleHistoryRowViewHolder {

            PNItemViewHolderPineapple(View itemView) {
                super(itemView);
                /* Add Click listener */
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The record is looked up at tap time, so the index reflects any earlier
                        // deletions.
                        openWorkoutDetails((PineappleHistoryData) PineappleUserHistoryFragment
                                .PNRunListAdapter.this.items.get(getAdapterPosition()));
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {

                        // Captured when the dialog opens and used later by the delete button, so
                        // the list must not change while the dialog is showing.
                        final int position = getAdapterPosition();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // The dialog title reuses the text of the row holder's date view.
                        builder.setTitle(date.getText());
                        builder.setMessage(R.string.delete_this_record);
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is edited only if DataManager reports the record
                                // removed, and the store is saved right afterwards.
                                if (DataManager.getInstance().removeHistory((PineappleHistoryData) PineappleUserHistoryFragment.PNRunListAdapter.this.items.get(position))) {
                                    DataManager.getInstance().saveHistory();
                                    /* update UI */
                                    int i = position;
                                    int contextIndex = i;

                                    // Walks back from the record to its month row. A record always
                                    // follows its month row, so the walk stops before reaching the
                                    // Integer marker at index 0.
                                    while (i >= 0) {
                                        Object obj = PineappleUserHistoryFragment.PNRunListAdapter.this.items.get(i);
                                        if (obj instanceof PNHistoryMonthCollection) {
                                            PNHistoryMonthCollection collection = (PNHistoryMonthCollection) obj;
                                            // The record is still at contextIndex here, because
                                            // nothing has been removed from the list yet.
                                            collection.removeHistoryObject((PineappleHistoryData) PineappleUserHistoryFragment.PNRunListAdapter.this.items.get(contextIndex));
                                            if (PineappleRunTraclUtils.isValidArrayListAndHasValue(collection.getThisMonthHistoryList())) {
                                                // The month still has records, so its row is redrawn
                                                // to show the new totals.
                                                PineappleUserHistoryFragment.PNRunListAdapter.this.notifyItemChanged(i);
                                            } else {
                                                /* delete the date item */

                                                PineappleUserHistoryFragment.PNRunListAdapter.this.items.remove(obj);
                                                // Removing the month row shifts the record one slot
                                                // left. Example: deleting r0 at 2 in [1, month, r0,
                                                // AD] removes month at 1, then r0 at 1, leaving [1,
                                                // AD].
                                                contextIndex -= 1;
                                                PineappleUserHistoryFragment.PNRunListAdapter.this.notifyItemRemoved(i);
                                            }
                                            break;

                                        } else {
                                            i -= 1;
                                        }
                                    }

                                    PineappleUserHistoryFragment.PNRunListAdapter.this.items.remove(contextIndex);
                                    PineappleUserHistoryFragment.PNRunListAdapter.this.notifyItemRemoved(contextIndex);

                                    // When only the header and ad markers remain, the ad row is
                                    // dropped as well, leaving [1].
                                    if (PineappleUserHistoryFragment.PNRunListAdapter.this.items.size() == 2 && PineappleUserHistoryFragment.PNRunListAdapter.this.items.get(1) instanceof String && AD_ITEM.equalsIgnoreCase((String) PineappleUserHistoryFragment.PNRunListAdapter.this.items.get(1))) {
                                        /* ad item */
                                        PineappleUserHistoryFragment.PNRunListAdapter.this.items.remove(1);
                                        PineappleUserHistoryFragment.PNRunListAdapter.this.notifyItemRemoved(1);
                                        PineappleUserHistoryFragment.this.showAdAtBottom();
                                    }
                                }

                                // Runs even when DataManager refused the delete. With only the
                                // header left, the no-records text is shown, but only if the
                                // header holder was remembered.
                                if (PineappleUserHistoryFragment.PNRunListAdapter.this.items.size() == 1 && PineappleUserHistoryFragment.PNRunListAdapter.this.emptyView != null) {
                                    PineappleUserHistoryFragment.PNRunListAdapter.this.emptyView.setHeaderForEmptyList();
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                });
            }
        }

        /**
         * Header row that always hides its divider and recent label. noRecords is the text toggled
         * by bind and by the delete path.
         */
        class PNListHeaderViewHolder extends RecyclerView.ViewHolder {

            public TextView noRecords;
            private TextView tvRecent;
            private View divider;

            PNListHeaderViewHolder(View header) {
                super(header);

                noRecords = (TextView) OpenUtils.findView(header, R.id.history_list_header_tv_records);
                divider = OpenUtils.findView(header, R.id.history_list_header_divider);
                tvRecent = (TextView) OpenUtils.findView(header, R.id.history_list_header_tv_recent);

                divider.setVisibility(View.GONE);
                tvRecent.setVisibility(View.GONE);
            }

            public void setHeaderForEmptyList() {
                noRecords.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Wraps the empty frame that reserves the ad slot; nothing is bound into it.
         */
        class PNHistoryListBannerViewHolder extends RecyclerView.ViewHolder {

            PNHistoryListBannerViewHolder(FrameLayout frameLayout) {
                super(frameLayout);

            }
        }
    }
}
