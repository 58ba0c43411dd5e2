package io.github.prototypez.service.oaid;

/**
 * Called with the oaid once the oaid SDK has one.
 */
public interface IOaidInitCallback {
    void OnOaidInited(String oaid);
}
