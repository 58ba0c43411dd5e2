/*
 * Message from the service carrying an Int code; only ACTION_UNBIND is defined.
 */
package com.galtenor.kxqp.pc.bean.action

data class FromServiceAction(val action: Int) {

    companion object {
        const val ACTION_UNBIND = 1

    }

}
