/*
 * Wraps each server call as a method that builds a GET query or a POST form from name and value
 * pairs and sends it through execute. execute adds the stored token, shows the spinner, maps the
 * HTTP status to a MophoApiException and reads the JSON answer into the given type with Gson.
 * authenticate stores the token that the other calls then send. uploadPhoto instead posts a
 * multipart form to the URL named in the check-in answer. Each call blocks until the answer
 * arrives.
 */
package com.selberix.mopho.api;

import android.content.Context;
import android.text.TextUtils;

import com.codecarpet.fbconnect.FBSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selberix.mopho.activities.MophoApplication;
import com.selberix.mopho.activities.ProgressSpinnerHandler;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Comment;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.Upload;
import com.selberix.mopho.models.User;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the Mopho server over HTTP with the application's client and Gson. Parameters go as
 * query strings (GET) or form fields (POST), answers come back as JSON, and every request after
 * authenticate carries the token of MophoAuthToken in the X-Mopho-Token header.
 */
public class MophoClient implements MophoRequestInterface {
	private static final String TOKEN_HEADER = "X-Mopho-Token";
	private final MophoApplication mopho;
	private final DefaultHttpClient httpClient;
	private final Gson gson;
	private final String server;
	/**
	 * Read once per request in execute, so show and hide go to the same handler even if it is
	 * replaced in the meantime; volatile because requests run on other threads.
	 */
	private volatile ProgressSpinnerHandler spinHandler;

	private MophoClient(MophoApplication mopho) {
		this.mopho = mopho;
		this.httpClient = mopho.getHttpClient();
		this.gson = mopho.getGson();
		this.server = mopho.getString(R.string.mopho_server);
	}

	/**
	 * A client over the given application's HTTP client, Gson and server setting; call it after
	 * those are made.
	 */
	public static MophoClient getInstance(Context context) {
		// Makes a new client on each call; the context must be the MophoApplication itself, since
		// it is cast.
		return new MophoClient((MophoApplication) context);
	}

	public String getApiKey() {
		return "YOUR_FACEBOOK_API_KEY";
	}

	public String getLoginProxy() {
		// Paths are appended to the server setting with no separator, so the setting must end with
		// a slash.
		return server + "session_proxy";
	}

	/**
	 * The spinner is shown while each request runs and hidden when it ends.
	 */
	public void setProgressSpinHandler(ProgressSpinnerHandler spinHandler) {
		this.spinHandler = spinHandler;
	}

	public void authenticate() throws MophoApiException {
		FBSession session = FBSession.getSession();
		// Sends the Facebook session's uid and key; the token field of the JSON answer is stored
		// and goes out on every later request.
		JsonObject answer = post("auth", JsonObject.class, "uid", String.valueOf(session.getUid()), "session_key", session.getSessionKey());
		MophoAuthToken.setToken(answer.get("token").getAsString());
	}

	public void publishComment(Photo photo, Comment comment) throws MophoApiException {
		// Only the server's user and time are copied onto the caller's comment, which is filled in
		// place.
		Comment posted = post("comments", Comment.class, "photo_id", photo.getId(), "comment", comment.getComment());
		comment.setUser(posted.getUser());
		comment.setTime(posted.getTime());
	}

	public NearbyApiResult nearbyPlaces(float lat, float lng, String query) throws MophoApiException {
		// A null query is dropped by pairs, so the q parameter is then not sent.
		return get("places", NearbyApiResult.class, "lat", String.valueOf(lat), "lng", String.valueOf(lng), "q", query);
	}

	public void addPlace(Place place) throws MophoApiException {
		// The place must have an address, but null parts of it are left out of the form. The
		// server's id is copied back onto the given place.
		Place added = post("places", Place.class, "name", place.getName(), "lat", String.valueOf(place.getLat()),
				"lng", String.valueOf(place.getLng()), "street", place.getAddress().getStreet(),
				"city", place.getAddress().getCity(), "state", place.getAddress().getState());
		place.setId(added.getId());
	}

	public CheckinApiResult checkinToPlace(String comment, Place place) throws MophoApiException {
		return post("checkin", CheckinApiResult.class, "caption", comment, "place_id", place.getId());
	}

	public void uploadPhoto(Upload usedEndpoint, File imageFile) throws MophoApiException {
		MultipartEntityBuilder form = MultipartEntityBuilder.create();
		// The endpoint's own text fields go first, then the JPEG under the field name the endpoint
		// asks for.
		for (Map.Entry<String, String> field : usedEndpoint.fields.entrySet()) {
			form.addTextBody(field.getKey(), field.getValue());
		}
		form.addBinaryBody(usedEndpoint.file_field, imageFile, ContentType.create("image/jpeg"), imageFile.getName());
		// Posted to the endpoint's full URL rather than under server; the answer is parsed but not
		// used, so only the status matters.
		HttpPost upload = new HttpPost(usedEndpoint.url);
		upload.setEntity(form.build());
		execute(upload, JsonObject.class);
	}

	/**
	 * Also sends whether the photo goes on to Facebook (the fbookPublishToggle preference).
	 */
	public void publishPhoto(Checkin photo, List<String> tags) throws MophoApiException {
		// Tags are joined with commas, so [a, b] becomes "a,b"; an empty list sends an empty
		// string, which pairs keeps because it is not null.
		post("publish", JsonObject.class, "photo_id", photo.getId(), "tags", TextUtils.join(",", tags),
				"fb_publish", String.valueOf(mopho.getPrefs().getBoolean("fbookPublishToggle", true)));
	}

	public void setLike(Photo photo) throws MophoApiException {
		post("like", JsonObject.class, "photo_id", photo.getId());
	}

	public Photo getPhotoDetail(Photo photo) throws MophoApiException {
		return get("photo", Photo.class, "photo_id", photo.getId());
	}

	public PhotosApiResult recentPhotos() throws MophoApiException {
		return get("photos", PhotosApiResult.class);
	}

	public PhotosApiResult recentPhotos(Place place) throws MophoApiException {
		return get("photos", PhotosApiResult.class, "place_id", place.getId());
	}

	public CommentsApiResult recentComments(Photo photo) throws MophoApiException {
		return get("comments", CommentsApiResult.class, "photo_id", photo.getId());
	}

	public UsersApiResult getUsers(Place place) throws MophoApiException {
		return get("users", UsersApiResult.class, "place_id", place.getId());
	}

	public UserDetailsApiResult userDetails(User user) throws MophoApiException {
		return get("user", UserDetailsApiResult.class, "user_id", user.getId());
	}

	public NotificationsApiResult getNotifications() throws MophoApiException {
		// With no timestamp the since parameter is dropped.
		return getNotifications(null);
	}

	public NotificationsApiResult getNotifications(String timestamp) throws MophoApiException {
		return get("notifications", NotificationsApiResult.class, "since", timestamp);
	}

	public HistoryApiResult recentPlaces(User forUser) throws MophoApiException {
		return get("history", HistoryApiResult.class, "user_id", forUser.getId());
	}

	public UsersApiResult getFriends(User user) throws MophoApiException {
		return get("friends", UsersApiResult.class, "user_id", user.getId());
	}

	public UsersApiResult getFriends() throws MophoApiException {
		// No user_id is sent with this request.
		return get("friends", UsersApiResult.class);
	}

	/**
	 * Name and value pairs, leaving out those whose value is null.
	 */
	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Arguments must alternate name and value; an odd count makes the last name read past the
		// end. For example, ("q", null, "lat", "1") gives one pair, lat=1.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
			}
		}
		return pairs;
	}

	private <T> T get(String path, Class<T> type, String... params) throws MophoApiException {
		// The question mark is added even with no pairs, giving for example server + "photos?".
		return execute(new HttpGet(server + path + "?" + URLEncodedUtils.format(pairs(params), Consts.UTF_8)), type);
	}

	private <T> T post(String path, Class<T> type, String... params) throws MophoApiException {
		HttpPost post = new HttpPost(server + path);
		// Form fields are URL-encoded as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(pairs(params), Consts.UTF_8));
		return execute(post, type);
	}

	/**
	 * Runs the request with the token and reads the JSON answer. A timeout throws ERRORTIMEOUT,
	 * 401 or 403 ERRORAUTH, 5xx ERRORSERVER, and any other failure ERRORUNSPECIFIED.
	 */
	private <T> T execute(HttpRequestBase request, Class<T> type) throws MophoApiException {
		ProgressSpinnerHandler spin = spinHandler;
		if (spin != null) {
			spin.show();
		}
		try {
			// Until authenticate succeeds no token is set, and the header is left off.
			if (MophoAuthToken.getToken() != null) {
				request.setHeader(TOKEN_HEADER, MophoAuthToken.getToken());
			}
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that error exceptions carry the server's
			// text.
			String body = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			if (status == 401 || status == 403) {
				throw new MophoApiException(body, MophoApiException.ERRORAUTH);
			}
			if (status >= 500) {
				throw new MophoApiException(body, MophoApiException.ERRORSERVER);
			}
			// Any other non-200 status, including other 2xx codes, becomes an unspecified error
			// with the status put in front, as in "404 " followed by the body.
			if (status != 200) {
				throw new MophoApiException(status + " " + body);
			}
			return gson.fromJson(body, type);
		} catch (InterruptedIOException e) {
			throw new MophoApiException("timeout: " + e.getMessage(), MophoApiException.ERRORTIMEOUT);
		} catch (IOException e) {
			throw new MophoApiException(e.toString());
		} catch (JsonParseException e) {
			throw new MophoApiException(e.toString());
		} finally {
			// Runs on every path, so each show is matched by exactly one hide.
			if (spin != null) {
				spin.hide();
			}
		}
	}
}
