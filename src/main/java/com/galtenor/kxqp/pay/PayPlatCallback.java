package com.galtenor.kxqp.pay;

/**
 * The callback that the virtual-space engine hands in with a game's third-party payment request
 * (GameJNI.requestPay). The engine, a host program that is not part of this build, implements it;
 * the app only passes it on with the request.
 */
public interface PayPlatCallback {
}
