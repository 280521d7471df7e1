package com.pellerex.chat.adapter;

/**
 * Declares no methods, so implementing it adds no behaviour; it only tags a type.
 */
public interface FriendListMarker {

}
