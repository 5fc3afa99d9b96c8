/*
 * Queries a tournament SOAP web service whose replies are JSON text, and holds one tournament's
 * fields. Each query sets its own action and method name, sends the request with ksoap2 to URL,
 * stores the raw reply in webResponse and parses it. On an exception the error text goes to
 * webResponse and the result is null or empty. load_tournament_by_JSONobj copies a returned object
 * into the public fields. Only follow_tournaments also updates error_code and error_message and
 * reports failures to Firebase crash reporting.
 */
package com.Teldetec.Scores.objs;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Tournament {

    /* Web Service Vars */

    String SOAP_ACTION = "http://tempuri.org/App_Scores_WS_Login";
    /**
     * Every call method replaces this pair with its own before sending, so these initial values
     * never reach the service from the methods here.
     */
    String METHOD_NAME ="App_Scores_WS_Login";
    String NAMESPACE = "http://tempuri.org/";
    String URL = "http://ws.scoreservice.example/ws_ts_tournament.asmx";
    String webResponse = "";

    /* Obj tournament */
    public int error_code = 1;
    /**
     * error_code starts at 1 and changes only in follow_tournaments. It takes the reply's
     * ErrorCode there, or 0 when that key is missing, and goes back to 1 on failure.
     */
    public String error_message = "";
    public Integer codtou = 0;
    public Integer club_id = 0;
    public String title = "";
    public String subtitle = "";
    public String distancia = "";
    public String cover = "";
    public String club_name = "";

    /**
     * optInt and optString return 0 or "" for missing keys, so every listed field is overwritten.
     * The catch mostly handles a null obj. It logs and reports the exception, and the fields stay
     * as they were before the failure.
     */
    public void load_tournament_by_JSONobj(JSONObject obj){

        try {

            this.codtou = obj.optInt("codtou");
            this.title = obj.optString("title");
            this.subtitle = obj.optString("subtitle");
            this.cover = obj.optString("cover");
            this.distancia = obj.optString("distancia");
            this.club_name = obj.optString("club_name");
            this.club_id = obj.optInt("club_id");

        }catch (Exception e){
            String error = e.getMessage();
            FirebaseCrash.log(error);
            FirebaseCrash.logcat(Log.ERROR, "Tournament.java", error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", error);
        }
    }

    /**
     * Fetches one tournament with JSON_Get_tournament and returns the object nested under the
     * reply's "obj" key. getJSONObject throws when that key is missing, so the method returns null
     * for that case as well as for network or parse failures.
     */
    public JSONObject WS_get_tournament(int codtou){

        JSONObject obj = null;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_Get_tournament";
            METHOD_NAME ="JSON_Get_tournament";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("codtou",codtou);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // call and Parse Response
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            webResponse = response.toString();

            obj = new JSONObject(webResponse);
            obj = obj.getJSONObject("obj");

        } catch (Exception e) {

            this.webResponse = "Cannot access the web service" + e.toString();

        }
        return obj;
    }

    /**
     * Asks JSON_Get_tournaments_matches_today for up to count_items tournaments near a position on
     * the device's current date. Returns the "list" array, or null on failure or when the reply
     * has no list.
     */
    public JSONArray WS_Tournaments_by_location(Double lat, Double lng, Integer count_items){

        JSONArray obj = null;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_Get_tournaments_matches_today";
            METHOD_NAME ="JSON_Get_tournaments_matches_today";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // PropertyInfo lets each value carry an explicit declared type. lat and lng are sent
            // as strings, so a null Double is sent as the text "null".
            PropertyInfo pi=new PropertyInfo();

            pi.setName("lat");
            pi.setValue(String.valueOf(lat));
            pi.setType(String.class);
            request.addProperty(pi);

            pi= new PropertyInfo();
            pi.setName("lng");
            pi.setValue(String.valueOf(lng));
            pi.setType(String.class);
            request.addProperty(pi);

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());

            request.addProperty("data",formattedDate);

            pi= new PropertyInfo();
            pi.setName("count");
            // The count is sent as an Integer-typed property, unlike the plain addProperty calls
            // used for codlog and the date.
            pi.setValue( count_items);
            pi.setType(Integer.class);
            request.addProperty(pi);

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
     * Same flow as WS_Tournaments_by_location, but filters by codlog through
     * JSON_Get_permission_tournaments and sends no position.
     */
    public JSONArray permission_Tournaments(Integer codlog, Integer count_items){

        JSONArray obj = null;
        try {

            SOAP_ACTION = "http://tempuri.org/JSON_Get_permission_tournaments";
            METHOD_NAME ="JSON_Get_permission_tournaments";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi=new PropertyInfo();

            request.addProperty("codlog", codlog);

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());

            request.addProperty("data",formattedDate);

            pi= new PropertyInfo();
            pi.setName("count");
            pi.setValue( count_items);
            pi.setType(Integer.class);
            request.addProperty(pi);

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
     * Fetches up to count_items tournaments followed by a player. It starts with an empty array,
     * so a failed call returns an empty array rather than null.
     */
    public JSONArray follow_tournaments(Integer codply, Integer count_items){

        JSONArray obj = new JSONArray();
        try {

            SOAP_ACTION = "http://tempuri.org/JSON_Get_follow_tournaments";
            METHOD_NAME ="JSON_Get_follow_tournaments";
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

            //Parse it

            error_code = jsonRootObject.optInt("ErrorCode");
            // These are read before the list, so the error fields reflect the reply even when
            // "list" is missing. In that case optJSONArray sets obj to null despite the empty
            // default.
            error_message = jsonRootObject.optString("ErrorMessage");
            obj = jsonRootObject.optJSONArray("list");


        } catch (Exception e) {
            // Resets error_code to 1 so callers can tell a failed call from a reply that carried
            // ErrorCode 0. error_message keeps its previous value.
            error_code = 1;
            FirebaseCrash.log(e.toString());
            FirebaseCrash.logcat(Log.ERROR, "Tournament.java", e.toString());
            FirebaseCrash.report(e);
            this.webResponse = "Cannot access the web service" + e.toString();
        }

        return obj;

    }
}
