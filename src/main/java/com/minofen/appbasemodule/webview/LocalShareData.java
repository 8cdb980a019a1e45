/*
 * Plain field holder for one share request. ShareDialog reads typeSet to choose its targets and
 * hands the whole object to WXShareUtil.
 */
package com.minofen.appbasemodule.webview;

/**
 * Description: 分享数据
 */
public class LocalShareData {
    public String url;
    public String title;
    public String desc;
    public String imageUrl;
    public String iconUrl;
    public String webPageUrl;
    public String path;
    public String shareType;
    public String callback;
    public int[] typeSet;
}
