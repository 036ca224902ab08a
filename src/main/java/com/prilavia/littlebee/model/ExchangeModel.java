/*
 * Serializable coupon record that holds its amount, name, money type code and creation time as
 * plain public fields.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

/**
 * Class describe: 优惠券信息
 */
public class ExchangeModel implements Serializable {
    public double couponMoney;
    public String couponName;
    public int moneyType;  //0代表全部可用，1代表保费券减免保费，2代表服务券减免服务费
    public long createTime;
}
