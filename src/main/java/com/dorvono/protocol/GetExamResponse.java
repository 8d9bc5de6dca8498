/*
 * Returns a single Exam as data next to a boxed Integer status, which is null when the key is
 * absent; no toString is overridden.
 */
package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetExamResponse {

    @Expose
    @SerializedName("data")
    private Exam data;

    @Expose
    @SerializedName("status")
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
