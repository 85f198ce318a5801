/*
 * Factory contract whose createHolder returns a BannerHolder for a banner to use.
 */
package com.melrerex.ads.banner.holder;

public interface BannerHolderCreator<VH extends BannerHolder> {
    VH createHolder();
}
