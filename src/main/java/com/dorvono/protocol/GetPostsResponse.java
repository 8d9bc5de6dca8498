package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Paged post list wrapper; Data is an inner class tied to an enclosing instance.
 */
public class GetPostsResponse {

	@a_2
	@c_2("data")
	private Data data;
	@a_2
	@c_2("status")
	private int status;

	public Data getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return d_2.j(this);
	}

	public class Data {
		public int getHasMore() {
			return hasMore;
		}

		public List<Post> getPosts() {
			return posts;
		}

		public void setHasMore(int hasMore) {
			this.hasMore = hasMore;
		}

		public void setPosts(List<Post> posts) {
			this.posts = posts;
		}

		/**
		 * Defaults to 0 when "has_more" is absent from the response.
		 */
		@a_2
		@c_2("has_more")
		private int hasMore=0;
		/**
		 * Stays null if "posts" is missing; check before use.
		 */
		@a_2
		@c_2("posts")
		private List<Post> posts = null;

		@Override
		public String toString() {
			return d_2.j(this);
		}
	}

}
