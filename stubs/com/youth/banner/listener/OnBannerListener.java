// Stand-in for the youth Banner 1.4 library's OnBannerListener (not served by any registry).
package com.youth.banner.listener;

public interface OnBannerListener {
    /** The user tapped the image at {@code position} of the list given to setImages. */
    void OnBannerClick(int position);
}
