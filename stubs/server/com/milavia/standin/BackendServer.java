// Stands in for the app's PHP backend (webservices/*.php and webservices/doc/*.php answering JSON): state in memory, loopback only.
package com.milavia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer
{
	static final String PASSWORD_RULE = "^(?=.*\\d).{6,}$";
	static final String EMAIL_RULE = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	// Question statuses and types as ChatQuestion defines them.
	static final int CLOSED = 0, ACTIVE = 1, CLIENT_CLOSED = 2, DOC_TRANSFER = 3, NEW = 4, REFER = 6, REFER_ACCEPTED = 7,
			REFER_REJECTED = 8, DELETED = 10, PROVIDER_CLOSED = 11;
	static final int QUESTION = 0, OPINION = 1;
	// Field order of the data file's provider and client lines after the leading ints; also the posted parameter names.
	static final List<String> DOC_FIELDS = Arrays.asList("firstName", "lastName", "email", "password", "specialty", "language", "degree",
			"region", "phone", "medical", "stateReg", "rating", "bio");
	static final List<String> DOC_POSTED = Arrays.asList("firstName", "lastName", "email", "bio", "deviceId", "image", "password",
			"degree", "language", "specialty", "phone", "medical", "stateReg");
	static final List<String> CLIENT_FIELDS = Arrays.asList("name", "email", "password", "gender", "dob", "secondLang", "phoneNumber",
			"height", "weight", "waist", "pastDiagnois", "myMadication");
	static final List<String> LISTS = Arrays.asList("degree", "language", "specialty");

	static class Account
	{
		int id, premium;
		Map<String, String> f = new HashMap<String, String>();

		String get(String key)
		{
			String v = f.get(key);
			return v == null ? "" : v;
		}
	}

	static class Doc extends Account
	{
		int status, price, online, invited, handle = 5, answered;
		String pin = "";
		Set<Integer> colleagues = new LinkedHashSet<Integer>();

		String name()
		{
			return get("firstName") + " " + get("lastName");
		}
	}

	static class Client extends Account
	{
		int correct, wrong;
		Set<Integer> physicians = new LinkedHashSet<Integer>();
		Set<Integer> answered = new HashSet<Integer>();

		String name()
		{
			return get("name").isEmpty() ? "Client " + id : get("name");
		}
	}

	static class Msg
	{
		int from;
		String sendBy, text, date;
	}

	static class Ques
	{
		int id, type, status, userId, docId, toDocId, referralId, transferId;
		String question = "", diagnosis = "";
		double fee;
		boolean paid, approved = true, flagged, keepHistory = true;
		List<Msg> msgs = new ArrayList<Msg>();
		// Every provider who has owned the question, for the history.
		Set<Integer> owners = new HashSet<Integer>();
		// Providers who closed it or acknowledged its close (doc/closechat.php); until then a closed thread stays on their open list.
		Set<Integer> closedSeen = new HashSet<Integer>();

		String start()
		{
			return msgs.get(0).date;
		}
	}

	HttpServer _server;
	ExecutorService _executor;
	final Map<String, List<String[]>> _lists = new HashMap<String, List<String[]>>();
	final List<String[]> _pharmacies = new ArrayList<String[]>();
	final List<String[]> _quiz = new ArrayList<String[]>();
	final Map<Integer, Doc> _docs = new TreeMap<Integer, Doc>();
	final Map<Integer, Client> _clients = new TreeMap<Integer, Client>();
	final Map<Integer, Ques> _questions = new TreeMap<Integer, Ques>();
	final Map<String, byte[]> _uploads = new HashMap<String, byte[]>();
	final Random _random = new Random();
	final SimpleDateFormat _dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
	String _rules = "", _rewards = "", _loadDate;
	int _nextQues = 1, _nextUpload = 1;
	long _lastStamp;

	public static BackendServer start(int port, String dataFile) throws IOException
	{
		BackendServer s = new BackendServer();
		s.load(dataFile == null ? "stubs/server/backend-data.txt" : dataFile);
		s._server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s._server.createContext("/webservices/", s::handle);
		s._executor = Executors.newFixedThreadPool(4);
		s._server.setExecutor(s._executor);
		s._server.start();
		return s;
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/webservices/";
	}

	public void stop()
	{
		_server.stop(0);
		_executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception
	{
		BackendServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Backend stand-in at " + s.getBaseUrl());
	}

	void load(String file) throws IOException
	{
		_loadDate = _dateFormat.format(new Date());
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "language": case "specialty": case "degree": case "region":
				_lists.computeIfAbsent(f[0], k -> new ArrayList<String[]>()).add(f);
				break;
			case "pharmacy":
				_pharmacies.add(f);
				break;
			case "quiz":
				_quiz.add(f);
				break;
			case "rules":
				_rules = f[1];
				break;
			case "rewards":
				_rewards = f[1];
				break;
			case "provider": {
				// provider|id|status|premium|pin|price|online|acceptSystemClients|DOC_FIELDS...
				Doc d = new Doc();
				d.id = Integer.parseInt(f[1]);
				d.status = Integer.parseInt(f[2]);
				d.premium = Integer.parseInt(f[3]);
				d.pin = f[4];
				d.price = Integer.parseInt(f[5]);
				d.online = Integer.parseInt(f[6]);
				d.invited = Integer.parseInt(f[7]);
				for (int i = 0; i < DOC_FIELDS.size(); ++i)
					d.f.put(DOC_FIELDS.get(i), LISTS.contains(DOC_FIELDS.get(i)) ? joined(f[8 + i]) : f[8 + i]);
				_docs.put(d.id, d);
				break;
			}
			case "client": {
				// client|id|premium|CLIENT_FIELDS...
				Client c = new Client();
				c.id = Integer.parseInt(f[1]);
				c.premium = Integer.parseInt(f[2]);
				for (int i = 0; i < CLIENT_FIELDS.size(); ++i)
					c.f.put(CLIENT_FIELDS.get(i), f[3 + i]);
				_clients.put(c.id, c);
				break;
			}
			default:
				throw new IOException("Unknown record in " + file + ": " + line);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException
	{
		try {
			String name = ex.getRequestURI().getPath().substring("/webservices/".length());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("GET") && name.startsWith("upload/")) {
				byte[] data;
				synchronized (this) {
					data = _uploads.get(name);
				}
				send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, Object> reply;
			synchronized (this) {
				if (name.equals("uploadImage.php"))
					reply = upload(type, body);
				else
					reply = call(name, params(ex.getRequestURI().getRawQuery(), type, body));
			}
			if (reply == null)
				send(ex, 404, "application/json", json(o("success", false, "message", "No such service: " + name)));
			else
				send(ex, 200, "application/json", json(reply));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json", json(o("success", false, "message", String.valueOf(e))));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
		}
	}

	static Map<String, String> params(String query, String type, byte[] body) throws IOException
	{
		String charset = "ISO-8859-1";
		if (type != null && type.contains("charset="))
			charset = type.substring(type.indexOf("charset=") + 8).split(";")[0].trim();
		Map<String, String> p = new HashMap<String, String>();
		List<String> forms = new ArrayList<String>();
		if (query != null)
			forms.add(query);
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			forms.add(new String(body, StandardCharsets.ISO_8859_1));
		for (String form : forms)
			for (String pair : form.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		return p;
	}

	// uploadImage.php: multipart/form-data with one part named "file".
	Map<String, Object> upload(String type, byte[] body)
	{
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (int at = all.indexOf(boundary); at >= 0; ) {
				int next = all.indexOf("\r\n" + boundary, at + boundary.length());
				int headEnd = all.indexOf("\r\n\r\n", at);
				if (next < 0 || headEnd < 0 || headEnd > next)
					break;
				if (all.substring(at, headEnd).contains("name=\"file\"")) {
					String link = "upload/" + (_nextUpload++) + "_" + Long.toHexString(System.nanoTime()) + ".jpg";
					_uploads.put(link, all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
					return o("status", true, "link", link);
				}
				at = next + 2;
			}
		}
		return o("status", false, "link", "");
	}

	// ---------------------------------------------------------------- endpoints

	Map<String, Object> call(String name, Map<String, String> p)
	{
		switch (name) {
		case "doc/docLogin.php": {
			Doc d = byEmail(_docs, s(p, "email"));
			if (d == null)
				return o("success", false, "status", 0, "message", "No provider account uses this e-mail address.");
			if (!d.get("password").equals(s(p, "password")))
				return o("success", false, "status", 0, "message", "The password is not correct.");
			if (d.status == 4)
				return o("success", false, "status", 4, "message", "HR did not approve this account.");
			d.f.put("deviceId", s(p, "deviceId"));
			d.online = 1;
			return o("success", true, "status", d.status, "message", d.status == 3 ? "" : "Your account is waiting for HR approval.",
					"docId", d.id, "isPremium", d.premium);
		}
		case "userLogin.php": {
			Client c = byEmail(_clients, s(p, "email"));
			if (c == null)
				return o("success", false, "status", 0, "message", "No account uses this e-mail address.");
			if (!c.get("password").equals(s(p, "password")))
				return o("success", false, "status", 0, "message", "The password is not correct.");
			c.f.put("deviceId", s(p, "deviceId"));
			return o("success", true, "status", 3, "message", "", "userId", c.id, "isPremium", c.premium);
		}
		case "doc/insertUsers.php": {
			int id = n(p, "docId");
			Doc d = _docs.get(id);
			String email = s(p, "email").trim(), password = s(p, "password");
			if (id != -1 && d == null)
				return refused(0, "No such provider.");
			if (s(p, "firstName").trim().isEmpty() || s(p, "lastName").trim().isEmpty())
				return refused(0, "Please enter your first and last name.");
			if (!email.matches(EMAIL_RULE))
				return refused(0, "Please enter a valid e-mail address.");
			Doc other = byEmail(_docs, email);
			if (other != null && other != d)
				return refused(0, "This e-mail address is already registered.");
			if ((d == null || !password.isEmpty()) && !password.matches(PASSWORD_RULE))
				return refused(1, "The password needs at least 6 characters, one of them a digit.");
			if (d == null) {
				d = new Doc();
				d.id = nextId(_docs);
				d.status = 1;
				d.invited = 1;
				d.f.put("rating", "0");
				_docs.put(d.id, d);
			}
			for (String k : DOC_POSTED)
				if (p.containsKey(k) && !(k.equals("password") && password.isEmpty()))
					d.f.put(k, LISTS.contains(k) ? joined(p.get(k)) : p.get(k).trim());
			return id == -1 ? o("success", true, "docId", d.id) : o("success", true);
		}
		case "insertUsers2.php":
		case "updatetUser.php": {
			int id = n(p, "userId");
			Client c = _clients.get(id);
			String email = s(p, "email").trim(), password = s(p, "password");
			if ((id != -1 || name.equals("updatetUser.php")) && c == null)
				return refused(0, "No such user.");
			if (!email.isEmpty() && !email.matches(EMAIL_RULE))
				return refused(0, "Please enter a valid e-mail address.");
			Client other = byEmail(_clients, email);
			if (other != null && other != c)
				return refused(0, "This e-mail address is already registered.");
			if (!password.isEmpty() && !password.matches(PASSWORD_RULE))
				return refused(1, "The password needs at least 6 characters, one of them a digit.");
			if (c == null) {
				c = new Client();
				c.id = nextId(_clients);
				_clients.put(c.id, c);
			}
			for (String k : CLIENT_FIELDS)
				if (p.containsKey(k) && !(k.equals("password") && password.isEmpty()))
					c.f.put(k, p.get(k).trim());
			if (p.containsKey("deviceId"))
				c.f.put("deviceId", p.get("deviceId"));
			return o("success", true, "userId", c.id);
		}
		case "doc/updatePassword.php":
		case "updatePassword.php": {
			Account a = name.startsWith("doc/") ? _docs.get(n(p, "Id")) : _clients.get(n(p, "Id"));
			String newPassword = s(p, "newPassword");
			if (a == null || !(s(p, "email").isEmpty() || a.get("email").equalsIgnoreCase(s(p, "email"))))
				return refused(0, "No such account.");
			if (!a.get("password").equals(s(p, "password")))
				return refused(0, "The current password is not correct.");
			if (!newPassword.equals(s(p, "confirmPassword")))
				return refused(0, "The new password and its confirmation differ.");
			if (!newPassword.matches(PASSWORD_RULE))
				return refused(1, "The password needs at least 6 characters, one of them a digit.");
			a.f.put("password", newPassword);
			return o("success", true);
		}
		case "doc/getDocProfile.php":
		case "getDocProfile.php": {
			Doc d = _docs.get(n(p, "docId"));
			if (d == null)
				return o("success", false, "message", "No such provider.");
			Map<String, Object> m = o("firstName", d.get("firstName"), "lastName", d.get("lastName"));
			if (name.startsWith("doc/"))
				m.putAll(o("email", d.get("email"), "phone", d.get("phone"), "medical", d.get("medical"), "stateReg", d.get("stateReg")));
			m.put("priceSet", d.price);
			if (name.startsWith("doc/"))
				m.putAll(o("providerNumber", d.pin, "personlyInvited", d.invited));
			m.putAll(o("bio", d.get("bio"), "image", d.get("image"), "degree", d.get("degree"), "language", d.get("language"),
					"specialty", d.get("specialty"), "QuesAnswer", d.answered, "rating", d.get("rating")));
			return o("success", true, "message", m);
		}
		case "doc/setPremium.php": {
			Doc d = _docs.get(n(p, "docId"));
			if (d == null)
				return o("success", false, "pin", "");
			d.premium = n(p, "isPremium") == 1 ? 1 : 0;
			while (d.premium == 1 && d.pin.isEmpty()) {
				String pin = String.valueOf(1000 + _random.nextInt(9000));
				if (_docs.values().stream().noneMatch(x -> x.pin.equals(pin)))
					d.pin = pin;
			}
			return o("success", true, "pin", d.premium == 1 ? d.pin : "");
		}
		case "setPremium.php": {
			Client c = _clients.get(n(p, "userId"));
			if (c != null)
				c.premium = n(p, "isPremium") == 1 ? 1 : 0;
			return o("success", c != null);
		}
		case "reset-password.php": {
			Client c = byEmail(_clients, s(p, "email"));
			return c == null ? o("success", false, "message", "No account uses this e-mail address.")
					: o("success", true, "message", "A link to reset your password was sent to " + c.get("email") + ".");
		}
		case "doc/getdocList.php": {
			List<Object> rows = new ArrayList<Object>();
			for (Doc d : _docs.values())
				if (d.status == 3)
					rows.add(colleague(d));
			return o("success", true, "message", rows);
		}
		case "doc/getMycolleague.php": {
			Doc me = _docs.get(n(p, "docId"));
			List<Object> rows = new ArrayList<Object>();
			if (me != null)
				for (int id : me.colleagues)
					rows.add(colleague(_docs.get(id)));
			return o("success", me != null, "message", rows);
		}
		case "doc/insertMycolleague.php":
		case "doc/removeMycolleague.php": {
			Doc me = _docs.get(n(p, "docId"));
			int other = n(p, "colleague");
			if (me == null || !_docs.containsKey(other) || other == me.id)
				return o("success", false);
			if (name.contains("insert"))
				me.colleagues.add(other);
			else if (!me.colleagues.remove(other))
				return o("success", false);
			return o("success", true);
		}
		case "doc/getClientsHandle.php": {
			Doc d = _docs.get(n(p, "docId"));
			return o("success", d != null, "number", d == null ? 0 : d.handle);
		}
		case "doc/setClientsHandle.php": {
			Doc d = _docs.get(n(p, "docId"));
			int number = n(p, "numberofclients");
			if (d == null || number < 1)
				return o("success", false);
			d.handle = number;
			return o("success", true);
		}
		case "doc/isdoconline.php": {
			Doc d = _docs.get(n(p, "docId"));
			return o("isOnline", d == null ? 0 : d.online);
		}
		case "doc/setdoconline.php": {
			Doc d = _docs.get(n(p, "docId"));
			if (d != null)
				d.online = n(p, "isOnline") == 1 ? 1 : 0;
			return o("success", d != null);
		}
		case "doc/allOpenChats3.php":
		case "doc/allOpenChats2.php": {
			int me = n(p, "docId");
			List<Object> rows = new ArrayList<Object>();
			for (Ques q : _questions.values()) {
				if (!openFor(q, me))
					continue;
				int other = q.type == OPINION ? (q.docId == me ? q.toDocId : q.docId) : q.userId;
				String counterpart = q.type == OPINION ? _docs.get(other).name() : _clients.get(other).name();
				if (name.equals("doc/allOpenChats2.php")) {
					rows.add(o("cDate", q.start(), "status", q.status, "question", q.question, "chat_quesId", q.id,
							"chatCount", q.msgs.size(), "name", counterpart, "Id", other));
					continue;
				}
				for (Msg m : q.msgs)
					rows.add(o("chat_quesId", q.id, "cDate", m.date, "status", q.status, "question", q.question, "name", counterpart,
							"Id", other, "type", q.type, "referrralId", q.referralId, "docId", q.docId, "description", m.text,
							"sendBy", q.type == OPINION ? (m.from == me ? "doc" : "client") : m.sendBy));
			}
			return o("success", true, "message", rows);
		}
		case "insertchat.php":
		case "insertChat2.php":
			return insertChat(p, name.equals("insertChat2.php"));
		case "doc/insertopenion.php": {
			int me = n(p, "docId"), other = n(p, "to_docId");
			Ques q;
			if (p.containsKey("chat_quesId")) {
				q = _questions.get(n(p, "chat_quesId"));
				if (q == null || q.type != OPINION || (q.docId != me && q.toDocId != me))
					return o("success", false, "quesId", -1);
			} else {
				if (!_docs.containsKey(me) || !_docs.containsKey(other) || me == other)
					return o("success", false, "quesId", -1);
				q = newQuestion(OPINION, ACTIVE, 0, me, s(p, "chattext"));
				q.toDocId = other;
			}
			addMsg(q, me, "doc", s(p, "chattext"));
			return o("success", true, "quesId", q.id);
		}
		case "doc/closeopenion.php": {
			Ques q = _questions.get(n(p, "quesId"));
			int me = n(p, "docId");
			if (q == null || q.type != OPINION || (q.docId != me && q.toDocId != me))
				return o("success", false);
			q.status = CLOSED;
			q.closedSeen.add(me);
			return o("success", true);
		}
		case "doc/answer2.php": {
			Ques q = _questions.get(n(p, "quesId"));
			Doc d = _docs.get(n(p, "docId"));
			if (q == null || d == null || q.type != QUESTION || q.docId != d.id)
				return o("success", false);
			q.diagnosis = s(p, "diagnosis");
			if (!q.diagnosis.trim().isEmpty())
				addMsg(q, d.id, "doc", q.diagnosis);
			if (q.status != CLOSED)
				d.answered++;
			q.status = CLOSED;
			q.closedSeen.add(d.id);
			return o("success", true);
		}
		case "doc/closechat.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q != null) {
				q.status = CLOSED;
				q.closedSeen.addAll(Arrays.asList(q.docId, q.toDocId));
			}
			return o("success", q != null);
		}
		case "doc/flagQuestion.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null || !_docs.containsKey(n(p, "docId")))
				return o("success", false, "showMessage", false);
			boolean again = q.flagged;
			q.flagged = true;
			return o("success", true, "showMessage", true, "title", "Flagged",
					"message", again ? "This conversation was already flagged for review." : "This conversation has been flagged for review.");
		}
		case "doc/transfer3.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null || q.type != QUESTION)
				return o("success", false);
			Doc to = null;
			for (Doc d : _docs.values())
				if (d.status == 3 && d.id != q.docId && (to == null || (d.online == 1 && to.online == 0)))
					to = d;
			if (to == null)
				return o("success", false);
			q.transferId = q.docId;
			q.docId = to.id;
			q.owners.add(to.id);
			q.referralId = 0;
			q.status = DOC_TRANSFER;
			return o("success", true);
		}
		case "doc/refer2.php": {
			Ques q = _questions.get(n(p, "quesId"));
			Doc to = _docs.get(n(p, "docId"));
			if (q == null || to == null || q.type != QUESTION || to.status != 3 || to.id == q.docId)
				return o("success", false);
			q.status = REFER;
			q.referralId = to.id;
			return o("success", true);
		}
		case "doc/referAccept.php":
		case "doc/referReject.php":
		case "doc/referAcceptConfirm.php":
		case "doc/referRejectConfirm.php": {
			// docId is the question's referralId and to_docId its docId, as the app sends them.
			Ques q = _questions.get(n(p, "quesId"));
			int expected = name.equals("doc/referAcceptConfirm.php") ? REFER_ACCEPTED
					: name.equals("doc/referRejectConfirm.php") ? REFER_REJECTED : REFER;
			if (q == null || q.status != expected || q.referralId != n(p, "docId") || q.docId != n(p, "to_docId"))
				return o("success", false);
			if (name.equals("doc/referAccept.php")) {
				q.status = REFER_ACCEPTED;
				q.referralId = q.docId;
				q.docId = n(p, "docId");
				q.owners.add(q.docId);
			} else if (name.equals("doc/referReject.php")) {
				q.status = REFER_REJECTED;
			} else {
				q.status = ACTIVE;
				q.referralId = 0;
			}
			return o("success", true);
		}
		case "doc/getAllClientChatWith.php": {
			int me = n(p, "docId");
			Map<Integer, Object> rows = new LinkedHashMap<Integer, Object>();
			for (Ques q : _questions.values())
				if (q.type == QUESTION && q.owners.contains(me) && !rows.containsKey(q.userId))
					rows.put(q.userId, o("userId", q.userId, "name", _clients.get(q.userId).name(), "cDate", q.start()));
			return o("success", true, "message", new ArrayList<Object>(rows.values()));
		}
		case "doc/getAllDocOpinionWith.php": {
			int me = n(p, "docId");
			Map<Integer, Object> rows = new LinkedHashMap<Integer, Object>();
			for (Ques q : _questions.values())
				if (q.type == OPINION && (q.docId == me || q.toDocId == me)) {
					Doc other = _docs.get(q.docId == me ? q.toDocId : q.docId);
					rows.put(other.id, o("docId", other.id, "firstname", other.get("firstName"), "lastname", other.get("lastName")));
				}
			return o("success", true, "message", new ArrayList<Object>(rows.values()));
		}
		case "doc/getchat.php": {
			int me = n(p, "docId");
			List<Object> rows = new ArrayList<Object>();
			boolean opinions = !p.containsKey("userId") && p.containsKey("to_docId");
			int with = opinions ? n(p, "to_docId") : n(p, "userId");
			for (Ques q : _questions.values()) {
				if (opinions && q.type == OPINION && ((q.docId == me && q.toDocId == with) || (q.docId == with && q.toDocId == me)))
					for (Msg m : q.msgs)
						rows.add(o("chat_quesId", q.id, "cDate", m.date, "to_docId", m.from == me ? with : me, "description", m.text));
				else if (!opinions && q.type == QUESTION && q.userId == with && q.owners.contains(me))
					for (Msg m : q.msgs)
						rows.add(o("chat_quesId", q.id, "cDate", m.date, "userId", q.userId, "description", m.text, "sendBy", m.sendBy));
			}
			return o("success", true, "message", rows);
		}
		case "getlanguage.php":
		case "getspecialty.php":
		case "getdegree.php":
		case "getregion.php": {
			List<Object> rows = new ArrayList<Object>();
			for (String[] e : list(name.substring(3, name.length() - 4)))
				rows.add(o("code", Integer.parseInt(e[1]), "Title", e[2]));
			return o("success", true, "message", rows);
		}
		case "nearbypharmacy.php": {
			List<Object> rows = new ArrayList<Object>();
			for (String[] e : _pharmacies)
				rows.add(o("code", Integer.parseInt(e[1]), "name", e[2], "address", e[3], "phone", e[4], "website", e[5], "email", e[6],
						"latitude", Double.parseDouble(e[7]), "longitude", Double.parseDouble(e[8]), "cDate", _loadDate,
						"type", Integer.parseInt(e[9])));
			return o("success", true, "message", rows);
		}
		case "getmyphysicianList.php": {
			Client c = _clients.get(n(p, "userId"));
			List<Object> rows = new ArrayList<Object>();
			if (c != null)
				for (int id : c.physicians) {
					Doc d = _docs.get(id);
					rows.add(o("docId", d.id, "firstName", d.get("firstName"), "lastName", d.get("lastName"), "specialty", d.get("specialty"),
							"degree", d.get("degree"), "isOnline", d.online == 1));
				}
			return o("success", c != null, "message", rows);
		}
		case "insertmyphysician.php":
		case "removemyphysician.php": {
			Client c = _clients.get(n(p, "userId"));
			Doc d = _docs.get(n(p, "docId"));
			if (c == null || d == null || (name.startsWith("insert") && d.status != 3))
				return o("success", false);
			if (name.startsWith("insert"))
				c.physicians.add(d.id);
			else if (!c.physicians.remove(d.id))
				return o("success", false);
			return o("success", true);
		}
		case "getDoc2.php": {
			Set<Integer> exclude = new HashSet<Integer>();
			for (String id : s(p, "exclude").split(","))
				if (id.trim().matches("\\d+"))
					exclude.add(Integer.parseInt(id.trim()));
			Ques q = _questions.get(n(p, "quesId"));
			if (q != null)
				exclude.add(q.docId);
			Doc d = pickDoc(p, exclude);
			String questionType = s(p, "providerPin").isEmpty() ? "standard" : "pin";
			if (d == null)
				return o("success", false, "message", "No doctor is available right now.", "status", 0, "question_type", questionType);
			return o("success", true, "docId", d.id, "subscribed", 0, "unsubscribed", d.price, "docPrice", (double) d.price,
					"subscribed_product", "question_subscribed", "unsubscribed_product", "question_unsubscribed",
					"docPrice_product", "question_" + d.price, "question_type", questionType, "credits", 0);
		}
		case "setPayment.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null)
				return o("success", false);
			try {
				q.fee = Double.parseDouble(s(p, "fee"));
			} catch (NumberFormatException e) {
				return o("success", false);
			}
			return o("success", true);
		}
		case "paymentsuccess2.php": {
			Ques q = _questions.get(n(p, "merchantcustomeraccount"));
			if (q != null)
				q.paid = true;
			return o("success", q != null);
		}
		case "approval.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null || q.userId != n(p, "userId"))
				return o("success", false);
			q.approved = s(p, "approval").equals("1");
			if (!q.approved)
				q.status = DELETED;
			return o("success", true);
		}
		case "requestCloseChat.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null || q.type != QUESTION)
				return o("success", false);
			if (q.status != CLOSED)
				q.status = CLIENT_CLOSED;
			q.keepHistory = n(p, "saveHistory") != 0;
			return o("success", true);
		}
		case "myOpenChats2.php": {
			int userId = n(p, "userId");
			List<Object> rows = new ArrayList<Object>();
			for (Ques q : _questions.values())
				if (q.type == QUESTION && q.userId == userId && !Arrays.asList(CLOSED, CLIENT_CLOSED, DELETED, PROVIDER_CLOSED).contains(q.status))
					rows.add(0, o("transferId", q.transferId, "referrralId", q.referralId, "chat_quesId", q.id, "docId", q.docId,
							"status", String.valueOf(q.status), "fee", q.fee));
			return o("success", true, "message", rows);
		}
		case "getChatQuestionById.php": {
			Ques q = _questions.get(n(p, "quesId"));
			if (q == null || q.type != QUESTION)
				return o("success", false, "message", "No such question.");
			Doc d = _docs.get(q.docId);
			List<Object> rows = new ArrayList<Object>();
			for (Msg m : q.msgs)
				rows.add(o("docId", q.docId, "userId", q.userId, "description", m.text, "sendBy", m.sendBy, "cDate", m.date, "chat_quesId", q.id));
			return o("success", true, "startChat", q.start(), "quesStatus", q.status, "transferId", q.transferId, "referrralId", q.referralId,
					"docDetails", o("firstName", d.get("firstName"), "lastName", d.get("lastName"), "specialty", d.get("specialty"),
							"degree", d.get("degree"), "image", d.get("image")), "chatText", rows);
		}
		case "getAlldocChatWith.php":
		case "getchat.php": {
			int userId = n(p, "userId");
			Map<Integer, Object> docs = new LinkedHashMap<Integer, Object>();
			List<Object> rows = new ArrayList<Object>();
			for (Ques q : _questions.values())
				if (q.type == QUESTION && q.userId == userId && q.keepHistory) {
					Doc d = _docs.get(q.docId);
					docs.put(d.id, o("docId", d.id, "firstName", d.get("firstName"), "lastName", d.get("lastName")));
					for (Msg m : q.msgs)
						rows.add(o("chat_quesId", q.id, "cDate", m.date, "docId", q.docId, "userId", q.userId, "description", m.text,
								"sendBy", m.sendBy));
				}
			return o("success", true, "message", name.equals("getchat.php") ? rows : new ArrayList<Object>(docs.values()));
		}
		case "getquestion.php": {
			Client c = _clients.get(n(p, "userId"));
			int difficulty = n(p, "difficulty");
			String[] pick = null;
			// Best first: same difficulty and not yet answered, then not yet answered, then same difficulty, then any.
			for (int pass = 0; pass < 4 && pick == null; ++pass)
				for (String[] e : _quiz) {
					boolean answered = c != null && c.answered.contains(Integer.parseInt(e[1]));
					boolean sameLevel = Integer.parseInt(e[2]) == difficulty;
					if ((pass == 0 && sameLevel && !answered) || (pass == 1 && !answered) || (pass == 2 && sameLevel) || pass == 3) {
						pick = e;
						break;
					}
				}
			if (pick == null)
				return o("success", false, "message", "No question.");
			int played = c == null ? 0 : c.correct + c.wrong;
			return o("success", true, "message", o("quesId", Integer.parseInt(pick[1]), "question", pick[3], "optionsOne", pick[4],
					"optionTwo", pick[5], "correctOption", pick[6], "difficulty", Integer.parseInt(pick[2]), "cdate", _loadDate,
					"description", pick[7], "number", played + 1, "played", played));
		}
		case "doanswer.php": {
			Client c = _clients.get(n(p, "userId"));
			int quesId = n(p, "quesId");
			if (c == null || _quiz.stream().noneMatch(e -> Integer.parseInt(e[1]) == quesId))
				return o("success", false, "message", o());
			if (n(p, "isCorrect") == 1)
				c.correct++;
			else
				c.wrong++;
			c.answered.add(quesId);
			return o("success", true, "message", o("correct_answer", c.correct, "incorrect_answer", c.wrong));
		}
		case "getscore.php": {
			Client c = _clients.get(n(p, "userId"));
			return o("success", c != null, "correct_answer", c == null ? 0 : c.correct, "incorrect_answer", c == null ? 0 : c.wrong);
		}
		case "toptenscoresby.php": {
			List<Client> players = new ArrayList<Client>();
			for (Client c : _clients.values())
				if (c.correct + c.wrong > 0)
					players.add(c);
			players.sort((a, b) -> a.correct != b.correct ? b.correct - a.correct : a.wrong != b.wrong ? a.wrong - b.wrong : a.id - b.id);
			List<Object> rows = new ArrayList<Object>();
			for (Client c : players.subList(0, Math.min(10, players.size())))
				rows.add(o("name", c.name(), "correct_answer", String.valueOf(c.correct)));
			return o("success", true, "message", rows);
		}
		case "getRules.php":
			return o("success", true, "message", _rules);
		case "getRewards.php":
			return o("success", true, "message", _rewards);
		default:
			return null;
		}
	}

	// insertchat.php and insertChat2.php: a message on chat_quesId, or a client's new question (status New) without it.
	Map<String, Object> insertChat(Map<String, String> p, boolean two)
	{
		String sendBy = s(p, "sendBy"), text = s(p, "chattext"), title = "", message = "";
		int docId = n(p, "docId"), userId = n(p, "userId");
		Ques q = null;
		if (p.containsKey("chat_quesId")) {
			q = _questions.get(n(p, "chat_quesId"));
			if (q != null && q.type == QUESTION && (sendBy.equals("doc") || sendBy.equals("client"))) {
				// A provider's first message on a New (or just transferred) question takes it: the "grab".
				if (sendBy.equals("doc") && docId == q.docId && (q.status == NEW || q.status == DOC_TRANSFER))
					q.status = ACTIVE;
				addMsg(q, sendBy.equals("doc") ? docId : userId, sendBy, text);
			} else
				q = null;
		} else if (sendBy.equals("client") && _clients.containsKey(userId)) {
			Doc d = docId == -1 ? pickDoc(p, new HashSet<Integer>()) : _docs.get(docId);
			if (d != null && d.status == 3) {
				q = newQuestion(QUESTION, NEW, userId, d.id, text);
				addMsg(q, userId, "client", text);
				title = "Question sent";
				message = "Dr. " + d.name() + " has your question.";
			} else {
				title = "No doctor";
				message = "No doctor is available right now.";
			}
		}
		if (!two)
			return o("success", q != null, "quesId", q == null ? -1 : q.id);
		return o("success", q != null, "showMessage", !title.isEmpty(), "title", title, "message", message, "quesId", q == null ? -1 : q.id);
	}

	// ---------------------------------------------------------------- helpers

	Ques newQuestion(int type, int status, int userId, int docId, String text)
	{
		Ques q = new Ques();
		q.id = _nextQues++;
		q.type = type;
		q.status = status;
		q.userId = userId;
		q.docId = docId;
		q.owners.add(docId);
		q.question = text;
		_questions.put(q.id, q);
		return q;
	}

	void addMsg(Ques q, int from, String sendBy, String text)
	{
		// Each message gets a later time than the one before, so a new message always changes the thread's latest date.
		long t = Math.max(System.currentTimeMillis() / 1000 * 1000, _lastStamp + 1000);
		_lastStamp = t;
		Msg m = new Msg();
		m.from = from;
		m.sendBy = sendBy;
		m.text = text;
		m.date = _dateFormat.format(new Date(t));
		q.msgs.add(m);
	}

	// Open threads a provider sees: his questions, those referred to him while the referral is pending, and his opinion threads;
	// a closed one until he has closed it himself or acknowledged the close.
	static boolean openFor(Ques q, int me)
	{
		if ((q.status == CLOSED && q.closedSeen.contains(me)) || q.status == DELETED || q.status == PROVIDER_CLOSED)
			return false;
		if (q.type == OPINION)
			return q.docId == me || q.toDocId == me;
		return q.docId == me || (q.referralId == me && (q.status == REFER || q.status == REFER_ACCEPTED));
	}

	// An approved online provider matching the posted filters, not excluded and below his clients-handled number; the least busy first.
	Doc pickDoc(Map<String, String> p, Set<Integer> exclude)
	{
		Doc best = null;
		int bestLoad = 0;
		for (Doc d : _docs.values()) {
			if (d.status != 3 || d.online != 1 || exclude.contains(d.id))
				continue;
			if (!s(p, "providerPin").isEmpty() && !(d.premium == 1 && d.pin.equals(s(p, "providerPin"))))
				continue;
			if (!has(d, "specialty", s(p, "speciality")) || !has(d, "language", s(p, "language")) || !has(d, "region", s(p, "region")))
				continue;
			int load = 0;
			for (Ques q : _questions.values())
				if (q.type == QUESTION && q.docId == d.id && openFor(q, d.id))
					load++;
			if (load < d.handle && (best == null || load < bestLoad)) {
				best = d;
				bestLoad = load;
			}
		}
		return best;
	}

	// A filter value may be a list code or a title.
	boolean has(Doc d, String list, String wanted)
	{
		if (wanted.isEmpty())
			return true;
		String title = wanted;
		for (String[] e : list(list))
			if (e[1].equals(wanted))
				title = e[2];
		for (String t : d.get(list).split(","))
			if (t.trim().equalsIgnoreCase(title.trim()))
				return true;
		return false;
	}

	List<String[]> list(String name)
	{
		return _lists.getOrDefault(name, new ArrayList<String[]>());
	}

	static Map<String, Object> colleague(Doc d)
	{
		return o("docId", d.id, "firstName", d.get("firstName"), "lastName", d.get("lastName"), "specialty", d.get("specialty"),
				"email", d.get("email"), "bio", d.get("bio"), "image", d.get("image"), "rating", d.get("rating"), "degree", d.get("degree"),
				"language", d.get("language"), "QuesAnswer", d.answered, "isOnline", d.online);
	}

	static Map<String, Object> refused(int status, String message)
	{
		return o("success", false, "status", status, "reg_ex_java", PASSWORD_RULE, "message", message);
	}

	static <A extends Account> A byEmail(Map<Integer, A> accounts, String email)
	{
		for (A a : accounts.values())
			if (!email.trim().isEmpty() && a.get("email").equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	static int nextId(Map<Integer, ?> accounts)
	{
		int id = 1;
		for (int k : accounts.keySet())
			id = Math.max(id, k + 1);
		return id;
	}

	// "A, B" lists are kept as "A,B" so that readers that split on "," without trimming get clean titles.
	static String joined(String list)
	{
		List<String> parts = new ArrayList<String>();
		for (String t : list.split(","))
			if (!t.trim().isEmpty())
				parts.add(t.trim());
		return String.join(",", parts);
	}

	static String s(Map<String, String> p, String key)
	{
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static int n(Map<String, String> p, String key)
	{
		try {
			return Integer.parseInt(s(p, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- JSON

	static Map<String, Object> o(Object... keysAndValues)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static byte[] json(Object value)
	{
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static void write(StringBuilder b, Object v)
	{
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object e : (List<?>) v) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
