/*
 * Wraps a status and an ExamData that holds a list of Exam entries, the same type GetExamResponse
 * returns one of. Both levels print by reflection.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetExamsResponse {

    @Expose
    @SerializedName("data")
    private ExamData data;

    /**
     * Boxed, so a missing status is null and must be checked before unboxing.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    public ExamData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(ExamData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class ExamData {

        /**
         * Null, not empty, when exams is absent from the payload.
         */
        @Expose
        @SerializedName("exams")
        private List<Exam> exams = null;

        public List<Exam> getExams() {
            return exams;
        }

        public void setExams(List<Exam> exams) {
            this.exams = exams;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
