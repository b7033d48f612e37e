package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the Aliyun one-key login SDK's check of the device.
 */
public class InitResult {
}
