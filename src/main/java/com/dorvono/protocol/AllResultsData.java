/*
 * Gson fills this class with one page of results: the list of Result entries, a has_more marker
 * and a total_user count.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllResultsData {

	/**
	 * The has_more value is kept as the raw string and not turned into a boolean here.
	 */
	@Expose
	@SerializedName("has_more")
	private String hasMore;
	@Expose
	@SerializedName("results")
	private List<Result> results = null;
	/**
	 * Boxed Integer, so a missing total_user stays null instead of 0; unboxing it without a check
	 * throws NullPointerException.
	 */
	@Expose
	@SerializedName("total_user")
	private Integer totalUser;

	public String getHasMore() {
		return hasMore;
	}

	public List<Result> getResults() {
		return results;
	}

	public Integer getTotalUser() {
		return totalUser;
	}

	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}

	public void setTotalUser(Integer totalUser) {
		this.totalUser = totalUser;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
