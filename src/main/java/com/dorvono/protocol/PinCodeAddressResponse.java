/*
 * Maps a postal-code lookup reply whose keys are capitalised: "Message", "Status" and a
 * "PostOffice" array, each entry naming one post office and the areas it belongs to. Gson fills
 * the outer object and then one PostOffice per array element; every value, the status included, is
 * held as a string.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PinCodeAddressResponse {

	@Expose
	@SerializedName("Message")
	private String message;
	/**
	 * Null when the reply carries no "PostOffice" key, so check it before iterating.
	 */
	@Expose
	@SerializedName("PostOffice")
	private List<PostOffice> postOffice = null;
	/**
	 * Unlike the int status of the other replies, this status is a String holding whatever text
	 * the reply sends.
	 */
	@Expose
	@SerializedName("Status")
	private String status;

	public String getMessage() {
		return message;
	}

	public List<PostOffice> getPostOffice() {
		return postOffice;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPostOffice(List<PostOffice> postOffice) {
		this.postOffice = postOffice;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * As a non-static inner class, Java code can create one only through an enclosing reply, as in
	 * reply.new PostOffice(); Gson fills its eleven string fields from keys spelled like the field
	 * names but with a capital first letter.
	 */
	public class PostOffice {

		public String getBranchType() {
			return branchType;
		}

		public String getCircle() {
			return circle;
		}

		public String getCountry() {
			return country;
		}

		public String getDeliveryStatus() {
			return deliveryStatus;
		}

		public String getDescription() {
			return description;
		}

		public String getDistrict() {
			return district;
		}

		public String getDivision() {
			return division;
		}

		public String getName() {
			return name;
		}

		public String getRegion() {
			return region;
		}

		public String getState() {
			return state;
		}

		public String getTaluk() {
			return taluk;
		}

		public void setBranchType(String branchType) {
			this.branchType = branchType;
		}

		public void setCircle(String circle) {
			this.circle = circle;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public void setDeliveryStatus(String deliveryStatus) {
			this.deliveryStatus = deliveryStatus;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setDivision(String division) {
			this.division = division;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setTaluk(String taluk) {
			this.taluk = taluk;
		}

		/**
		 * A key missing from an array element leaves the matching field null.
		 */
		@Expose
		@SerializedName("BranchType")
		private String branchType;
		@Expose
		@SerializedName("Circle")
		private String circle;
		@Expose
		@SerializedName("Country")
		private String country;
		@Expose
		@SerializedName("DeliveryStatus")
		private String deliveryStatus;
		@Expose
		@SerializedName("Description")
		private String description;
		@Expose
		@SerializedName("District")
		private String district;
		@Expose
		@SerializedName("Division")
		private String division;
		@Expose
		@SerializedName("Name")
		private String name;
		@Expose
		@SerializedName("Region")
		private String region;
		@Expose
		@SerializedName("State")
		private String state;
		@Expose
		@SerializedName("Taluk")
		private String taluk;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}
	}

}
