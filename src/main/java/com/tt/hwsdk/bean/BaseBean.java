package com.tt.hwsdk.bean;

/**
 * The status and message that every server reply carries; status 0 is success.
 */
public class BaseBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }
}
