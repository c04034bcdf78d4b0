// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request for the output
// SoapObject and reads the response body back into SoapObjects, Strings and nulls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method's children are written in the method's own namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The single child of the response element; null when it has none. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0)
            return null;
        if (response.getPropertyCount() == 1)
            return response.getProperty(0);
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++)
            values.add(response.getProperty(i));
        return values;
    }

    public String writeRequest() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
        sb.append("<v:Header/><v:Body>");
        sb.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.getPropertyName(i);
            Object value = bodyOut.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\"/>");
            } else {
                String type = value instanceof Integer ? "int" : "string";
                sb.append('<').append(name).append(" i:type=\"d:").append(type)
                        .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        sb.append("</").append(bodyOut.getName()).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads the envelope; a SOAP Fault becomes an IOException. */
    public void parseResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG || !"Body".equals(parser.getName()))
                continue;
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_TAG)
                    return;
            }
            // ksoap2 keeps a fault as a SoapFault body and throws it from getResponse; this stub
            // throws while parsing instead.
            if ("Fault".equals(parser.getName()))
                throw new IOException("SOAP fault: " + readValue(parser));
            bodyIn = readValue(parser);
            return;
        }
    }

    /** The parser stands on a start tag; it is left on the matching end tag. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String nil = parser.getAttributeValue(XSI, "nil");
        SoapObject complex = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                complex.addProperty(childName, readValue(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if ("true".equals(nil))
            return null;
        if (hasChildren || text.length() == 0)
            return complex;
        // ksoap2 gives a SoapPrimitive for text content; this stub gives a plain String.
        return text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
