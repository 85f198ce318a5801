/*
 * Holds a single charge record: a transaction id, a coin amount, a total fee and a pay time. The
 * coin amount and the fee are kept as strings, so callers must parse them. pay_time is a raw long
 * whose unit is not fixed here.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

public class ChargeRecordInfo {

	/**
	 * Gson fills this from the JSON key id, not from transaction_id.
	 */
	@SerializedName("id")
	private String transaction_id;

	private String ciyo_coin;

	private String total_fee;

	private long pay_time;

	public String getTransaction_id() {
		return transaction_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getCiyo_coin() {
		return ciyo_coin;
	}

	public void setCiyo_coin(String ciyo_coin) {
		this.ciyo_coin = ciyo_coin;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public long getPay_time() {
		return pay_time;
	}

	public void setPay_time(long pay_time) {
		this.pay_time = pay_time;
	}
}
