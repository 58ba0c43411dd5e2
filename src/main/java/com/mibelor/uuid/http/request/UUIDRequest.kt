/*
 * Collects device, system and app details into a request whose properties are read-only outside
 * this module, with a JSON form produced by Gson. Callers chain Builder setters, each storing one
 * value and returning the same Builder, then call build, which passes that Builder to the
 * constructor. The init block copies every Builder value into the request's own properties.
 * Because values are copied, later Builder changes never reach a request that is already built.
 * toString serializes every field except baseUrl.
 */
package com.mibelor.uuid.http.request

import com.google.gson.Gson

/**
 * Every property default below is overwritten by the init block, which runs after these
 * initializers because it is declared after them.
 */
class UUIDRequest(builder: Builder) {
    var os: String = ""
        internal set

    var osVersion: String = ""
        internal set

    var manufacturer: String = ""
        internal set

    var deviceBrand: String = ""
        internal set

    var model: String = ""
        internal set

    var versionName: String = ""
        internal set

    var pkgName: String = ""
        internal set

    /**
     * Builder has no setter for apiFlag, so each built request carries the Builder's default of 1.
     */
    var apiFlag = 1
        internal set

    var mac: String = ""
        internal set

    var andId: String = ""
        internal set

    var imei: String = ""
        internal set

    var oaid: String = ""
        internal set

    var resolution: String = ""
        internal set

    var language: String = ""
        internal set

    var carrier: String = ""
        internal set

    /**
     * Gson skips transient fields, so baseUrl stays on the object but never appears in the
     * toString JSON.
     */
    @Transient
    var baseUrl: String = ""
        internal set

    var osApi: Int = 0
        internal set
    var versionCode: Int = 0
        internal set
    var chid: Int = 0
        internal set
    var subchid: Int = 0
        internal set
    var productId: Int = 0
        internal set
    var rid: Int = 0
        internal set
    /**
     * Filled from the Builder's screenHeight, but Gson names JSON keys after fields, so this value
     * appears under screenHeights.
     */
    var screenHeights: Int = 0
        internal set
    var screenWidth: Int = 0
        internal set
    var sdStorage: Float = 0f
        internal set
    var dataStorage: Float = 0f
        internal set

    /**
     * Setters do no validation, so empty strings and zero numbers pass through unchanged and
     * serialize as empty text or 0.
     */
    class Builder {
        internal var os: String = ""
        internal var osVersion: String = ""
        internal var osApi = 0
        internal var manufacturer: String = ""
        internal var deviceBrand: String = ""
        internal var model: String = ""
        internal var versionCode = 0
        internal var versionName: String = ""
        internal var chid = 0
        internal var subchid = 0
        internal var pkgName: String = ""
        internal var productId = 0
        internal var rid = 0
        internal var apiFlag: Int = 1
        internal var mac: String = ""
        internal var andId: String = ""
        internal var imei: String = ""
        internal var oaid: String = ""
        internal var resolution: String = ""
        internal var screenHeight = 0
        internal var screenWidth = 0
        internal var sdStorage = 0f
        internal var dataStorage = 0f
        internal var language: String = ""
        internal var carrier: String = ""
        /**
         * Used when setBaseUrl is never called; overriding it changes only the transient baseUrl,
         * never the JSON output.
         */
        internal var baseUrl: String = "https://api.uuid-service.example/gw/user/"
        /**
         * Each setter returns this so calls chain, as in Builder().setOs(a).setOsApi(30).build();
         * calling a setter twice keeps the last value.
         */
        fun setOs(os: String): Builder {
            this.os = os
            return this
        }

        fun setOsVersion(osVersion: String): Builder {
            this.osVersion = osVersion
            return this
        }

        fun setOsApi(osApi: Int): Builder {
            this.osApi = osApi
            return this
        }

        fun setManufacturer(manufacturer: String): Builder {
            this.manufacturer = manufacturer
            return this
        }

        fun setDeviceBrand(deviceBrand: String): Builder {
            this.deviceBrand = deviceBrand
            return this
        }

        fun setModel(model: String): Builder {
            this.model = model
            return this
        }

        fun setVersionCode(versionCode: Int): Builder {
            this.versionCode = versionCode
            return this
        }

        fun setVersionName(versionName: String): Builder {
            this.versionName = versionName
            return this
        }

        fun setChid(chid: Int): Builder {
            this.chid = chid
            return this
        }

        fun setSubchid(subchid: Int): Builder {
            this.subchid = subchid
            return this
        }

        fun setPackageName(pkgName: String): Builder {
            this.pkgName = pkgName
            return this
        }

        fun setProductId(productId: Int): Builder {
            this.productId = productId
            return this
        }

        fun setRid(rid: Int): Builder {
            this.rid = rid
            return this
        }

        /**
         * The argument is stored in mac, which is also the JSON key; setAndroidId below fills
         * andId the same way.
         */
        fun setMac(mc: String): Builder {
            mac = mc
            return this
        }

        fun setAndroidId(androidId: String): Builder {
            andId = androidId
            return this
        }

        fun setImei(imei: String): Builder {
            this.imei = imei
            return this
        }

        fun setOaid(oaid: String): Builder {
            this.oaid = oaid
            return this
        }

        fun setResolution(resolution: String): Builder {
            this.resolution = resolution
            return this
        }

        fun setScreenHeight(screenHeight: Int): Builder {
            this.screenHeight = screenHeight
            return this
        }

        fun setScreenWidth(screenWidth: Int): Builder {
            this.screenWidth = screenWidth
            return this
        }

        fun setSdStorage(sdStorage: Float): Builder {
            this.sdStorage = sdStorage
            return this
        }

        fun setDataStorage(dataStorage: Float): Builder {
            this.dataStorage = dataStorage
            return this
        }

        fun setLanguage(language: String): Builder {
            this.language = language
            return this
        }

        fun setCarrier(carrier: String): Builder {
            this.carrier = carrier
            return this
        }

        fun setBaseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        /**
         * Each call makes a new request from the current values, so one Builder can produce
         * several requests.
         */
        fun build(): UUIDRequest {
            return UUIDRequest(this)
        }
    }

    /**
     * Copies field by field; a Builder field left out of this list would leave the request holding
     * its own default.
     */
    init {
        os = builder.os
        osVersion = builder.osVersion
        osApi = builder.osApi
        manufacturer = builder.manufacturer
        deviceBrand = builder.deviceBrand
        model = builder.model
        versionCode = builder.versionCode
        versionName = builder.versionName
        chid = builder.chid
        subchid = builder.subchid
        pkgName = builder.pkgName
        productId = builder.productId
        rid = builder.rid
        apiFlag = builder.apiFlag
        mac = builder.mac
        andId = builder.andId
        imei = builder.imei
        oaid = builder.oaid
        resolution = builder.resolution
        screenHeights = builder.screenHeight
        screenWidth = builder.screenWidth
        sdStorage = builder.sdStorage
        dataStorage = builder.dataStorage
        language = builder.language
        carrier = builder.carrier
        baseUrl = builder.baseUrl
    }

    /**
     * Creates a fresh Gson with default settings on every call, so keys follow the field names
     * above and all current values, including empty strings and zeros, are written.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
