/*
 * Read-only consultation state: a limit, a status code, a flag with a message, and a remaining
 * count and time. With no setters or constructor, the fields are only filled by reflection.
 */
package com.midavia.ehospital.data.model.chat;

public class ConsultInfo {

    private int limitUser;
    private int consultStatus;
    private boolean flag;
    private String msg;
    private int residue;
    private String residueTime;

    public int getLimitUser() {
        return limitUser;
    }

    public int getConsultStatus() {
        return consultStatus;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public int getResidue() {
        return residue;
    }

    public String getResidueTime() {
        return residueTime;
    }
}
