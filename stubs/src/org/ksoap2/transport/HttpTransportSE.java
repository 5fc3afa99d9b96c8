// Stand-in for the ksoap2 SOAP client: writes a SOAP 1.1 request, POSTs it over java.net and reads the
// result element of the answer. The system property scores.ws.url (for example http://localhost:8080)
// replaces the scheme, host and port of every URL and keeps its path; without it the URL is called as given.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    public static final String URL_SETTING = "scores.ws.url";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (PropertyInfo pi : request.properties) {
            xml.append('<').append(pi.name).append('>')
                    .append(escape(pi.value == null ? "" : pi.value.toString()))
                    .append("</").append(pi.name).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");

        HttpURLConnection con = (HttpURLConnection) target().openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = con.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = con.getResponseCode();
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        Document answer;
        try (InputStream body = in) {
            if (body == null) {
                throw new IOException("HTTP " + status);
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            answer = f.newDocumentBuilder().parse(body);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": " + e.getMessage(), e);
        }
        NodeList faults = answer.getElementsByTagNameNS(SOAP_NS, "Fault");
        if (faults.getLength() > 0) {
            NodeList text = ((Element) faults.item(0)).getElementsByTagName("faultstring");
            throw new SoapFault(text.getLength() > 0 ? text.item(0).getTextContent() : "SOAP fault");
        }
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        // Body > {method}Response > {method}Result
        Element result = firstChild(firstChild((Element) answer.getElementsByTagNameNS(SOAP_NS, "Body").item(0)));
        if (result == null) {
            throw new IOException("No result in the answer");
        }
        // Only the text of the first element under the response element is kept, as a
        // SoapPrimitive. ksoap2 parses the whole answer body, so a structured result comes back
        // there as a SoapObject.
        envelope.bodyIn = new SoapPrimitive(result.getTextContent());
    }

    private URL target() throws IOException {
        URL given = new URL(url);
        String base = System.getProperty(URL_SETTING);
        if (base == null || base.isEmpty()) {
            return given;
        }
        URL to = new URL(base);
        return new URL(to.getProtocol(), to.getHost(), to.getPort(), given.getFile());
    }

    private static Element firstChild(Element parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
