/*
 * Holds a WXconfig plus two fixed values, a friends flag and an upload state code; update then
 * fills the inherited fields from another WXconfig.
 */
package com.galtenor.kxqp.bean

data class ConnectWxAssistantConfig(val isWxFriends: Boolean, val uploadStateCode: Int) : WXconfig() {

    /**
     * Copies nineteen inherited fields from config onto this object; isWxFriends and
     * uploadStateCode keep their constructed values.
     */
    fun update(config: WXconfig) {
        this.appid = config.appid
        this.deeplink = config.deeplink
        this.icon = config.icon
        this.type = config.type
        this.day = config.day
        this.hide = config.hide
        this.qrcode = config.qrcode
        this.title = config.title
        this.desc = config.desc
        this.jumpH5 = config.jumpH5
        this.jumpType = config.jumpType
        this.popupTitle = config.popupTitle
        this.popupTitleAdd = config.popupTitleAdd
        this.popupContent = config.popupContent
        this.popupContentAdd = config.popupContentAdd
        this.popupCancel = config.popupCancel
        this.popupCancelAdd = config.popupCancelAdd
        this.popupConfirm = config.popupConfirm
        this.popupConfirmAdd = config.popupConfirmAdd
    }

    /**
     * equals and hashCode still compare only the two constructor values, so objects with different
     * copied fields can be equal; the inherited text is appended from super.toString().
     */
    override fun toString(): String {
        return "ConnectWxAssistantConfig(isWxFriends=$isWxFriends, uploadStateCode=$uploadStateCode)${super.toString()}"
    }
}
