package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetExamsResponse {

    @a_2
    @c_2("data")
    private ExamData data;

    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class built only through an enclosing GetExamsResponse. exams stays null
     * until set, so check before iterating.
     */
    public class ExamData {

        @a_2
        @c_2("exams")
        private List<Exam> exams = null;

        public List<Exam> getExams() {
            return exams;
        }

        public void setExams(List<Exam> exams) {
            this.exams = exams;
        }

        @Override
        public String toString() {
            return d_2.j(this);
        }
    }
}
