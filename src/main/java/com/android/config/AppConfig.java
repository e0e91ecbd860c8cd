/*
 * Single process-wide holder for three RetValue results: the login value, the carrier command set
 * and the full carrier list. Callers set each one and read it back elsewhere, and each stays null
 * until its setter runs. getInstance creates the instance lazily on first call.
 */
package com.android.config;

import com.android.entity.RetValue;

public class AppConfig {

	private static AppConfig instance;
	// 登录信息值
	private RetValue loginValue;
	// 获取的承运商有哪些命令集合
	private RetValue carryValue;
	// 获取的所有的承运商
	private RetValue cysList;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			synchronized (AppConfig.class) {
				// Checked again inside the lock so two threads that both passed the first check do
				// not each create an instance.
				if (instance == null) {
					instance = new AppConfig();
				}
			}
		}
		return instance;
	}

	public RetValue getLoginValue() {
		return loginValue;
	}

	public void setLoginValue(RetValue loginValue) {
		this.loginValue = loginValue;
	}



	public RetValue getCarryValue() {
		return carryValue;
	}

	public void setCarryValue(RetValue carryValue) {
		this.carryValue = carryValue;
	}

	public RetValue getCysList() {
		return cysList;
	}

	public void setCysList(RetValue cysList) {
		this.cysList = cysList;
	}

}
