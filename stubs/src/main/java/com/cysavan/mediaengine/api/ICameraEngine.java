// Stand-in for the maker's camera engine type (com.cysavan.mediaengine.api.ICameraEngine).
package com.cysavan.mediaengine.api;

public interface ICameraEngine {
    boolean inUse();
}
