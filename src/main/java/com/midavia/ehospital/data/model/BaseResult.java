package com.midavia.ehospital.data.model;

import java.io.Serializable;

/** Envelope of every server answer: 200 ok, 204 nothing found, other codes carry msg. */
public class BaseResult<T> implements Serializable {

    private int code;
    private String msg;
    private T data;
    private String token;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getToken() {
        return token;
    }
}
