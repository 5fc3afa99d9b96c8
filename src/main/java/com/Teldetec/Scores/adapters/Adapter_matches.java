/*
 * Turns a list of matches into RecyclerView rows that show both sides, the date, the court, up to
 * five set scores and a winner marker. Binding first hides every score label and both winner
 * markers. It then shows the marker whose side id equals winner_id, and lets read_Set reveal and
 * fill each set's pair of labels. Because holders are reused, that reset is what keeps a previous
 * match's sets or winner from staying on screen.
 */
package com.Teldetec.Scores.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Teldetec.Scores.R;
import com.Teldetec.Scores.objs.Match;

import java.util.List;

public class Adapter_matches extends RecyclerView.Adapter<Adapter_matches.MyViewHolder> {

    private List<Match> matchesList;

    /**
     * Every label is looked up once when the row is inflated, so binding only sets text and
     * visibility; sda labels belong to side A and sdb labels to side B, numbered by set.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lbl_side_a, lbl_side_b, lbl_date, lbl_court;
        public TextView lbl_sda_s1, lbl_sda_s2, lbl_sda_s3, lbl_sda_s4, lbl_sda_s5;
        public TextView lbl_sdb_s1, lbl_sdb_s2, lbl_sdb_s3, lbl_sdb_s4, lbl_sdb_s5;
        public TextView lbl_side_a_winner, lbl_side_b_winner;


        public MyViewHolder(View view) {
            super(view);
            lbl_side_a = (TextView) view.findViewById(R.id.lbl_side_a);
            lbl_side_b = (TextView) view.findViewById(R.id.lbl_side_b);
            lbl_date = (TextView) view.findViewById(R.id.lbl_date);
            lbl_court = (TextView) view.findViewById(R.id.lbl_court);

            lbl_sda_s1 = (TextView) view.findViewById(R.id.lbl_sda_s1);
            lbl_sda_s2 = (TextView) view.findViewById(R.id.lbl_sda_s2);
            lbl_sda_s3 = (TextView) view.findViewById(R.id.lbl_sda_s3);
            lbl_sda_s4 = (TextView) view.findViewById(R.id.lbl_sda_s4);
            lbl_sda_s5 = (TextView) view.findViewById(R.id.lbl_sda_s5);

            lbl_sdb_s1 = (TextView) view.findViewById(R.id.lbl_sdb_s1);
            lbl_sdb_s2 = (TextView) view.findViewById(R.id.lbl_sdb_s2);
            lbl_sdb_s3 = (TextView) view.findViewById(R.id.lbl_sdb_s3);
            lbl_sdb_s4 = (TextView) view.findViewById(R.id.lbl_sdb_s4);
            lbl_sdb_s5 = (TextView) view.findViewById(R.id.lbl_sdb_s5);

            lbl_side_a_winner = (TextView) view.findViewById(R.id.lbl_side_a_winner);
            lbl_side_b_winner = (TextView) view.findViewById(R.id.lbl_side_b_winner);
        }
    }


    public Adapter_matches(List<Match> matchesList) {
        this.matchesList = matchesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_match, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Match m = matchesList.get(position);

        holder.lbl_side_a.setText(m.side_a_txt);
        holder.lbl_side_b.setText(m.side_b_txt);

        // An empty date or court string is shown as the placeholder "Tba" rather than a blank
        // label.
        if (m.date.length() >0) {
            holder.lbl_date.setText(m.date);
        } else {
            holder.lbl_date.setText("Tba");
        }

        if (m.court_txt.length() >0) {
            holder.lbl_court.setText(m.court_txt);
        } else {
            holder.lbl_court.setText("Tba");
        }

        // scores..

        holder.lbl_sda_s1.setVisibility(View.GONE);
        holder.lbl_sda_s2.setVisibility(View.GONE);
        holder.lbl_sda_s3.setVisibility(View.GONE);
        holder.lbl_sda_s4.setVisibility(View.GONE);
        holder.lbl_sda_s5.setVisibility(View.GONE);

        holder.lbl_sdb_s1.setVisibility(View.GONE);
        holder.lbl_sdb_s2.setVisibility(View.GONE);
        holder.lbl_sdb_s3.setVisibility(View.GONE);
        holder.lbl_sdb_s4.setVisibility(View.GONE);
        holder.lbl_sdb_s5.setVisibility(View.GONE);

        holder.lbl_side_a_winner.setVisibility(View.GONE);
        holder.lbl_side_b_winner.setVisibility(View.GONE);

        // A winner_id of zero or below marks no winner, and a positive id that matches neither
        // side_a_1 nor side_b_1 also leaves both markers hidden.
        if (m.winner_id > 0) {
            if (m.winner_id==m.side_a_1) {
                holder.lbl_side_a_winner.setVisibility(View.VISIBLE);
            } else if (m.winner_id==m.side_b_1) {
                holder.lbl_side_b_winner.setVisibility(View.VISIBLE);
            }
        }

        // Each call pairs side A's and side B's games for one set with that set's tie value; sets
        // with no games stay hidden from the reset above.
        read_Set(holder.lbl_sda_s1, holder.lbl_sdb_s1, m.sda_s1, m.sdb_s1, m.tie_s1);
        read_Set(holder.lbl_sda_s2, holder.lbl_sdb_s2, m.sda_s2, m.sdb_s2, m.tie_s2);
        read_Set(holder.lbl_sda_s3, holder.lbl_sdb_s3, m.sda_s3, m.sdb_s3, m.tie_s3);
        read_Set(holder.lbl_sda_s4, holder.lbl_sdb_s4, m.sda_s4, m.sdb_s4, m.tie_s4);
        read_Set(holder.lbl_sda_s5, holder.lbl_sdb_s5, m.sda_s5, m.sdb_s5, m.tie_s5);

    }

    @Override
    public int getItemCount() {
        return matchesList.size();
    }

    /**
     * Fills and shows the two labels of one set only when at least one side has games. A 0-0 set
     * leaves the labels untouched, so callers must hide them first.
     */
    public void read_Set(TextView lbl_a, TextView lbl_b, int sda, int sdb, int tie_val) {
        if (sda > 0 || sdb > 0) {

            // The tie value is drawn as a small superscript beside the side with fewer games, and
            // only a negative tie_val or level games print plain numbers. For example, sda 7, sdb
            // 6 and tie_val 4 give "7" for A and 6 with a raised 4 for B. With tie_val -1 the same
            // games give a plain "7" and "6".
            if (tie_val >= 0 && sda != sdb) {

                if (sda > sdb) {
                    lbl_a.setText(String.valueOf(sda));
                    lbl_b.setText(Html.fromHtml(String.valueOf(sdb) + "<sup><small>" + String.valueOf(tie_val) + "</small></sup>"));
                } else if (sda < sdb) {
                    lbl_a.setText(Html.fromHtml(String.valueOf(sda) + "<sup><small>" + String.valueOf(tie_val) + "</small></sup>"));
                    lbl_b.setText(String.valueOf(sdb));
                }

            } else {
                lbl_a.setText(String.valueOf(sda));
                lbl_b.setText(String.valueOf(sdb));
            }

            lbl_a.setVisibility(View.VISIBLE);
            lbl_b.setVisibility(View.VISIBLE);
        }

    }

}
