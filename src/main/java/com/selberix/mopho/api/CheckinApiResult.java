/*
 * Carries a checkin response: the Checkin record and the Upload endpoints its photo can be sent
 * to.
 */
package com.selberix.mopho.api;

import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Upload;

import java.util.ArrayList;
import java.util.List;

public class CheckinApiResult {
	protected List<Upload> uploads;
	protected Checkin photo;
	
	/**
	 * Starts with an empty list and a blank Checkin, so getters return non-null until a setter
	 * replaces them.
	 */
	public CheckinApiResult()
	{
		this.uploads = new ArrayList<Upload>();
		this.photo = new Checkin();
	}
	
	public Checkin getCheckin() {
		return photo;
	}

	public void setCheckin(Checkin photo) {
		this.photo = photo;
	}

	public List<Upload> getUploads() {
		return uploads;
	}

	public void setUploads(List<Upload> upload) {
		this.uploads = upload;
	}

	
}
