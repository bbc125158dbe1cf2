/*
 * Plain answer with a text code, a message and a text data payload, all read-only strings.
 */
package com.midavia.ehospital.data.model.me;

public class QrCodeResponse {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
