package com.android.push.core

/**
 * What a push registration listens for: shown notifications, pass-through messages, or both.
 */
enum class PushType {
    Notification,
    PassThrough,
    All
}
