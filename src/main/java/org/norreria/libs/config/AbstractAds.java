package org.norreria.libs.config;

import com.badlogic.gdx.utils.Array;

/**
 * The game's own ads: each has an image for the more games screen, a banner and a url.
 */
public abstract class AbstractAds {

    public static class Ad {
        public final String image;
        public final String banner;
        public final String url;

        public Ad(String image, String banner, String url) {
            this.image = image;
            this.banner = banner;
            this.url = url;
        }
    }

    public abstract Array<Ad> getAll();

    public String getUrl(Ad ad) {
        return ad.url;
    }

    public String getImage(int index) {
        return getAll().get(index).image;
    }

    public String getBanner(int index) {
        return getAll().get(index).banner;
    }
}
