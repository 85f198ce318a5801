package com.melrerex.base.bean;

public class ObnevelAndCIyoId {
	private int obnevelId;
	private long ciyoUserId;

	/**
	 * Argument order is ciyoUserId then obnevelId, the reverse of the field order. An int passed
	 * first still compiles as the long.
	 */
	public ObnevelAndCIyoId(long ciyoUserId, int obnevelId) {
		this.ciyoUserId = ciyoUserId;
		this.obnevelId = obnevelId;
	}

	public long getCiyoUserId() {
		return ciyoUserId;
	}

	public void setCiyoUserId(long ciyoUserId) {
		this.ciyoUserId = ciyoUserId;
	}

	public int getObnevelId() {
		return obnevelId;
	}

	public void setObnevelId(int obnevelId) {
		this.obnevelId = obnevelId;
	}
}
