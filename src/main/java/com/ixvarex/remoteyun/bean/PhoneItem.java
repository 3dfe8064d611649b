/*
 * Holds one phone number string with a plain getter and setter.
 */
package com.ixvarex.remoteyun.bean;

public class PhoneItem {
	String phone;
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
