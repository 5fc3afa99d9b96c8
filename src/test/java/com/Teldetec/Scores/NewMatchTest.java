/*
 * Fills in page_new_match in its two steps. stepOne chooses a sport and a club from the spinners,
 * confirms the date and time dialogs, chooses singles or doubles and moves on with next_data. The
 * tests then type the side names and call new_match. They check that a created match appears on
 * the list page that follows, that either step refuses missing data, and that a service error
 * keeps the page open.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.Teldetec.Scores.objs.Match;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: a new match in two steps. */
public class NewMatchTest extends AppTest {

    /**
     * Clicking the field opens a dialog. Its positive button accepts what it shows, and the idle
     * lets the listener write the value into the field.
     */
    private void pick(page_new_match p, int field) {
        p.findViewById(field).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(page_new_match p, int field, String text) {
        ((EditText) p.findViewById(field)).setText(text);
    }

    private page_new_match stepOne(boolean doubles) {
        storeLogin(102, 43, "Rita Costa");
        page_new_match p = open(page_new_match.class);
        ((Spinner) p.findViewById(R.id.drop_sports)).setSelection(2);
        ((Spinner) p.findViewById(R.id.drop_clubs)).setSelection(3);
        pick(p, R.id.txt_date);
        pick(p, R.id.txt_time);
        ((RadioButton) p.findViewById(doubles ? R.id.radio_doubles : R.id.radio_singles)).setChecked(true);
        // next_data shows step two only when every step-one field is filled.
        p.next_data(null);
        return p;
    }

    @Test
    public void newDoublesMatchIsCreatedAndListed() {
        page_new_match p = stepOne(true);
        assertTrue(visible(p, R.id.panel_step2));
        assertTrue(visible(p, R.id.panel_side_b_2));
        assertEquals("Side A Player 1", text(p, R.id.lbl_side_a_1));
        type(p, R.id.txt_side_a_1, "Lia Mota");
        type(p, R.id.txt_side_a_2, "Rui Paz");
        type(p, R.id.txt_side_b_1, "Eva Cruz");
        type(p, R.id.txt_side_b_2, "Tito Sa");
        p.new_match(null);
        settle();
        // A created match finishes this page and starts Page_player_matches.
        assertTrue(p.isFinishing());
        Page_player_matches list = follow(p, Page_player_matches.class);
        for (int i = 0; i < 5; i++) {
            ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycler_view)).scrollBy(0, 50);
            settle();
        }
        boolean listed = false;
        for (Match m : list.list_matches) {
            // The names on each side are joined by " / ", and the test passes if any one listed
            // match has both sides and codply_criou 102.
            listed |= m.side_a_txt.equals("Lia Mota / Rui Paz") && m.side_b_txt.equals("Eva Cruz / Tito Sa") && m.codply_criou == 102;
        }
        assertTrue(listed);
    }

    @Test
    public void stepsRefuseMissingData() {
        storeLogin(102, 43, "Rita Costa");
        page_new_match empty = open(page_new_match.class);
        // The sports spinner has entries, but nothing is chosen and no date is set, so next_data
        // refuses.
        assertEquals(4, ((Spinner) empty.findViewById(R.id.drop_sports)).getCount());
        empty.next_data(null);
        assertEquals("Prenche os dados", popupText());
        assertFalse(visible(empty, R.id.panel_step2));

        page_new_match p = stepOne(true);
        type(p, R.id.txt_side_a_1, "Lia Mota");
        type(p, R.id.txt_side_b_1, "Eva Cruz");
        // A doubles match with only one player per side is refused.
        p.new_match(null);
        assertEquals("preenche os dados!", popupText());
        p.back_step(null);
        assertTrue(visible(p, R.id.panel_step1));
        assertFalse(visible(p, R.id.panel_step2));

        page_new_match singles = stepOne(false);
        assertFalse(visible(singles, R.id.panel_side_a_2));
        // In singles the second-player fields are hidden and the label drops "Player 1".
        assertEquals("Side A", text(singles, R.id.lbl_side_a_1));
    }

    @Test
    public void serviceErrorShowsItsMessage() {
        page_new_match p = stepOne(false);
        type(p, R.id.txt_side_a_1, "Lia Mota");
        type(p, R.id.txt_side_b_1, "Eva Cruz");
        // new_match reads the club id from array_clubs when it sends, so changing the club chosen
        // at index 3 makes the service answer with an error.
        p.array_clubs.get(3).id = 999; // a club the service does not know
        p.new_match(null);
        settle();
        assertEquals("Unknown sport or club.", popupText());
        assertFalse(p.isFinishing());
    }

    @Test
    public void withoutPlayerAsksToLogin() {
        // No login is stored, so the page asks for one.
        open(page_new_match.class);
        assertEquals("Please login!", popupText());
    }
}
