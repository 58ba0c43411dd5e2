package verify

import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.user.changephonenumber.ChangePhoneNumberViewModel
import com.galtenor.kxqp.gs.user.changephonenumber.VerifyCodeCheckerV2
import com.galtenor.user.account.controls.VerifyCodeChecker
import com.galtenor.user.account.controls.sms.VerifyCodeSender

/**
 * The change-phone pages' code sender: ChangePhoneNumberViewModel.sendVerifyCode (a blocking
 * request) runs on ThreadPool.io, and the checker hears the answer on the main thread.
 */
class ChangePhoneCodeProcessor(private val viewModel: ChangePhoneNumberViewModel) : VerifyCodeSender {

    override fun sendVerifyCode(phone: String, checker: VerifyCodeChecker) {
        ThreadPool.io {
            val response = viewModel.sendVerifyCode(phone)
            ThreadPool.mainThread {
                if (response.isSuccess) {
                    checker.onCodeSent(response.data)
                } else if (checker is VerifyCodeCheckerV2) {
                    checker.showGetCodeError(response.message)
                } else {
                    checker.onGetCodeFailed()
                }
            }
        }
    }
}
