/*
 * Plain record for one configured ad unit; it has no constructor, so every field starts at the
 * Java default.
 */
package com.cyvatix.dmadvertisement.model;

public class DMAdUnit {
        //广告id
        public String unitId;
        //广告类型
        public int unitType;
        //广告名
        public String unitName;
        //是否启用
        public boolean isOpen;
        //复本量
        public int copyNumber;
        //appId
        public String appId;
}
