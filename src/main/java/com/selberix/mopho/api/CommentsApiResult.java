/*
 * Holds the comments that a comments answer is read into; the list starts empty, so an absent
 * field leaves an empty list.
 */
package com.selberix.mopho.api;

import com.selberix.mopho.models.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo's comments, oldest first.
 */
public class CommentsApiResult {
	public List<Comment> comments = new ArrayList<Comment>();

	public List<Comment> getComments() {
		return comments;
	}
}
