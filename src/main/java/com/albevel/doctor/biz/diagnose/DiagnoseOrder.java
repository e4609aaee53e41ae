/*
 * Holds one diagnosis order: the patient, the referring and receiving doctor, department and
 * hospital, the attending date and status, and the order number. All fields are private with
 * getters only. No setter or constructor in this class assigns them.
 */
package com.albevel.doctor.biz.diagnose;

import java.io.Serializable;

/**
 * Serializable lets an instance travel as an Intent or Bundle extra.
 */
public class DiagnoseOrder implements Serializable {

    private String patientName;
    private String orderNo;
    private String attendingDate;
    private String sex;
    private String fromDept;
    private String mobile;
    private String toDoctor;
    private String title;
    private String toDept;
    /**
     * attendingStatus and age are primitives, so they read 0 when never assigned, while the String
     * fields read null.
     */
    private int attendingStatus;
    private String fromDoctor;
    private String fromHospital;
    private String toHospital;
    private int age;

    public String getPatientName() {
        return patientName;
    }

    public String getToHospital() {
        return toHospital;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSex() {
        return sex;
    }

    public String getFromDept() {
        return fromDept;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToDoctor() {
        return toDoctor;
    }

    public String getTitle() {
        return title;
    }

    public String getToDept() {
        return toDept;
    }

    public int getAttendingStatus() {
        return attendingStatus;
    }

    public String getFromDoctor() {
        return fromDoctor;
    }

    public String getFromHospital() {
        return fromHospital;
    }

    public String getAttendingDate() {
        return attendingDate;
    }

    public int getAge() {
        return age;
    }


}
