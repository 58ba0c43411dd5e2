/*
 * Creates a friends-pay order for the goods in the parameters given to setup, then either texts
 * the friend's phone number or copies the order's payment text to the clipboard. setup must run
 * before any other call, because mContext is lateinit and requestOrder returns null while
 * payParams is unset. Network requests run on ThreadPool.io workers, while the confirm dialog and
 * the clipboard write are handed to ThreadPool.mainThread. Results reach observers through
 * orderStatus and payCopyText, posted from worker threads, and each send or copy attempt fills and
 * reports one BiEventClick.
 */
package com.galtenor.kxqp.gs.model

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.bean.FriendsPayOrder
import com.galtenor.kxqp.gs.bean.FriendsPayParams
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.user.account.binding.PhoneNumberValidator
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response

class FriendsPayViewModel : ViewModel() {
    private val TAG = "FriendsPayViewModel"
    /**
     * Host activity used for resources, toasts, dialogs, the progress view and shared preferences;
     * assigned only by setup.
     */
    lateinit var mContext: CommonFragmentActivity
    private var payParams: FriendsPayParams? = null
    /**
     * Posted from background threads; 0 marks any failed or cancelled step, and a successful SMS
     * posts the server's response code instead.
     */
    private val _orderStatus = MutableLiveData<Int>()
    private val _payCopyText = MutableLiveData<String>()

    val orderStatus: LiveData<Int>
        get() = _orderStatus
    val payCopyText: LiveData<String>
        get() = _payCopyText

    /**
     * The custom getter never reads the backing field, so each read recomputes the text through
     * formatPrice and any assigned value is ignored.
     */
    var priceText: String = ""
        get() = formatPrice()
    /**
     * Set by the page before sending; it must pass PhoneNumberValidator to get the confirm dialog,
     * and it is the number passed to sendHelperSms.
     */
    var friendAccount: String = ""


    fun setup(payArgs: FriendsPayParams, context: CommonFragmentActivity) {
        payParams = payArgs
        mContext = context
    }

    fun closePage() {
        if (mContext == null) return
        if (!mContext.isFinishing) {
            mContext.finish()
        }
    }

    /**
     * Inserts payAmount into the rmb_sign format string; with no parameters or a null amount, "0"
     * is inserted instead.
     */
    fun formatPrice(): String {
        payParams?.let {
            mContext
        }
        return String.format(mContext.resources.getString(R.string.rmb_sign), payParams?.payAmount ?: "0")
    }

    fun sendMsgClick() {
        if (mContext == null) return
        // requestOrder blocks on a network call, so the whole flow starts on an IO thread.
        ThreadPool.io { sendMsgClickTask(this) }
    }

    /**
     * The order is created first; then a send-count check on the order and a phone check on
     * friendAccount decide between the confirm dialog and a toast with status 0.
     */
    private fun sendMsgClickTask(vm: FriendsPayViewModel) {
        //请求一次创建订单
        val orderResponse = vm.requestOrder()
        //如果数据获取成功，弹出确认发送消息转好友代付的弹窗
        Log.i(TAG, "FRIENDS_PAY sendMsgClick: orderResponse =$orderResponse ")
        if (orderResponse != null && orderResponse.isSuccess() && orderResponse.getData() != null) {
            val order = orderResponse.getData()
            if (order.hasSendMsgTime()) {
                //好友账号是否有效
                if (PhoneNumberValidator.isValid(vm.friendAccount)) {
                    // Dialogs must be shown on the main thread, so only this step leaves the IO
                    // thread.
                    ThreadPool.mainThread {
                        showOrderConfirm(vm, orderResponse)
                    }
                } else {
                    val hintText = vm.mContext.resources.getString(com.galtenor.user.account.R.string.account_user_account_error)
                    ToastUtil.showToast(vm.mContext, hintText)
                    _orderStatus.postValue(0)
                }
            } else {
                val hintText = vm.mContext.resources.getString(R.string.over_max_time)
                ToastUtil.showToast(vm.mContext, hintText)
                _orderStatus.postValue(0)
            }
        } else {
            //数据获取不成功，toast提示，并显示请稍后重试
            val errorMsg = orderResponse?.getMessage()
            // errorMsg is null when requestOrder returned null, for example when the request
            // threw, so that case falls through to the server_busy text.
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showToast(vm.mContext, errorMsg)
            } else {
                val hintText = vm.mContext.resources.getString(R.string.server_busy)
                ToastUtil.showToast(vm.mContext, hintText)
            }
            _orderStatus.postValue(0)
        }
    }

    /**
     * Confirming reuses the helpOrderId of the order just created, so sending the SMS makes no
     * second order request.
     */
    private fun showOrderConfirm(vm: FriendsPayViewModel, orderResponse: Response<FriendsPayOrder>){
        DialogUtil.showOrderConfirm(vm.mContext as FragmentActivity , vm.friendAccount,
            object : ContainerDialog.OnButtonClickListener {
                override fun onClick(v: DialogFragment?) {
                    v?.dismiss()
                    val helpOrderId = orderResponse.getData().helpOrderId
                    vm.sendOrderMessage(helpOrderId)
                }
            })
    }

    /**
     * Shows a loading indicator, then sends the SMS on an IO thread; the click event is reported
     * only after createOrderAndSendMsg returns, so its result fields are already filled.
     */
    fun sendOrderMessage(orderCode: String?){
        if (mContext is CommonFragmentActivity) {
            val message: String =
                mContext.resources.getString(R.string.loading)
            (mContext as CommonFragmentActivity).showProgress(
                message
            )
        }
        val click = BiEventClick()
        ThreadPool.io {
            // 执行发送消息请求
            createOrderAndSendMsg(click, orderCode, this)
            BiUploadHelper.getInstance().reportClick(click)
        }
    }



    private fun createOrderAndSendMsg(click: BiEventClick, orderCode: String?, vm: FriendsPayViewModel) {
        click.current_page = "发起代付页"
        click.button_name = "发送按钮"
        // Any exception from the request is caught and becomes null, which the branch below treats
        // like a failed response.
        val msgResponse = try {
            val phoneNumber = vm.friendAccount
            ApiManager2.create(ServerApi::class.java).sendHelperSms(orderCode,phoneNumber).request().execute()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        Log.i(TAG, "FRIENDS_PAY createOrderAndSendMsg: msgResponse $msgResponse")

        if (msgResponse != null && msgResponse.isSuccess()) {
            val hintText = vm.mContext.resources.getString(R.string.send_msg_success_wait_friends)
            ToastUtil.showToast(vm.mContext, hintText)
            // On success the server's own code is posted rather than a fixed value, so observers
            // can tell it apart from the 0 used for failures.
            _orderStatus.postValue(msgResponse.getCode())
            click.is_succeed = "成功"
        } else {
            //出现错误，展示toast弹窗
            if (msgResponse != null && !TextUtils.isEmpty(msgResponse.getMessage())) {
                click.failure_reason = msgResponse.getMessage()
                ToastUtil.showToast(vm.mContext, msgResponse.getMessage())
            } else {
                val hintText = vm.mContext.resources.getString(R.string.server_busy)
                click.failure_reason = hintText
                ToastUtil.showToast(vm.mContext, hintText)
            }
            _orderStatus.postValue(0)
            click.is_succeed = "失败"
        }
    }

    fun copyPayLink() {
        if (mContext == null) return
        if (mContext is CommonFragmentActivity) {
            val message: String =
                mContext.resources.getString(R.string.loading)
            (mContext as CommonFragmentActivity).showProgress(
                message
            )
        }
        ThreadPool.io {
            copyPayLinkTask(this)
        }
    }

    /**
     * Mirrors the send path: creates an order, and on success copies its payForCopywriting text
     * instead of sending an SMS.
     */
    private fun copyPayLinkTask(vm: FriendsPayViewModel) {
        //请求一次创建订单
        val orderResponse = requestOrder()
        // Reported at the end of this task, or after the clipboard write on the copy path.
        var click = BiEventClick()
        click.current_page = "发起代付页"
        click.button_name = "复制代付链接"
        Log.i(TAG, "FRIENDS_PAY createOrderAndSendMsg: orderResponse =$orderResponse ")
        if (orderResponse != null && orderResponse.isSuccess() && orderResponse.getData() != null) {
            val order = orderResponse.getData()
            val copyStr = order.payForCopywriting
            // Posted before the emptiness check, so observers receive the text even when it is
            // empty or null.
            _payCopyText.postValue(copyStr)
            if (!TextUtils.isEmpty(copyStr)) {
                ThreadPool.mainThread {
                    copyToClipboard(vm, copyStr, click)
                }
                // Returning skips the report at the end; copyToClipboard sets is_succeed on the
                // main thread and reports there, so this event is sent once.
                return
            } else {
                // An empty copy text counts as a failure with the server's message as the reason,
                // but no toast is shown on this branch.
                click.is_succeed = "失败"
                click.failure_reason = orderResponse.getMessage()
            }
        } else {
            //出现错误，展示toast弹窗
            if (orderResponse != null && !TextUtils.isEmpty(orderResponse.getMessage())) {
                click.failure_reason = orderResponse.getMessage()
                ToastUtil.showToast(vm.mContext, orderResponse.getMessage())
            } else {
                val hintText = vm.mContext.resources.getString(R.string.server_busy)
                // The recorded reason is a fixed network label, while the user sees the
                // server_busy text.
                click.failure_reason = "网络原因"
                ToastUtil.showToast(vm.mContext, hintText)
            }
            click.is_succeed = "失败"
            _payCopyText.postValue("")
        }
        BiUploadHelper.getInstance().reportClick(click)
    }

    /**
     * Runs on the main thread, posted from copyPayLinkTask, and completes the click event that the
     * IO task left open.
     */
    private fun copyToClipboard(vm: FriendsPayViewModel, text: String?, click: BiEventClick) {
        val clipboard = vm.mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        clipboard.setPrimaryClip(clip)
        ToastUtil.showToast(vm.mContext, "已复制到剪切板")
        click.is_succeed = "成功"
        BiUploadHelper.getInstance().reportClick(click)
    }

    /**
     * Synchronous: it blocks the calling thread, so it is called only from the IO tasks above.
     */
    fun requestOrder(): Response<FriendsPayOrder>? {
        val response: Response<FriendsPayOrder>?
        if (mContext == null || payParams == null) {
            return null
        }
        // Null fields get defaults: goodsId and goodsType become "-1", and num becomes "0"; an
        // empty couponId or isAct is also turned into "0" below, so null and "" for a coupon both
        // send "0".
        val goodsId = payParams!!.goodsId ?: "-1"
        val goodsType = payParams!!.goodsType ?: "-1"
        var num = payParams!!.num ?: "0"
        var couponId = payParams!!.couponId ?: "0"
        var isAct = payParams!!.isAct ?: "0"
        var multiGoods = payParams!!.multiGoods
        if (couponId == "") couponId = "0"
        if (isAct == "")isAct = "0"
        Log.i(TAG, "FRIENDS_PAY  payParams $payParams isEmpty& ${couponId.isEmpty()}")
        Log.i(
            TAG, "FRIENDS_PAY :createOrderSyn req--->"
                    + "  goodsId =" + goodsId
                    + ", goodsType = " + goodsType
                    + ", num=" + num
                    + ", couponId = " + couponId
                    + ",  act = " + isAct
                    + ",multiGoods=" + multiGoods
        )
        response = try {
            var multiGoodsJson = ""
            // A null or empty multiGoods list is sent as an empty string; otherwise it is
            // serialised to JSON with ApiManager2's Gson.
            if(!(multiGoods == null || multiGoods.isEmpty()))
                multiGoodsJson = ApiManager2.getGson().toJson(multiGoods)
            ApiManager2.create(ServerApi::class.java)
                .createFriendsPayOrder(goodsId, goodsType, num, couponId, isAct, multiGoodsJson)
                .request().execute()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            null
        }
        //首次成功发起代付时记录标记
        if (!SharedPrefsHelper.open(mContext, "sp_config").contains("sp_had_start_friend_pay")){
            if (response != null && response.isSuccess()) {
                SharedPrefsHelper.open(mContext, "sp_config").putBoolean2("sp_had_start_friend_pay",true)
            }
        }
        return response
    }

}
