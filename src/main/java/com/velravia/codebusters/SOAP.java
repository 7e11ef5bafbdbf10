/*
 * Sends one SOAP call per instance to the game server. The constructor fixes the method name, and
 * addProperty adds string parameters. getResponse then posts the request over HTTP and returns the
 * body, either as a SoapObject or as its string form.
 */
package com.velravia.codebusters;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SOAP{
    
	private static final String NAMESPACE = "CodeBusters"; 
    /**
     * Read once at class load, so changing the system property later does not affect requests.
     */
    private static final String URL = System.getProperty("codebusters.server", "https://www.game-server.example") + "/soap/mmServer_android.php";
    
    private String METHOD_NAME;
    private String SOAP_ACTION;
    
    private SoapObject request;
        
    public SOAP(String method_name)
    {
    	METHOD_NAME = method_name;
    	
    	request = new SoapObject(NAMESPACE, METHOD_NAME); 
    	
    	// For example, method "login" gives the action "CodeBusters/login".
    	SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME; 
    }
    
    // Add properties	 
    public void addProperty(String prop, String val){
    	request.addProperty(prop, val);
    }
    
    // Request
    
    public Object getResponse(){
    	
    	if(request==null){
    		return null;
    	}
    	
    	Object result         = null;
        SoapSerializationEnvelope soapEnvelop = new SoapSerializationEnvelope(11);
        soapEnvelop.dotNet                    = false;
        soapEnvelop.setOutputSoapObject(request);
 
        HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
        androidHttpTransport.debug = true;
        
 
        try {
        	androidHttpTransport.call(SOAP_ACTION, soapEnvelop); 
            
            Log.d("SOAP", "succesfull SOAP request");
            Log.d("SOAP", "succesfull SOAP response");
    	   
            // A body that is not a SoapObject is returned as its toString text, so callers must
            // check the type.
            result = (soapEnvelop.bodyIn instanceof SoapObject)?soapEnvelop.bodyIn:soapEnvelop.bodyIn.toString();
            
        }catch (Exception e){
        	// Any failure, whether network, parsing or a null body, is reported only as a null
        	// result.
        	result = null;
        }
 
        return result;
    }
}
