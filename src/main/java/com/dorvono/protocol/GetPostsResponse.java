/*
 * Holds a Gson-mapped list of posts: an integer "status" plus a "data" object with a "has_more"
 * integer and a "posts" array of Post. Callers read getData().getPosts() and
 * getData().getHasMore(); the latter is 0 whenever the reply leaves out "has_more".
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPostsResponse {

	@Expose
	@SerializedName("data")
	private Data data;
	@Expose
	@SerializedName("status")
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
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * As a non-static inner class, Java code can create it only through an enclosing
	 * GetPostsResponse, e.g. response.new Data().
	 */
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

		@Expose
		@SerializedName("has_more")
		private int hasMore=0;
		@Expose
		@SerializedName("posts")
		private List<Post> posts = null;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}
	}

}
