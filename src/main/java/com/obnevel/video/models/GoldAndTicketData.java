/*
 * Holds two int balances, gold and ticket, which stay 0 until assigned.
 */
package com.obnevel.video.models;

public class GoldAndTicketData {
	public int gold;
	public int ticket;
}
