/*
 * An image share that carries a link; it passes imageURL and url to the parent in the opposite
 * order from its own parameters.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * A share of a link, with its picture.
 */
public class MessageReqLink extends MessageReqImage {
    public MessageReqLink(String title, String content, String summary, String pos, String msgType, String url, String imageURL) {
        super(title, content, summary, pos, msgType, imageURL, url);
    }
}
