/*
 * Groups an "id" with a "files" array of File entries for Gson; files stays null until set or
 * present in the JSON, and the class is Serializable, so it can travel inside a serialized Post.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Materials implements Serializable {

	@Expose
	@SerializedName("files")
	private List<File> files = null;
	@Expose
	@SerializedName("id")
	private String id;

	public List<File> getFiles() {
		return files;
	}

	public String getId() {
		return id;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
