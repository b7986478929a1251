/*
 * Subscription-query response whose snake_case field names match JSON keys directly; data is an
 * int, times are strings.
 */
package com.cyvatix.pymanager;

public class PYSubscribeQueryModel {
    public boolean success;
    public int data;
    public String from_time;
    public String to_time;
    public String product_name;
    public String today_time;
}
