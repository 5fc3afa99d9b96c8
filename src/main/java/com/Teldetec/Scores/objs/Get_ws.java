/*
 * Calls SOAP web services with ksoap2 and turns their string replies into JSON objects, through a
 * login call and two match calls. Each method overwrites the shared action, method, namespace and
 * endpoint fields before building its request, so the calls don't depend on each other's order.
 * Each call stores the raw reply in webResponse. The calls block until the service answers or
 * fails. On failure the exception is reported to Firebase Crash and the log, and the method
 * returns null or whatever JSON it had already parsed.
 */
package com.Teldetec.Scores.objs;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Get_ws  {
    private static final String TAG = Get_ws.class.getSimpleName();

    /**
     * These are starting values only; every method assigns its own values to these four fields
     * before using them.
     */
    String SOAP_ACTION = "http://tempuri.org/App_Scores_WS_Login";
    String METHOD_NAME = "App_Scores_WS_Login";
    String NAMESPACE = "http://tempuri.org/";
    String URL = "http://ws.scores.example/geral.asmx";

    /**
     * Filled from the login reply; only WS_Login resets and writes them, so after the match calls
     * they still hold the last login's values.
     */
    public int error_code = 0;
    public String error_message = "";
    public String webResponse = "";

    /**
     * Sends Cookie, user, pass and fb_uid as four typed string parameters and returns the reply's
     * "user" object. ErrorCode and ErrorMessage are read with opt methods, so a reply without them
     * gives 0 and an empty string. If "user" is absent, getJSONObject throws after obj already
     * holds the whole reply, so that full object is returned.
     */
    public JSONObject WS_Login(String Cookie, String user, String pass, String fb_uid) {
        JSONObject obj = null;

        error_code = 0;
        error_message = "";

        try {
            SOAP_ACTION = "http://tempuri.org/Login";
            METHOD_NAME = "Login";

            NAMESPACE = "http://tempuri.org/";
            URL = "https://ws.scores.example/ws_ts_user.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);


            PropertyInfo pi = new PropertyInfo();
            pi.setName("cookieStr");
            pi.setValue(Cookie);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi_email = new PropertyInfo();
            pi_email.setName("email");
            pi_email.setValue(user);
            pi_email.setType(String.class);
            request.addProperty(pi_email);

            PropertyInfo pi_pass = new PropertyInfo();
            pi_pass.setName("pass");
            pi_pass.setValue(pass);
            pi_pass.setType(String.class);
            request.addProperty(pi_pass);

            PropertyInfo pi_fb = new PropertyInfo();
            pi_fb.setName("fb_id");
            pi_fb.setValue(fb_uid);
            pi_fb.setType(String.class);
            request.addProperty(pi_fb);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet makes ksoap2 encode the request in the style .NET web services read, and
            // setOutputSoapObject places the request in the envelope body.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The service answers with one string value holding JSON; any other response type
            // fails the cast and ends in the catch.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            webResponse = response.toString();

            obj = new JSONObject(webResponse);
            error_code = obj.optInt("ErrorCode");
            error_message = obj.optString("ErrorMessage");
            obj = obj.getJSONObject("user");

        } catch (Exception e) {
            // On failure webResponse holds a fixed prefix plus the exception text, and obj stays
            // null unless parsing had already succeeded.
            webResponse = "Cannot access the web service" + e.toString();

            // Log and report
            String err_msg = e.toString();
            FirebaseCrash.log(err_msg);
            FirebaseCrash.logcat(Log.ERROR, "Get_ws.java", err_msg);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err_msg);
        }
        return obj;
    }// end of WS login ----


    // Ws prepare new match
    public JSONObject ws_prepare_new_match(int codply) {
        JSONObject obj = null;
        try {
            SOAP_ACTION = "http://tempuri.org/JSON_prepare_new_match";
            METHOD_NAME = "JSON_prepare_new_match";

            NAMESPACE = "http://tempuri.org/";
            URL = "http://ws.scores.example/geral.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // codply is the only parameter, and the reply string is parsed whole and returned
            // without reading any error fields.
            request.addProperty("codply", codply);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            webResponse = response.toString();

            obj = new JSONObject(webResponse);
        } catch (Exception e) {
            // Log and report
            String err_msg = e.toString();
            FirebaseCrash.log(err_msg);
            FirebaseCrash.logcat(Log.ERROR, TAG, err_msg);
            FirebaseCrash.report(e);
            Log.d(TAG, err_msg);
        }
        return obj;
    }// End of prepare new match



    // Ws New Match
    public JSONObject ws_new_match(int codply, int codrec, int sport_id, String date_str, String time_str, String namply_a_1, String namply_a_2,String namply_b_1, String namply_b_2) {
        // Returns the parsed reply, or null if the call, the cast or the JSON parse fails.
        // webResponse keeps the previous call's text when the failure happens before a reply
        // arrives.
        JSONObject obj = null;

        try {

            SOAP_ACTION = "http://tempuri.org/JSON_new_match";
            METHOD_NAME = "JSON_new_match";

            NAMESPACE = "http://tempuri.org/";
            URL = "http://ws.scores.example/ws_ts_match.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("codply", codply);
            request.addProperty("namply_a_1", namply_a_1);
            request.addProperty("namply_a_2", namply_a_2);
            request.addProperty("namply_b_1", namply_b_1);
            request.addProperty("namply_b_2", namply_b_2);
            request.addProperty("date_str", date_str);
            request.addProperty("time_str", time_str);
            request.addProperty("codrec", codrec);
            request.addProperty("sport_id", sport_id);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            webResponse = response.toString();

            obj = new JSONObject(webResponse);

        } catch (Exception e) {
            // Log and report
            String err_msg = e.toString();
            FirebaseCrash.log(err_msg);
            FirebaseCrash.logcat(Log.ERROR, TAG, err_msg);
            FirebaseCrash.report(e);
            Log.d(TAG, err_msg);
        }
        return obj;
    }// end of WS new match

}// End of Class ----
