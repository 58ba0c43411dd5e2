package io.github.prototypez.service.douyinchannelsdk;

/**
 * Router of the DouYin channel SDK module; no implementation is registered.
 */
public interface IDouYinChannelSdk {
}
