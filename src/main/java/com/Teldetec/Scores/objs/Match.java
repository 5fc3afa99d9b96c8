/*
 * Fetches and posts match data through a SOAP web service whose replies are JSON text, and holds
 * one match's fields once parsed. Each call method sets SOAP_ACTION and METHOD_NAME, builds a
 * request, sends it with ksoap2 over HTTP to URL, keeps the raw reply in webResponse and parses
 * it. Any exception is caught, its text stored in webResponse, and null or 0 returned.
 * load_match_by_JSONObject then copies a parsed JSON object into the public fields. Because the
 * action, method name and webResponse are instance fields rewritten by every call, two calls
 * running at once on one instance would overwrite each other's values.
 */
package com.Teldetec.Scores.objs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Match {

    /* Web Service Vars */

    String SOAP_ACTION = "http://tempuri.org/JSON_get_matches";
    /**
     * Each call method replaces this and SOAP_ACTION with its own pair before sending, so the
     * action header always names the same operation as the request body.
     */
    String METHOD_NAME ="JSON_get_matches";
    String NAMESPACE = "http://tempuri.org/";
    /**
     * One endpoint serves every operation in this class; only the action and method name change
     * between calls.
     */
    String URL = "http://ws.scoreservice.example/ws_ts_match.asmx";
    /**
     * After a call this holds either the raw reply text or "Cannot access the web service"
     * followed directly by the exception text, with no separator. It is the only place a caller
     * can see why a method returned null or 0.
     */
    String webResponse = "";

    /* Objeto Match */

    public int codmat = 0;
    /**
     * This and the other public int fields are overwritten by load_match_by_JSONObject from the
     * JSON key of the same name, or from a renamed key noted there.
     */
    public int side_a_1 = 0;
    public int side_b_1 = 0;

    public int side_a_2 = 0;
    public int side_b_2 = 0;

    public int winner_id = 0;
    public int codply_criou = 0;

    /**
     * Five slots per group, for set indexes 1 to 5. A key missing from the JSON sets its slot to 0
     * rather than leaving the old value.
     */
    public int sda_s1 = 0;
    public int sda_s2 = 0;
    public int sda_s3 = 0;
    public int sda_s4 = 0;
    public int sda_s5 = 0;
    public int sdb_s1 = 0;
    public int sdb_s2 = 0;
    public int sdb_s3 = 0;
    public int sdb_s4 = 0;
    public int sdb_s5 = 0;
    public int tie_s1 = 0;
    public int tie_s2 = 0;
    public int tie_s3 = 0;
    public int tie_s4 = 0;
    public int tie_s5 = 0;
    public String namtou = "";
    public String side_a_txt = "";
    public String side_b_txt = "";
    public String date = "";
    public String time = "";
    public String court_txt = "";
    public String type_match_txt = "";
    public String guid_match = "";
    /**
     * These four boxed fields are filled only when load_match_by_JSONObject runs with for_list
     * false.
     */
    public Integer type_match_id = 0;
    public Integer type_match_TOPVAL = 0;
    public Integer type_match_SUPTIE = 0;
    public Integer type_match_MAX_SET = 0;
    public Integer time_opt = 0;
    public int error_code = 0;
    public String error_message = "";

    /**
     * Calls JSON_get_match for one guid and returns the whole parsed reply object, without
     * unwrapping any member. Returns null on a network, cast or JSON parse failure.
     */
    public JSONObject get_match_by_guid(String guid_match){

        JSONObject obj = null;
        try {

            SOAP_ACTION = "http://tempuri.org/JSON_get_match";
            METHOD_NAME ="JSON_get_match";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("guid_match", guid_match);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 write the request in the form ASMX services expect, with
                // namespace-qualified parameters.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // call and Parse Response
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // Blocks the calling thread until the service replies or the transport throws.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The cast assumes the service returns one primitive value, the JSON string. A
                // complex reply throws ClassCastException, which the catch turns into a null
                // result.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                webResponse = response.toString();

            // Throws JSONException unless the reply text is a JSON object, leaving obj null.
            obj = new JSONObject(webResponse);

        } catch (Exception e) {

            this.webResponse = "Cannot access the web service" + e.toString();

        }
        return obj;
    }

    /**
     * Asks JSON_get_matches for up to count_items matches of a tournament on the device's current
     * date, and returns the array under the reply's "list" key.
     */
    public JSONArray get_matches_by_codtou(int codtou_header,int codtou,int count_items) {

        JSONArray obj = null;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_get_matches";
            METHOD_NAME = "JSON_get_matches";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("codtou_header", codtou_header);
            request.addProperty("codtou", codtou);
            request.addProperty("count", count_items);

            // c.getTime() yields epoch milliseconds, which DateFormat.format accepts as a Number.
            // The pattern gives a four-digit year, two-digit month and two-digit day joined by
            // dashes, in the device's default time zone.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());

            request.addProperty("data", formattedDate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            this.webResponse = response.toString();

            JSONObject jsonRootObject = new JSONObject(webResponse);
            // optJSONArray returns null when "list" is absent or not an array. A caller therefore
            // gets null both on failure and on a reply without a list, while an empty array means
            // the service sent a list with no matches.
            obj = jsonRootObject.optJSONArray("list");


        } catch (Exception e) {
            this.webResponse = "Cannot access the web service" + e.toString();
        }

        return obj;

    }

    /**
     * Same flow as get_matches_by_codply's sibling above, but uses JSON_get_matches_player,
     * filters by player and sends no date.
     */
    public JSONArray get_matches_by_codply(int codply,int count_items) {

        JSONArray obj = null;
        try {

            SOAP_ACTION = "http://tempuri.org/JSON_get_matches_player";
            METHOD_NAME = "JSON_get_matches_player";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("codply", codply);
            request.addProperty("count", count_items);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            this.webResponse = response.toString();

            JSONObject jsonRootObject = new JSONObject(webResponse);
            obj = jsonRootObject.optJSONArray("list");

        } catch (Exception e) {
            this.webResponse = "Cannot access the web service" + e.toString();
        }

        return obj;

    }

    /**
     * Copies a match JSON object into this instance's fields. Several keys differ from the field
     * names: tournament_name goes to namtou, namply_a_list and namply_b_list to the side texts,
     * data to date, and type_match_int to type_match_id. optString gives "" and optInt gives 0 for
     * missing keys, so every listed field is overwritten. A null obj, or a null for_list at the
     * branch, throws NullPointerException.
     */
    public void load_match_by_JSONObject(JSONObject obj, Boolean for_list){

        this.guid_match = obj.optString("guid_match");
        this.codmat = obj.optInt("codmat");
        this.winner_id = obj.optInt("winner_id");
        this.side_a_1 = obj.optInt("side_a_1");
        this.side_b_1 = obj.optInt("side_b_1");
        this.side_a_2 = obj.optInt("side_a_2");
        this.side_b_2 = obj.optInt("side_b_2");
        this.namtou = obj.optString("tournament_name");
        this.side_a_txt = obj.optString("namply_a_list");
        this.side_b_txt = obj.optString("namply_b_list");
        this.date = obj.optString("data");
        this.time = obj.optString("time");
        this.time_opt = obj.optInt("time_opt");
        this.court_txt = obj.optString("court_txt");
        this.codply_criou = obj.optInt("codply_criou");
        this.sda_s1 = obj.optInt("sda_s1");
        this.sda_s2 = obj.optInt("sda_s2");
        this.sda_s3 = obj.optInt("sda_s3");
        this.sda_s4 = obj.optInt("sda_s4");
        this.sda_s5 = obj.optInt("sda_s5");
        this.sdb_s1 = obj.optInt("sdb_s1");
        this.sdb_s2 = obj.optInt("sdb_s2");
        this.sdb_s3 = obj.optInt("sdb_s3");
        this.sdb_s4 = obj.optInt("sdb_s4");
        this.sdb_s5 = obj.optInt("sdb_s5");
        this.tie_s1 = obj.optInt("tie_s1");
        this.tie_s2 = obj.optInt("tie_s2");
        this.tie_s3 = obj.optInt("tie_s3");
        this.tie_s4 = obj.optInt("tie_s4");
        this.tie_s5 = obj.optInt("tie_s5");

        // With for_list true, the type_match fields keep whatever an earlier load or the defaults
        // left in them.
        if(!for_list) {
            this.type_match_id = obj.optInt("type_match_int");
            this.type_match_txt = obj.optString("type_match_txt");
            this.type_match_TOPVAL = obj.optInt("type_match_TOPVAL");
            this.type_match_SUPTIE = obj.optInt("type_match_SUPTIE");
            this.type_match_MAX_SET = obj.optInt("type_match_MAX_SET");
        }

    }

    /**
     * Registers a log entry for a match with JSON_new_match_log and returns the id the service
     * puts under "i". Returns 0 on any failure.
     */
    public int new_match_log(String match_guid, int codply,int codlog,String device_name){

        JSONObject obj = null;

        int return_id_inserido =0;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_new_match_log";
            METHOD_NAME = "JSON_new_match_log";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            //PARAMS

            request.addProperty("guid_match",match_guid);
            request.addProperty("codply",codply);
            request.addProperty("codlog",codlog);
            request.addProperty("device_name",device_name);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            this.webResponse = response.toString();

            obj = new JSONObject(webResponse);

            if (obj!=null) {

                // optInt gives 0 when "i" is missing or not numeric, so 0 is returned for that
                // case as well as for a failed call.
                return_id_inserido = obj.optInt("i");

            }


        } catch (Exception e) {

            this.webResponse = "Cannot access the web service" + e.toString();
        }

        return return_id_inserido;

    }

    /**
     * Sends one 28-value snapshot of a match's state to JSON_new_match_log_row and returns the new
     * row id from "i", or 0 on failure. The request carries its parameters in the order of the
     * addProperty calls, not the order of the signature.
     */
    public int new_match_log_row(String guid_match, int match_log_id_online, int action_id, String time_app, int current_set, int sda_s1, int sda_s2, int sda_s3, int sda_s4, int sda_s5, int sdb_s1, int sdb_s2, int sdb_s3, int sdb_s4, int sdb_s5, String parcial_a, String parcial_b, int tie_a_s1, int tie_a_s2, int tie_a_s3, int tie_a_s4, int tie_a_s5, int tie_b_s1, int tie_b_s2, int tie_b_s3, int tie_b_s4, int tie_b_s5, int side_a_serve) {

        JSONObject obj = null;

        int return_match_log_row_id =0;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_new_match_log_row";
            METHOD_NAME = "JSON_new_match_log_row";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            //PARAMS

            request.addProperty("match_log_id_online", match_log_id_online);
            request.addProperty("guid_match",guid_match);
            request.addProperty("action_id", action_id);
            request.addProperty("time_app", time_app);
            request.addProperty("current_set", current_set);

            request.addProperty("sda_s1", sda_s1);
            request.addProperty("sda_s2", sda_s2);
            request.addProperty("sda_s3", sda_s3);
            request.addProperty("sda_s4", sda_s4);
            request.addProperty("sda_s5", sda_s5);
            request.addProperty("sdb_s1", sdb_s1);
            request.addProperty("sdb_s2", sdb_s2);
            request.addProperty("sdb_s3", sdb_s3);
            request.addProperty("sdb_s4", sdb_s4);
            request.addProperty("sdb_s5", sdb_s5);

            request.addProperty("parcial_a", parcial_a);
            request.addProperty("parcial_b", parcial_b);

            request.addProperty("tie_a_s1", tie_a_s1);
            request.addProperty("tie_a_s2", tie_a_s2);
            request.addProperty("tie_a_s3", tie_a_s3);
            request.addProperty("tie_a_s4", tie_a_s4);
            request.addProperty("tie_a_s5", tie_a_s5);
            request.addProperty("tie_b_s1", tie_b_s1);
            request.addProperty("tie_b_s2", tie_b_s2);
            request.addProperty("tie_b_s3", tie_b_s3);
            request.addProperty("tie_b_s4", tie_b_s4);
            request.addProperty("tie_b_s5", tie_b_s5);
            request.addProperty("side_a_serve", side_a_serve);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            this.webResponse = response.toString();

            obj = new JSONObject(webResponse);

            // Unlike new_match_log, getInt throws when "i" is missing or not numeric. The catch
            // then returns 0 and replaces the raw reply in webResponse with the error text.
            return_match_log_row_id = obj.getInt("i");

        } catch (Exception e) {
            this.webResponse = "Cannot access the web service" + e.toString();

        }

        return  return_match_log_row_id;

    }


    /**
     * Asks JSON_delete_match_log_row to remove one row by its online id and returns the whole
     * parsed reply, leaving its meaning to the caller. Returns null on failure.
     */
    public JSONObject ws_delete_match_log_row_id(int log_row_id_online) {

        JSONObject obj = null;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_delete_match_log_row";
            METHOD_NAME = "JSON_delete_match_log_row";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("match_log_row_id", log_row_id_online);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            this.webResponse = response.toString();

            obj = new JSONObject(webResponse);

        } catch (Exception e) {

            this.webResponse = "Cannot access the web service" + e.toString();

        }

        return obj;

    }

}
