/*
 * Serializable set of vehicle registration fields, such as owner, plate number, VIN, engine number
 * and dates, all kept as strings.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class CarMsg implements Serializable {

    public String address;

    public String engineNo;

    public String issueDate;

    public String model;

    public String owner;

    public String plateNo;

    public String registerDate;

    public String useCharacter;

    public String vehicleType;

    public String vin;
}
