// Stand-in for the UnionPay SDK's card-number input checker (com.unionpay.mobile.android.search), which no
// registry serves: it checks the card number typed into the no-card page.
package com.unionpay.mobile.android.search;

public class SearchPresenter {
    private String input = "";

    /** The check of what was typed: valid, or the message that tells what is wrong. */
    public static class SearchPresenterApi {
        public final String message;
        private final boolean valid;

        SearchPresenterApi(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }

        public boolean isValid() {
            return valid;
        }
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input.trim();
    }

    /** Drops the error state of an earlier check; the typed text stays. */
    public void reset() {
    }

    /** A card number is 13 to 19 digits. */
    public SearchPresenterApi getResult() {
        if (input.matches("\\d{13,19}")) {
            return new SearchPresenterApi(true, input);
        }
        return new SearchPresenterApi(false, "invalid card number");
    }
}
