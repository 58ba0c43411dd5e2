/*
 * Loads a QR-code image from a URL with Glide, shows it in a full-screen dialog scaled to the
 * screen width, and lets the user save it to the gallery. After a successful save, a toast appears
 * and WeixinJumper opens its scanner. getQRCodeFromServer is the entry point: it reports a
 * statistic and starts the load on the main thread. Its target hands the bitmap to
 * showQRCodeDialog, while a failed load only shows a server-error toast. Saving runs the
 * MediaStore insert on an IO thread and posts any follow-up back to the main thread. The lazily
 * created singleton holds no state.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ToastOnMain;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class QRCodeShareDialogUtil {
    private static QRCodeShareDialogUtil sInstance = null;

    private QRCodeShareDialogUtil() {
    }

    /**
     * The null check is repeated inside the lock on the class object, so a thread that waited for
     * the lock does not build a second instance.
     */
    public static QRCodeShareDialogUtil getInstance() {
        if (sInstance == null) {
            synchronized (QRCodeShareDialogUtil.class) {
                if (sInstance == null) {
                    sInstance = new QRCodeShareDialogUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 从服务器获取二维码图片
     *
     * @param deepLink 二维码对应链接
     */
    public void getQRCodeFromServer(final Context context, final String deepLink) {
        // The click is reported before the load starts, so it is counted even when the image never
        // arrives.
        StatisticsManager2.getInstance().reportUserAction(context, 163000, 3, "点击启动栏推广(弹框)");
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .asBitmap()
                        .load(deepLink)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                ToastOnMain.makeText(context, R.string.server_error, Toast.LENGTH_SHORT);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                QRCodeShareDialogUtil.showQRCodeDialog(context, resource);
                            }

                            @Override
                            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                            }
                        });
            }
        });
    }

    /**
     * Must run on the main thread because it builds and shows a Dialog. A null bitmap returns
     * before any dialog is created.
     */
    private static void showQRCodeDialog(final Context context, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        dialog.setContentView(R.layout.save_qr_code_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Setting both dimensions to MATCH_PARENT makes the no-title dialog fill the screen
            // instead of wrapping its content.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        ImageView bgIv = dialog.findViewById(R.id.bg_iv);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        if (bitmapPool != null) {
            // Height is Integer.MAX_VALUE, so only the screen width limits the scale and the
            // aspect ratio is kept. For example, a 500x500 bitmap on a 1080-pixel-wide screen gets
            // scale min(1080/500, huge) = 2.16 and becomes 1080x1080.
            bgIv.setImageBitmap(TransformationUtils.fitCenter(bitmapPool, bitmap, width, Integer.MAX_VALUE));
        } else {
            bgIv.setImageBitmap(bitmap);
        }
        TextView saveToLoaclTv = dialog.findViewById(R.id.save_to_local);
        saveToLoaclTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save click is reported before the save starts, whether or not the insert
                // later succeeds.
                StatisticsManager2.getInstance().reportUserAction(context, 163000, 4, "保存图片(弹框)");
                // The save runs on an IO thread; the toast and the WeChat scanner start on the
                // main thread only after the save has succeeded.
                saveImageToGallery(context, bitmap, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.save_success_and_open_wechat, Toast.LENGTH_LONG).show();
                        new WeixinJumper().openScanner(context);
                    }
                });
            }
        });

        dialog.findViewById(R.id.dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second tap or an already dismissed dialog from being
                // dismissed again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves with no follow-up action, so the caller gets no signal of success or failure.
     */
    public static void saveImageToGallery(final Context context, final Bitmap bitmap) {
        saveImageToGallery(context, bitmap, null);
    }

    private static void saveImageToGallery(final Context context, final Bitmap bitmap, final Runnable onSaved) {
        // MediaStore.Images.Media.insertImage compresses and writes the bitmap through the content
        // resolver, which blocks, so it runs on the IO pool rather than the caller's thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // Title and description are null. Any failure is only printed; onSaved runs
                    // on the main thread only after a successful insert.
                    String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
                    if (uri != null && onSaved != null) {
                        ThreadPool.mainThread(onSaved);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
