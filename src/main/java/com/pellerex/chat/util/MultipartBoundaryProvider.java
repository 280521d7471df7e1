package com.pellerex.chat.util;

final class MultipartBoundaryProvider implements BoundaryFactory {

}
