// Stand-in for the maker's media base class (com.cysavan.publiclib.video.media.BaseMedia).
package com.cysavan.publiclib.video.media;

public abstract class BaseMedia {
}
