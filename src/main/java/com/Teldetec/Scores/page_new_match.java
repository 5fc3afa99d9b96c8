/*
 * Collects the details of a new match in two on-screen steps and sends them to a web service.
 * onCreate reads the logged-in player's code and, only when it is positive, binds the views and
 * starts async_ws, whose reply fills the sport and club spinners through load_drops. next_data
 * checks step 1 (sport, club, date, time, format) before load_step2 swaps to the player panels.
 * new_match checks the names and starts async_ws_new_match, which opens the player matches page on
 * success. Both background tasks share the obj_ws field, clearing it before their call and reading
 * it in onPostExecute.
 */
package com.Teldetec.Scores;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Teldetec.Scores.objs.Get_ws;
import com.Teldetec.Scores.objs.User;
import com.Teldetec.Scores.objs.drop_item;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class page_new_match extends AppCompatActivity {
	private static final String TAG = page_new_match.class.getSimpleName();
	
	/* local vars */
	String ws_error_message = "";
	/**
	 * Player code read from the stored user in onCreate; zero or less means nobody is logged in,
	 * and the value is sent with both web service calls.
	 */
	int codply = 0;
	int ws_error_code = 1;
	/**
	 * Last web service reply, shared by both background tasks; it holds the sports and clubs lists
	 * until load_drops reads them, and the create-match reply later replaces it.
	 */
	JSONObject obj_ws = null;
	/**
	 * Kept in the same order as the spinner entries, so a spinner position indexes straight into
	 * these lists in new_match.
	 */
	ArrayList<drop_item> array_sports = new ArrayList<>();
	ArrayList<drop_item> array_clubs = new ArrayList<>();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_new_match);
	
		// get user cod 
		User u = new User();
		u.load_user(this);
		codply = u.codply;
		
		// Without a logged-in user the views are never bound and no request is made, so the view
		// fields stay null.
		if (codply > 0) {
			// view
			initToolbar();
			// objs
			get_objects();
			// async
			async_ws ws = new async_ws(this);
			// Runs off the main thread; its onPostExecute later calls load_drops on the UI thread
			// once the reply arrives.
			ws.execute();
		} else {
			Geral.show_popup_dialog("", "Please login!", this);	
		}

	}
	
	/**
	 * Sets the toolbar title and up arrow, routing the arrow to onBackPressed; any exception is
	 * reported to Firebase Crash and logged instead of being thrown.
	 */
	public void initToolbar() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setTitle("New Match");
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);				
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
			
				}
			});
		} catch(Exception e) {		
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d(TAG, str);			
		}
	}	
	
	/* objs */
	public EditText txt_side_a_1;
	public EditText txt_side_a_2;
	public EditText txt_side_b_1;
	public EditText txt_side_b_2;
	LinearLayout panel_step1;
	LinearLayout panel_step2;
	LinearLayout panel_side_a_2;
	LinearLayout panel_side_b_2;
	Spinner drop_sports;
	Spinner drop_clubs;
	RadioButton radio_singles;
	RadioButton radio_doubles;	
	public TextView txt_time;
	public TextView txt_date;

	/**
	 * Must run before any step handler, since next_data, load_step2 and new_match read these
	 * fields.
	 */
	public void get_objects() {
		this.txt_side_a_1 = (EditText) this.findViewById(R.id.txt_side_a_1);
		this.txt_side_a_2 = (EditText) this.findViewById(R.id.txt_side_a_2);
		this.txt_side_b_1 = (EditText) this.findViewById(R.id.txt_side_b_1);
		this.txt_side_b_2 = (EditText) this.findViewById(R.id.txt_side_b_2);
		panel_step1 = (LinearLayout) this.findViewById(R.id.panel_step1);
		panel_step2 = (LinearLayout) this.findViewById(R.id.panel_step2);
		panel_side_a_2 = (LinearLayout) this.findViewById(R.id.panel_side_a_2);
		panel_side_b_2 = (LinearLayout) this.findViewById(R.id.panel_side_b_2);
		drop_sports = (Spinner) this.findViewById(R.id.drop_sports);
		drop_clubs = (Spinner) this.findViewById(R.id.drop_clubs);
		radio_singles = (RadioButton) this.findViewById(R.id.radio_singles);
		radio_doubles = (RadioButton) this.findViewById(R.id.radio_doubles);		
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		// Opens a 24-hour time picker preset to the current hour and minute.
		txt_time.setOnClickListener(new View.OnClickListener() {
				@RequiresApi(api = Build.VERSION_CODES.N)
				@Override
				public void onClick(View v) {
					Calendar mcurrentTime = Calendar.getInstance();
					int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
					int minute = mcurrentTime.get(Calendar.MINUTE);
					TimePickerDialog mTimePicker;
					mTimePicker = new TimePickerDialog(page_new_match.this, 
						new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
									// Hour and minute are joined as plain numbers without padding,
									// so hour 9 and minute 5 give "9:5"; this text is sent
									// unchanged.
									txt_time.setText( selectedHour + ":" + selectedMinute);
								}
						}, hour, minute, true);//Yes 24 hour time
											mTimePicker.setTitle("Select Time");
											mTimePicker.show();
								
						}
			});
		
		txt_date = (TextView) this.findViewById(R.id.txt_date);
		txt_date.setOnClickListener(new View.OnClickListener() {
				@RequiresApi(api = Build.VERSION_CODES.N)
				@Override
				public void onClick(View v) {
			
					// The Android ICU Calendar is used here, which is why both listeners are
					// marked as needing API level N.
					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog datePickerDialog = new DatePickerDialog(page_new_match.this,
						new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
										// DatePicker months start at zero, hence the plus one; the
										// text becomes year-month-day without zero padding.
										txt_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								}
							}, mYear, mMonth, mDay);
										datePickerDialog.show();
							
						
					}
			});		
		
	}
	
	/**
	 * Builds both spinners from the obj_ws arrays "list_sports" and "list_clubs", keeping id and
	 * name in drop_item lists and the names alone for the adapters. Adapters are set only after
	 * both loops, so an exception such as a missing array leaves both spinners unfilled.
	 */
	public void load_drops() {
		try {
			// var
			drop_item i;
			JSONObject json_obj;
			List<String> list_sports = new ArrayList<>();
			List<String> list_clubs = new ArrayList<>();
			
			// Fresh lists replace earlier ones, so a repeat call does not append duplicates.
			this.array_sports = new ArrayList<drop_item>();
			this.array_clubs = new ArrayList<drop_item>();	
			
			JSONArray json_array;
			// load array sports	
			json_array = this.obj_ws.getJSONArray("list_sports");
			for(int ii = 0;ii<json_array.length();ii++)
			{
				json_obj = json_array.getJSONObject(ii);
				// optInt and optString fall back to 0 and an empty string when a key is absent, so
				// an entry missing a key still yields an item.
				i = new drop_item(json_obj.optInt("id"), json_obj.optString("name"));
				array_sports.add(i);
				list_sports.add(i.name);
			}		
			
			// load array clubs		
			json_array = this.obj_ws.getJSONArray("list_clubs");
			for(int ii = 0;ii<json_array.length();ii++)
			{
				json_obj = json_array.getJSONObject(ii);
				i = new drop_item(json_obj.optInt("id"), json_obj.optString("name"));
				array_clubs.add(i);
				list_clubs.add(i.name);
			}			
			
			// fill combo
			ArrayAdapter adapter_sports = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list_sports);
			drop_sports.setAdapter(adapter_sports);
			ArrayAdapter adapter_clubs = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list_clubs);
			drop_clubs.setAdapter(adapter_clubs);
						
			
		} catch(Exception e) {	
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d("DO THIS", str);			
		}		
	}	
			
	/**
	 * Returns true only when Internet reports online; otherwise it shows the no-internet popup and
	 * returns false, which it also returns when the check throws.
	 */
	public boolean tenho_internet() {
		boolean bol = false;
		
		try {
			Internet i = new Internet();
			if (i.isOnline(this))
				bol = true;
			else
				Geral.show_popup_dialog("", this.getResources().getString(R.string.sem_internet), this);
		
		} catch(Exception e) {		
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d("DO THIS", str);			
		}	
		
		return bol;
		
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// button back
	public void back (View v) {
		this.onBackPressed();
	}
	
	// ------------------- Step 1
	@RequiresApi(api = Build.VERSION_CODES.N)
public void next_data(View v) {
		try {	
			// get text
			String select_date = txt_date.getText().toString();
			String select_time = txt_time.getText().toString();
			// selected drop
			int select_index_sport = this.drop_sports.getSelectedItemPosition();
			int select_index_club = this.drop_clubs.getSelectedItemPosition();
				
			// test data
			if (select_index_club > 0 && select_index_sport > 0 && select_date.length() > 0 && select_time.length() > 0 && (radio_singles.isChecked()==true || radio_doubles.isChecked() ==true)) {
				load_step2();
			} else {
				Geral.show_popup_dialog("", "Prenche os dados", this);
			}
				
			
		} catch(Exception e) {	
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d("DO THIS", str);			
		}			
	}	
	
	public void load_step2() {
		try {
			// disable step 1
			TextView lbl_side_a_1 = (TextView) this.findViewById(R.id.lbl_side_a_1);
			TextView lbl_side_b_1 = (TextView) this.findViewById(R.id.lbl_side_b_1);
			
			// Singles hides the second-player panels and relabels the first fields as whole sides;
			// any other state is treated as doubles.
			if (radio_singles.isChecked()) {
				// single
				lbl_side_a_1.setText("Side A");
				lbl_side_b_1.setText("Side B");
				// doubles plyer 2
				panel_side_a_2.setVisibility(LinearLayout.GONE);	
				panel_side_b_2.setVisibility(LinearLayout.GONE);	
				
			} else {
				// doubles
				lbl_side_a_1.setText("Side A Player 1");
				lbl_side_b_1.setText("Side B Player 1");
				// doubles plyer 2
				panel_side_a_2.setVisibility(LinearLayout.VISIBLE);	
				panel_side_b_2.setVisibility(LinearLayout.VISIBLE);					
			}
			
			// Swapping panel visibility keeps the step 1 values, so back_step can return to them
			// unchanged.
			panel_step1.setVisibility(LinearLayout.GONE);
			panel_step2.setVisibility(LinearLayout.VISIBLE);	
			
		} catch(Exception e) {	
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d("DO THIS", str);			
		}			
	}
	
	/**
	 * Shows step 1 again without clearing any entered values.
	 */
	public void back_step(View v) {
		panel_step1.setVisibility(LinearLayout.VISIBLE);
		panel_step2.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * The second names stay empty strings for singles but are still sent, keeping the
	 * eight-argument order fixed.
	 */
	public void new_match(View v) {
		// var
		boolean ok = false;
		String namply_a_2 = "";
		String namply_b_2 = "";
		
		try {
			
			// player names
			String namply_a_1 = txt_side_a_1.getText().toString().trim();
			String namply_b_1= txt_side_b_1.getText().toString().trim();
			// data time
			String date_str = txt_date.getText().toString();
			String time_str = txt_time.getText().toString();
			
			// test data
			if (namply_a_1.length() > 0 && namply_b_1.length() > 0) {
				if (this.radio_doubles.isChecked() == true) {
					namply_a_2 = txt_side_a_2.getText().toString().trim();	
					namply_b_2 = txt_side_b_2.getText().toString().trim();
					if (namply_a_2.length() > 0 && namply_b_2.length() > 0) {
						ok = true;
					}
				} else {
					ok = true;
				}
			}
			
			if (ok) {
				// selected drop
				int select_index_sport = this.drop_sports.getSelectedItemPosition();
				int select_index_club = this.drop_clubs.getSelectedItemPosition();
				
				// Spinner positions map directly to list indexes because load_drops added items
				// and names in the same order.
				drop_item i_sports = this.array_sports.get(select_index_sport);
				drop_item i_clubs = this.array_clubs.get(select_index_club);
			
				// vars			
				int sport_id = i_sports.id;
				int codrec = i_clubs.id;
			
				// create match			
				async_ws_new_match ws = new async_ws_new_match(this);
				// doInBackground reads these back by index: 0 to 3 are names (A1, A2, B1, B2), 4
				// the club id, 5 the sport id, 6 the date and 7 the time.
				ws.execute(namply_a_1, namply_a_2, namply_b_1, namply_b_2, String.valueOf(codrec), String.valueOf(sport_id), date_str, time_str);
				
			} else {
				Geral.show_popup_dialog("", "preenche os dados!", this);
			}		
		} catch(Exception e) {	
			String str = e.getMessage();
			FirebaseCrash.log(str);
			FirebaseCrash.logcat(Log.ERROR, TAG, str); 
			FirebaseCrash.report(e);
			Log.d("DO THIS", str);			
		}				
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// async create match
	private class async_ws_new_match extends AsyncTask<String, Void, String> 
	{	
		public async_ws_new_match(Context context)
		{
		}
		@Override
		protected void onPreExecute() 
		{
			
		}		
		@Override
		protected String doInBackground(String... urls) 
		{
			try {
				// var
				page_new_match.this.obj_ws = null;	

				if (tenho_internet()) {
					/* get ws */
						// select sports, clubes
						int codrec = Integer.valueOf(urls[4]);
						int sport_id = Integer.valueOf(urls[5]);
						// get ws
						Get_ws ws = new Get_ws();
						// The arguments are reordered here: player code, club, sport, date, time,
						// then the side A names and the side B names.
						page_new_match.this.obj_ws = ws.ws_new_match(page_new_match.this.codply, codrec, sport_id, urls[6], urls[7], urls[0], urls[1], urls[2], urls[3]);				
				}
						
			} catch(Exception e) {
				String str = e.getMessage();
				FirebaseCrash.log(str);
				FirebaseCrash.logcat(Log.ERROR, TAG, str); 
				FirebaseCrash.report(e);
				Log.d("DO THIS", str);
			}

			// The return value is unused; results reach onPostExecute through obj_ws.
			return "";
		}
		@Override
		protected void onPostExecute(String result) 
		{
			if (page_new_match.this.obj_ws != null) {
				/* ws erro */
				if (page_new_match.this.obj_ws.optInt("error_code") > 0) {
					Geral.show_popup_dialog("", page_new_match.this.obj_ws.optString("error_message"), page_new_match.this);
				} else {
					// go to player matches page
					Intent i = new Intent(page_new_match.this, Page_player_matches.class);			
					startActivity(i);
					// finish removes this page, so going back from the matches page does not
					// return to the form.
					finish();						
				}					
			}

		}
	}	   
	
    // ----------------------------------------------------------------------------------------------------------
	// async get sports and clubs
	private class async_ws extends AsyncTask<String, Void, String> 
	{	
		public async_ws(Context context)
		{
		}
		@Override
		protected void onPreExecute() 
		{
			
		}		
		@Override
		protected String doInBackground(String... urls) 
		{
			try {
				// var
				page_new_match.this.obj_ws = null;	
						
				if (tenho_internet()) {
					// get ws
					Get_ws ws = new Get_ws();
					page_new_match.this.obj_ws = ws.ws_prepare_new_match(page_new_match.this.codply);	
				}
				
			} catch(Exception e) {
				String str = e.getMessage();
				FirebaseCrash.log(str);
				FirebaseCrash.logcat(Log.ERROR, TAG, str); 
				FirebaseCrash.report(e);
				Log.d("DO THIS", str);
			}
				
			return "";
		}
		@Override
		protected void onPostExecute(String result) 
		{
			if (page_new_match.this.obj_ws != null) {
				/* ws erro */
				if (page_new_match.this.obj_ws.optInt("error_code") > 0) {
					Geral.show_popup_dialog("", page_new_match.this.obj_ws.optString("error_message"), page_new_match.this);
				} else {
					// Runs on the UI thread, where the spinner adapters can be set.
					load_drops();
				}					
			}

		}
	}	  	
}
