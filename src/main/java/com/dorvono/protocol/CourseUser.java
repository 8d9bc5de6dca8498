/*
 * Describes one course member whose id, name, thumbnail link and role come from JSON, while three
 * more fields are local state with no @Expose or key. Identity rests on the id alone, so lists and
 * hash sets of users match and deduplicate by id.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourseUser implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_thumb_url")
    private String imageThumbUrl;

    /**
     * Starts at -1, and stays -1 when the payload has no role key, because Gson leaves absent
     * fields untouched.
     */
    @Expose
    @SerializedName("role")
    private int userCourseRole = -1;

    private int userChecked = 0;
    private int isTeacher = 0;
    private boolean isViewExpanded = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public int getUserCourseRole() {
        return userCourseRole;
    }

    public int getUserChecked() {
        return userChecked;
    }

    public int getIsTeacher() {
        return isTeacher;
    }

    public boolean isViewExpanded() {
        return isViewExpanded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public void setUserCourseRole(int userCourseRole) {
        this.userCourseRole = userCourseRole;
    }

    public void setUserChecked(int userChecked) {
        this.userChecked = userChecked;
    }

    public void setIsTeacher(int isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setViewExpanded(boolean viewExpanded) {
        isViewExpanded = viewExpanded;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CourseUser)) {
            return false;
        }
        CourseUser thatObj = (CourseUser) obj;
        // Only ids are compared: two users with id "7" but different names or roles are equal, and
        // a HashSet keeps just the first one added.
        return this.id.equals(thatObj.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, giving 0 for a null id, so equal users always
        // land in the same bucket.
        return id != null ? id.hashCode() : 0;
    }
}
