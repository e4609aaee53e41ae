/*
 * Serializable, read-only patient record with identifiers, sex, age, name, mobile, creation time
 * and an appointment status code.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class Patient implements Serializable {
    /**
     * Values for comparing against getStatus: 0 means no appointment.
     */
    public final static int STATUS_NO_APPOINTMENT = 0;
    public final static int STATUS_HAS_APPOINTMENT = 1;//已预约

    /**
     * Sex is a raw int; this class defines no constants for it.
     */
    private int status, patientId, userId, sex, age;
    private String realName, mobile, createTime;

    public String getRealName() {
        return realName;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public int getStatus() {
        return status;
    }

    public int getPatientId() {
        return patientId;
    }

    public int getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
