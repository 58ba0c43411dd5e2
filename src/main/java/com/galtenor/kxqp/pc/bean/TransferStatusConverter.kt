package com.galtenor.kxqp.pc.bean

import androidx.room.TypeConverter

class TransferStatusConverter {

    /**
     * 将 TransferStatus 转为 int值
     */
    @TypeConverter
    fun objToInt(obj: TransferStatus): Int {
        // Stores the ordinal, not value. They match (0..7) only while entries keep this order, so
        // reordering them changes the meaning of stored rows.
        return obj.ordinal
    }

    /**
     * 将 int 转为 TransferStatus 实例
     */
    @TypeConverter
    fun intToObj(ordinal: Int): TransferStatus {
        // An int outside 0 until values().size, such as 8, throws.
        return TransferStatus.values()[ordinal]
    }
}
