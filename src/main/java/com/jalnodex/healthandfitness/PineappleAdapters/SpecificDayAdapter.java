/*
 * Binds a list of workout items to RecyclerView rows. Each row shows a looping frame animation
 * built from the item's image ids, the exercise name, and either a seconds count or a repetition
 * count. The adapter reports one row more than the list holds, and that trailing row binds with
 * its card hidden.
 */
package com.jalnodex.healthandfitness.PineappleAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.healthandfitness.GenralPineappleModel.WorkoutItem;
import com.jalnodex.healthandfitness.R;

import java.util.ArrayList;

import kr.pe.burt.android.lib.faimageview.FAImageView;

public class SpecificDayAdapter extends RecyclerView.Adapter<SpecificDayAdapter.ViewHolder> {

    public ArrayList<WorkoutItem> workoutItemList;

    public Context context;

    public int screenWidth;

    public String day;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView exerciseNameView, cyclesView;
        public FAImageView animationView;
        public RelativeLayout cardView;

        public ViewHolder(View view) {
            super(view);

            exerciseNameView = view.findViewById(R.id.exerciseName);
            cyclesView = view.findViewById(R.id.rotation);
            animationView = view.findViewById(R.id.animation);
            cardView = view.findViewById(R.id.cardViewInRecycler);
        }
    }


    public SpecificDayAdapter(Context context, String day, ArrayList<WorkoutItem> workoutItemList, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.day = day;
        this.workoutItemList = workoutItemList;
    }

    @NonNull
    @Override
    public SpecificDayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // it to the RecyclerView to attach the view.
        return new SpecificDayAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_days_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SpecificDayAdapter.ViewHolder holder, int position) {
        if (position < workoutItemList.size()) {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.animationView.setInterval(1000);
            holder.animationView.setLoop(true);
            // Holders are recycled, so the view is reset before this item's frames are added,
            // since it may have last shown a different item.
            holder.animationView.reset();
            int[] temp = workoutItemList.get(position).getImageIdList();
            for (int i: temp) {
                holder.animationView.addImageFrame(i);
            }

            holder.animationView.startAnimation();

            // Underscores become spaces and the name is upper-cased, so "jumping_jacks" displays
            // as "JUMPING JACKS".
            holder.exerciseNameView.setText(workoutItemList.get(position).getExcName().replace("_", " ").toUpperCase());
            // Only an exact, case-sensitive "plank" is shown as a duration, so 30 displays as
            // "30s". Any other exercise shows a count, so 12 displays as "x12".
            if (workoutItemList.get(position).getExcName().equals("plank"))
                holder.cyclesView.setText(workoutItemList.get(position).getExcCycles() + "s");
            else
                holder.cyclesView.setText("x" + workoutItemList.get(position).getExcCycles());
        } else {
            // The extra trailing row is kept empty
            holder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the trailing empty row. An empty list still yields one row, and
        // that row's card is hidden.
        return workoutItemList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
