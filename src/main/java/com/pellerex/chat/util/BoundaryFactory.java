/*
 * Package-private, so only code in the util package can supply boundaries.
 */
package com.pellerex.chat.util;

/**
 * Makes the boundary that separates the parts of a multipart body.
 */
interface BoundaryFactory {
	String newBoundary();
}
