/*
 * Serializable, read-only doctor profile: numeric ids for the doctor, department and hospital plus
 * a status code, and display text for name, title, specialty, hospital, department, avatar and
 * city.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class Doctor implements Serializable {
    /**
     * With no constructor or setters, each field keeps its default of 0 or null unless filled
     * reflectively, such as by deserialization.
     */
    private int doctorId;
    private int deptId;
    private int hospitalId;
    /**
     * Raw status code; this class defines no constants for its values.
     */
    private int status;
    private String name;
    private String title;
    private String specialty;
    private String hospitalName;
    private String deptName;
    private String avatar;
    private String city;
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getCity() {
        return city;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getStatus() {
        return status;
    }
}
