/*
 * Sends one SOAP 1.1 activation request to the authorization server and returns the text of the
 * reply's result property. post packs its four arguments into a request object, sends it over HTTP
 * to the address from the lisence.server.url system property or the built-in default, and reads
 * the reply body.
 */
package com.dalbelia.lisence;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebService {

    private static final String NAMESPACE = "http://webservice.vendor.example/";
    private static final String URL = "http://license.example:8888/cxfServer_A/CardAuth?";
    private static final String METHOD_NAME = "newCardAuthActivation";
    //认证服务器地址可由系统属性指定，默认为URL。
    public static final String URL_PROPERTY = "lisence.server.url";
    
    /**
     * 访问认证服务器
     */
    public static String post(String serialnumber,String mfp, String type, String deviceId) {
        String result = "";
        SoapObject theRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        theRequest.addProperty("serialnumber", serialnumber);
        theRequest.addProperty("mfp", mfp);
        theRequest.addProperty("type", type);
        theRequest.addProperty("deviceId", deviceId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = theRequest;
        envelope.setOutputSoapObject(theRequest);
        try {
            // The address is read on every call, so changing the system property takes effect from
            // the next request.
            HttpTransportSE ht = new HttpTransportSE(System.getProperty(URL_PROPERTY, URL));
            // No SOAPAction value is given; the operation is named by the request object's
            // namespace and METHOD_NAME.
            ht.call(null, envelope);
        } catch (IOException e) {
        	System.out.println("Network is unreachable!");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

        SoapObject so = (SoapObject)envelope.bodyIn;
        result = so.getProperty("result").toString();
        
        return result;
    }
}
