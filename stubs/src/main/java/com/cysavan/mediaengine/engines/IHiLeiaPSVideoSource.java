// Stand-in for the maker's shareable camera source type (com.cysavan.mediaengine.engines.IHiLeiaPSVideoSource).
package com.cysavan.mediaengine.engines;

public interface IHiLeiaPSVideoSource {
}
