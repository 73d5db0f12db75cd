/*
 * Stand-in for the ksoap2 library, which no registry here serves: a SOAP 1.1 envelope with only the
 * members that CallWebService calls. It writes bodyOut as a request and reads a reply into bodyIn.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    public int version;

    /**
     * The version is kept but ignored: this stub always writes SOAP 1.1 namespaces, while ksoap2
     * picks them by version.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the envelope with bodyOut, a SoapObject, as the request element of its Body. */
    public void write(OutputStream out) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) bodyOut;
        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.setPrefix("v", ENV);
        serializer.setPrefix("n0", request.getNamespace());
        serializer.startTag(ENV, "Envelope").startTag(ENV, "Body");
        serializer.startTag(request.getNamespace(), request.getName());
        for (Map.Entry<String, Object> property : request.getProperties().entrySet()) {
            serializer.startTag("", property.getKey());
            serializer.text(String.valueOf(property.getValue()));
            serializer.endTag("", property.getKey());
        }
        serializer.endTag(request.getNamespace(), request.getName());
        serializer.endTag(ENV, "Body").endTag(ENV, "Envelope");
        serializer.endDocument();
    }

    /** Reads a reply: bodyIn becomes a SoapObject whose properties are the elements of the Body's first element. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int event = parser.next();
        while (!(event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
            event = parser.next();
        }
        parser.nextTag();
        SoapObject reply = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            reply.addProperty(parser.getName(), parser.nextText());
        }
        bodyIn = reply;
    }
}
