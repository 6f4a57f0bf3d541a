/*
 * Shows a single-choice list dialog, 80% of the screen wide, in which each row pairs a text with a
 * radio button. The caller builds it with a preselected index and a listener, then calls
 * setItemsList and, if wanted, setTitleCustom before showing it. No rows exist until setItemsList
 * has run. A tap on a row or on its radio goes through PNHolder to holderClick, which stores the
 * index in selected, redraws the checks, passes the index to the listener and closes the dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnOnViewHolderClickListener;

public class RunTrackSelectionDialogPineapple extends PineappleBaseDialog implements PnOnViewHolderClickListener {

    private TextView tvTitle;
    private RecyclerView mRecycler;
    private PNAdapter mAdapter;
    /**
     * Index of the checked row, compared against each row's position when it is bound; a value
     * outside 0 to items-1 (for example -1) leaves every radio unchecked.
     */
    public int selected;
    private RunTrackSelectionDialogPineapple.SelectionPNDialogOnItemClickListener selectionPNDialogOnItemClickListener;

    public RunTrackSelectionDialogPineapple(Context context,
                                            RunTrackSelectionDialogPineapple.SelectionPNDialogOnItemClickListener selectionPNDialogOnItemClickListener,
                                            int selected) {
        super(context, R.style.myDialog);
        this.selected = selected;
        this.selectionPNDialogOnItemClickListener = selectionPNDialogOnItemClickListener;
        View view = getLayoutInflater().inflate(R.layout.pineapple_dialog_runtrack_selection, null);
        setContentView(view);

        // Takes 80% of the first value of the real screen size, so a first value of 1080 gives 864
        // px, and the height wraps the content.
        int mDiaWidth = (int) (UserManagerUtils.getRealScreenSize(getContext())[0] * 0.8);
        if (getWindow() != null) {
            // Replaces the default window background with a transparent one, so only the inflated
            // layout draws a visible frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(mDiaWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tvTitle = (TextView) OpenUtils.findView(view, R.id.dialog_selection_tv_title);
        mRecycler = (RecyclerView) OpenUtils.findView(view, R.id.dialog_selection_container);
        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        setCanceledOnTouchOutside(true);

    }

    /**
     * Builds a new adapter on every call, and rows keep the order of the given items. PNHolder and
     * holderClick depend on mAdapter, so this must run before the dialog is shown.
     */
    public void setItemsList(String... items) {
        mAdapter = new PNAdapter(items);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Returns this so that the title can be chained onto construction.
     */
    public RunTrackSelectionDialogPineapple setTitleCustom(CharSequence str) {
        tvTitle.setText(str);
        return this;
    }

    public RunTrackSelectionDialogPineapple setTitleCustom(int tittle) {
        return setTitleCustom(getContext().getString(tittle));
    }

    @Override
    public void holderClick(int position) {
        // selected is updated before the refresh so the rebound rows check the new index, and the
        // listener is told before dismiss closes the dialog.
        selected = position;
        mAdapter.notifyDataSetChanged();
        if (selectionPNDialogOnItemClickListener != null) {
            selectionPNDialogOnItemClickListener.itemClicked(position);
        }
        dismiss();
    }

    private class PNAdapter extends RecyclerView.Adapter<PNHolder> {

        String[] strings;

        PNAdapter(String... strings) {
            this.strings = strings;
        }

        @Override
        public PNHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PNHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.radio_single_chioce_selection, parent, false),
                    RunTrackSelectionDialogPineapple.this);
        }

        @Override
        public void onBindViewHolder(@NonNull PNHolder holder, int position) {
            holder.textView.setText(strings[position]);
            holder.setRadioChecked(selected == position);
            // Hides the divider only under the last row: with 3 items, position 2 gives 2 + 1 ==
            // 3, which is GONE.
            holder.divider.setVisibility(position + 1 == strings.length ? View.GONE : View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            return strings.length;
        }
    }

    private class PNHolder extends RecyclerView.ViewHolder {


        PnOnViewHolderClickListener pnOnViewHolderClickListener;
        TextView textView;
        RadioButton radioButton;
        View divider;

        PNHolder(View view, PnOnViewHolderClickListener pnOnViewHolderClickListener) {
            super(view);

            this.pnOnViewHolderClickListener = pnOnViewHolderClickListener;
            textView = view.findViewById(R.id.row_single_choice_text);
            radioButton = view.findViewById(R.id.row_single_choice_radio);
            divider = view.findViewById(R.id.row_single_choice_divider);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row and a change on its radio both end in the same holderClick
                    // with the holder's current adapter position.
                    pnOnViewHolderClickListener.holderClick(getAdapterPosition());
                }
            });
        }

        public void setRadioChecked(boolean checked) {

            // The listener is removed before setChecked so that checking during binding does not
            // call holderClick, which would otherwise change the selection and close the dialog.
            radioButton.setOnCheckedChangeListener(null);

            radioButton.setChecked(checked);

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    pnOnViewHolderClickListener.holderClick(getAdapterPosition());
                }
            });
        }
    }

    public interface SelectionPNDialogOnItemClickListener {
        /**
         * Receives the index of the tapped row within the items passed to setItemsList.
         */
        void itemClicked(int position);
    }


}
