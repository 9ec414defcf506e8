// Stand-in for the maker's external video source type (com.cysavan.mediaengine.engines.IVideoSource).
package com.cysavan.mediaengine.engines;

public interface IVideoSource {
}
