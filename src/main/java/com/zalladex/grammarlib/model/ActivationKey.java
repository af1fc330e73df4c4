/*
 * Serializable value object for an activation key: the key string, product, seat, validity and
 * overuse counts, plus a hash that is set separately. Only isSchoolLicense has logic; it tests the
 * key's first three characters.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

public class ActivationKey implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private int products;
	private int seats;
	private int validTo;
	private int daysOveruse;
	private String hash;
	

	
	/**
	 * The constructor leaves hash null until setHash is called.
	 */
	public ActivationKey(String key, int products, int seats, int validTo, int daysOveruse) {
		this.key = key;
		this.products = products;
		this.seats = seats;
		this.validTo = validTo;
		this.daysOveruse = daysOveruse;
	}
	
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

    public boolean isSchoolLicense() {
        // Requires a non-null key of at least three characters, or substring throws. The
        // comparison is case-sensitive.
        return getKey().substring(0, 3).equals("SCH");
    }

}
