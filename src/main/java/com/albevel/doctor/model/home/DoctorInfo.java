/*
 * Read-only profile of one doctor (name, city, hospital, goodAt text, status, avatar and user id),
 * exposed by getters and printed by toString.
 */
package com.albevel.doctor.model.home;

import java.io.Serializable;

public class DoctorInfo implements Serializable{

    /**
     * Nothing in this class assigns these fields, so they keep null or 0 unless reflection or Java
     * deserialization sets them.
     */
    private String name;
    private String city;
    private String hospital;
    private String goodAt;
    private int status;
    private String avatar;
    private int userid;

    /**
     * Prints every field; a null string shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "DoctorInfo{" +
                "name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", hospital='" + hospital + '\'' +
                ", goodAt='" + goodAt + '\'' +
                ", status=" + status +
                ", avatar='" + avatar + '\'' +
                ", userid=" + userid +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getHospital() {
        return hospital;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public int getStatus() {
        return status;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserid() {
        return userid;
    }
}
