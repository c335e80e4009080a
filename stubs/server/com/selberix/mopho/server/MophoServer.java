/*
 * Stand-in for the Mopho server, which cannot be had here: an HTTP server on loopback that answers
 * every request MophoClient makes. It reads its users (the Facebook data: uid, name, pic_url,
 * friends) from a JSON file and keeps places, check-ins, photos, comments and likes in memory,
 * computing each answer from them. Requests other than auth and images need the X-Mopho-Token
 * header that auth handed out, else they get 401.
 */
package com.selberix.mopho.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class MophoServer implements HttpHandler {
	/** Each request as "METHOD path {parameters}", in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer http;
	private final String base;
	private final Gson gson = new Gson();
	private final Map<String, UserData> users = new LinkedHashMap<String, UserData>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, PlaceData> places = new LinkedHashMap<String, PlaceData>();
	private final Map<String, CheckinData> checkins = new LinkedHashMap<String, CheckinData>();
	/** Ids of places, check-ins and comments, and the order of publishing, from one count. */
	private long lastId = 0;

	static class UserData {
		String uid, name, pic_url;
		List<String> friends = new ArrayList<String>();
	}

	static class PlaceData {
		String id, name, street, city, state;
		float lat, lng;
	}

	static class CheckinData {
		String id, uid, caption;
		PlaceData place;
		long time, published;
		byte[] image;
		Set<String> likes = new HashSet<String>();
		List<CommentData> comments = new ArrayList<CommentData>();
	}

	static class CommentData {
		long id, time;
		String uid, text;
	}

	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String why) {
			super(why);
			this.status = status;
		}
	}

	public MophoServer(int port, File usersFile) throws IOException {
		FileReader reader = new FileReader(usersFile);
		for (UserData user : gson.fromJson(reader, UserData[].class)) {
			users.put(user.uid, user);
		}
		reader.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		base = "http://127.0.0.1:" + port + "/";
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		byte[] body;
		try {
			Map<String, Object> params = params(exchange);
			requests.add(exchange.getRequestMethod() + " " + path + " " + params);
			if (path.startsWith("img/")) {
				body = checkin(path.substring(4)).image;
				if (body == null) {
					throw new Refused(404, "no image yet");
				}
			} else {
				String uid = tokens.get(exchange.getRequestHeaders().getFirst("X-Mopho-Token"));
				if (uid == null && !path.equals("auth")) {
					throw new Refused(401, "not authenticated");
				}
				body = gson.toJson(answer(exchange.getRequestMethod() + " " + path, params, uid)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String request, Map<String, Object> p, String uid) {
		switch (request) {
		case "POST auth":
			if (!users.containsKey(p.get("uid")) || p.get("session_key") == null) {
				throw new Refused(401, "unknown Facebook session");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, (String) p.get("uid"));
			return map("token", token);
		case "GET places":
			return map("items", nearby(Float.parseFloat((String) p.get("lat")), Float.parseFloat((String) p.get("lng")), (String) p.get("q")));
		case "POST places":
			PlaceData place = new PlaceData();
			place.id = nextId();
			place.name = (String) p.get("name");
			place.lat = Float.parseFloat((String) p.get("lat"));
			place.lng = Float.parseFloat((String) p.get("lng"));
			place.street = (String) p.get("street");
			place.city = (String) p.get("city");
			place.state = (String) p.get("state");
			places.put(place.id, place);
			return placeJson(place);
		case "POST checkin":
			CheckinData checkin = new CheckinData();
			checkin.id = nextId();
			checkin.uid = uid;
			checkin.caption = (String) p.get("caption");
			checkin.place = place((String) p.get("place_id"));
			checkin.time = System.currentTimeMillis();
			checkins.put(checkin.id, checkin);
			Object upload = map("url", base + "upload", "file_field", "file", "fields", map("photo_id", checkin.id),
					"max_dimensions", Arrays.asList(640, 480));
			return map("photo", photoJson(checkin, uid), "uploads", Arrays.asList(upload));
		case "POST upload":
			own(checkin((String) p.get("photo_id")), uid).image = (byte[]) p.get("file");
			return map();
		case "POST publish":
			own(checkin((String) p.get("photo_id")), uid).published = Long.parseLong(nextId());
			return map();
		case "POST like":
			checkin((String) p.get("photo_id")).likes.add(uid);
			return map();
		case "GET photo":
			return photoJson(checkin((String) p.get("photo_id")), uid);
		case "GET photos":
			List<Object> photos = new ArrayList<Object>();
			for (CheckinData c : published(null)) {
				if (p.get("place_id") == null || c.place.id.equals(p.get("place_id"))) {
					photos.add(photoJson(c, uid));
				}
			}
			return map("photos", photos);
		case "GET comments":
			List<Object> comments = new ArrayList<Object>();
			for (CommentData c : checkin((String) p.get("photo_id")).comments) {
				comments.add(commentJson(c));
			}
			return map("comments", comments);
		case "POST comments":
			CommentData comment = new CommentData();
			comment.id = Long.parseLong(nextId());
			comment.uid = uid;
			comment.text = (String) p.get("comment");
			comment.time = System.currentTimeMillis();
			checkin((String) p.get("photo_id")).comments.add(comment);
			return commentJson(comment);
		case "GET users":
			List<Object> here = new ArrayList<Object>();
			for (UserData u : usersAt(place((String) p.get("place_id")))) {
				here.add(userJson(u, published(u.uid).subList(0, 1), uid));
			}
			return map("users", here);
		case "GET user":
			UserData user = user((String) p.get("user_id"));
			return map("user", userJson(user, published(user.uid), uid));
		case "GET notifications":
			return map("items", notifications(uid, p.get("since") == null ? 0 : Long.parseLong((String) p.get("since"))));
		case "GET history":
			List<Object> history = new ArrayList<Object>();
			Set<PlaceData> seen = new HashSet<PlaceData>();
			for (CheckinData c : published((String) p.get("user_id"))) {
				if (seen.add(c.place)) {
					history.add(map("most_recent", photoJson(c, uid)));
				}
			}
			return map("places", history);
		case "GET friends":
			List<Object> friends = new ArrayList<Object>();
			for (String friend : user(p.get("user_id") == null ? uid : (String) p.get("user_id")).friends) {
				friends.add(userJson(user(friend), published(friend), uid));
			}
			return map("users", friends);
		default:
			throw new Refused(404, "no such request: " + request);
		}
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private UserData user(String uid) {
		UserData user = users.get(uid);
		if (user == null) {
			throw new Refused(404, "no user " + uid);
		}
		return user;
	}

	private PlaceData place(String id) {
		PlaceData place = places.get(id);
		if (place == null) {
			throw new Refused(404, "no place " + id);
		}
		return place;
	}

	private CheckinData checkin(String id) {
		CheckinData checkin = checkins.get(id);
		if (checkin == null) {
			throw new Refused(404, "no photo " + id);
		}
		return checkin;
	}

	private static CheckinData own(CheckinData checkin, String uid) {
		if (!checkin.uid.equals(uid)) {
			throw new Refused(403, "not your photo");
		}
		return checkin;
	}

	/** Published check-ins, of one user or (uid null) of all, newest first. */
	private List<CheckinData> published(String uid) {
		List<CheckinData> list = new ArrayList<CheckinData>();
		for (CheckinData c : checkins.values()) {
			if (c.published > 0 && (uid == null || c.uid.equals(uid))) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong((CheckinData c) -> c.published).reversed());
		return list;
	}

	/** The users whose latest check-in is at the place. */
	private List<UserData> usersAt(PlaceData place) {
		List<UserData> here = new ArrayList<UserData>();
		for (UserData u : users.values()) {
			List<CheckinData> theirs = published(u.uid);
			if (!theirs.isEmpty() && theirs.get(0).place == place) {
				here.add(u);
			}
		}
		return here;
	}

	private List<Object> nearby(final float lat, final float lng, String query) {
		List<PlaceData> found = new ArrayList<PlaceData>();
		for (PlaceData place : places.values()) {
			if (query == null || query.isEmpty() || place.name.toLowerCase().contains(query.toLowerCase())) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble((PlaceData place) -> {
			double east = (place.lng - lng) * Math.cos(Math.toRadians(lat));
			return east * east + (place.lat - lat) * (place.lat - lat);
		}));
		List<Object> items = new ArrayList<Object>();
		for (PlaceData place : found) {
			items.add(placeJson(place));
		}
		return items;
	}

	/** The friends' photos and comments newer than since, newest first. */
	private List<Object> notifications(String uid, long since) {
		List<String> friends = user(uid).friends;
		Map<Long, Object> items = new HashMap<Long, Object>();
		for (CheckinData c : published(null)) {
			if (friends.contains(c.uid) && c.published > since) {
				items.put(c.published, map("id", String.valueOf(c.published), "type", "photo", "photo", photoJson(c, uid)));
			}
			for (CommentData comment : c.comments) {
				if (friends.contains(comment.uid) && comment.id > since) {
					items.put(comment.id, map("id", String.valueOf(comment.id), "type", "comment", "comment", commentJson(comment), "photo", photoJson(c, uid)));
				}
			}
		}
		List<Long> ids = new ArrayList<Long>(items.keySet());
		ids.sort(Comparator.reverseOrder());
		List<Object> newestFirst = new ArrayList<Object>();
		for (Long id : ids) {
			newestFirst.add(items.get(id));
		}
		return newestFirst;
	}

	private Map<String, Object> placeJson(PlaceData place) {
		List<CheckinData> photos = new ArrayList<CheckinData>();
		for (CheckinData c : published(null)) {
			if (c.place == place) {
				photos.add(c);
			}
		}
		return map("id", place.id, "name", place.name, "lat", place.lat, "lng", place.lng,
				"address", map("street", place.street, "city", place.city, "state", place.state),
				"num_people_here", usersAt(place).size(),
				"thumbnail_url", photos.isEmpty() ? null : base + "img/" + photos.get(0).id + "?thumb");
	}

	private Map<String, Object> photoJson(CheckinData c, String asker) {
		UserData user = user(c.uid);
		return map("id", c.id, "caption", c.caption, "time", time(c.time),
				"thumbnail_url", base + "img/" + c.id + "?thumb", "image_url", base + "img/" + c.id,
				"user", map("id", user.uid, "name", user.name, "pic_url", user.pic_url), "place", placeJson(c.place),
				"likes", map("you", c.likes.contains(asker), "total_liked", c.likes.size()),
				"comment_count", c.comments.size(), "favorite_count", c.likes.size());
	}

	private Map<String, Object> userJson(UserData user, List<CheckinData> checkins, String asker) {
		List<Object> photos = new ArrayList<Object>();
		for (CheckinData c : checkins) {
			photos.add(photoJson(c, asker));
		}
		return map("id", user.uid, "name", user.name, "pic_url", user.pic_url, "checkins", photos);
	}

	private Map<String, Object> commentJson(CommentData comment) {
		UserData user = user(comment.uid);
		return map("comment", comment.text, "time", time(comment.time),
				"user", map("id", user.uid, "name", user.name, "pic_url", user.pic_url));
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("PST"));
		return format.format(new Date(millis));
	}

	private static Map<String, Object> map(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * The query string and the form fields; a multipart upload's file comes as bytes under "file".
	 */
	private static Map<String, Object> params(final HttpExchange exchange) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		final String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Map<String, List<FileItem>> fields = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return type;
				}

				public int getContentLength() {
					return -1;
				}

				public InputStream getInputStream() {
					return exchange.getRequestBody();
				}
			});
			for (List<FileItem> field : fields.values()) {
				FileItem item = field.get(0);
				params.put(item.isFormField() ? item.getFieldName() : "file", item.isFormField() ? item.getString("UTF-8") : item.get());
			}
			return params;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
