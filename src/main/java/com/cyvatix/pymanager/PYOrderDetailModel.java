/*
 * Order-detail response with a success flag, a numeric status and two string payloads.
 */
package com.cyvatix.pymanager;

public class PYOrderDetailModel {
    public boolean success;
    public int status;
    public String productinfo;
    public String data;
}
