/*
 * Serializable base for the network reply models, holding two status flags and a token that
 * subclasses such as ListJsonDataModel inherit; the fixed serialVersionUID lets stored instances
 * be read back without relying on a computed id.
 */
package com.zaldenix.game.network.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = -1187756892838577055L;
    private boolean isNull;
    private boolean isOk;
    private String token;

    public boolean getIsNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean getIsOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
