package com.dorvono.protocol;

import v6.a_2;
import v6.c_2;

/**
 * Wraps a single Exam. There is no toString override, and status is an Integer that is null when
 * unset.
 */
public class GetExamResponse {

    @a_2
    @c_2("data")
    private Exam data;

    @a_2
    @c_2("status")
    private Integer status;

    public Exam getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(Exam data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
