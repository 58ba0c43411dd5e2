/*
 * Keeps the accelerate card in step with three LiveDataBus channels: proxy region changes, a
 * finished update check, and finished lead-VIP data. The constructor registers all three with
 * observeForever, which is tied to no lifecycle, so destroy must be called to remove them;
 * otherwise they keep this object, its context, views and card reachable. A region event for this
 * app, or for no package, becomes an AccelerateInfo that is posted on RxBus and also pushed to the
 * views. The other two events only trigger a refresh or a reload.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.LeadVipBean;
import com.galtenor.kxqp.gs.helper.GameAccelerateHelper;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.ui.abtestap.AccelerateInfoEvent;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.util.BoostHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;

/**
 * 加速卡livedata监听观察者
 */
public class AccelerateObserver {

    private AccelerateCardViews listener;
    private AccelerateCard card;
    private Context context;


    public AccelerateObserver(Context context, AccelerateCardViews listener,
                              AccelerateCard card) {
        this.context = context;
        this.listener = listener;
        this.card = card;
        // Registration happens in the constructor. Two instances created without destroying the
        // first both receive every event.
        registerObservers();
    }

    private void registerObservers() {
        LiveDataBus.get()
          .with(ProxyUiEvent.eventKey, ProxyUiEvent.class)
          .observeForever(cityObserver);
        LiveDataBus.get()
          .with("ag_2_event_update_checked_finish", Boolean.class)
          .observeForever(loginObserver);
        LiveDataBus.get()
          .with("ag_event_request_data_finish", LeadVipBean.class)
          .observeForever(vipObserver);
    }

    private void unregisterObservers() {
        LiveDataBus.get()
          .with(ProxyUiEvent.eventKey, ProxyUiEvent.class)
          .removeObserver(cityObserver);
        LiveDataBus.get()
          .with("ag_2_event_update_checked_finish", Boolean.class)
          .removeObserver(loginObserver);
        LiveDataBus.get()
          .with("ag_event_request_data_finish", LeadVipBean.class)
          .removeObserver(vipObserver);
    }

    /**
     * Field initializers run before the constructor body, so all three observers are already set
     * when registerObservers uses them.
     */
    private Observer<ProxyUiEvent> cityObserver = new Observer<ProxyUiEvent>() {
        @Override
        public void onChanged(ProxyUiEvent event) {
            onCityChanged(event);
        }

        public void onCityChanged(ProxyUiEvent event) {
            String pkg = event.getPkgName();
            // Events tagged with another package are ignored; a null or empty package is treated
            // as this app.
            if (StringUtils.isEmpty(pkg)
              || pkg.equals(context.getPackageName())) {
                AccelerateInfo data = new AccelerateInfo();
                CityBean city = event.getRegion();
                int regionCode = GSUtil.getSelectedRegionId(context);
                boolean disconnection = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
                // The locally selected city replaces the event's region only when the event
                // carried a region, the selected id is non-negative, the user is not disconnected,
                // and the lookup finds a city. Otherwise the event's region is kept, and it may be
                // null.
                if (city != null && regionCode >= 0 && !disconnection) {
                    CityBean city1 = GSUtil.getCityById(context, regionCode);
                    if (city1 != null && !disconnection) {
                        city = city1;
                    }
                }
                data.accelerateStatus = GameAccelerateHelper.Companion.getAccelerateStatus();
                data.city = city;
                String regionName = (city != null) ? city.getName() : "";
                // Connection is derived from the display name: a city named exactly like the
                // noconnection string counts as disconnected. A null city gives "" and counts as
                // connected.
                data.connected = !context.getString(R.string.noconnection).equals(regionName);
                data.highSpeedEnabled = BoostHelper.getInstance().isHighSpeedEnabled(context);
                data.highSpeedActive = data.highSpeedEnabled && BoostHelper.getInstance().isHighSpeedActive(context);
                // For example, connected with high speed active picks vip_speed_up, connected
                // without it picks boost_regin, and not connected picks no_boost_regin.
                int accounResId = data.connected ?
                  (data.highSpeedActive ? //开通高速
                    R.string.vip_speed_up : R.string.boost_regin) :
                  R.string.no_boost_regin;
                data.regionText = context.getString(accounResId);
                // Account fields are filled before posting, so the RxBus receivers and the views
                // see the same complete data.
                AccelerateStateBuilder.updateGoogleAccount(context, data);
                RxBus.getInstance()
                  .post(new AccelerateInfoEvent(data));
                //更新 UI
                listener.updateAccountArea(context, data);
            }
        }
    };

    private Observer<Boolean> loginObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean event) {
            onLoginUpdated(event);
        }

        public void onLoginUpdated(Boolean event) {
            // Only true triggers a refresh; false is ignored, and a null value would fail on
            // unboxing.
            if (event) {
                listener.refreshInfo(context);
            }
        }
    };

    private Observer<LeadVipBean> vipObserver = new Observer<LeadVipBean>() {
        @Override
        public void onChanged(LeadVipBean data) {
            onLeadVipLoaded(data);
        }

        public void onLeadVipLoaded(LeadVipBean data) {
            // A null bean is ignored; for any other bean the card reloads without reading its
            // content.
            if (data != null) {
                card.loadAccelerateInfo();
            }
        }
    };

    /**
     * Must be called when the card goes away, because the observers were registered with
     * observeForever.
     */
    public void destroy() {
        unregisterObservers();
    }
}
