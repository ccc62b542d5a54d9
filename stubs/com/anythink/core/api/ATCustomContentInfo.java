// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATCustomContentInfo): one item of a content review, a string or a number.
package com.anythink.core.api;

public class ATCustomContentInfo {
    final String contentString;
    final double contentDouble;

    public ATCustomContentInfo(String content, Object extra) {
        this.contentString = content;
        this.contentDouble = 0;
    }

    public ATCustomContentInfo(double content, Object extra) {
        this.contentString = null;
        this.contentDouble = content;
    }

    public double getCustomContentDouble() { return contentDouble; }
}
