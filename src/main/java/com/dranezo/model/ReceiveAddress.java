/*
 * Serializable holder of an id, name, phone, fullAddress, postCode and isDefault, each kept as a
 * String.
 */
package com.dranezo.model;

import java.io.Serializable;

public class ReceiveAddress implements Serializable {
    public String id;
    public String name;
    public String phone;
    public String fullAddress;
    public String postCode;
    public String isDefault;
}
