// Stand-in for ShareSDK's OnekeyShare panel (not served by any registry): records what it was
// asked to share (readable by tests via getLastShared) and shows a short "分享" toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

    private static volatile OnekeyShare lastShared;

    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        lastShared = this;
        if (context != null) {
            Toast.makeText(context, "分享", Toast.LENGTH_SHORT).show();
        }
    }

    /** For tests: the last OnekeyShare shown, or null. */
    public static OnekeyShare getLastShared() {
        return lastShared;
    }

    /** For tests: forget the last share. */
    public static void clearLastShared() {
        lastShared = null;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
