/*
 * Reads name and number pairs from the phone contacts provider, and separately pulls the digits
 * out of spoken text to form a phone number.
 */
package com.zalneren.petalarm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.zalneren.petalarm.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人读取
 */
public class ContactInfoUtil {

	private Context mContext;

	public ContactInfoUtil(Context context) {
		mContext = context;
	}

	/**
	 * 读取手机联系人的姓名和号码
	 */
	public List<ContactInfo> getContactList() {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		ContentResolver cr = mContext.getContentResolver();
		// Each row of this table is one phone number, so a contact with two numbers gives two
		// ContactInfo entries with the same name.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		while (cursor.moveToNext()) {
			// Columns 0 and 1 follow the order of the projection above: name first, then number.
			String name = cursor.getString(0);
			String number = cursor.getString(1);
			LogHelper.d("contact", "name = " + name + " , number = " + number);
			list.add(new ContactInfo(name, number));
		}
		cursor.close();
		return list;
	}

	/**
	 * 取出文字里说的电话号码（所有数字），没有数字时返回""
	 */
	public static String checkNum(String text) {
		StringBuilder number = new StringBuilder();
		// Keeps ASCII digits only, in their order; "打给138 0013" gives "1380013", and Chinese
		// numerals are dropped.
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= '0' && ch <= '9') {
				number.append(ch);
			}
		}
		return number.toString();
	}
}
