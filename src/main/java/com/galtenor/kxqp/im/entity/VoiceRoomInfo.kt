/*
 * Models one voice room as the server describes it, with Gson mapping onto mutable fields; it is
 * parceled for passing between components and shown as an adapter item. The Parcel constructor
 * starts from the no-arg defaults and overwrites every field in the same order that writeToParcel
 * writes them, so the two must change together. setPassword keeps status in step with the
 * password, and isPublic reads status back. For list diffing, areItemsTheSame matches rooms by
 * class and id, while areContentsTheSame uses the field-by-field equals.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.model.entity.MapResult
import com.google.gson.annotations.SerializedName

class VoiceRoomInfo() : Parcelable, AdapterItem {

    /**
     * 房间id
     */
    @JvmField
    var id: Int = 0

    /**
     * 创建者id
     */
    @JvmField
    @SerializedName("userid")
    var ownerId = 0

    /**
     * 游戏id
     */
    @JvmField
    @SerializedName("gameid")
    var gameId = 0

    /**
     * 游戏图标
     */
    @JvmField
    @SerializedName("game_icon")
    var gameIcon: String? = null

    /**
     * 游戏名称
     */
    @JvmField
    @SerializedName("game_name")
    var gameName: String? = null

    /**
     * 房间分享信息
     */
    @JvmField
    @SerializedName("shareUrl")
    var shareLink: String? = null

    /**
     * 头像
     */
    @JvmField
    @SerializedName("header")
    var avatar: String? = null

    /**
     * 头像框
     */
    @JvmField
    @SerializedName("avatar_frame")
    var avatarFrame: String? = null

    /**
     * 性别
     */
    @JvmField
    @SerializedName("gender")
    var gender = 0

    /**
     * 名称
     */
    @JvmField
    @SerializedName("name")
    var name: String? = null

    /**
     * 房间类型 0 non public,1 public
     */
    @JvmField
    @SerializedName("status")
    var status = 0

    /**
     * 房间语音简介
     */
    @JvmField
    @SerializedName("brief")
    var brief: String? = null

    /**
     * 房间语音招呼
     */
    @JvmField
    @SerializedName("greeting")
    var greeting: String? = null

    /**
     * 房间公告
     */
    @JvmField
    @SerializedName("notice")
    var notice: String? = null

    @JvmField
    @SerializedName("recruitAt")
    var recruitAt = 0

    /**
     * 房间口令
     */
    @JvmField
    @SerializedName("password")
    var password: String? = null

    /**
     * 房间容量
     */
    @JvmField
    @SerializedName("maxNumber")
    var maxPlayers = 8

    /**
     * 在线人数
     */
    @JvmField
    @SerializedName("number")
    var onlineCount = "0"

    /**
     * 标签集合
     */
    @SerializedName("tagList")
    var tagList:MutableList<MapResult>? = null

    /**
     * 标签
     */
    @SerializedName("tagIds")
    var tagIds:String? = null

    /**
     * 房间是否存在
     */
    @SerializedName("exist")
    var exist = false

    /**
     * 房间是否游戏中
     */
    @SerializedName("roomStatus")
    var roomStatus = 0

    /**
     * 游戏包名
     */
    @SerializedName("package_name")
    var pkgName: String? = null

    /**
     * 游戏玩家id
     */
    @SerializedName("userIds")
    var gamePlaymate: ArrayList<String>? = null

    /**
     * 房间内的保镖
     */
    @SerializedName("godinfo")
    var manitoInfo:String? = null

    /**
     * 房间内正在抢单的保镖
     */
    @SerializedName("orderinfo")
    var fighter:Fighter? = null

    /**
     * 创建房间时间
     */
    @SerializedName("createdAt")
    var datetime: String? = null

    /**
     * Parceled as 1 or 0 in the last slot and read back with != 0.
     */
    @SerializedName("isSupportOrder")
    var supportOrder = false

    /**
     * Calls the no-arg constructor first, so fields like maxPlayers start at 8 before each one is
     * overwritten from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        ownerId = parcel.readInt()
        gameId = parcel.readInt()
        gameIcon = parcel.readString()
        gameName = parcel.readString()
        shareLink = parcel.readString()
        avatar = parcel.readString()
        avatarFrame = parcel.readString()
        gender = parcel.readInt()
        name = parcel.readString()
        status = parcel.readInt()
        brief = parcel.readString()
        greeting = parcel.readString()
        notice = parcel.readString()
        recruitAt = parcel.readInt()
        password = parcel.readString()
        maxPlayers = parcel.readInt()
        // A null string here is replaced by "0", which keeps onlineCount non-null as its type
        // requires.
        onlineCount = parcel.readString() ?:"0"
        pkgName = parcel.readString()
        tagList = parcel.createTypedArrayList(MapResult.CREATOR)
        tagIds = parcel.readString()
        exist = parcel.readInt() != 0
        roomStatus = parcel.readInt()
        gamePlaymate = parcel.createStringArrayList()
        manitoInfo = parcel.readString()
        // Passes Fighter's class loader so the nested Parcelable written by writeParcelable can be
        // rebuilt; a null fighter written there reads back as null.
        fighter = parcel.readParcelable(Fighter::class.java.classLoader)
        datetime = parcel.readString()
        supportOrder = parcel.readInt() != 0
    }

    /**
     * Derives status from the password in two steps. The first sets 1 for a null or empty password
     * and 0 otherwise, and then xor 1 flips it, so "abc" ends as status 1 while "" or null ends as
     * status 0.
     */
    fun setPassword(password: String?) {
        this.password = password
        status = if (password == null || password.isEmpty()) 1 else 0
        status = status xor 1
    }

    /**
     * True only when status is exactly 1; any other value, including one Gson sets directly, reads
     * as not public.
     */
    val isPublic:Boolean
        get() = 1 == status

    /**
     * Only gender 2 counts as female; 0, 1 and any other value give false.
     */
    val isFemale:Boolean
        get() = gender == 2

    /**
     * Maps roomStatus 0 and 100 to their labels; every other value, for example 50, yields an
     * empty string.
     */
    val roomStatusText:String
        get() {
            return when(roomStatus){
                GAME_STATUS_TEAMING -> "组队中"
                GAME_STATUS_PLAYING ->"游戏中"
                else -> ""
            }
        }

    /**
     * Compares every field, including gender.
     * areContentsTheSame relies on this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an exact class check rather than is, so a subclass instance never equals a
        // VoiceRoomInfo.
        if (javaClass != other?.javaClass) return false

        other as VoiceRoomInfo

        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (gameId != other.gameId) return false
        if (gameIcon != other.gameIcon) return false
        if (gameName != other.gameName) return false
        if (shareLink != other.shareLink) return false
        if (avatar != other.avatar) return false
        if (avatarFrame != other.avatarFrame) return false
        if (gender != other.gender) return false
        if (name != other.name) return false
        if (status != other.status) return false
        if (brief != other.brief) return false
        if (greeting != other.greeting) return false
        if (notice != other.notice) return false
        if (recruitAt != other.recruitAt) return false
        if (password != other.password) return false
        if (maxPlayers != other.maxPlayers) return false
        if (onlineCount != other.onlineCount) return false
        if (pkgName != other.pkgName) return false
        if (tagList != other.tagList) return false
        if (tagIds != other.tagIds) return false
        if (exist != other.exist) return false
        if (roomStatus != other.roomStatus) return false
        if (gamePlaymate != other.gamePlaymate) return false
        if (manitoInfo != other.manitoInfo) return false
        // Delegates to Fighter's own equals for the nested object.
        if (fighter != other.fighter) return false
        if (datetime != other.datetime) return false
        if (supportOrder != other.supportOrder) return false

        return true
    }

    /**
     * Hashes by id alone. This stays consistent with equals because equal rooms must share an id,
     * while rooms with the same id but different fields simply collide.
     */
    override fun hashCode(): Int {
        return id
    }
    override fun toString(): String {
        return "VoiceRoomInfo(id=$id, ownerId=$ownerId, gameId=$gameId, gameIcon=$gameIcon, gameName=$gameName, shareLink=$shareLink, avatar=$avatar, avatarFrame=$avatarFrame, gender=$gender, name=$name, status=$status, brief=$brief, greeting=$greeting, recruitAt=$recruitAt, password=$password, maxPlayers=$maxPlayers, onlineCount=$onlineCount, pkgName=$pkgName, tagList=$tagList, tagIds=$tagIds, exist=$exist, roomStatus=$roomStatus, gamePlaymate=$gamePlaymate)"
    }



    /**
     * Identity short-circuits first. Otherwise the cast runs only after the class check succeeds,
     * so two rooms are the same item when their ids match even if other fields differ.
     */
    override fun areItemsTheSame(other: AdapterItem): Boolean {
        return this === other || (javaClass == other.javaClass && id == (other as VoiceRoomInfo).id)
    }

    /**
     * Example: two rooms with id 7 whose onlineCount is "3" and "4" pass areItemsTheSame but fail
     * here, since equals compares every field.
     */
    override fun areContentsTheSame(other: AdapterItem): Boolean {
        return this@VoiceRoomInfo == other
    }
    /**
     * Writes 28 values in the fixed order the Parcel constructor reads them; booleans go out as
     * the ints 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(ownerId)
        parcel.writeInt(gameId)
        parcel.writeString(gameIcon)
        parcel.writeString(gameName)
        parcel.writeString(shareLink)
        parcel.writeString(avatar)
        parcel.writeString(avatarFrame)
        parcel.writeInt(gender)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeString(brief)
        parcel.writeString(greeting)
        parcel.writeString(notice)
        parcel.writeInt(recruitAt)
        parcel.writeString(password)
        parcel.writeInt(maxPlayers)
        parcel.writeString(onlineCount)
        parcel.writeString(pkgName)
        parcel.writeTypedList(tagList)
        parcel.writeString(tagIds)
        parcel.writeInt(if (exist) 1 else 0)
        parcel.writeInt(roomStatus)
        // A null gamePlaymate list is written with a null marker, and createStringArrayList
        // returns null for it.
        parcel.writeStringList(gamePlaymate)
        parcel.writeString(manitoInfo)
        parcel.writeParcelable(fighter, flags)
        parcel.writeString(datetime)
        parcel.writeInt(if (supportOrder) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the same view type for every instance, whatever its fields hold.
     */
    override fun getItemViewType(): Int {
        return 39
    }

    companion object {
        /**
         * 房间状态：0 组队中
         */
        const val GAME_STATUS_TEAMING = 0

        /**
         * 房间状态：100 游戏中
         */
        const val GAME_STATUS_PLAYING = 100

        /**
         * True only for 0 and 100, the two room-game states that roomStatusText names; for
         * example, 1 or 50 gives false.
         */
        fun isValidStatus(status: Int): Boolean = status == GAME_STATUS_TEAMING || status == GAME_STATUS_PLAYING

        @JvmField
        val CREATOR: Parcelable.Creator<VoiceRoomInfo> = object : Parcelable.Creator<VoiceRoomInfo> {
            override fun createFromParcel(parcel: Parcel): VoiceRoomInfo {
                return VoiceRoomInfo(parcel)
            }

            override fun newArray(size: Int): Array<VoiceRoomInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
