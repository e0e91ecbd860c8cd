/*
 * Carries a response's values: user, unit and pickup IDs and names, a shelf number and relCode,
 * along with a carrier list and a command list. AppConfig keeps three instances of it, for login,
 * commands and carriers. String fields start as empty strings; both lists start null until set, so
 * callers reading them must allow for null.
 */
package com.android.entity;

import java.util.List;

public class RetValue {
	private String YH_ID = "";//用户编号
	private String YH_XM = "";//用户姓名
	private String DW_ID = "";//单位编号
	private String DW_MC = "";//单位名称
	private String KQ_ID = "";//快取编号
	private String KQ_MC = "";//快取名称
	private String relCode = "";
	public String getRelCode() {
		return relCode;
	}

	public void setRelCode(String relCode) {
		this.relCode = relCode;
	}

	private String KQ_WZMCD = "";//快取货架号
	
	// 承运商列表
	private List<CysInfo> cysList;
	// 命令列表
	private List<CmdInfo> cmdList;
	
	public String getYH_ID() {
		return YH_ID;
	}
	public void setYH_ID(String yH_ID) {
		YH_ID = yH_ID;
	}
	public String getYH_XM() {
		return YH_XM;
	}
	public void setYH_XM(String yH_XM) {
		YH_XM = yH_XM;
	}
	public String getDW_ID() {
		return DW_ID;
	}
	public void setDW_ID(String dW_ID) {
		DW_ID = dW_ID;
	}
	public String getDW_MC() {
		return DW_MC;
	}
	public void setDW_MC(String dW_MC) {
		DW_MC = dW_MC;
	}
	public String getKQ_ID() {
		return KQ_ID;
	}
	public void setKQ_ID(String kQ_ID) {
		KQ_ID = kQ_ID;
	}
	public String getKQ_MC() {
		return KQ_MC;
	}
	public void setKQ_MC(String kQ_MC) {
		KQ_MC = kQ_MC;
	}
	public String getKQ_WZMCD() {
		return KQ_WZMCD;
	}
	public void setKQ_WZMCD(String kQ_WZMCD) {
		KQ_WZMCD = kQ_WZMCD;
	}
	/**
	 * The stored list itself is returned, not a copy, so changes the caller makes are seen through
	 * this object.
	 */
	public List<CysInfo> getCysList() {
		return cysList;
	}
	public void setCysList(List<CysInfo> cysList) {
		this.cysList = cysList;
	}
	public List<CmdInfo> getCmdList() {
		return cmdList;
	}
	/**
	 * Stores the caller's list by reference; later edits to that list show up here.
	 */
	public void setCmdList(List<CmdInfo> cmdList) {
		this.cmdList = cmdList;
	}

}
