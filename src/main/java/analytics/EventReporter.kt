package analytics

import com.galtenor.kxqp.analytics.BiReporter

/**
 * Builds one analytics event and sends it through the app's [BiReporter]: newEvent() starts it,
 * put adds a text parameter (a null value adds nothing) and report sends it under the event name.
 */
class EventReporter private constructor() {

    fun newEvent(): Event = Event(BiReporter.newInstance())

    class Event internal constructor(private val reporter: BiReporter) {

        fun put(key: String, value: String?): Event {
            reporter.putString(key, value)
            return this
        }

        fun report(eventName: String) {
            reporter.send(eventName)
        }
    }

    companion object {
        @JvmStatic
        val instance = EventReporter()
    }
}
