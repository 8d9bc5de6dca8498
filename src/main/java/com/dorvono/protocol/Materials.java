package com.dorvono.protocol;

import ha.d_2;

import java.io.Serializable;
import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Serializable, so List<File> contents must be serializable too when a Materials object is
 * serialized.
 */
public class Materials implements Serializable {

	/**
	 * Null when "files" is absent.
	 */
	@a_2
	@c_2("files")
	private List<File> files = null;
	@a_2
	@c_2("id")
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
		return d_2.j(this);
	}

}
