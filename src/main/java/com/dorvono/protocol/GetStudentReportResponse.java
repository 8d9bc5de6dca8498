package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Status is a boxed Integer here, so it reads null rather than 0 when the key is absent.
 */
public class GetStudentReportResponse {

	@a_2
	@c_2("data")
	private ReportData data;
	@a_2
	@c_2("status")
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

	/**
	 * Prints data and status explicitly; a null status shows as null.
	 */
	@Override
	public String toString() {
		return new d_2(this).c("data", data).c("status", status).toString();
	}

	/**
	 * Inner class holding both report lists; either may be null if its key is missing.
	 */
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

		/**
		 * Java name resultReport maps to the JSON key "result".
		 */
		@a_2
		@c_2("result")
		private List<ReportResult> resultReport = null;
		/**
		 * Java name attendanceReport maps to the JSON key "attendance".
		 */
		@a_2
		@c_2("attendance")
		private List<ReportAttendance> attendanceReport = null;

		@Override
		public String toString() {
			return new d_2(this)
					.c("result", resultReport)
					.c("attendance", attendanceReport).toString();
		}
	}

}
