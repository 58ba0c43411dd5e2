package benefit

import androidx.annotation.DrawableRes

/**
 * One row of the VIP benefit list (VipBenefitAdapter): its name and icon.
 */
data class VipBenefitItem(val text: String?, @DrawableRes val iconResId: Int)
