package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Its JSON keys are capitalised ("Message", "PostOffice", "Status"), unlike the snake_case keys
 * elsewhere in this package. Status is a string, not an int.
 */
public class PinCodeAddressResponse {

	@a_2
	@c_2("Message")
	private String message;
	/**
	 * Null when the "PostOffice" key is absent, so check before looping over the entries.
	 */
	@a_2
	@c_2("PostOffice")
	private List<PostOffice> postOffice = null;
	@a_2
	@c_2("Status")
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
		return d_2.j(this);
	}

	/**
	 * Inner class, so each entry needs an enclosing PinCodeAddressResponse when it is created.
	 * Every field is a String that maps to a capitalised key.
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

		@a_2
		@c_2("BranchType")
		private String branchType;
		@a_2
		@c_2("Circle")
		private String circle;
		@a_2
		@c_2("Country")
		private String country;
		@a_2
		@c_2("DeliveryStatus")
		private String deliveryStatus;
		@a_2
		@c_2("Description")
		private String description;
		@a_2
		@c_2("District")
		private String district;
		@a_2
		@c_2("Division")
		private String division;
		@a_2
		@c_2("Name")
		private String name;
		@a_2
		@c_2("Region")
		private String region;
		@a_2
		@c_2("State")
		private String state;
		@a_2
		@c_2("Taluk")
		private String taluk;

		@Override
		public String toString() {
			return d_2.j(this);
		}
	}

}
