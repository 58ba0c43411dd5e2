/*
 * Binds the dialog_planet_signin layout to typed fields. inflate builds the view tree from
 * R.layout.dialog_planet_signin, and bind walks that tree with findViewById, collecting one
 * reference per field before handing them all to the private constructor. Control runs inflate,
 * then bind, then the constructor, or starts at bind for a tree that is already inflated; nothing
 * else in the class creates an instance. The fields are final and set once, so a binding is a
 * fixed snapshot of the views found at bind time. If any lookup returns null, bind stops at that
 * view and throws NullPointerException, so callers never receive a half-filled binding.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.HorizontalAverageLayout;

/**
 * 星球签到。
 */
public final class DialogPlanetSigninBinding implements ViewBinding {
    /**
     * Root of the inflated tree, taken from the rootView passed to bind. It is private and is
     * exposed through getRootLayout and getRoot.
     */
    private final FrameLayout rootLayout;

    /**
     * Each public view field here is final and non-null after construction, because bind throws
     * before it calls the constructor if any lookup misses. The fields are public, so callers read
     * them directly without getters.
     */
    public final ImageView ivClose;

    public final ImageView ivCloseVip;

    /**
     * ivEight sits outside the numbered One-to-Seven pattern: no Signed, Prize, Day or vg field
     * shares its number.
     */
    public final ImageView ivEight;

    /**
     * Each numbered slot from One to Seven has a Prize ImageView and a Signed ImageView, a Day
     * TextView and a Prize TextView, and a vg ConstraintLayout. Adding or renaming a slot view
     * means changing its field, its constructor parameter and assignment, and its lookup in bind.
     */
    public final ImageView ivFivePrize;

    public final ImageView ivFiveSigned;

    public final ImageView ivFourPrize;

    public final ImageView ivFourSigned;

    /**
     * Two header image groups exist, ivHeader/ivHeaderText and the OneDayVip set. bind looks up
     * both groups unconditionally, so the layout must contain all of them.
     */
    public final ImageView ivHeader;

    public final ImageView ivHeaderText;

    public final ImageView ivOneDayVipHeader;

    public final ImageView ivOneDayVipHeaderText;

    public final ImageView ivOneDayVipIcon;

    public final ImageView ivOnePrize;

    public final ImageView ivOneSigned;

    public final ImageView ivSevenPrize;

    public final ImageView ivSevenSigned;

    public final ImageView ivSixPrize;

    public final ImageView ivSixSigned;

    public final ImageView ivThreePrize;

    public final ImageView ivThreeSigned;

    public final ImageView ivTwoPrize;

    public final ImageView ivTwoSigned;

    /**
     * These are bound as TextView, so a TextView subclass carrying one of these ids in the layout
     * also passes the cast in bind.
     */
    public final TextView tvFiveDay;

    public final TextView tvFivePrize;

    public final TextView tvFourDay;

    public final TextView tvFourPrize;

    public final TextView tvOneDay;

    public final TextView tvOnePrize;

    public final TextView tvSevenDay;

    public final TextView tvSevenPrize;

    public final TextView tvSixDay;

    public final TextView tvSixPrize;

    public final TextView tvThreeDay;

    public final TextView tvThreePrize;

    public final TextView tvTwoDay;

    public final TextView tvTwoPrize;

    /**
     * Containers are typed as ConstraintLayout. If the XML switches one of them to another class,
     * this field type must change too, or bind throws ClassCastException.
     */
    public final ConstraintLayout vAnim;

    /**
     * Typed as a plain View, so any widget may carry v_background, and likewise v_icon_top,
     * without affecting bind.
     */
    public final View vBackground;

    public final ConstraintLayout vContent;

    public final View vIconTop;

    public final ConstraintLayout vOneDayVip;

    /**
     * A FrameLayout found by R.id.v_planet_signin. It is distinct from rootLayout unless the root
     * itself carries that id, because findViewById also checks the view it is called on.
     */
    public final FrameLayout vPlanetSignin;

    public final ConstraintLayout vgFive;

    public final ConstraintLayout vgFour;

    public final ConstraintLayout vgOne;

    /**
     * Typed as the project's HorizontalAverageLayout, so the layout must use that class or a
     * subclass of it for vg_prizes.
     */
    public final HorizontalAverageLayout vgPrizes;

    public final ConstraintLayout vgSeven;

    public final ConstraintLayout vgSix;

    public final ConstraintLayout vgThree;

    public final ConstraintLayout vgTwo;

    /**
     * Satisfies ViewBinding by returning the same FrameLayout as getRootLayout. The wider View
     * return type suits callers that only need to add or show the root.
     */
    @Override
    public View getRoot() {
        return getRootLayout();
    }

    /**
     * The constructor is private and does no checking: it stores each reference as given and
     * relies on bind to have rejected nulls already. Arguments are positional and many adjacent
     * ones share a type, so swapping two ImageView arguments in bind would still compile and
     * silently bind the wrong views.
     */
    private DialogPlanetSigninBinding(FrameLayout rootLayout, ImageView ivClose,
            ImageView ivCloseVip, ImageView ivEight, ImageView ivFivePrize, ImageView ivFiveSigned,
            ImageView ivFourPrize, ImageView ivFourSigned, ImageView ivHeader,
            ImageView ivHeaderText, ImageView ivOneDayVipHeader, ImageView ivOneDayVipHeaderText,
            ImageView ivOneDayVipIcon, ImageView ivOnePrize, ImageView ivOneSigned,
            ImageView ivSevenPrize, ImageView ivSevenSigned, ImageView ivSixPrize,
            ImageView ivSixSigned, ImageView ivThreePrize, ImageView ivThreeSigned,
            ImageView ivTwoPrize, ImageView ivTwoSigned, TextView tvFiveDay, TextView tvFivePrize,
            TextView tvFourDay, TextView tvFourPrize, TextView tvOneDay, TextView tvOnePrize,
            TextView tvSevenDay, TextView tvSevenPrize, TextView tvSixDay, TextView tvSixPrize,
            TextView tvThreeDay, TextView tvThreePrize, TextView tvTwoDay, TextView tvTwoPrize,
            ConstraintLayout vAnim, View vBackground, ConstraintLayout vContent, View vIconTop,
            ConstraintLayout vOneDayVip, FrameLayout vPlanetSignin, ConstraintLayout vgFive,
            ConstraintLayout vgFour, ConstraintLayout vgOne, HorizontalAverageLayout vgPrizes,
            ConstraintLayout vgSeven, ConstraintLayout vgSix, ConstraintLayout vgThree,
            ConstraintLayout vgTwo) {
        this.rootLayout = rootLayout;
        this.ivClose = ivClose;
        this.ivCloseVip = ivCloseVip;
        this.ivEight = ivEight;
        this.ivFivePrize = ivFivePrize;
        this.ivFiveSigned = ivFiveSigned;
        this.ivFourPrize = ivFourPrize;
        this.ivFourSigned = ivFourSigned;
        this.ivHeader = ivHeader;
        this.ivHeaderText = ivHeaderText;
        this.ivOneDayVipHeader = ivOneDayVipHeader;
        this.ivOneDayVipHeaderText = ivOneDayVipHeaderText;
        this.ivOneDayVipIcon = ivOneDayVipIcon;
        this.ivOnePrize = ivOnePrize;
        this.ivOneSigned = ivOneSigned;
        this.ivSevenPrize = ivSevenPrize;
        this.ivSevenSigned = ivSevenSigned;
        this.ivSixPrize = ivSixPrize;
        this.ivSixSigned = ivSixSigned;
        this.ivThreePrize = ivThreePrize;
        this.ivThreeSigned = ivThreeSigned;
        this.ivTwoPrize = ivTwoPrize;
        this.ivTwoSigned = ivTwoSigned;
        this.tvFiveDay = tvFiveDay;
        this.tvFivePrize = tvFivePrize;
        this.tvFourDay = tvFourDay;
        this.tvFourPrize = tvFourPrize;
        this.tvOneDay = tvOneDay;
        this.tvOnePrize = tvOnePrize;
        this.tvSevenDay = tvSevenDay;
        this.tvSevenPrize = tvSevenPrize;
        this.tvSixDay = tvSixDay;
        this.tvSixPrize = tvSixPrize;
        this.tvThreeDay = tvThreeDay;
        this.tvThreePrize = tvThreePrize;
        this.tvTwoDay = tvTwoDay;
        this.tvTwoPrize = tvTwoPrize;
        this.vAnim = vAnim;
        this.vBackground = vBackground;
        this.vContent = vContent;
        this.vIconTop = vIconTop;
        this.vOneDayVip = vOneDayVip;
        this.vPlanetSignin = vPlanetSignin;
        this.vgFive = vgFive;
        this.vgFour = vgFour;
        this.vgOne = vgOne;
        this.vgPrizes = vgPrizes;
        this.vgSeven = vgSeven;
        this.vgSix = vgSix;
        this.vgThree = vgThree;
        this.vgTwo = vgTwo;
    }

    /**
     * Returns the root with its concrete FrameLayout type, so callers that need FrameLayout
     * methods do not have to cast.
     */
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Inflates with attachToRoot false and then adds the root to parent itself, so bind always
     * receives the layout's own root; with true, inflate would return parent instead. parent is
     * still passed so the root's layout_ attributes become LayoutParams for that parent. Passing
     * attachToParent true with a null parent throws NullPointerException at addView.
     */
    public static DialogPlanetSigninBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_planet_signin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Builds a binding from a tree that is already inflated. rootView must be non-null and a
     * FrameLayout, and every listed id must resolve, somewhere under it, to a view of the matching
     * field's type.
     */
    public static DialogPlanetSigninBinding bind(View rootView) {
        // Each lookup records the binding name of its view; a missing view breaks out and is reported.
        String missingId;
        // The labeled block lets any failed lookup jump past the return straight to the throw
        // below. The return is the only normal exit, and it is reached only when every lookup
        // succeeds.
        missingView: {
            // Lookups run in field-name order, so only the first missing view in that order is
            // reported, and views after it are never searched.
            missingId = "ivClose";
            // The generic findViewById result is cast to ImageView on assignment. A view with this
            // id but of an unrelated type therefore throws ClassCastException here rather than
            // reaching the null check.
            ImageView ivClose = rootView.findViewById(R.id.iv_close);
            if (ivClose == null) {
                break missingView;
            }

            missingId = "ivCloseVip";
            ImageView ivCloseVip = rootView.findViewById(R.id.iv_close_vip);
            if (ivCloseVip == null) {
                break missingView;
            }

            missingId = "ivEight";
            ImageView ivEight = rootView.findViewById(R.id.iv_eight);
            if (ivEight == null) {
                break missingView;
            }

            missingId = "ivFivePrize";
            ImageView ivFivePrize = rootView.findViewById(R.id.iv_five_prize);
            if (ivFivePrize == null) {
                break missingView;
            }

            missingId = "ivFiveSigned";
            ImageView ivFiveSigned = rootView.findViewById(R.id.iv_five_signed);
            if (ivFiveSigned == null) {
                break missingView;
            }

            missingId = "ivFourPrize";
            ImageView ivFourPrize = rootView.findViewById(R.id.iv_four_prize);
            if (ivFourPrize == null) {
                break missingView;
            }

            missingId = "ivFourSigned";
            ImageView ivFourSigned = rootView.findViewById(R.id.iv_four_signed);
            if (ivFourSigned == null) {
                break missingView;
            }

            // Example: if iv_header is absent but the seven earlier lookups succeed, missingId is
            // "ivHeader" when the break fires, and the exception reads "Missing required view with
            // ID: ivHeader".
            missingId = "ivHeader";
            ImageView ivHeader = rootView.findViewById(R.id.iv_header);
            if (ivHeader == null) {
                break missingView;
            }

            missingId = "ivHeaderText";
            ImageView ivHeaderText = rootView.findViewById(R.id.iv_header_text);
            if (ivHeaderText == null) {
                break missingView;
            }

            missingId = "ivOneDayVipHeader";
            ImageView ivOneDayVipHeader = rootView.findViewById(R.id.iv_one_day_vip_header);
            if (ivOneDayVipHeader == null) {
                break missingView;
            }

            missingId = "ivOneDayVipHeaderText";
            ImageView ivOneDayVipHeaderText = rootView.findViewById(R.id.iv_one_day_vip_header_text);
            if (ivOneDayVipHeaderText == null) {
                break missingView;
            }

            missingId = "ivOneDayVipIcon";
            ImageView ivOneDayVipIcon = rootView.findViewById(R.id.iv_one_day_vip_icon);
            if (ivOneDayVipIcon == null) {
                break missingView;
            }

            missingId = "ivOnePrize";
            ImageView ivOnePrize = rootView.findViewById(R.id.iv_one_prize);
            if (ivOnePrize == null) {
                break missingView;
            }

            missingId = "ivOneSigned";
            ImageView ivOneSigned = rootView.findViewById(R.id.iv_one_signed);
            if (ivOneSigned == null) {
                break missingView;
            }

            missingId = "ivSevenPrize";
            ImageView ivSevenPrize = rootView.findViewById(R.id.iv_seven_prize);
            if (ivSevenPrize == null) {
                break missingView;
            }

            missingId = "ivSevenSigned";
            ImageView ivSevenSigned = rootView.findViewById(R.id.iv_seven_signed);
            if (ivSevenSigned == null) {
                break missingView;
            }

            missingId = "ivSixPrize";
            ImageView ivSixPrize = rootView.findViewById(R.id.iv_six_prize);
            if (ivSixPrize == null) {
                break missingView;
            }

            missingId = "ivSixSigned";
            ImageView ivSixSigned = rootView.findViewById(R.id.iv_six_signed);
            if (ivSixSigned == null) {
                break missingView;
            }

            missingId = "ivThreePrize";
            ImageView ivThreePrize = rootView.findViewById(R.id.iv_three_prize);
            if (ivThreePrize == null) {
                break missingView;
            }

            missingId = "ivThreeSigned";
            ImageView ivThreeSigned = rootView.findViewById(R.id.iv_three_signed);
            if (ivThreeSigned == null) {
                break missingView;
            }

            missingId = "ivTwoPrize";
            ImageView ivTwoPrize = rootView.findViewById(R.id.iv_two_prize);
            if (ivTwoPrize == null) {
                break missingView;
            }

            missingId = "ivTwoSigned";
            ImageView ivTwoSigned = rootView.findViewById(R.id.iv_two_signed);
            if (ivTwoSigned == null) {
                break missingView;
            }

            missingId = "tvFiveDay";
            TextView tvFiveDay = rootView.findViewById(R.id.tv_five_day);
            if (tvFiveDay == null) {
                break missingView;
            }

            missingId = "tvFivePrize";
            TextView tvFivePrize = rootView.findViewById(R.id.tv_five_prize);
            if (tvFivePrize == null) {
                break missingView;
            }

            missingId = "tvFourDay";
            TextView tvFourDay = rootView.findViewById(R.id.tv_four_day);
            if (tvFourDay == null) {
                break missingView;
            }

            missingId = "tvFourPrize";
            TextView tvFourPrize = rootView.findViewById(R.id.tv_four_prize);
            if (tvFourPrize == null) {
                break missingView;
            }

            missingId = "tvOneDay";
            TextView tvOneDay = rootView.findViewById(R.id.tv_one_day);
            if (tvOneDay == null) {
                break missingView;
            }

            missingId = "tvOnePrize";
            TextView tvOnePrize = rootView.findViewById(R.id.tv_one_prize);
            if (tvOnePrize == null) {
                break missingView;
            }

            missingId = "tvSevenDay";
            TextView tvSevenDay = rootView.findViewById(R.id.tv_seven_day);
            if (tvSevenDay == null) {
                break missingView;
            }

            missingId = "tvSevenPrize";
            TextView tvSevenPrize = rootView.findViewById(R.id.tv_seven_prize);
            if (tvSevenPrize == null) {
                break missingView;
            }

            missingId = "tvSixDay";
            TextView tvSixDay = rootView.findViewById(R.id.tv_six_day);
            if (tvSixDay == null) {
                break missingView;
            }

            missingId = "tvSixPrize";
            TextView tvSixPrize = rootView.findViewById(R.id.tv_six_prize);
            if (tvSixPrize == null) {
                break missingView;
            }

            missingId = "tvThreeDay";
            TextView tvThreeDay = rootView.findViewById(R.id.tv_three_day);
            if (tvThreeDay == null) {
                break missingView;
            }

            missingId = "tvThreePrize";
            TextView tvThreePrize = rootView.findViewById(R.id.tv_three_prize);
            if (tvThreePrize == null) {
                break missingView;
            }

            missingId = "tvTwoDay";
            TextView tvTwoDay = rootView.findViewById(R.id.tv_two_day);
            if (tvTwoDay == null) {
                break missingView;
            }

            missingId = "tvTwoPrize";
            TextView tvTwoPrize = rootView.findViewById(R.id.tv_two_prize);
            if (tvTwoPrize == null) {
                break missingView;
            }

            missingId = "vAnim";
            ConstraintLayout vAnim = rootView.findViewById(R.id.v_anim);
            if (vAnim == null) {
                break missingView;
            }

            missingId = "vBackground";
            View vBackground = rootView.findViewById(R.id.v_background);
            if (vBackground == null) {
                break missingView;
            }

            missingId = "vContent";
            ConstraintLayout vContent = rootView.findViewById(R.id.v_content);
            if (vContent == null) {
                break missingView;
            }

            missingId = "vIconTop";
            View vIconTop = rootView.findViewById(R.id.v_icon_top);
            if (vIconTop == null) {
                break missingView;
            }

            missingId = "vOneDayVip";
            ConstraintLayout vOneDayVip = rootView.findViewById(R.id.v_one_day_vip);
            if (vOneDayVip == null) {
                break missingView;
            }

            missingId = "vPlanetSignin";
            FrameLayout vPlanetSignin = rootView.findViewById(R.id.v_planet_signin);
            if (vPlanetSignin == null) {
                break missingView;
            }

            missingId = "vgFive";
            ConstraintLayout vgFive = rootView.findViewById(R.id.vg_five);
            if (vgFive == null) {
                break missingView;
            }

            missingId = "vgFour";
            ConstraintLayout vgFour = rootView.findViewById(R.id.vg_four);
            if (vgFour == null) {
                break missingView;
            }

            missingId = "vgOne";
            ConstraintLayout vgOne = rootView.findViewById(R.id.vg_one);
            if (vgOne == null) {
                break missingView;
            }

            // The assignment casts to HorizontalAverageLayout, so a plain ViewGroup with this id
            // fails with ClassCastException, not with the missing-view exception.
            missingId = "vgPrizes";
            HorizontalAverageLayout vgPrizes = rootView.findViewById(R.id.vg_prizes);
            if (vgPrizes == null) {
                break missingView;
            }

            missingId = "vgSeven";
            ConstraintLayout vgSeven = rootView.findViewById(R.id.vg_seven);
            if (vgSeven == null) {
                break missingView;
            }

            missingId = "vgSix";
            ConstraintLayout vgSix = rootView.findViewById(R.id.vg_six);
            if (vgSix == null) {
                break missingView;
            }

            missingId = "vgThree";
            ConstraintLayout vgThree = rootView.findViewById(R.id.vg_three);
            if (vgThree == null) {
                break missingView;
            }

            missingId = "vgTwo";
            ConstraintLayout vgTwo = rootView.findViewById(R.id.vg_two);
            if (vgTwo == null) {
                break missingView;
            }

            // The (FrameLayout) cast requires the root passed in to be a FrameLayout. Any other
            // root throws ClassCastException here, after all the child lookups have already
            // succeeded.
            return new DialogPlanetSigninBinding((FrameLayout) rootView, ivClose, ivCloseVip,
                    ivEight, ivFivePrize, ivFiveSigned, ivFourPrize, ivFourSigned, ivHeader,
                    ivHeaderText, ivOneDayVipHeader, ivOneDayVipHeaderText, ivOneDayVipIcon,
                    ivOnePrize, ivOneSigned, ivSevenPrize, ivSevenSigned, ivSixPrize, ivSixSigned,
                    ivThreePrize, ivThreeSigned, ivTwoPrize, ivTwoSigned, tvFiveDay, tvFivePrize,
                    tvFourDay, tvFourPrize, tvOneDay, tvOnePrize, tvSevenDay, tvSevenPrize,
                    tvSixDay, tvSixPrize, tvThreeDay, tvThreePrize, tvTwoDay, tvTwoPrize, vAnim,
                    vBackground, vContent, vIconTop, vOneDayVip, vPlanetSignin, vgFive, vgFour,
                    vgOne, vgPrizes, vgSeven, vgSix, vgThree, vgTwo);
        }
        // Reached only through a break, when missingId holds the binding field name of the failed
        // lookup rather than the resource id name, for example "vgPrizes" for R.id.vg_prizes.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
