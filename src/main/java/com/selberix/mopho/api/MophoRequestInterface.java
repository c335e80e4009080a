package com.selberix.mopho.api;

import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Comment;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.Upload;
import com.selberix.mopho.models.User;

import java.io.File;
import java.util.List;

/**
 * An interface for making requests to the Mopho Server API.
 *
 */
public interface MophoRequestInterface {

	/**
	 * Authenticate.
	 *
	 * @throws MophoApiException the mopho api exception
	 */
	public void authenticate() throws MophoApiException;

	/**
	 * Publish a public comment, displayed in the comments view.
	 *
	 * @param photo the photo to comment on (defines PID)
	 * @param comment the Comment model (must define text)
	 * @throws MophoApiException the mopho api exception
	 */
	public void publishComment(Photo photo, Comment comment) throws MophoApiException;

	/**
	 * Returns a list of places around the given location coordinates with the given query
	 *
	 * @param lat the latitude the lat location
	 * @param lng the longitude the lng location
	 * @param query text input of searching for places
	 * @return NearbyApiResult object
	 * @throws MophoApiException the mopho api exception
	 */
	public NearbyApiResult nearbyPlaces(float lat, float lng, String query) throws MophoApiException;

	/**
	 * Add a place to the database.
	 *
	 * @param place the place to add.
	 * @throws MophoApiException the mopho api exception
	 */
	public void addPlace(Place place) throws MophoApiException;

	/**
	 * Checkin to a place
	 *
	 * @param comment the contents of the checkin message
	 * @param place the place to checkin
	 * @return (CheckinApiResult; fields: .photo (checkin object) .uploads (list of servers to upload photos to) )
	 * @throws MophoApiException the mopho api exception
	 */
	public CheckinApiResult checkinToPlace(String comment, Place place) throws MophoApiException;

	/**
	 * Upload photo.
	 *
	 * @param usedEndpoint the endpoint obtained by a checkinToPlace Upload object call e.g. checkinToPlace(comment,place).getUploads().get(0)
	 * @param imageFile the actual image to upload
	 * @throws MophoApiException the mopho api exception
	 */
	public void uploadPhoto(Upload usedEndpoint, File imageFile) throws MophoApiException;

	/**
	 * Associate the photo with the checkin data
	 *
	 * @param photo the Checkin object
	 * @param tags the list of tags 
	 * @throws MophoApiException the mopho api exception
	 */
	public void publishPhoto(Checkin photo, List<String> tags) throws MophoApiException;

	/**
	 * Like a photo.
	 *
	 * @param photo the photoID
	 * @throws MophoApiException the mopho api exception
	 */
	public void setLike(Photo photo) throws MophoApiException;

	/**
	 * Detailed view of a photo
	 *
	 * @param photo the photoID
	 * @return the Photo object
	 * @throws MophoApiException the mopho api exception
	 */
	public Photo getPhotoDetail(Photo photo) throws MophoApiException;

	/**
	 * Recent photos returns a list of the most recent photos uploaded
	 *
	 * @return the list of most recent photos on Mopho (PhotosApiResult field: .photos)
	 * @throws MophoApiException the mopho api exception
	 */
	public PhotosApiResult recentPhotos() throws MophoApiException;

	/**
	 * returns a list of the most recent photos specific to the given place.
	 *
	 * @param place the place of interest specified with a Place object (must include pid field)
	 * @return  the list of most recent photos for a given place (PhotosApiResult field: .photos)
	 * @throws MophoApiException the mopho api exception
	 */
	public PhotosApiResult recentPhotos(Place place) throws MophoApiException;

	/**
	 * Returns a list of the most recent public comments on the given photo
	 *
	 * @param photo the photo of interest specified with a Photo object (must include pid field)
	 * @return list of comments (CommentsApiResult field: .comments)
	 * @throws MophoApiException the mopho api exception
	 */
	public CommentsApiResult recentComments(Photo photo) throws MophoApiException;

	/**
	 * Get a list of users that frequent the given place
	 *
	 * @param place the place to get users for
	 * @return the list of users (UsersApiResult field: .users)
	 * @throws MophoApiException the mopho api exception
	 */
	public UsersApiResult getUsers(Place place) throws MophoApiException;

	/**
	 * Returns the details of a user.
	 *
	 * @param user the user to get details for (only requires uid field)
	 * @return the user's details
	 * @throws MophoApiException the mopho api exception
	 */
	public UserDetailsApiResult userDetails(User user) throws MophoApiException;

	/**
	 * gets latest notifications for the authenticated user
	 *
	 * @return a list of the latest notifications (NotificationsApiResult field: .items)
	 * @throws MophoApiException the mopho api exception
	 */
	public NotificationsApiResult getNotifications() throws MophoApiException;
	
	/**
	 * Gets the notifications after the given timestamp
	 *
	 * @param timestamp the timestamp of the last notification pulled.
	 * @return the notifications after the given timestamp (NotificationsApiResult field: .items)
	 * @throws MophoApiException the mopho api exception
	 */
	public NotificationsApiResult getNotifications(String timestamp) throws MophoApiException;

	/**
	 * Gets the user's recent places.
	 *
	 * @param forUser the user object (needs: uid)
	 * @return The user's recent places (HistoryApiResult field: .places)
	 * @throws MophoApiException the mopho api exception
	 */
	public HistoryApiResult recentPlaces(User  forUser) throws MophoApiException;

	/**
	 * Gets the friends of the given user
	 *
	 * @param user The user (needs uid field)
	 * @return the friends of the user
	 * @throws MophoApiException the mopho api exception
	 */
	public UsersApiResult getFriends(User user) throws MophoApiException;

	/**
	 * Gets the friends for the authenticated user
	 *
	 * @return the friends of the authenticated user
	 * @throws MophoApiException the mopho api exception
	 */
	public UsersApiResult getFriends() throws MophoApiException;
}
