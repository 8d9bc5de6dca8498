/*
 * Holds three id lists that Gson maps from "included_ids", "excluded_ids" and "ids"; each stays
 * null until it is set or filled from JSON.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IncludeExcludeIds {

	public List<String> getExcludedIds() {
		return excludedIds;
	}

	public List<String> getIncludedIds() {
		return includedIds;
	}

	public List<String> getRemovableIds() {
		return RemovableIds;

	}

	public void setExcludedIds(List<String> excludedIds) {
		this.excludedIds = excludedIds;
	}

	public void setIncludedIds(List<String> includedIds) {
		this.includedIds = includedIds;
	}

	public void setRemovableIds(List<String> removableIds) {
		this.RemovableIds = removableIds;
	}

	@Expose
	@SerializedName("included_ids")
	private List<String> includedIds = null;
	@Expose
	@SerializedName("excluded_ids")
	private List<String> excludedIds = null;
	/**
	 * The "ids" key lands in RemovableIds, read through getRemovableIds; the capital R is part of
	 * the field name that reflectionToString prints.
	 */
	@Expose
	@SerializedName("ids")
	private List<String> RemovableIds = null;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
