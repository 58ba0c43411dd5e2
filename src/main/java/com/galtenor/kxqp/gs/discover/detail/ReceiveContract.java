package com.galtenor.kxqp.gs.discover.detail;

/**
 * The native body of a media item as DetailPresenter hands it to RecommendDetailFragment.addContentBlocks.
 */
public class ReceiveContract {

    /** One block of the body: its element name ("p" text, "img" or "video" URL) and its text or URL. */
    public static class ReceivePresenter {
        public final String type;
        public final String value;

        public ReceivePresenter(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
