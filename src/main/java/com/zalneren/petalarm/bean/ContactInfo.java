/*
 * Holds one contact's display name and phone number, filled by ContactInfoUtil.getContactList from
 * the phone's contacts.
 */
package com.zalneren.petalarm.bean;

/**
 * 联系人
 */
public class ContactInfo {

	private String contactName;// 姓名
	private String userNumber;// 电话号码

	public ContactInfo(String contactName, String userNumber) {
		super();
		this.contactName = contactName;
		this.userNumber = userNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public String getUserNumber() {
		return userNumber;
	}

}
