package card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bytedance.applog.tracker.Tracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.autorenew.vip.VipAutoRenewManagerFragment
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment
import com.mibelor.ggspace.main.R

/**
 * The user's auto-renew contract on the auto-renew management page: its state, package, amount
 * and next renewal, and the button that ends it (only while it is on).
 */
class VipAutoRenewContentCard : BaseCardFragment(), View.OnClickListener {

    override fun createView(parent: ViewGroup, inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.vip_auto_renew_content_card, parent, false)
    }

    override fun bindView(view: View, data: JSONObject, position: Int) {
        val context = view.context
        val status = view.findViewById<TextView>(R.id.tv_auto_renew_status)
        val title = view.findViewById<TextView>(R.id.tv_auto_renew_title)
        val price = view.findViewById<TextView>(R.id.tv_auto_renew_price)
        val nextDate = view.findViewById<TextView>(R.id.tv_auto_renew_next_date)
        val cancel = view.findViewById<TextView>(R.id.btn_cancel_auto_renew)
        val on = data.getIntValue("isAuto") == 1
        status.text = context.getString(
            when {
                data.getBooleanValue("loadFailed") -> R.string.vip_auto_renew_load_failed
                on -> R.string.vip_auto_renew_on
                else -> R.string.vip_auto_renew_off
            }
        )
        // The contract's details show only while it renews.
        showText(title, if (on) data.getString("title") else null)
        showText(price, if (on) data.getString("price") else null)
        val date = data.getString("nextPayDate")
        showText(nextDate, if (on && !date.isNullOrEmpty()) context.getString(R.string.vip_auto_renew_next_date, date) else null)
        cancel.visibility = if (on) View.VISIBLE else View.GONE
        cancel.setOnClickListener(this)
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastDoubleClick(v)) return
        (fragment as? VipAutoRenewManagerFragment)?.cancelAutoRenew()
    }

    override fun getType(): String = "vip_auto_renew_content_card"
}
