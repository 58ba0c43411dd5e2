package com.galtenor.kxqp.avds;

/**
 * Callback of the parallel ad strategies: the splash callback's action codes, keys and hooks.
 */
public class AvdParallelCallBack extends AvdSplashCallBackImp {
}
