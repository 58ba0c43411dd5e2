/*
 * Runs a tap-through overlay guide drawn by a NoviceView. Each tap advances a step counter, and
 * each step highlights one screen region with an arrow and a tip text beneath it. Region bounds
 * come from bundles inside the intent the novice manager holds. When a bundle is not there yet,
 * the step disables the view and polls through a handler every 100 ms until it appears. After the
 * last step, or at step 2 when downloads are disabled, the novice manager completes the guide, and
 * the back key is consumed throughout.
 */
package com.galtenor.kxqp.gs.ui.novice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuideActivity extends DeepBaseActivity{
	private NoviceView noviceView;
	/**
	 * Steps run from 1 to maxStep; a click once currentStep exceeds this completes the guide
	 * directly.
	 */
	private int maxStep = 2;
	private int currentStep = 0;
	@Override
	protected void initId(){
		// The start step can be set by the launching intent's "current" extra. The onClick(0) call
		// below advances from it at once, so the default of 0 opens on step 1.
		currentStep = getIntent().getIntExtra("current", currentStep);
		noviceView = (NoviceView) findIdAndSetTag("guideView",0);
		noviceView.setOnClickListener(this);
		noviceView.setAlpha(0.7f);
		onClick(0);
	}

	/**
	 * Polling handler: message 0 retries the plugin guide and message 1 retries the game icon
	 * guide.
	 */
	private Handler stepHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 0:
					showPluginGuide();
					break;
				case 1:
					showGameIconGuide();
				default:
					break;
			}
		}
	};

	private void showGameIconGuide(){
		Bundle bundle = getGameIconBundle();
		LogUtil.log("guideDownload", "guideDownload:"+bundle);
		// Disabling the view while waiting keeps taps from advancing the step before anything is
		// drawn.
		if(bundle == null){
			noviceView.setEnabled(false);
			//延迟0.1秒 发另一个消息
			stepHandler.sendEmptyMessageDelayed(1, 100);
		}else{
			//设置可用
			noviceView.setEnabled(true);
			//移除延迟消息，否则还会执行方法
			stepHandler.removeCallbacksAndMessages(null);
			//先仿制位置跟大小
			PointF guideStart = (PointF) bundle.getParcelable("start");
			PointF guideEnd = (PointF) bundle.getParcelable("end");
			LogUtil.log(TAG, "start:"+guideStart+" end:"+guideEnd);
			// A bundle without both corners leaves the view enabled but draws nothing new.
			if(guideStart == null || guideEnd == null){
				return;
			}
			List<NoviceView.BaseShape> guideElements = new ArrayList<>();
			// The circle highlight is bounded by the two corners from the bundle.
			NoviceView.CircleShape guideSpotlight = new NoviceView.CircleShape();
			guideSpotlight.start = guideStart;
			guideSpotlight.end = guideEnd;
			guideElements.add(guideSpotlight);
			NoviceView.BitmapShape guideArrow = new NoviceView.BitmapShape();
			//图片的key
			guideArrow.drawableName = "novice_arrow";

			//箭头放在高亮区域水平中线附近，紧贴其下方
			float guideFlipperL = guideStart.x+(guideEnd.x-guideStart.x)/2-DensityUtil.dp2px(mContext, 20);
			float guideFlipperT = guideEnd.y +DensityUtil.dp2px(mContext, 5);
			PointF guideStartPoint = new PointF(guideFlipperL, guideFlipperT);
			float guideFlipperR = guideFlipperL + DensityUtil.dp2px(mContext, 27);
			float guideFlipperB = guideFlipperT +DensityUtil.dp2px(mContext, 28);
			PointF guideEndPoint = new PointF(guideFlipperR, guideFlipperB);
			guideArrow.start = guideStartPoint;
			guideArrow.end = guideEndPoint;
			guideElements.add(guideArrow);

			//在箭头下面定位
			NoviceView.TextShape guideTipWrod = new NoviceView.TextShape();
			guideTipWrod.textColor = Color.WHITE;
			guideTipWrod.textSize = 14;
			guideTipWrod.text = "\u4e0b\u8f7d\u5b8c\u6210\u540e\u5728\u8fd9\u91cc\u70b9\u51fb\u542f\u52a8\uff0c\u5f88\u5feb\u5c31\u4e0b\u8f7d\u597d\u4e86\u54e6\uff5e";
			// The text sits 20 dp from the left edge and 14 dp under the arrow, whatever the
			// highlight's x.
			PointF guideWordPoint = new PointF(
					DensityUtil.dp2px(mContext, 20),
					guideFlipperB + DensityUtil.dp2px(mContext, 14));
			guideTipWrod.start = guideWordPoint;
			guideElements.add(guideTipWrod);

			//设置绘制内容
			noviceView.setShapeList(guideElements);
		}
	}

	@Override
	public void onClick(int viewId) {
		if(viewId == 0){
			if(noviceView != null){
				// initId also calls this with 0, so the first step appears without a tap.
				if(currentStep > maxStep){
					//最后一步点击的话跳转
					NoviceManager.getInstance(mContext).completeGuide(this);
				}else{
					//不是最后一步则每点击一次下一步
					nextStep();
				}
			}
		}
	}

	/**
	 * Step 1 shows the game icon guide. Step 2 shows the plugin guide only when downloads are
	 * enabled; otherwise the guide completes a step early. Any later step completes the guide.
	 */
	private void nextStep(){
		currentStep++;
		if(currentStep == 1){
			showGameIconGuide();
		}else if(currentStep == 2 && GSUtil.isDownloadEnabled(mContext, false)){
			showPluginGuide();
		}else{
			//显示完所有的则关闭activity，并且显示后续内容
			NoviceManager.getInstance(mContext).completeGuide(this);
		}

	}

	private void showPluginGuide(){
		LogUtil.log("guidePluginLayout", "guidePluginLayout");
		//先弄bannerContainer高亮，再让在上面添加个箭头，并且箭头上显示文字
		Bundle bundle = getBannerBundle();
		if(bundle == null){
			noviceView.setEnabled(false);
			//延迟0.1秒 发另一个消息
			stepHandler.sendEmptyMessageDelayed(0, 100);
		}else{
			//设置可用
			noviceView.setEnabled(true);
			//移除延迟消息，否则还会执行方法
			stepHandler.removeCallbacksAndMessages(null);
			//先仿制位置跟大小
			PointF pluginStart = (PointF) bundle.getParcelable("start");
			PointF pluginEnd = (PointF) bundle.getParcelable("end");
			LogUtil.log("guidePluginLayout", "start:"+pluginStart+" end:"+pluginEnd);
			if(pluginStart == null || pluginEnd == null){
				return;
			}
			List<NoviceView.BaseShape> elements = new ArrayList<>();
			// Unlike the game icon step, this step highlights a rectangle.
			NoviceView.RectShape s = new NoviceView.RectShape();
			s.start = pluginStart;
			s.end = pluginEnd;
			elements.add(s);
			NoviceView.BitmapShape arrow = new NoviceView.BitmapShape();
			arrow.drawableName = "noivce_arrow_down";

			//箭头放在高亮区域水平中线附近，紧贴其下方
			float pluginFlipperL = pluginStart.x + (pluginEnd.x-pluginStart.x)/2 - DensityUtil.dp2px(mContext,20);
			float pluginFlipperT = pluginEnd.y + DensityUtil.dp2px(mContext,5);
			PointF pluginStartPoint = new PointF(pluginFlipperL,pluginFlipperT);
			float pluginFlipperR = pluginFlipperL + DensityUtil.dp2px(mContext,27);
			float pluginFlipperB = pluginFlipperT + DensityUtil.dp2px(mContext,28);
			PointF pluginEndPoint = new PointF(pluginFlipperR,pluginFlipperB);
			arrow.start = pluginStartPoint;
			arrow.end = pluginEndPoint;
			elements.add(arrow);

			//在箭头下定位
			NoviceView.TextShape tipWrod = new NoviceView.TextShape();
			tipWrod.textColor = Color.WHITE;
			tipWrod.textSize = 14;
			tipWrod.text = "\u5927\u90e8\u5206\u5e94\u7528\u90fd\u4f9d\u8d56Android\u4e09\u4ef6\u5957\uff0c\u8bb0\u5f97\u8981\u4e0b\u8f7d\u5b8c\u6210\u54e6\uff5e";
			// Here the tip sits 18 dp under the arrow, against 14 dp in the game icon step.
			PointF wordPoint = new PointF(
					DensityUtil.dp2px(mContext,20),
					pluginFlipperB + DensityUtil.dp2px(mContext,18));
			tipWrod.start = wordPoint;
			elements.add(tipWrod);

			//设置绘制内容
			noviceView.setShapeList(elements);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回键无响应
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getLayoutName() {
		return "activity_novice_guide";
	}

	@Override
	protected void onDestroy() {
		// Pending poll messages are removed so that no retry runs on a destroyed activity.
		super.onDestroy();
		stepHandler.removeCallbacksAndMessages(null);
	}

	private Bundle getBannerBundle(){
		// Both bundle getters read the intent held by the novice manager and return null when it
		// has none; a null keeps the polling going.
		Intent intent = NoviceManager.getInstance(mContext).getGuideIntent();
		if(intent != null){
			return intent.getBundleExtra("bannerContainer");
		}
		return null;
	}

	private Bundle getGameIconBundle(){
		Intent intent = NoviceManager.getInstance(mContext).getGuideIntent();
		if(intent != null){
			return intent.getBundleExtra("game_icon");
		}
		return null;
	}

}
