/*
 * Shows each match log entry as one RecyclerView row, inflating a single-text layout per row and
 * writing the entry's notes into it. Rows are reused through the view holder, and the item count
 * comes straight from the list passed in.
 */
package com.Teldetec.Scores.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Teldetec.Scores.R;
import com.Teldetec.Scores.objs.match_log;

import java.util.List;

public class Adapter_match_logs extends RecyclerView.Adapter<Adapter_match_logs.MyViewHolder> {

    private List<match_log> list_obj;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lbl_text;

        public MyViewHolder(View view) {
            super(view);
            lbl_text = (TextView) view.findViewById(R.id.lbl_text);
        }
    }


    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear only after the
     * caller triggers one of the adapter's notify methods.
     */
    public Adapter_match_logs(List<match_log> list_obj) {
        this.list_obj = list_obj;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_match_log, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        match_log m = list_obj.get(position);
        holder.lbl_text.setText(m.notes);
    }

    @Override
    public int getItemCount() {
        return list_obj.size();
    }
}
