// Stand-in for the maker's framework class PzForm: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import android.widget.TextView;

/** Form checks. */
public class PzForm {

	/** True if any of the fields is missing or holds only blanks. */
	public static boolean hasEmptyField(TextView... fields) {
		for (TextView field : fields) {
			if (field == null || field.getText() == null || field.getText().toString().trim().length() == 0) {
				return true;
			}
		}
		return false;
	}
}
