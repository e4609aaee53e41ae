/*
 * Serializable, read-only record of a transfer order. It holds the source and target hospital,
 * department and doctor, patient details, bed number, transfer date, remarks and a status code. No
 * constructor or setter assigns the fields. The status constants are given for comparing against
 * transferStatus, which the class itself only returns.
 */
package com.albevel.doctor.model.transfer;

import java.io.Serializable;

public class TransferOrderDetail implements Serializable {

    /**
     * Apart from 0 for unknown, each value doubles the one before (1, 2, 4, 8, 16, 32), so every
     * stage has its own bit. Values could therefore be combined with OR and tested with AND; for
     * example, 2 | 4 gives 6, and 6 & 4 gives 4. Nothing in this class combines or tests them.
     */
    public static final int STATUS_UNKNOW = 0;
    public static final int STATUS_NO_ARRANGE = 1;
    public static final int STATUS_ARRANGED = 2;
    public static final int STATUS_NOTIFIED = 4;
    public static final int STATUS_CHOOSE_AMBULANCE = 8;
    public static final int STATUS_USER_CONFIRM = 16;
    public static final int STATUS_USER_EVALUATE = 32;

    private String title; // 标题
    private String orderNo;
    private String patientName;
    private String checkRemark; // 审核备注
    private String sex;
    /**
     * Age, like sex and mobile, is kept as text and is not parsed.
     */
    private String age;
    private String mobile;
    private String toHospital;
    private String toDept;
    private String toDoctor;
    private String bedNumber; // 床号
    private String transferDate; // 转诊日期
    private String fromHospital;
    private String fromDept;
    private String fromDoctor;
    private int transferStatus; // 订单状态，取值定义为STATUS_XXXX
    private String ambulanceRemark; // 救护车备注

    public String getTitle() {
        return title;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToHospital() {
        return toHospital;
    }

    public String getToDept() {
        return toDept;
    }

    public String getToDoctor() {
        return toDoctor;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public String getFromHospital() {
        return fromHospital;
    }

    public String getFromDept() {
        return fromDept;
    }

    public String getFromDoctor() {
        return fromDoctor;
    }

    /**
     * Returns the raw int without mapping it to any of the constants.
     */
    public int getTransferStatus() {
        return transferStatus;
    }

    public String getAmbulanceRemark() {
        return ambulanceRemark;
    }
}
