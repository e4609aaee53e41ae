/*
 * Serializable, read-only order record linking a name, sponsor and union doctor with status,
 * invite status text, creation time, session id, order id and a type code. The three public
 * constants name the type values that getType can be compared against. toString prints every field
 * for inspection.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class Order implements Serializable {

    private String name;
    /**
     * Like the other fields, set only reflectively since the class has no setters.
     */
    private int unionDoctorId;
    private String inviteStatusName;
    private int status;
    private String createTime;
    private String sessionId;
    private int orderId;
    private int type;
    private int sponsorId;

    /**
     * Values for comparing against getType, for example type 2 matches ORDER_TYPE_TRANSFER.
     */
    public static final int ORDER_TYPE_CONSULT = 1;
    public static final int ORDER_TYPE_TRANSFER = 2;
    public static final int ORDER_TYPE_DIAGNOSE = 3;

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null name prints as name='null'.
        return "Order{" +
                "name='" + name + '\'' +
                ", unionDoctorId=" + unionDoctorId +
                ", inviteStatusName='" + inviteStatusName + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", sponsorId=" + sponsorId +
                '}';
    }

    public int getUnionDoctorId() {
        return unionDoctorId;
    }

    public int getType() {
        return type;
    }

    public int getSponsorId() {
        return sponsorId;
    }

    public String getName() {
        return name;
    }

    public String getInviteStatusName() {
        return inviteStatusName;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getOrderId() {
        return orderId;
    }
}
