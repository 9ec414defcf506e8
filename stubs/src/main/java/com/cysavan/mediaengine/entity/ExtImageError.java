// Stand-in for the maker's watermark error codes (com.cysavan.mediaengine.entity.ExtImageError).
package com.cysavan.mediaengine.entity;

public enum ExtImageError {
    ExtImagePositionError(1),
    ExtImageSizeError(2),
    ExtImageResourceError(3);

    private final int errorCode;

    ExtImageError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
