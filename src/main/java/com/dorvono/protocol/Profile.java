package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's profile. birth_date is in milliseconds (GMT); address is either plain text or a
 * ProfileAddress in JSON.
 */
public class Profile implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("middle_name")
    private String middleName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("standard")
    private String standard;
    @Expose
    @SerializedName("division")
    private String division;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("birth_date")
    private long birthDateMillis;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("school_name")
    private String schoolName;
    @Expose
    @SerializedName("current_year")
    private String currentYear;
    @Expose
    @SerializedName("blood_group")
    private String bloodGroup;
    @Expose
    @SerializedName("aadhar_id")
    private String aadharId;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("image_thumb_url")
    private String imageThumbUrl;
    @Expose
    @SerializedName("image_name")
    private String imageName;

    public String getName() {
        return name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStandard() {
        return standard;
    }

    public String getDivision() {
        return division;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public long getBirthDateMillis() {
        return birthDateMillis;
    }

    public String getGender() {
        return gender;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getCurrentYear() {
        return currentYear;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getAadharId() {
        return aadharId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getImageName() {
        return imageName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
