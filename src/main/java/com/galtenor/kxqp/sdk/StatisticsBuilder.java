/*
 * Fluent builder for one statistics event. getInstance returns a new builder, builder() creates
 * the bean, the setters fill it, and build or buildImmediate uploads it on the statistics pool.
 * Every setter checks the bean for null, so setters called before builder() are silently lost, and
 * build sends nothing without a bean. If no id was set, the id falls back to the protocol version
 * of the bean's mode at upload time. The queued task reads mBean only when it runs, so later
 * changes to this builder can still alter what is sent.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.android.staticslio.bean.StatisticBean;
import com.android.staticslio.core.helper.StatisticsManagerHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.LogUtil;

/**
 * 建造者模式-构建器 统计信息
 */
public class StatisticsBuilder{

	private static final int MODE_SHIFT = 30;
	// 即时上传标志位
	private static final int MODE_UPLOAD_IMMEDIATE = 1 << MODE_SHIFT;

	private StatisticBean mBean;

	private StatisticsBuilder(){

	}

	/**
	 * A fresh builder on every call, so separate events never share a bean.
	 */
	public static StatisticsBuilder getInstance(){
        return new StatisticsBuilder();
    }

	private static class StatisticsBuilderHolder{
		private static StatisticsBuilder instance = new StatisticsBuilder();
	}

	public StatisticsBuilder builder() {
		mBean = new StatisticBean();
		return this;
	}

	public StatisticsBuilder setId(int id) {
		if (mBean != null) {
			mBean.setId(id);
		}
		return this;
	}
	
	/**
	 * immediate 为 true 时带即时上传标志设置 id, 否则不设置.
	 */
	public StatisticsBuilder setId(int id, boolean immediate) {
		if (mBean != null && immediate) {
			// Example: id 164 becomes 164 + 1073741824 = 1073741988. Adding sets only bit 30 when
			// the id is below 2^30.
			id += MODE_UPLOAD_IMMEDIATE;
			mBean.setId(id);
		}
		return this;
	}
	
	public StatisticsBuilder setPriKey1(int priKey1) {
		if (mBean != null) {
			mBean.setPriKey1(priKey1);
		}
		return this;
	}
	public StatisticsBuilder setPriKey2(int priKey2) {
		if (mBean != null) {
			mBean.setPriKey2(priKey2);
		}
		return this;
	}
	public StatisticsBuilder setPriKey3(int priKey3) {
		if (mBean != null) {
			mBean.setPriKey3(priKey3);
		}
		return this;
	}
	public StatisticsBuilder setPriKey4(int priKey4) {
		if (mBean != null) {
			mBean.setPriKey4(priKey4);
		}
		return this;
	}
	
	//int key0 默认为1的版本
	public StatisticsBuilder setIntKey0() {

		if (mBean != null) {
			mBean.setIntKey0(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey0(int intKey0) {

		if (mBean != null) {
			mBean.setIntKey0(intKey0);
		}
		return this;
	}
	
	//设置int key1
	public StatisticsBuilder setIntKey1() {
		if (mBean != null) {
			mBean.setIntKey1(1);
		}
		return this;
	}
	
	public StatisticsBuilder setIntKey1(int intKey1) {
		if (mBean != null) {
			mBean.setIntKey1(intKey1);
		}
		return this;
	}
	
	/**
	 * Keys 2 to 9 can only be set to 1 here; no overload takes a value for them.
	 */
	public StatisticsBuilder setIntKey2() {
		if (mBean != null) {
			mBean.setIntKey2(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey3() {
		if (mBean != null) {
			mBean.setIntKey3(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey4() {
		if (mBean != null) {
			mBean.setIntKey4(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey5() {
		if (mBean != null) {
			mBean.setIntKey5(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey6() {
		if (mBean != null) {
			mBean.setIntKey6(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey7() {
		if (mBean != null) {
			mBean.setIntKey7(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey8() {
		if (mBean != null) {
			mBean.setIntKey8(1);
		}
		return this;
	}
	public StatisticsBuilder setIntKey9() {
		if (mBean != null) {
			mBean.setIntKey9(1);
		}
		return this;
	}
	public StatisticsBuilder setLongKey1(long longKey1) {
		if (mBean != null) {
			mBean.setLongKey1(longKey1);
		}
		return this;
	}
	public StatisticsBuilder setLongKey2(long longKey2) {
		if (mBean != null) {
			mBean.setLongKey2(longKey2);
		}
		return this;
	}
	public StatisticsBuilder setStringKey1(String stringKey1) {
		if (mBean != null) {
			mBean.setStringKey1(stringKey1);
		}
		return this;
	}
	public StatisticsBuilder setStringKey2(String stringKey2) {
		if (mBean != null) {
			mBean.setStringKey2(stringKey2);
		}
		return this;
	}
	public StatisticsBuilder setDescription(String description) {
		if (mBean != null) {
			// Written straight to the bean field; in the code shown it appears only in the log
			// line for forbidden events.
			mBean.description = description;
		}
		return this;
	}

	/**
	 * 不发送的统计
	 */
	public StatisticsBuilder setForbid(boolean forbid) {
		if (mBean != null) {
			mBean.setForbid(forbid);
		}
		return this;
	}

	public void build(final Context context) {
		ThreadPool.statistic(new Runnable() {
			@Override
			public void run() {
				// Checked inside the task, so a null context or a missing bean drops the event on
				// the pool thread and not at the call site.
				if (context == null 
						|| mBean == null ) {
					return;
	            }
				StatisticsManagerHelper statisticsManager = StatisticsManagerHelper.getInstance(context,
						"com.android.staticslio.StatisticsManager");
				if (statisticsManager != null) {
				    // Default id: the mode's protocol version, for example 102 for a share mode.
				    if(!mBean.isIdSet()){
	                    mBean.setId(StatisticsBase.getProtocolVersion(mBean.getProtocolMode()));
	                }

					log(mBean);
					// A forbidden event is still built and logged, but it is not uploaded.
					if (!mBean.isForbid()) {
						statisticsManager.upload(mBean);
					} else {
						LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
					}
				}
			}
		});
	}

	/**
	 * 即时上传
	 */
	public void buildImmediate(final Context context) {
		// Differs from build only in calling uploadImmediately. The id gets no
		// MODE_UPLOAD_IMMEDIATE flag here, so the immediacy comes from the helper call alone.
		ThreadPool.statistic(new Runnable() {
			@Override
			public void run() {
				if (context == null
						|| mBean == null) {
					return;
				}
				StatisticsManagerHelper statisticsManager = StatisticsManagerHelper.getInstance(context,
						"com.android.staticslio.StatisticsManager");
				if (statisticsManager != null) {
					if(!mBean.isIdSet()){
						mBean.setId(StatisticsBase.getProtocolVersion(mBean.getProtocolMode()));
					}

					log(mBean);
					if (!mBean.isForbid()) {
						statisticsManager.uploadImmediately(mBean);
					} else {
						LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
					}
				}
			}
		});
	}

	public void log(StatisticBean bean) {

	}

}
