/*
 * Wraps a BedInfo so it can be posted on the EventBus after a transfer submission succeeds.
 */
package com.albevel.doctor.biz.transfer;

import com.albevel.doctor.model.transfer.BedInfo;

public class BedInfoEvent {

    private BedInfo bedInfo;

    public BedInfoEvent(BedInfo bedInfo) {
        this.bedInfo = bedInfo;
    }

    public BedInfo getBedInfo() {
        return bedInfo;
    }
}
