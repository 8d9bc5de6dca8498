/*
 * Maps a Gson reply whose "data" object holds a "result" array of ReportResult rows and an
 * "attendance" array of ReportAttendance rows, beside a "status" code. The toString methods here
 * list their fields explicitly, so a new field must be appended by hand to appear.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetStudentReportResponse {

	@Expose
	@SerializedName("data")
	private ReportData data;
	/**
	 * Boxed Integer, unlike the int status of the other replies, so a reply without "status"
	 * leaves null here, and unboxing that into an int throws NullPointerException.
	 */
	@Expose
	@SerializedName("status")
	private Integer status;

	public ReportData getData() {
		return data;
	}

	public Integer getStatus() {
		return status;
	}

	public void setData(ReportData data) {
		this.data = data;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("data", data).append("status", status).toString();
	}

	public class ReportData {
		public List<ReportAttendance> getAttendanceReport() {
			return attendanceReport;
		}

		public List<ReportResult> getResultReport() {
			return resultReport;
		}

		public void setAttendanceReport(List<ReportAttendance> attendanceReport) {
			this.attendanceReport = attendanceReport;
		}

		public void setResultReport(List<ReportResult> resultReport) {
			this.resultReport = resultReport;
		}

		@Expose
		@SerializedName("result")
		private List<ReportResult> resultReport = null;
		@Expose
		@SerializedName("attendance")
		private List<ReportAttendance> attendanceReport = null;

		/**
		 * Labels use the JSON keys "result" and "attendance" rather than the field names.
		 */
		@Override
		public String toString() {
			return new ToStringBuilder(this)
					.append("result", resultReport)
					.append("attendance", attendanceReport).toString();
		}
	}

}
