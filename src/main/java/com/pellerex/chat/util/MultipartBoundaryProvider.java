/*
 * Creates a fresh multipart boundary per call: a fixed prefix followed by a random UUID with its
 * dashes removed.
 */
package com.pellerex.chat.util;

import java.util.UUID;

final class MultipartBoundaryProvider implements BoundaryFactory {

	@Override
	public String newBoundary() {
		return "----PellerexChat" + UUID.randomUUID().toString().replace("-", "");
	}

}
