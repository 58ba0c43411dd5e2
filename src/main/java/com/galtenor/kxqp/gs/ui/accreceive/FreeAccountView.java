package com.galtenor.kxqp.gs.ui.accreceive;

import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterShare;
import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterStatus;
import com.galtenor.kxqp.gs.ui.accreceive.bean.FreeAccountBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.RobInfoBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.StatusBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.SubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.TakeSubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.UbSubscribeBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.view.freeaccount.CarouselItem;

import java.util.List;

/** The free-account page as FreeAccountPresenter sees it. */
public interface FreeAccountView {

    /** Each answer arrives on the main thread; null (or a failed answer) means the request failed. */
    interface Callback {
        void setFreeAccountStatus(FreeAccountBean accountBean);

        void setRobInfoResponse(RobInfoBean robInfoBean);

        void setRobStatus(StatusBean statusBean);

        void setCarouselData(List<CarouselItem> data);

        void setSubscribeResponse(SubscribeBean response);

        void setUnsubscribeResponse(UbSubscribeBean response);

        void setTakeStatus(TakeSubscribeBean takeBean);

        void setTakeResult(StatusBean statusBean);

        void setBoosterStatus(BoosterStatus status);

        void setBoosterShare(BoosterShare share, SocializeMedia media);

        /** Closes the loading dialog a request opened. */
        void hideLoading();
    }
}
