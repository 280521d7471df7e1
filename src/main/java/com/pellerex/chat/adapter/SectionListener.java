package com.pellerex.chat.adapter;

/**
 * What AmazingAdapter.setSectionListener takes; AmazingListView passes itself. It declares no
 * methods, so implementing it adds no behaviour.
 */
public interface SectionListener {

}
