/*
 * Wrapper holding one Order under the field orderinfo, exposed read-only.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private Order orderinfo;

    public Order getOrderinfo() {
        return orderinfo;
    }
}
