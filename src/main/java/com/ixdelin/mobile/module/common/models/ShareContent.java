/*
 * Carries one share request from the code that builds it to the code that performs it: a Builder
 * fills the package-private fields and the getters read them back. Each poster mode is set as a
 * group: productPoster turns shareImage on together with price, points and earning, and
 * memberPoster turns shareMember on with its QR bitmap. The two flags are independent of each
 * other. With neither set, the content is a plain page share of title, description, link and
 * picture.
 */
package com.ixdelin.mobile.module.common.models;

import android.graphics.Bitmap;

/**
 * What to share: the page (title, description, link, picture) and how: as a product poster (shareImage,
 * with price and points), a member poster (shareMember, with its QR code), to the circle, by copying the
 * link, or to a mini program page.
 */
public class ShareContent {
    /**
     * Package-private with no setters, so outside this package these fields can be set only
     * through the Builder.
     */
    String title;
    String desc;
    String shareUrl;
    String picUrl;
    String imagePath;
    int imageRes;
    long earning;
    boolean shareImage;
    boolean shareMember;
    long price;
    long integral;
    Bitmap shareQrCode;
    String miniProgramPath;
    boolean circleShare;
    int circleShareType;
    /**
     * Starts non-null, so getCircleShareId gives a string rather than null for content that never
     * assigned it.
     */
    String circleShareId = "";
    boolean copyToShare;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImageRes() {
        return imageRes;
    }

    public long getEarning() {
        return earning;
    }

    public boolean isShareImage() {
        return shareImage;
    }

    public boolean isShareMember() {
        return shareMember;
    }

    public long getPrice() {
        return price;
    }

    public long getIntegral() {
        return integral;
    }

    public Bitmap getShareQrCode() {
        return shareQrCode;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public boolean isCircleShare() {
        return circleShare;
    }

    public int getCircleShareType() {
        return circleShareType;
    }

    public String getCircleShareId() {
        return circleShareId;
    }

    public boolean isCopyToShare() {
        return copyToShare;
    }

    public static class Builder {
        /**
         * The builder wraps a single ShareContent made up front, and every builder method writes
         * straight into it.
         */
        private final ShareContent content = new ShareContent();

        public Builder title(String title) {
            content.title = title;
            return this;
        }

        public Builder desc(String desc) {
            content.desc = desc;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            content.shareUrl = shareUrl;
            return this;
        }

        public Builder picUrl(String picUrl) {
            content.picUrl = picUrl;
            return this;
        }

        /**
         * One call sets the poster flag and its three numbers together, so a product poster is
         * never flagged without them.
         */
        public Builder productPoster(long price, long integral, long earning) {
            content.shareImage = true;
            content.price = price;
            content.integral = integral;
            content.earning = earning;
            return this;
        }

        public Builder memberPoster(Bitmap qrCode) {
            content.shareMember = true;
            content.shareQrCode = qrCode;
            return this;
        }

        public Builder miniProgramPath(String path) {
            content.miniProgramPath = path;
            return this;
        }

        public Builder circleShare(boolean circleShare) {
            content.circleShare = circleShare;
            return this;
        }

        public Builder copyToShare(boolean copyToShare) {
            content.copyToShare = copyToShare;
            return this;
        }

        /**
         * Returns the same instance each time, not a copy, so builder calls made after build still
         * change the content already handed out.
         */
        public ShareContent build() {
            return content;
        }
    }
}
