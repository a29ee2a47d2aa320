/*
 * Stand-in for the store's JSON web services (the real ones can't be had here); see README.
 * It answers from stubs/data/store.json and keeps its changes while it runs.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreServer {
	public static final String CSV_PATH = "sample/inventory.csv";
	static final String[] PAYMENT_NAMES = {"Split Invoice", "Cash", "Credit", "Debit", "Gift Card", "EBT", "To Account", "Check"};
	static final String[] SALES_ROWS = {"Gross Sales", "Taxable Sales", "Non Taxable Sales", "Tax 1", "Tax 2", "Tax 3",
			"Total Tax", "Discounts", "Refunds", "Voids", "Net Sales", "Grand Total", "Invoices", "Items Sold", "Taxable Items Sold"};

	private final HttpServer http;
	private final File dataDir;
	private final JsonObject data;
	private final long startedAt = System.currentTimeMillis();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public StoreServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.data = JsonParser.parseString(read(new File(dataDir, "store.json"))).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's Url setting takes. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized JsonObject data() {
		return data;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String reply;
		try {
			if (path.equals(CSV_PATH)) {
				reply = read(new File(dataDir, "sample_inventory.csv"));
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				in.transferTo(body);
				JsonObject req = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
				synchronized (this) {
					reply = answer(path, req);
				}
			}
		} catch (RuntimeException e) {
			reply = refuse("Bad request: " + e.getMessage()).toString();
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static JsonObject refuse(String why) {
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.addProperty("resultString", why);
		return o;
	}

	private static JsonObject ok(String what) {
		JsonObject o = new JsonObject();
		o.addProperty("result", true);
		o.addProperty("resultString", what);
		return o;
	}

	private boolean storeMatches(JsonObject req) {
		JsonObject sd = req.getAsJsonObject("storedetail");
		JsonObject store = data.getAsJsonObject("store");
		if (sd == null) {
			return false;
		}
		for (String k : new String[] {"email_id", "password", "store_id", "station_id"}) {
			if (!sd.has(k) || sd.get(k).isJsonNull() || !store.get(k).getAsString().equals(sd.get(k).getAsString())) {
				return false;
			}
		}
		return true;
	}

	String answer(String path, JsonObject req) {
		if (!storeMatches(req)) {
			return refuse("Store email, password, store id or station id is wrong").toString();
		}
		switch (path) {
			case "EmployeeService.svc/login":
				return login(req.get("access_id").getAsString()).toString();
			case "InventoryService.svc/getproducts": {
				JsonObject o = ok("");
				o.add("departments", data.get("departments"));
				o.add("products", data.get("products"));
				return o.toString();
			}
			case "CustomerMaintenence/CustomerService.svc/getcustomers": {
				JsonObject o = ok("");
				o.add("customers", data.get("customers"));
				return o.toString();
			}
			case "CustomerMaintenence/CustomerService.svc/deletecustomer":
				return deleteCustomer(req.get("customer_id").getAsInt()).toString();
			case "InventoryImport/ImportService.svc/getproductscount":
				return String.valueOf(data.getAsJsonArray("products").size());
			case "InventoryImport/ImportService.svc/importinventory":
				return importInventory(req.getAsJsonArray("inventorylist")).toString();
			case "InvoiceService.svc/getinvoices":
				return invoices().toString();
			case "ReportService.svc/getreport":
				return report(req.get("start").getAsString(), req.get("end").getAsString()).toString();
			default:
				return null;
		}
	}

	private JsonObject login(String accessId) {
		if (accessId.isEmpty()) {
			return refuse("Please enter your access id");
		}
		for (JsonElement e : data.getAsJsonArray("employees")) {
			JsonObject emp = e.getAsJsonObject();
			if (emp.get("access_id").getAsString().equals(accessId)) {
				JsonObject o = ok("Welcome " + emp.get("first_name").getAsString());
				JsonObject out = emp.deepCopy();
				out.remove("access_id");
				o.add("employee", out);
				return o;
			}
		}
		return refuse("Access id not found");
	}

	private JsonObject deleteCustomer(int id) {
		if (id == 1) {
			return refuse("The guest customer cannot be deleted");
		}
		JsonArray customers = data.getAsJsonArray("customers");
		for (int i = 0; i < customers.size(); i++) {
			if (customers.get(i).getAsJsonObject().get("customer_id").getAsInt() == id) {
				customers.remove(i);
				return ok("Customer deleted");
			}
		}
		return refuse("Customer " + id + " not found");
	}

	private JsonObject importInventory(JsonArray list) {
		JsonArray products = data.getAsJsonArray("products");
		JsonArray departments = data.getAsJsonArray("departments");
		int nextId = 0;
		for (JsonElement p : products) {
			nextId = Math.max(nextId, p.getAsJsonObject().get("product_id").getAsInt());
		}
		for (JsonElement e : list) {
			JsonObject row = e.getAsJsonObject();
			String deptName = row.get("department_name").getAsString();
			String deptId = null;
			for (JsonElement d : departments) {
				if (d.getAsJsonObject().get("department_name").getAsString().equalsIgnoreCase(deptName)) {
					deptId = d.getAsJsonObject().get("department_id").getAsString();
				}
			}
			if (deptId == null) {
				deptId = String.valueOf(departments.size() + 1);
				JsonObject d = new JsonObject();
				d.addProperty("department_id", deptId);
				d.addProperty("department_name", deptName);
				departments.add(d);
			}
			JsonObject p = new JsonObject();
			p.addProperty("product_id", String.valueOf(++nextId));
			p.addProperty("department_id", deptId);
			p.addProperty("item_name", row.get("item_name").getAsString());
			p.addProperty("price", row.get("price").getAsBigDecimal().setScale(2, RoundingMode.HALF_EVEN).toPlainString());
			p.addProperty("taxable", row.get("tax_rate1").getAsBoolean());
			products.add(p);
		}
		return ok(list.size() + " products imported");
	}

	private JsonObject product(String id) {
		for (JsonElement p : data.getAsJsonArray("products")) {
			if (p.getAsJsonObject().get("product_id").getAsString().equals(id)) {
				return p.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no product " + id);
	}

	private Date invoiceDate(JsonObject inv) {
		return new Date(startedAt - inv.get("days_ago").getAsLong() * 24L * 3600 * 1000);
	}

	private BigDecimal taxRate() {
		return data.getAsJsonObject("store").get("tax_rate1").getAsBigDecimal();
	}

	/** Line totals of an invoice, and its tax, as {net, taxable, tax}. */
	private BigDecimal[] totals(JsonObject inv) {
		BigDecimal net = BigDecimal.ZERO, taxable = BigDecimal.ZERO;
		for (JsonElement e : inv.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			JsonObject p = product(o.get("product_id").getAsString());
			BigDecimal line = p.get("price").getAsBigDecimal().multiply(o.get("qty").getAsBigDecimal());
			net = net.add(line);
			if (p.get("taxable").getAsBoolean()) {
				taxable = taxable.add(line);
			}
		}
		BigDecimal tax = taxable.multiply(taxRate()).setScale(2, RoundingMode.HALF_EVEN);
		return new BigDecimal[] {net, taxable, tax};
	}

	private JsonObject invoices() {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("invoices")) {
			JsonObject inv = e.getAsJsonObject();
			BigDecimal[] t = totals(inv);
			JsonObject i = new JsonObject();
			i.addProperty("invoice_id", inv.get("invoice_id").getAsInt());
			i.addProperty("grand_total", t[0].add(t[2]).toPlainString());
			i.addProperty("payment_type", inv.get("payment_type").getAsInt());
			i.addProperty("invoice_date", dateFormat.format(invoiceDate(inv)));
			i.addProperty("status", inv.get("status").getAsString());
			JsonArray orders = new JsonArray();
			for (JsonElement oe : inv.getAsJsonArray("orders")) {
				JsonObject p = product(oe.getAsJsonObject().get("product_id").getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("product_id", p.get("product_id").getAsString());
				o.addProperty("item_desc", p.get("item_name").getAsString());
				o.addProperty("qty_ordered", oe.getAsJsonObject().get("qty").getAsString());
				o.addProperty("price", p.get("price").getAsString());
				o.addProperty("row_id", 0);
				orders.add(o);
			}
			i.add("orders", orders);
			out.add(i);
		}
		JsonObject o = ok("");
		o.add("invoices", out);
		return o;
	}

	/**
	 * Totals of the invoices dated in [start, end]: the fifteen sales rows, each a sum, always in SALES_ROWS
	 * order, one row per department sold, one per payment type used. Voided invoices count only
	 * as Voids. Amounts are plain numbers without trailing zeros, "12" for 12.00.
	 */
	private JsonObject report(String start, String end) {
		Date from, to;
		try {
			from = parse(start);
			to = parse(end);
		} catch (ParseException e) {
			return refuse("Bad date: " + e.getMessage());
		}
		Map<String, BigDecimal> sales = new LinkedHashMap<>();
		for (String r : SALES_ROWS) {
			sales.put(r, BigDecimal.ZERO);
		}
		Map<String, BigDecimal> depts = new LinkedHashMap<>();
		Map<String, BigDecimal> pays = new LinkedHashMap<>();
		for (JsonElement e : data.getAsJsonArray("invoices")) {
			JsonObject inv = e.getAsJsonObject();
			Date d = invoiceDate(inv);
			if (d.before(from) || d.after(to)) {
				continue;
			}
			BigDecimal[] t = totals(inv);
			BigDecimal grand = t[0].add(t[2]);
			if (inv.get("status").getAsString().equals("Void")) {
				sales.merge("Voids", grand, BigDecimal::add);
				continue;
			}
			sales.merge("Gross Sales", t[0], BigDecimal::add);
			sales.merge("Taxable Sales", t[1], BigDecimal::add);
			sales.merge("Non Taxable Sales", t[0].subtract(t[1]), BigDecimal::add);
			sales.merge("Tax 1", t[2], BigDecimal::add);
			sales.merge("Total Tax", t[2], BigDecimal::add);
			sales.merge("Net Sales", t[0], BigDecimal::add);
			sales.merge("Grand Total", grand, BigDecimal::add);
			sales.merge("Invoices", BigDecimal.ONE, BigDecimal::add);
			for (JsonElement oe : inv.getAsJsonArray("orders")) {
				JsonObject o = oe.getAsJsonObject();
				JsonObject p = product(o.get("product_id").getAsString());
				sales.merge("Items Sold", o.get("qty").getAsBigDecimal(), BigDecimal::add);
				if (p.get("taxable").getAsBoolean()) {
					sales.merge("Taxable Items Sold", o.get("qty").getAsBigDecimal(), BigDecimal::add);
				}
				depts.merge(departmentName(p.get("department_id").getAsString()),
						p.get("price").getAsBigDecimal().multiply(o.get("qty").getAsBigDecimal()), BigDecimal::add);
			}
			pays.merge(PAYMENT_NAMES[inv.get("payment_type").getAsInt() - 1], grand, BigDecimal::add);
		}
		JsonObject o = ok("");
		o.add("sales", rows(sales));
		o.add("departments", rows(depts));
		o.add("payments", rows(pays));
		return o;
	}

	private Date parse(String s) throws ParseException {
		return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s);
	}

	private String departmentName(String id) {
		for (JsonElement d : data.getAsJsonArray("departments")) {
			if (d.getAsJsonObject().get("department_id").getAsString().equals(id)) {
				return d.getAsJsonObject().get("department_name").getAsString();
			}
		}
		return "none";
	}

	private static JsonArray rows(Map<String, BigDecimal> m) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
			JsonObject r = new JsonObject();
			r.addProperty("name", e.getKey());
			r.addProperty("total", new BigDecimal(e.getValue().stripTrailingZeros().toPlainString()));
			a.add(r);
		}
		return a;
	}

	/** Runs on its own: java standin.StoreServer PORT [DATA_DIR]. */
	public static void main(String[] args) throws IOException {
		StoreServer s = new StoreServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("store server at " + s.url());
	}
}
