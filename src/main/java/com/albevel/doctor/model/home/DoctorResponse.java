/*
 * Pairs a DoctorInfo with a token string; the class has no constructor or setters, so both are set
 * only from outside it.
 */
package com.albevel.doctor.model.home;

import java.io.Serializable;

public class DoctorResponse implements Serializable{

    private DoctorInfo doctorinfo;
    private String token;

    public DoctorInfo getDoctorinfo() {
        return doctorinfo;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "DoctorResponse{" +
                "doctorinfo=" + doctorinfo +
                ", token='" + token + '\'' +
                '}';
    }
}
