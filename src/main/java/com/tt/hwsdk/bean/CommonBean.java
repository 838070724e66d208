package com.tt.hwsdk.bean;

/**
 * A reply with no more than status and message.
 */
public class CommonBean extends BaseBean {
}
