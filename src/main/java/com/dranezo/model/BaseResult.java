/*
 * Serializable base whose code, msg and AppToken fields the order and user results inherit.
 */
package com.dranezo.model;

import java.io.Serializable;

public class BaseResult implements Serializable {
    public String code;
    public String msg;
    public String AppToken;
}
