/*
 * Holds one kitchen ticket: id, date, time, service, customer address and contact fields, name,
 * gateCode, notes, the printer's IPAddress and its PrintItem list; every field is public and
 * starts null.
 */
package cordova.plugin.hello_world;

import java.util.List;

public class KitchenPrintData {
    public String id;
    public String date;
    public String time;
    public String service;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String country;
    public String emailId;
    public String phoneNumber;
    public String zipCode;
    public List<PrintItem> printItems = null;
    public String name;
    public String gateCode;
    public String IPAddress;
    public String notes;
}
