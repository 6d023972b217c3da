// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.util), which is not served by any registry.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

/**
 * Reads the names of the phone's contacts, for upload as the "contact" lexicon.
 */
public class ContactManager {
	private static String lastNames;

	private Context context;
	private ContactListener listener;

	private ContactManager(Context context, ContactListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static ContactManager createManager(Context context, ContactListener listener) {
		return new ContactManager(context, listener);
	}

	/**
	 * Queries the contacts provider later on the main thread and reports the names, one a line, with
	 * whether they differ from the names reported last.
	 */
	public void asyncQueryAllContactsName() {
		// Names are reported once, on the main thread. The SDK runs the query off the main thread
		// and calls the listener again whenever the contacts change, but this stub never reports
		// again on its own.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				StringBuilder names = new StringBuilder();
				Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (names.length() > 0) {
							names.append("\n");
						}
						names.append(cursor.getString(0));
					}
					cursor.close();
				}
				String contactInfos = names.toString();
				boolean changeFlag = !contactInfos.equals(lastNames);
				lastNames = contactInfos;
				listener.onContactQueryFinish(contactInfos, changeFlag);
			}
		});
	}

	public interface ContactListener {
		void onContactQueryFinish(String contactInfos, boolean changeFlag);
	}
}
