package com.zaldenix.game.network.model;

import java.io.Serializable;

public class ChargeModel implements Serializable {
    private static final long serialVersionUID = -4518024870915432016L;

    /**
     * The charge as a JSON string (order_no, channel, credential).
     */
    private String charge;

    public ChargeModel() {
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
