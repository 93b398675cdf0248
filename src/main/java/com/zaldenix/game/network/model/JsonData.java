/*
 * Mutable generic holder for a reply: a status code, a message, result text and a typed payload T.
 * All are set through setters after the no-argument constructor.
 */
package com.zaldenix.game.network.model;

/**
 * The reply envelope: {"code":..., "message":..., "result":..., "data":...}.
 */
public class JsonData<T> {

    private int code;
    private String message;
    private String result;
    /**
     * Because of erasure, T is known only to code that supplies the full generic type.
     */
    private T data;

    public JsonData() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
