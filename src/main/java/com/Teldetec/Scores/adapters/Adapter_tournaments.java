/*
 * Displays tournaments as RecyclerView rows with a title, an optional subtitle, an optional club
 * line, optional distance text and a cover image loaded by Picasso. Each optional field is hidden
 * when its string is empty. Any failure while binding a row is sent to Firebase Crash reporting
 * and the log instead of stopping the list.
 */
package com.Teldetec.Scores.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Teldetec.Scores.R;
import com.Teldetec.Scores.objs.Tournament;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_tournaments extends RecyclerView.Adapter<Adapter_tournaments.MyViewHolder> {
    private static final String TAG = Adapter_tournaments.class.getSimpleName();
    private List<Tournament> tournamentsList;
    /**
     * Taken from the parent in onCreateViewHolder, and RecyclerView creates a holder before
     * binding it, so the image load in onBindViewHolder finds it set.
     */
    public Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lbl_title, lbl_subtitle, lbl_club, distancia;
        public ImageView img_tour;

        public MyViewHolder(View view) {
            super(view);
            lbl_title = (TextView) view.findViewById(R.id.lbl_title);
            lbl_subtitle = (TextView) view.findViewById(R.id.lbl_subtitle);
            lbl_club = (TextView) view.findViewById(R.id.lbl_club);
            distancia = (TextView) view.findViewById(R.id.lbl_distancia);
            img_tour = (ImageView) view.findViewById(R.id.img_tour);
        }
    }


    public Adapter_tournaments(List<Tournament> tournamentsList) {
        this.tournamentsList = tournamentsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        c = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_tournament, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Tournament t = tournamentsList.get(position);

            holder.lbl_title.setText(t.title);

            // Visibility is set in both branches because a reused row may still carry the state of
            // an earlier tournament.
            if (t.subtitle.length() > 0) {
                holder.lbl_subtitle.setText(t.subtitle);
                holder.lbl_subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.lbl_subtitle.setVisibility(View.GONE);
            }

            // The club label's parent LinearLayout is shown or hidden as a whole, so the row drops
            // the club line together with anything else inside that layout.
            if (t.club_name.length() > 0) {
                holder.lbl_club.setText(t.club_name);
                ((LinearLayout) holder.lbl_club.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) holder.lbl_club.getParent()).setVisibility(View.GONE);
            }

            if (t.distancia.length() > 0) {
                holder.distancia.setText(t.distancia);
                holder.distancia.setVisibility(View.VISIBLE);
            } else {
                holder.distancia.setVisibility(View.GONE);
            }

            // Picasso fetches the cover asynchronously and puts it into the image view when it
            // arrives.
            Picasso.with(c).load(t.cover).into(holder.img_tour);

        } catch (Exception e) {
            String err_msg = e.getMessage();
            FirebaseCrash.log(err_msg);
            FirebaseCrash.logcat(Log.ERROR, TAG, err_msg);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err_msg);
        }
    }

    @Override
    public int getItemCount() {
        return tournamentsList.size();
    }
}
