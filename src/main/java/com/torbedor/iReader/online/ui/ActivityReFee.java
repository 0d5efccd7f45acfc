package com.torbedor.iReader.online.ui;

/**
 * The payment page when a payment is made again (a recharge); it works as {@link ActivityFee}.
 */
public class ActivityReFee extends ActivityFee {
}
