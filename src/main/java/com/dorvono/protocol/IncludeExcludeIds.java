package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Lists of ids to include, exclude or remove; each stays null until set or parsed.
 */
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

	@a_2
	@c_2("included_ids")
	private List<String> includedIds = null;
	@a_2
	@c_2("excluded_ids")
	private List<String> excludedIds = null;
	/**
	 * The capitalised field RemovableIds maps to the JSON key "ids"; its getter and setter use the
	 * lower-case name.
	 */
	@a_2
	@c_2("ids")
	private List<String> RemovableIds = null;

	@Override
	public String toString() {
		return d_2.j(this);
	}

}
