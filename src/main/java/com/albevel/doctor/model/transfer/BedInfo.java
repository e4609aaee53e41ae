/*
 * Immutable serializable value holding hospital, department, bed number, date and time as strings.
 * All five are set once by the constructor.
 */
package com.albevel.doctor.model.transfer;

import java.io.Serializable;

public class BedInfo implements Serializable {

    private String hospital; // 医院
    private String dept; // 科室
    private String bedNo; // 床号
    private String date; // 日期
    private String time; // 时间

    /**
     * Arguments are stored exactly as given. Nulls and unparsed date or time text are not checked.
     */
    public BedInfo(String hospital, String dept, String bedNo, String date, String time) {
        this.hospital = hospital;
        this.dept = dept;
        this.bedNo = bedNo;
        this.date = date;
        this.time = time;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
