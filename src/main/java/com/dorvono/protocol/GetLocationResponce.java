/*
 * Gson-mapped reply pairing a "data" object of type LocationData with an integer "status";
 * toString names both fields explicitly, so a field added later appears there only if it is
 * appended as well.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLocationResponce {

	@Expose
	@SerializedName("data")
	private LocationData data;
	@Expose
	@SerializedName("status")
	private int status;

	public LocationData getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("data", data)
				.append("status", status).toString();
	}

}
