/*
 * Holds a device model and Android version pair. equals treats an argument whose version is "0" as
 * a wildcard that matches any version of the same model.
 */
package com.webank.mbank.ocr.tools;

/**
 * 描述: 手机型号描述类
 * 当androidVersion为0时，表示匹配所有安卓版本
 */
public class PhoneInfo {
    public String phoneModel;
    public String androidVersion;

    public PhoneInfo(String phoneModel, String androidVersion) {
        this.phoneModel = phoneModel;
        this.androidVersion = androidVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==null){
            return false;
        }
        //如果是同一个对象
        if (this == obj) {
        return true;
         }
        //判断是否同一类型
        if (obj.getClass() == PhoneInfo.class) {
            PhoneInfo otherPhoneInfo = (PhoneInfo) obj;
            // Only the argument's version is checked for "0", so {X,"9"}.equals({X,"0"}) is true
            // while {X,"0"}.equals({X,"9"}) is false.
            if (otherPhoneInfo.androidVersion.equals("0")){
                return  otherPhoneInfo.phoneModel.equals(phoneModel);
            }else {
                return otherPhoneInfo.phoneModel.equals(phoneModel) && otherPhoneInfo.androidVersion.equals(androidVersion);
            }

        }
        return false;
    }


    @Override
    public String toString() {
        return "Phone{" +
                "name='" + phoneModel + '\'' +
                ", androidVerison='" + androidVersion + '\'' +
                '}';
    }
}
