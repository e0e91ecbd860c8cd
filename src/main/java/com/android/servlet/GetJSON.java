/*
 * Turns the JSON array strings of CYS and CMD records into CysInfo and CmdInfo lists and stores
 * each list on AppConfig's login value, replacing the list held before.
 */
package com.android.servlet;

import com.android.config.AppConfig;
import com.android.entity.CmdInfo;
import com.android.entity.CysInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the carrier and command arrays saved at login and sets them on the login value.
 */
public class GetJSON {

	public void resultCYSJson(String cysArray) {
		List<CysInfo> list = new ArrayList<CysInfo>();
		try {
			JSONArray array = new JSONArray(cysArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				CysInfo info = new CysInfo();
				// optString returns "" for a missing key, so a record lacking a field is still
				// added, with that field empty.
				info.setCYS_ID(item.optString("CYS_ID"));
				info.setCYS_MC(item.optString("CYS_MC"));
				info.setCYS_BZ(item.optString("CYS_BZ"));
				list.add(info);
			}
		} catch (JSONException e) {
		}
		// This runs even after a JSONException. The stored list then holds the records read before
		// the bad entry, or is empty when the string is not an array at all.
		AppConfig.getInstance().getLoginValue().setCysList(list);
	}

	public void resultCMDJson(String cmdArray) {
		List<CmdInfo> list = new ArrayList<CmdInfo>();
		try {
			JSONArray array = new JSONArray(cmdArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				CmdInfo info = new CmdInfo();
				info.setCMD_ID(item.optString("CMD_ID"));
				info.setCMD_MC(item.optString("CMD_MC"));
				list.add(info);
			}
		} catch (JSONException e) {
		}
		AppConfig.getInstance().getLoginValue().setCmdList(list);
	}
}
