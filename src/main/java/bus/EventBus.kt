package bus

import com.galtenor.kxqp.bitmap.ui.RxBus
import io.reactivex.Observable

/**
 * The app's event bus under the name that some screens use: every event goes through [RxBus],
 * where the rest of the app posts and listens, so both sides see the same events.
 */
class EventBus private constructor() {

    fun post(event: Any) {
        RxBus.getInstance().post(event)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> = RxBus.getInstance().toObservable(type)

    fun <T> observe(type: Class<T>): Observable<T> = toObservable(type)

    fun <T> removeSticky(type: Class<T>): T? = RxBus.getInstance().removeSticky(type)

    companion object {
        @JvmField
        val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
