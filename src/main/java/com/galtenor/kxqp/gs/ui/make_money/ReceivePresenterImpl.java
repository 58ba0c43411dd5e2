package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.ui.make_money.contract.ReceiveContract;
import com.galtenor.kxqp.gs.ui.make_money.contract.ReceiveView;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster share screen's presenter on top of {@link MakeMoneyPresenter}: the invite card is the
 * one user/inviteMsg describes (its share page, apk and image), signed with the user's invite code
 * (user/inviteCode); the poster of a card is its share QR code.
 */
public class ReceivePresenterImpl extends MakeMoneyPresenter implements ReceiveContract {

    private final Context appContext;

    public ReceivePresenterImpl(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void createPoster(InviteCardBean card, final int index, InviteMsg msg, final ActionCallback<Bitmap> callback) {
        createQrCode(card, msg, new ActionCallback<Bitmap>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(Bitmap result, Object... args) {
                Object link = args != null && args.length > 0 ? args[0] : "";
                callback.onResult(result, link, index);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Asks for the invite code first (the share links carry it), then for the invite message the
     * card is made of. A message without a share page gives no card.
     */
    @Override
    public void loadInviteApps(final String userId, final int count, final ReceiveView view) {
        view.onBegin();
        if (TextUtils.isEmpty(userId)) {
            view.onFailed(appContext.getString(R.string.have_no_invited_app));
            view.onComplete();
            return;
        }
        requestInviteCode(new ActionCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, Object... args) {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onFinish() {
                requestInviteMsg(new ActionCallback<InviteMsg>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(InviteMsg msg, Object... args) {
                        List<InviteCardBean> cards = buildCards(msg, count);
                        if (cards.isEmpty()) {
                            view.onFailed(appContext.getString(R.string.have_no_invited_app));
                        } else {
                            view.onSuccess(cards);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        view.onFailed(message);
                    }

                    @Override
                    public void onFinish() {
                        view.onComplete();
                    }
                });
            }
        });
    }

    private List<InviteCardBean> buildCards(InviteMsg msg, int count) {
        List<InviteCardBean> cards = new ArrayList<>();
        if (msg == null || TextUtils.isEmpty(msg.php) || count <= 0) {
            return cards;
        }
        InviteCardBean card = new InviteCardBean();
        card.setCustom(InviteCardBean.CUSTOM_TRUE);
        card.setPhpLink(msg.php);
        card.setApk(msg.apk);
        card.setImageUrl(msg.img);
        card.setSummary(appContext.getString(R.string.make_money_summary));
        cards.add(card);
        return cards;
    }
}
