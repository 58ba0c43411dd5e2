/*
 * Gives Gson the generic type it needs to read the cached coupon JSON back as
 * ArrayList<CouponBean>.
 */
package com.galtenor.kxqp.gs.abhelper

import com.galtenor.kxqp.bean.CouponBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class CouponListType : TypeToken<ArrayList<CouponBean>>()
