package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Response wrapper for a like list; the JSON keys in the annotations are the contract, so renaming
 * a field is safe but changing a key string is not.
 */
public class GetLikeResponse {

	@a_2
	@c_2("data")
	private GetLikeData data;
	@a_2
	@c_2("status")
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
	 * Inner (non-static) class, so an instance needs an enclosing GetLikeResponse; a JSON mapper
	 * must build it through the outer object.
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

		/**
		 * Kept as an int flag from the "has_more" key; when the key is absent it stays 0.
		 */
		@a_2
		@c_2("has_more")
		private int hasMore;
		/**
		 * Null, not an empty list, when "likes" is missing, so callers must check before
		 * iterating.
		 */
		@a_2
		@c_2("likes")
		private List<Like> likes = null;

		@Override
		public String toString() {
			return d_2.j(this);
		}

	}

	@Override
	public String toString() {
		return d_2.j(this);
	}

	public class Like {

		/**
		 * The field is named image_url but reads the "image_thumb_url" key.
		 */
		@a_2
		@c_2("image_thumb_url")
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

		@a_2
		@c_2("time")
		private String time;
		@a_2
		@c_2("user_id")
		private String userId;
		@a_2
		@c_2("username")
		private String username;

		@Override
		public String toString() {
			return d_2.j(this);
		}
	}

}
