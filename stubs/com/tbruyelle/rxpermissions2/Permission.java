/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.Permission): the answer for one
 * permission name, as RxPermissions.requestEach emits it.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
