/*
 * Sends one JPEG and six form fields to url as multipart/form-data in a single POST. It reuses
 * HttpGetPost.open for the timeouts and HttpGetPost.read for the reply, and imgReltHandle then
 * reduces that reply to "true" or "false". Each part opens with "--" plus the boundary, and the
 * body closes with the boundary followed by "--".
 */
package com.android.servlet;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one signed-off photo as a multipart POST.
 */
public class uploadUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * Sends the station, clerk and device fields with the file. Returns the reply text, or ""
	 * when the upload failed.
	 */
	public String uploadFile(String DW_ID, String KQ_ID, String YH_ID, String SN,
			String path, String name, String ts, String key, String url) {
		// A random UUID makes the boundary unlikely to occur inside the file bytes or the field
		// values.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = HttpGetPost.open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			String[][] fields = { { "DW_ID", DW_ID }, { "KQ_ID", KQ_ID }, { "YH_ID", YH_ID },
					{ "SN", SN }, { "ts", ts }, { "key", key } };
			// Fields are written in the fixed order above; a null value is written as the text
			// "null" by string concatenation.
			for (String[] field : fields) {
				out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\""
						+ field[0] + "\"" + LINE_END + LINE_END + field[1] + LINE_END).getBytes("UTF-8"));
			}
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\""
					+ LINE_END + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(path);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The leading CRLF belongs to the closing delimiter, so the file part's data ends
			// exactly at the file's last byte.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();
			return HttpGetPost.read(conn);
		} catch (IOException e) {
			// Any I/O failure, including no file at path, yields "". imgReltHandle maps that to
			// "false", because "" is not valid JSON.
			return "";
		}
	}

	/**
	 * "true" when the reply says success, else "false".
	 */
	public String imgReltHandle(String relString) {
		try {
			// optString gives "true" for both the string "true" and the boolean true, and "" for a
			// missing key, so only those two values count as success.
			return "true".equals(new JSONObject(relString).optString("success")) ? "true" : "false";
		} catch (JSONException e) {
			return "false";
		}
	}
}
