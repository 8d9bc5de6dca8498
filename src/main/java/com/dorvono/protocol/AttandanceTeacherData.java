package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills this class with attendance as a teacher sees it: for each status, a list of String
 * ids. The keys differ from the student form (for example halfday_ids against half_days), and
 * unlike that class this one is not Serializable.
 */
public class AttandanceTeacherData {

	/**
	 * Each list is null when its key is absent, and empty when the JSON holds an empty array;
	 * callers must tell the two apart or check for null.
	 */
	@Expose
	@SerializedName("absent_ids")
	private List<String> absentIds = null;
	@Expose
	@SerializedName("late_ids")
	private List<String> lateIds = null;
	@Expose
	@SerializedName("escussed_ids")
	private List<String> escussedIds = null;
	@Expose
	@SerializedName("halfday_ids")
	private List<String> halfdayIds = null;
	@Expose
	@SerializedName("present_ids")
	private List<String> presentIds = null;

	public List<String> getAbsentIds() {
		return absentIds;
	}

	public List<String> getEscussedIds() {
		return escussedIds;
	}

	public List<String> getHalfdayIds() {
		return halfdayIds;
	}

	public List<String> getLateIds() {
		return lateIds;
	}

	public List<String> getPresentIds() {
		return presentIds;
	}

	public void setAbsentIds(List<String> absentIds) {
		this.absentIds = absentIds;
	}

	public void setEscussedIds(List<String> escussedIds) {
		this.escussedIds = escussedIds;
	}

	public void setHalfdayIds(List<String> halfdayIds) {
		this.halfdayIds = halfdayIds;
	}

	public void setLateIds(List<String> lateIds) {
		this.lateIds = lateIds;
	}

	public void setPresentIds(List<String> presentIds) {
		this.presentIds = presentIds;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
