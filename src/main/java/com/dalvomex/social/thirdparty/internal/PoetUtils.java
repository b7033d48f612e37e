package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PoetUtils {

	public static void assertNotNull(Object value, String name) throws HermsException {
		if (value == null) {
			throw new HermsException(name + " must not be null.");
		}
	}

	// a missing array (the server found nothing) is an empty list
	public static ArrayList<String> convertJSONArrayToStringList(JSONArray jsonArray) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			list.add(jsonArray.getString(i));
		}
		return list;
	}

	/**
	 * Copies the stream, telling the callback the percentage done of the total (when known); a callback
	 * that answers false stops the copy with an IOException.
	 */
	public static void pipe(InputStream in, OutputStream out, long total, boolean closeOutput,
			ProgressCallback callback) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				done += len;
				if (callback != null && total > 0 && !callback.innerOnProgress((int) (done * 100 / total))) {
					throw new IOException("Cancelled.");
				}
			}
			out.flush();
		} finally {
			in.close();
			if (closeOutput) {
				out.close();
			}
		}
	}
}
