/*
 * Holds one carrier's ID, name and remark, all empty strings until set.
 */
package com.android.entity;

public class CysInfo {
	private String CYS_ID = "";//承运商编号
	private String CYS_MC = "";//承运商名称
	private String CYS_BZ = "";//备注
	public String getCYS_ID() {
		return CYS_ID;
	}
	public void setCYS_ID(String cYS_ID) {
		CYS_ID = cYS_ID;
	}
	public String getCYS_MC() {
		return CYS_MC;
	}
	public void setCYS_MC(String cYS_MC) {
		CYS_MC = cYS_MC;
	}
	public String getCYS_BZ() {
		return CYS_BZ;
	}
	public void setCYS_BZ(String cYS_BZ) {
		CYS_BZ = cYS_BZ;
	}
	/**
	 * Returns only the name, so anything that prints this object shows the carrier name rather
	 * than the ID.
	 */
	@Override
	public String toString() {
		return CYS_MC;
	}
	
}
