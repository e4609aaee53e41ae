/*
 * Mutable payload held by SendMsg, NotifyMsg and SessionMessage. It carries a biz_type code,
 * doctor id and name, sponsor id, order id and an image ratio. Objects are built empty or with
 * three ids, then filled through setters.
 */
package com.albevel.doctor.model.im;

import java.io.Serializable;

public class CustomMsg implements Serializable{

    private int biz_type;
    private int doctor_id;
    private String doctor_name;
    private int sponsor_id;
    private int order_id;
    private float img_ratio;

    /**
     * No-argument form leaves every int at 0, doctor_name null and img_ratio 0.0.
     */
    public CustomMsg(){

    }

    /**
     * doctor_id, doctor_name and img_ratio are not set here and keep their defaults until a setter
     * runs.
     */
    public CustomMsg(int biz_type, int sponsor_id, int order_id) {
        this.biz_type = biz_type;
        this.sponsor_id = sponsor_id;
        this.order_id = order_id;
    }

    /**
     * Prints every field except img_ratio.
     */
    @Override
    public String toString() {
        return "CustomMsg{" +
                "biz_type=" + biz_type +
                ", doctor_id=" + doctor_id +
                ", doctor_name='" + doctor_name + '\'' +
                ", sponsor_id=" + sponsor_id +
                ", order_id=" + order_id +
                '}';
    }

    public int getBiz_type() {
        return biz_type;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setBiz_type(int biz_type) {
        this.biz_type = biz_type;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public int getSponsor_id() {
        return sponsor_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setSponsor_id(int sponsor_id) {
        this.sponsor_id = sponsor_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setImg_ratio(float img_ratio) {
        this.img_ratio = img_ratio;
    }
}
