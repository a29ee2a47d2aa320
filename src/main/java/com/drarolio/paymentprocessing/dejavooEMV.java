/*
 * Sends one payment request to a terminal over HTTPS and turns the XML reply into a result array.
 * doInBackground takes the payment type, the transaction type, the amount and, for a void, the
 * reference id of the earlier transaction. It builds a request XML and sends it as the
 * TerminalTransaction query parameter to dstAddress and dstPort, both inherited from TerminalTask.
 * It then parses each response element into fixed array slots. An I/O or XML failure returns the
 * defaults unchanged.
 */
package com.drarolio.paymentprocessing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class dejavooEMV extends TerminalTask {

	/**
	 * RefId is the transaction reference sent to the terminal and echoed back in result[3].
	 */
	String Amt, PaymentType, TransType,RefId;
	String AuthKey = "YOUR_AUTH_KEY";
	SharedPreferences pref;
	String[] response;
	String[] dejavooResponse;

	public dejavooEMV(Context context,PaymentListener listener,String[] resources) {
		super(context, listener, resources);
		Log.d("CSPOS-ipport", dstAddress + dstPort);
	}

	@Override
	protected String[] doInBackground(Object... params) {		
		// Slot 0 is the status text, 1 the auth code, 2 the approved amount (set only on partial
		// approval), 3 the RefId and 4 the card's last four digits; slot 5 is not written here.
		String[] result ={"failed","failed","0","0","0","0"};
		Log.d("dejavooEMV","in dejavoo EMV");
		// The verifier delegates to the platform default, so the terminal's certificate must match
		// dstAddress; the log line only traces calls.
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
				Log.d("dejavooEMV","in dejavoo EMV");

                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
		
		PaymentType = (String) params[0];
		TransType = (String) params[1];
		Amt = (String) params[2];	
		// A void reuses the original reference from params[3]. Any other type gets a new one: a
		// UUID without dashes has 32 hex characters, and the first 20 are kept.
		if ("Void".equals(TransType)){
			RefId = (String) params[3];
		}
		else {
			RefId = UUID.randomUUID().toString().replace("-", "").substring(0,20);
		}
		// The value 9999 marks that no ResultCode was found; while it stays, no result slot is
		// written.
		String Approval_Code = "9999";
		Log.d("dejavoo-refid", RefId);
		HttpsURLConnection urlConnection = null;
		try {

			StringBuilder RequestXML_Builder = new StringBuilder();
			RequestXML_Builder.append("<request>");
			RequestXML_Builder.append("<PaymentType>" + PaymentType	+ "</PaymentType>");
			RequestXML_Builder.append("<TransType>" + TransType + "</TransType>");
			RequestXML_Builder.append("<Amount>" + Amt + "</Amount>");
			RequestXML_Builder.append("<Tip>0.00</Tip>");
			RequestXML_Builder.append("<Frequency>OneTime</Frequency>");
			RequestXML_Builder.append("<InvNum></InvNum>");
			RequestXML_Builder.append("<RefId>" + RefId + "</RefId>");
			RequestXML_Builder.append("<RegisterId>1</RegisterId>");
			RequestXML_Builder.append("<AuthKey>" + AuthKey	+ "</AuthKey>");
			RequestXML_Builder.append("</request>");
			String RequestXML = RequestXML_Builder.toString();
			
			// The whole request XML travels in the query string, so it is sent as a plain GET.
			URL url = new URL("https://" + dstAddress +":"+ dstPort+ "/cgi.html?TerminalTransaction=" + RequestXML);	
			
			// Create connection
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			// getInputStream sends the request and throws IOException on a connection failure or
			// an error status, which is caught below.
			InputStream in = urlConnection.getInputStream();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity expansion is off, and DOCTYPE declarations are rejected where the parser
			// supports that feature; otherwise parsing continues without it.
			dbf.setExpandEntityReferences(false);
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				// Feature not available on this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(in));
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("response");
			// Approval_Code carries over between iterations, so a later response element without a
			// ResultCode reuses the earlier code.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					if (eElement.getElementsByTagName("ResultCode").getLength() > 0) {
						Approval_Code = eElement.getElementsByTagName("ResultCode").item(0).getTextContent();
					}
					if (!Approval_Code.equals("9999")) {
						if (Approval_Code.equals("0")) {
							String ExtData = eElement.getElementsByTagName("ExtData").item(0).getTextContent();
							// For ExtData "TotalAmt=25.00,AcntLast4=4242," the +9 skips
							// "TotalAmt=" and the text up to the next comma gives "25.00". The +10
							// skips "AcntLast4=" and gives "4242". Each key needs a comma
							// somewhere after it.
							String Approved_amount = ExtData.substring(ExtData.indexOf("TotalAmt=") + 9, ExtData.indexOf(",",ExtData.indexOf("TotalAmt=")));
							String lastFour = ExtData.substring(ExtData.indexOf("AcntLast4=") + 10, ExtData.indexOf(",",ExtData.indexOf("AcntLast4=")));
							Log.d("dejavoo-approvedamt", Approved_amount);
							result[1] = eElement.getElementsByTagName("AuthCode").item(0).getTextContent();
							result[3] = RefId;
							result[4] = lastFour;
							// The comparison is textual, so "25.00" against an Amt of "25" counts
							// as a partial approval.
							if (Approved_amount.equals(Amt)) {
								result[0] = "Approved";
							} 
							else {
								result[0] = "Partially approved";
								result[2] = Approved_amount;
							}
						}
						else if (Approval_Code.equals("1")){
							result[0] = eElement.getElementsByTagName("Message").item(0).getTextContent();
						}
					}
				}
			}
			return result;
		} 
		catch (IOException | ParserConfigurationException | SAXException error) {
			error.printStackTrace();
			Log.d("dejavoo-error", String.valueOf(error.getMessage()));
		}
		finally {
			// The finally block also runs after the return inside try, so the connection is
			// released on every path.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}
}
