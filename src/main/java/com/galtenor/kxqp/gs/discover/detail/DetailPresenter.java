package com.galtenor.kxqp.gs.discover.detail;

/**
 * The media detail page's presenter as the video overlay knows it: VideoController only holds the
 * one it is given (setPresenter) and calls none of its members.
 */
public class DetailPresenter {
}
