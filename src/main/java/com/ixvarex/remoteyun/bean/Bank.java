package com.ixvarex.remoteyun.bean;

/**
 * 支付页的银行（本地列表，不解析）。
 */
public class Bank {

	int bank_logo;// 图标资源Id
	String bank_name;// 银行名称

	public int getBank_logo() {
		return bank_logo;
	}

	public void setBank_logo(int bank_logo) {
		this.bank_logo = bank_logo;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
}
