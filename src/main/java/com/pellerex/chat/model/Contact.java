/*
 * Mutable holder for one row on the add-contacts list; ContactAddCallback and
 * ContactRemoveCallback change its status, and the list redraws from it.
 */
package com.pellerex.chat.model;

/**
 * An address-book entry or a matched user on the add-contacts screen; never stored.
 */
public class Contact {
	/**
	 * cid and nickname start empty, while name, phone and userId start null.
	 */
	public String cid = "";
	/** The address-book name. */
	public String name;
	public String phone;
	/** The server user id as a decimal string. */
	public String userId;
	/** The registered user's nickname. */
	public String nickname = "";
	/** The contact has an account on the server. */
	public boolean registered;
	/** 0 add, 1 added, 2 request running. */
	public int status;
	/** Ticked for the SMS invite. */
	public boolean selected;
}
