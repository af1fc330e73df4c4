/*
 * Holds the fields of a product activation reply next to the inherited error code and message.
 * Plain getters and setters expose them with no checks or conversion.
 */
package com.zalladex.grammarlib.net.msg;

public class ProductActivateResponse extends AbstractResponse {

    protected String key;
    protected int products;
    protected int seats;
    /**
     * validTo, daysOveruse and isSchool are kept as the raw ints given to the setters. isSchool is
     * not a boolean, so callers must decide which values count as set.
     */
    protected int validTo;
    protected int daysOveruse;
    protected String hash;
    protected int isSchool;

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public int getProducts() {
        return products;
    }

    public void setProducts(int products) {
        this.products = products;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public int getValidTo() {
        return validTo;
    }

    public void setValidTo(int validTo) {
        this.validTo = validTo;
    }

    public int getDaysOveruse() {
        return daysOveruse;
    }

    public void setDaysOveruse(int daysOveruse) {
        this.daysOveruse = daysOveruse;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getIsSchool() {
        return isSchool;
    }

    public void setIsSchool(int isSchool) {
        this.isSchool = isSchool;
    }
}
