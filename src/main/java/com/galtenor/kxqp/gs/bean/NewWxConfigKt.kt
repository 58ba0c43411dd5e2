/*
 * Declares package-level String constants whose values are short identifiers, grouped by the
 * screen or feature their names and comments point to. Because they are const val, each value is
 * inlined into callers when they are compiled. Changing a value therefore needs those callers
 * recompiled.
 */
package com.galtenor.kxqp.gs.bean

/**
 * The values startbar1 and startbar1_addgroup share a prefix but stay distinct strings. An exact
 * comparison, like the one in findNewWxConfig, never mixes them up.
 */
const val WX_START_BAR_GROUP = "startbar1_addgroup"
const val WX_START_BAR_VIP = "startbar1_VIP"
const val WX_START_BAR_GUIDE = "startbar1_guide"

const val WX_GAME_DETAIL_GROUP = "gamedetail_group"

const val WX_AFTER_BOUGHT_VIP = "vipbought"

const val WX_EXIT_GAME = "end_game"

const val WX_LAUNCHER_BAR = "launch_bar"

const val WX_SUBSCRIBE_FIX = "subscribe_fixmsg"

const val WX_GP_SUBSCRIBE = "gp_reservation"

const val WX_OP_SUBSCRIBE = "op_reservation"

/**
 * The two coupon keys differ only by their trailing digit, so each must be kept as is.
 */
const val WX_NOT_BUY_VIP_COUPON_V1 = "VIP90OFF1"

const val WX_NOT_BUY_VIP_COUPON_V2 = "VIP90OFF2"

const val WX_ABOUT_US = "aboutus"

const val WX_REGISTRATION = "registration"

const val WX_BANNER = "banner"

const val WX_GAME_STORE = "gamestore"

const val WX_START_BAR_1 = "startbar1"
const val WX_START_BAR_2 = "startbar2"
const val WX_START_BAR_3 = "startbar3"
const val WX_DOWNLOAD_BUTTON = "siyu_download_qrcode"

const val WX_BEGINNER = "identification"
const val WX_SPECIAL_GAME_CUSTOMER = "identification_CS"

const val WX_TEAM_UP = "identification_addgroup"

//个人中心-0元领取会员
const val WX_PERSONAL_LIMIT_TIME_GIFT = "personal_page"

//详情页客服
const val WX_GAME_DETAIL_CUSTOMER = "siyu_customer"
const val WX_DOWNLOAD_WAIT_GROUP = "download_waiting"

//游戏公告入口的key
const val WX_GAME_CUSTOMER_ENTRANCE_1 = "op_customer_functionq"
const val WX_GAME_CUSTOMER_ENTRANCE_2 = "op_customer_accelerationq"
const val WX_GAME_CUSTOMER_ENTRANCE_3 = "op_customer_gameq"
const val WX_GAME_CUSTOMER_ENTRANCE_4 = "op_customer_otherq"

const val WX_DETAIL_CDK = "detail_gamecdk"

//企业微信appid
const val WX_USER_CORP_ID1 = "YOUR_CORP_ID_1"
const val WX_USER_CORP_ID2 = "YOUR_CORP_ID_2"
