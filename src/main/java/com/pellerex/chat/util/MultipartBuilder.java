/*
 * Builds an HttpMime multipart entity in browser-compatible mode with UTF-8 text, taking the
 * boundary from the given factory each time an entity is made.
 */
package com.pellerex.chat.util;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * The multipart/form-data body of an upload, with the boundary of the given factory.
 */
@SuppressWarnings("deprecation")
final class MultipartBuilder extends MultipartEntity {

	MultipartBuilder(BoundaryFactory factory) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, factory.newBoundary(), Charset.forName("UTF-8"));
	}

}
