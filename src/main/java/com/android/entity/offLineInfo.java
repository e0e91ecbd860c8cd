/*
 * Holds one offline record: an int id plus carrier ID, waybill number, phone number and shelf
 * number strings, each starting empty. hashCode folds all five fields together, and toString
 * prints them for logging.
 */
package com.android.entity;

/**
 * 它是离线单个信息对象,并重写了相应方法
 */
public class offLineInfo {

	private int id;//编号
	
	private String CYS_ID = "";//承运商编号
	
	private String YDH = "";//运单号
	
	private String SJH = "";//手机号
	
	private String HJ_NO = "";//货架单号
	
	
	public String getCYS_ID() {
		return CYS_ID;
	}
	public void setCYS_ID(String cYS_ID) {
		CYS_ID = cYS_ID;
	}
	public String getYDH() {
		return YDH;
	}
	public void setYDH(String yDH) {
		YDH = yDH;
	}
	public String getSJH() {
		return SJH;
	}
	public void setSJH(String sJH) {
		SJH = sJH;
	}
	public String getHJ_NO() {
		return HJ_NO;
	}
	public void setHJ_NO(String hJ_NO) {
		HJ_NO = hJ_NO;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * 重写方法hashCode()
	 */
	@Override
	public int hashCode() {
		// Each field is folded in as result = 31 * result + fieldHash, with null counted as 0 and
		// id added last; int overflow simply wraps. Example: all strings empty (hash 0) and id 5
		// gives 31, 961, 29791, 923521, then 31 * 923521 + 5 = 28629156.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((CYS_ID == null) ? 0 : CYS_ID.hashCode());
		result = prime * result + ((HJ_NO == null) ? 0 : HJ_NO.hashCode());
		result = prime * result + ((SJH == null) ? 0 : SJH.hashCode());
		result = prime * result + ((YDH == null) ? 0 : YDH.hashCode());
		result = prime * result + id;
		return result;
	}
	/**
	 * 重写了toString()
	 */
	@Override
	public String toString() {
		// Lists all five fields in a fixed order, so two records can be compared by their printed
		// form.
		return "offLineInfo [id=" + id + ", CYS_ID=" + CYS_ID + ", YDH=" + YDH
				+ ", SJH=" + SJH + ", HJ_NO=" + HJ_NO + "]";
	}
	
}
