/*
 * Stand-in for the store's payment terminal (the real one can't be had here); see README. One program for
 * the three protocols the app speaks: Dejavoo's (HTTPS, certificate and key in stubs/data/terminal.p12),
 * VelocityEMV's and Chase Paymentech's (plain TCP). The card "presented" is given at start; every request
 * is decided by standin.CardTable from that card and the amount asked.
 *
 *   java standin.Terminal <dejavoo|velocityemv|chase> <port> <card number>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The terminal: accepts one request per connection on 127.0.0.1 and answers it in its protocol.
 *
 * VelocityEMV: request line "code|tender|amount" (code DB00, DB01, CCR1, CCR9); reply line
 * "APPROVED|auth|amount|last four", "PARTIAL|auth|amount|last four" or "DECLINED|message".
 * Chase: request "001"+("01" purchase|"02" return), "002"+("00" debit|"01" credit), "109"+signed cents,
 * fields split by FS (0x1c), ended by a newline; reply "100"+("00" approved|"10" partial|"05" declined),
 * "101"+message, "109"+approved cents, "300"+card type, "400"+auth code, "500"+masked card, split by FS.
 */
public class Terminal {
	public static final String KEYSTORE_PROPERTY = "standin.keystore";
	public static final String KEYSTORE_PASSWORD = "standin";
	static final char FS = 0x1c;

	private final String protocol;
	private final String card;
	private final ServerSocket server;
	private final Thread thread;

	public Terminal(String protocol, int port, String card) throws IOException, GeneralSecurityException {
		this.protocol = protocol;
		this.card = card;
		if (!protocol.equals("dejavoo") && !protocol.equals("velocityemv") && !protocol.equals("chase")) {
			throw new IllegalArgumentException("protocol: dejavoo, velocityemv or chase");
		}
		server = protocol.equals("dejavoo") ? sslContext().getServerSocketFactory().createServerSocket()
				: new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		thread = new Thread(this::serve, "terminal-" + protocol);
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: java standin.Terminal <dejavoo|velocityemv|chase> <port> <card number>");
			System.exit(2);
		}
		Terminal t = new Terminal(args[0], Integer.parseInt(args[1]), args[2]);
		System.out.println(args[0] + " terminal on 127.0.0.1:" + t.port() + ", card " + args[2]);
		t.thread.join();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY, "stubs/data/terminal.p12"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				switch (protocol) {
					case "dejavoo":
						out.write(dejavoo(readLine(in)).getBytes(StandardCharsets.UTF_8));
						break;
					case "velocityemv":
						out.write((velocityEmv(readLine(in)) + "\n").getBytes(StandardCharsets.US_ASCII));
						break;
					default:
						out.write(chase(readLine(in)).getBytes(StandardCharsets.US_ASCII));
						break;
				}
				out.flush();
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed()) {
					System.err.println("terminal: " + e);
				}
			}
		}
	}

	/** The raw request line; Dejavoo's holds unencoded XML, which a URI parser would refuse. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	/** GET /cgi.html?TerminalTransaction=<request>..</request> HTTP/1.1 -> an HTTP reply with a response. */
	String dejavoo(String requestLine) throws IOException {
		int start = requestLine.indexOf("TerminalTransaction=");
		int end = requestLine.lastIndexOf(" HTTP/");
		String body;
		if (!requestLine.startsWith("GET ") || start < 0 || end < start) {
			body = "<response><ResultCode>1</ResultCode><Message>Bad request</Message></response>";
		} else {
			String xml = URLDecoder.decode(requestLine.substring(start + 20, end), StandardCharsets.UTF_8);
			String refId = tag(xml, "RefId");
			String transType = tag(xml, "TransType");
			StringBuilder r = new StringBuilder("<response><RefId>" + refId + "</RefId><RegisterId>"
					+ tag(xml, "RegisterId") + "</RegisterId><TransType>" + transType + "</TransType><PaymentType>"
					+ tag(xml, "PaymentType") + "</PaymentType>");
			if (!"Sale".equals(transType) && !"Return".equals(transType)) {
				r.append("<ResultCode>1</ResultCode><Message>Not supported: " + transType + "</Message>");
			} else {
				CardTable.Decision d = CardTable.decide(card, new BigDecimal(tag(xml, "Amount")));
				if (d.result == CardTable.DECLINED) {
					r.append("<ResultCode>1</ResultCode><Message>" + d.message + "</Message>");
				} else {
					r.append("<ResultCode>0</ResultCode><Message>Approved</Message><AuthCode>" + d.authCode
							+ "</AuthCode><ExtData>TotalAmt=" + d.amount.toPlainString() + ",AcntLast4=" + d.lastFour
							+ ",</ExtData>");
				}
			}
			body = r.append("</response>").toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n" + body;
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end);
	}

	/** "CCR1|credit|12.50" -> "APPROVED|auth|12.50|1111" and the like. */
	String velocityEmv(String request) throws IOException {
		String[] f = request.split("\\|");
		if (f.length != 3 || !f[0].matches("DB00|DB01|CCR1|CCR9")) {
			return "DECLINED|Unknown request";
		}
		CardTable.Decision d = CardTable.decide(card, new BigDecimal(f[2]));
		switch (d.result) {
			case CardTable.APPROVED:
				return "APPROVED|" + d.authCode + "|" + d.amount.toPlainString() + "|" + d.lastFour;
			case CardTable.PARTIAL:
				return "PARTIAL|" + d.authCode + "|" + d.amount.toPlainString() + "|" + d.lastFour;
			default:
				return "DECLINED|" + d.message;
		}
	}

	/** The FS-separated request -> the FS-separated reply (see the class comment). */
	String chase(String request) throws IOException {
		String tran = null, tender = null, cents = null;
		for (String field : request.split(String.valueOf(FS))) {
			if (field.length() > 3) {
				switch (field.substring(0, 3)) {
					case "001": tran = field.substring(3); break;
					case "002": tender = field.substring(3); break;
					case "109": cents = field.substring(3); break;
					default: break;
				}
			}
		}
		if (!"01".equals(tran) && !"02".equals(tran) || tender == null || cents == null || !cents.matches("-?\\d+")) {
			return "100" + "05" + FS + "101" + "Bad request";
		}
		CardTable.Decision d = CardTable.decide(card, new BigDecimal(cents).movePointLeft(2));
		if (d.result == CardTable.DECLINED) {
			return "100" + "05" + FS + "101" + d.message;
		}
		StringBuilder masked = new StringBuilder();
		for (int i = 4; i < card.length(); i++) {
			masked.append('*');
		}
		return "100" + (d.result == CardTable.APPROVED ? "00" : "10") + FS
				+ "101" + (d.result == CardTable.APPROVED ? "APPROVED" : "PARTIAL APPROVAL") + FS
				+ "109" + d.amount.movePointRight(2).setScale(0).toPlainString() + FS
				+ "300" + tender + FS
				+ "400" + d.authCode + FS
				+ "500" + masked + d.lastFour;
	}
}
