// Stand-in for the maker's Retrofit domain holder (com.cysavan.publiclib.urlmanager.RetrofitUrlManager):
// keeps the global domain that the SDK's net layer reads before each request.
package com.cysavan.publiclib.urlmanager;

public final class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private volatile String globalDomain;

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public void setGlobalDomain(String url) {
        globalDomain = url;
    }

    public String getGlobalDomain() {
        return globalDomain;
    }
}
