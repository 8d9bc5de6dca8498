/*
 * Holds a Gson-mapped reply whose "data" object carries an integer "has_more" and a "likes" array,
 * each like giving a thumbnail URL, a time, a user id and a username. Gson fills the outer object,
 * then the GetLikeData and its list of Like entries; the setters let Java code build the same tree
 * by hand.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLikeResponse {

	@Expose
	@SerializedName("data")
	private GetLikeData data;
	@Expose
	@SerializedName("status")
	private int status;

	public GetLikeData getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(GetLikeData data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * As a non-static inner class it can be created in Java code only through an enclosing
	 * response, as in response.new GetLikeData().
	 */
	public class GetLikeData {
		public int getHasMore() {
			return hasMore;
		}

		public List<Like> getLikes() {
			return likes;
		}

		public void setHasMore(int hasMore) {
			this.hasMore = hasMore;
		}

		public void setLikes(List<Like> likes) {
			this.likes = likes;
		}

		@Expose
		@SerializedName("has_more")
		private int hasMore;
		/**
		 * Null when the reply has no "likes" key, so check before iterating.
		 */
		@Expose
		@SerializedName("likes")
		private List<Like> likes = null;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}

	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public class Like {

		/**
		 * The JSON key is "image_thumb_url", so the getter and setter names do not match the wire
		 * name.
		 */
		@Expose
		@SerializedName("image_thumb_url")
		private String image_url;

		public String getImage_url() {
			return image_url;
		}

		public String getTime() {
			return time;
		}

		public String getUserId() {
			return userId;
		}

		public String getUsername() {
			return username;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		@Expose
		@SerializedName("time")
		private String time;
		@Expose
		@SerializedName("user_id")
		private String userId;
		@Expose
		@SerializedName("username")
		private String username;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}
	}

}
