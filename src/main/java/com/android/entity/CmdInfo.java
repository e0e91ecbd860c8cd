/*
 * Holds one command's ID and name, both empty strings until set.
 */
package com.android.entity;

public class CmdInfo {

	private String CMD_ID = "";
	private String CMD_MC = "";

	public String getCMD_ID() {
		return CMD_ID;
	}

	public void setCMD_ID(String cMD_ID) {
		CMD_ID = cMD_ID;
	}

	public String getCMD_MC() {
		return CMD_MC;
	}

	public void setCMD_MC(String cMD_MC) {
		CMD_MC = cMD_MC;
	}

}
