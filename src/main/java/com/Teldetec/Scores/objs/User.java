/*
 * Holds the signed-in user's identity in public fields and moves it between a JSON login reply,
 * the "login" SharedPreferences file and SOAP web service calls. login fills the fields from the
 * reply and then persists them. load_user reads them back, have_login checks storage for a stored
 * id, and logout wipes storage. register_device_token and forgot_password post SOAP 1.1 requests
 * to URL and parse the string reply as JSON. On any failure they return null and leave the reason
 * in webResponse.
 */
package com.Teldetec.Scores.objs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class User {
    /**
     * Each SOAP method sets SOAP_ACTION and METHOD_NAME just before building its request, so both
     * stay blank until a call runs.
     */
    String SOAP_ACTION = "";
    String METHOD_NAME = "";
    String NAMESPACE = "http://tempuri.org/";
    
    String URL = "https://ws.scores-service.example/ws_ts_user.asmx";
    
    public int error_code = 1;
    public String error_message = "";
    /**
     * codply is read from the JSON "id" key, and a stored value above 0 is what have_login treats
     * as signed in.
     */
    public int codply = 0;
    public int codlog = 0;

    public String cookie_login = "";
    public String name = "";
    public String email = "";
    public String photo =  "";

    String webResponse = "";    // stores the information returned from the web service
    
    /**
     * commit writes synchronously, so a have_login call made right after sees the new codply. The
     * method returns true whatever commit reports.
     */
    public boolean Save_Login(Context c) {
        Boolean res = false;
        SharedPreferences sp = c.getSharedPreferences("login",0);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putInt("codply",codply);
        Ed.putInt("codlog",codlog);
        Ed.putString("name", name);
        Ed.putString("email", email);
        Ed.putString("cookie", cookie_login);
        Ed.putString("photo", photo);
        Ed.commit();
                        
        res=true;
        return res;
    }
    public void load_user(Context context){
	   
       // A missing key falls back to 0 or an empty string, except photo, which falls back to a
       // placeholder image URL. An exception is only logged and leaves the fields as they were.
       try {
           SharedPreferences myPrefs = context.getSharedPreferences("login", 0);
           if (myPrefs != null) {
               codply = myPrefs.getInt("codply", 0);
               codlog = myPrefs.getInt("codlog", 0);
               name = myPrefs.getString("name", "");
               email = myPrefs.getString("email", "");
               photo = myPrefs.getString("photo", "https://www.scores-service.example/fotos-uploads/players/user.png");
               cookie_login=myPrefs.getString("cookie", "");
           }
       } catch (Exception e) {
           Log.d("ContentValues", e.toString());
       }
	}
	/**
	 * Reads storage rather than the fields, so a fresh User reflects the last Save_Login or
	 * logout. For example, a stored codply of 0 or no key at all gives false.
	 */
	public boolean have_login(Context context){    	
        Boolean bol = false;
        SharedPreferences myPrefs = context.getSharedPreferences("login", 0);
        int codply = myPrefs.getInt("codply", 0);
        if (codply > 0){
            bol = true;
        }
        return bol;		
	}
    /**
     * Returns true whenever the service reports error_code 0. Storage is only written when codply
     * or codlog is positive, so a reply of {"id":0,"codlog":0} loads the fields and returns true
     * but saves nothing.
     */
    public boolean login(Context c, String user, String pass, String facebook_id){
	    	
        Boolean bol = false;
        error_message = "";

        Get_ws ws = new  Get_ws();
    	
        JSONObject obj_user = ws.WS_Login("", user,pass,facebook_id);
    	
        if  (ws.error_code == 0){	      	  
             
            load_user_by_JSONObject(obj_user);
            if (codply > 0 || codlog > 0)
                Save_Login(c);
              
            bol=true;
            
        }else{
        	error_message =  ws.error_message;
        }
	    	
	    return bol;
    }
	
	/**
	 * optString and optInt do not throw on absent keys; they yield "" and 0, so a missing key
	 * overwrites the field with a blank. A null obj_User throws, and the catch records that in
	 * webResponse.
	 */
	public void load_user_by_JSONObject(JSONObject obj_User){
		

	  try {
	    	
			cookie_login = obj_User.optString("cookie");
	    	codply=obj_User.optInt("id");
	    	codlog=obj_User.optInt("codlog");
	    	name=obj_User.optString("name");
	    	email= obj_User.optString("email");
	    	photo= obj_User.optString("photo");
	    	
		} catch (Exception e) {
			webResponse = "Cannot access the web service"+ e.toString();
		}
	}

	/**
	 * clear removes every key in "login", so have_login returns false afterwards. The fields of
	 * this object keep their values.
	 */
	public void logout(Context context){

        SharedPreferences sp = context.getSharedPreferences("login",0);
        SharedPreferences.Editor Ed=sp.edit();
        
        Ed.clear();
        Ed.commit();
	  
    }
	
	/**
	 * The parameters shadow the codply and codlog fields, so the passed values are sent, not the
	 * ones stored in this object.
	 */
	public JSONObject  register_device_token(int codply, int codlog, String device_token){
		
        JSONObject obj = null;
    	try {
            SOAP_ACTION = "http://tempuri.org/register_device_token";
            METHOD_NAME= "register_device_token";

            SoapObject request = new SoapObject( NAMESPACE,  METHOD_NAME);

            
            request.addProperty("codply",codply);
            request.addProperty("codlog",codlog);
            request.addProperty("token_str",device_token);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // add the request to the envelope
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION,envelope);
            
            // create a "response object" and assign it to the "response" of the envelope
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            webResponse= response.toString();
            obj = new JSONObject(webResponse);
            
        }
        catch(Exception  e) {
        	webResponse = "Cannot access the web service"+ e.toString();
            
        }
    	
    	
    	
		// null signals failure, with the reason left in webResponse.
		return obj;

	}
	
	/**
	 * Follows the same request pattern as register_device_token but sends only the email property.
	 */
	public JSONObject  forgot_password(String email ) {
		
        JSONObject obj = null;
	    
	    try {

             SOAP_ACTION = "http://tempuri.org/forgot_password_teldetec_scores";
             METHOD_NAME= "forgot_password_teldetec_scores";

             SoapObject request = new SoapObject( NAMESPACE,  METHOD_NAME);

             
             request.addProperty("email",email);
             
             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
             // add the request to the envelope
             envelope.dotNet=true;
             envelope.setOutputSoapObject(request);
             HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
             androidHttpTransport.call(SOAP_ACTION,envelope);
             
             // create a "response object" and assign it to the "response" of the envelope
             SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
             webResponse= response.toString();
             obj = new JSONObject(webResponse);
             
         }
         catch(Exception  e) {
             webResponse = "Cannot access the web service"+ e.toString();
             
         }
	        
		return obj;
    }
	
}
