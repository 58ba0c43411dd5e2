/*
 * Shows a bottom menu of actions for one article and runs the action the user picks. The entries
 * depend on three things: whether the article has a share link, whether the viewer is someone
 * other than its author, and the moderator flag passed to show. Share, copy, complain and edit run
 * directly, and most moderation entries first ask for confirmation and then call CommunityOps.
 * Topping an article and awarding an identity take two steps. The entry asks
 * ArticleOperateViewModel to load a list, a list observer opens the shared OnePickerDialog, and
 * the picked value comes back through OnePickerViewModel.selection to operateObserver. Classify
 * and plate moves come back from ArticleClassifyPickerDialog through ArticleClassifyViewModel to
 * classifyObserver.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommunityActions.CommunityOps;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.ui.PublishArticleActivity;
import com.galtenor.kxqp.community.vm.ArticleClassifyViewModel;
import com.galtenor.kxqp.community.vm.ArticleOperateViewModel;
import com.galtenor.kxqp.community.vm.OnePickerViewModel;
import com.galtenor.kxqp.community.widgets.dialog.ArticleClassifyPickerDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.OnePickerDialog;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Builds and shows the "more actions" menu for one article and runs the picked action. The item
 * callbacks and observers read the article field when they fire, not when they were made, so they
 * always act on the article last passed to show.
 */
public class ArticleMoreActionHelper {
    /**
     * Serves three roles: the owner the ViewModels are scoped to, the lifecycle owner of every
     * observer, and the source of the fragment manager the pickers are shown in.
     */
    private final FragmentActivity activity;
    /**
     * These come from ViewModelProviders.of(activity), so they are scoped to the activity.
     * Anything else in the same activity that asks for these classes gets the same instances and
     * the same LiveData.
     */
    private final ArticleOperateViewModel operateViewModel;
    private final OnePickerViewModel pickerViewModel;
    private final ArticleClassifyViewModel classifyViewModel;

    /**
     * Created once and reused by every show call, which only swaps its items and headline.
     */
    private final CommonOperateDialog menuDialog;
    private final ActionItemFactory itemFactory;
    /**
     * One list object that buildActionItems clears and refills on each call; the same instance is
     * handed to the dialog each time.
     */
    private List<CommonOperateDialog.OperateItem> actionItems; // 列表项
    /**
     * Set only by show; every item callback and observer dereferences it when it fires.
     */
    private Article article;

    /**
     * One picker shared by the plate, role group and tag flows, created on first use; its
     * arguments are replaced before each showing.
     */
    private OnePickerDialog onePickerDialog;
    /**
     * Replaced with a new instance on every attach-plate tap.
     */
    private ArticleClassifyPickerDialog classifyPickerDialog;

    /**
     * Observers are bound to the activity lifecycle, so LiveData removes them when the activity is
     * destroyed. A second helper in the same activity would add a second set of observers to the
     * same shared ViewModels.
     */
    public ArticleMoreActionHelper(FragmentActivity activity) {
        this.activity = activity;
        operateViewModel = ViewModelProviders.of(activity).get(ArticleOperateViewModel.class);
        pickerViewModel = ViewModelProviders.of(activity).get(OnePickerViewModel.class);
        classifyViewModel = ViewModelProviders.of(activity).get(ArticleClassifyViewModel.class);
        // The three list observers each open a picker, and the two selection observers carry out
        // the chosen operation.
        operateViewModel.getPlates().observe(activity, plateObserver);
        operateViewModel.getRoleGroups().observe(activity, roleGroupObserver);
        operateViewModel.getArticleTags().observe(activity, tagObserver);
        pickerViewModel.selection.observe(activity, operateObserver);
        classifyViewModel.getSelection().observe(activity, classifyObserver);
        menuDialog = new CommonOperateDialog(activity);
        itemFactory = new ActionItemFactory();
    }

    // 按帖子当前状态和权限重新组装操作项
    private List<CommonOperateDialog.OperateItem> buildActionItems(Article article, boolean hasIdentify) {
        // The list is created lazily and cleared on every call, so entries from the previous
        // article do not pile up.
        if (actionItems == null) actionItems = new ArrayList<>();
        actionItems.clear();
        // Share entries appear only when there is a share link; with an empty link the menu starts
        // at complain or edit.
        if (!TextUtils.isEmpty(article.shareLink)) {
            actionItems.add(itemFactory.wechatAction());
            actionItems.add(itemFactory.momentsAction());
            actionItems.add(itemFactory.qqAction());
            actionItems.add(itemFactory.qzoneAction());
            actionItems.add(itemFactory.copyLinkAction());
        }
        // Non-authors get complain, plus a reasoned delete when moderating; the author gets edit
        // and a plain delete instead. Example: an author viewing a shared post without moderator
        // rights gets 5 share items, then edit and delete, for 7 entries.
        if (UserPreferenceHelper.isDifferentUser(activity,  article.getRid())) {
            actionItems.add(itemFactory.complainAction()); // 举报按钮
            // 拥有身份的删帖流程
            if (hasIdentify)
                actionItems.add(itemFactory.deleteWithReasonAction());
        } else {
            actionItems.add(itemFactory.editAction()); // 编辑帖子
            actionItems.add(itemFactory.deleteAction()); // 删除帖子
        }
        // Each moderation toggle shows the opposite of the current flag, e.g. isTop true offers
        // cancel-top and false offers to-top. A non-author moderator viewing a post without a link
        // gets complain, reasoned delete and these five, for 7 entries.
        if (hasIdentify) {
            actionItems.add(article.isDigest ? itemFactory.cancelEssenceAction() : itemFactory.joinEssenceAction());
            actionItems.add(article.isTop ? itemFactory.cancelTopAction() : itemFactory.toTopAction());
            actionItems.add(article.isSink ? itemFactory.cancelSinkAction() : itemFactory.toSinkAction());
            actionItems.add(itemFactory.attachPlateAction());
            // awardIdentityId equal to 0 offers attach; any other value offers detach.
            actionItems.add(article.awardIdentityId == 0 ? itemFactory.attachIdentityAction() : itemFactory.detachIdentityAction());
        }
        return actionItems;
    }

    /**
     * A null article is ignored and the previous article stays current; isAdmin becomes the
     * hasIdentify flag for building the items.
     */
    public void show(Article article, boolean isAdmin) {
        if (article == null) return;
        this.article = article;
        // The "share to" headline appears only when share items are in the list.
        String headline = TextUtils.isEmpty(article.shareLink) ? "" : "分享至";// 标题
        List<CommonOperateDialog.OperateItem> operateItems = buildActionItems(article, isAdmin);
        menuDialog
                .setOperates(operateItems)
                .setDialogName("更多操作弹窗")
                .setHeadline(headline)
                .show();
        // The click is reported after the dialog is shown, on every non-null call.
        TrackReporter.trackButtonClick(activity, "更多操作按钮", "帖子更多操作");
    }

    /**
     * Static, so it works without a helper instance. The context is unwrapped to an Activity, and
     * if that fails nothing is shown.
     */
    public static void operateWithReason(Context context, int state, int aboutType, int aboutId) {
        Activity activity = ContextUtils.toActivity(context);
        if (activity == null) return;
        CommunityDialogs.showDetachIdentityDialog(activity, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                // Runs only from the confirm button; the three ints and buttonCallback are passed
                // through unchanged.
                CommunityOps.detachIdentity(activity, state, aboutType, aboutId, buttonCallback);
            }
        });
    }

    /**
     * An inner class, so its callbacks read the outer activity and article. Each item is built
     * once per helper and cached, and later show calls reuse the same OperateItem objects with
     * labels fixed at first creation.
     */
    private class ActionItemFactory {
        /**
         * Dark text marks the share, complain, edit and delete entries; accent text marks the
         * moderation entries.
         */
        private final int darkColor = Color.parseColor("#333333"); // 偏深颜色
        private final int accentColor = Color.parseColor("#10B8A1"); // 强调颜色

        // 微信
        private OperateItem wechatItem;

        /**
         * The share, complain, edit and delete items also set a drawable extra and view type 31;
         * the moderation items set neither.
         */
        private OperateItem wechatAction() {
            if (wechatItem == null) {
                wechatItem = new OperateItem(activity.getString(R.string.share_wchat), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        // Reads the article at tap time, so the share goes to whichever article
                        // show last received.
                        shareTo(SocializeMedia.WEIXIN);
                    }
                }).setButtonName("微信按钮").setExtraValue(R.drawable.collection_share_wechat).setViewType(31);
            }
            return wechatItem;
        }

        // 朋友圈
        private OperateItem momentsItem;

        private OperateItem momentsAction() {
            if (momentsItem == null) {
                momentsItem = new OperateItem(activity.getString(R.string.share_monments), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        shareTo(SocializeMedia.WEIXIN_MONMENT);
                    }
                }).setButtonName("微信朋友圈按钮").setExtraValue(R.drawable.ic_operate_wechat_moments).setViewType(31);
            }
            return momentsItem;
        }

        // qq
        private OperateItem qqItem;

        private OperateItem qqAction() {
            if (qqItem == null) {
                qqItem = new OperateItem(activity.getString(R.string.share_qq), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        shareTo(SocializeMedia.QQ);
                    }
                }).setButtonName("QQ按钮").setExtraValue(R.drawable.ic_operate_qq).setViewType(31);
            }
            return qqItem;
        }

        // Qzone
        private OperateItem qzoneItem;

        private OperateItem qzoneAction() {
            if (qzoneItem == null) {
                qzoneItem = new OperateItem(activity.getString(R.string.share_qq_zones), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        shareTo(SocializeMedia.QZONE);
                    }
                }).setButtonName("QQ空间按钮").setExtraValue(R.drawable.ic_operate_qqzone).setViewType(31);
            }
            return qzoneItem;
        }

        // 复制链接
        private OperateItem copyLinkItem;

        private OperateItem copyLinkAction() {
            if (copyLinkItem == null) {
                copyLinkItem = new OperateItem(activity.getString(R.string.copy_links), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        // Reads the article at tap time, so the link copied is the one from the
                        // article show last received.
                        copyShareLink();
                    }
                }).setButtonName("复制链接按钮").setExtraValue(R.drawable.ic_operate_copy_link).setViewType(31);
            }
            return copyLinkItem;
        }

        // 举报
        private OperateItem complainItem;

        private OperateItem complainAction() {
            if (complainItem == null) {
                complainItem = new OperateItem(activity.getString(R.string.comment_option_complain), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        ComplainsActivity.launch(activity, article);
                    }
                }).setButtonName("举报按钮").setExtraValue(R.drawable.ic_operate_complain).setViewType(31);
            }
            return complainItem;
        }

        // 将此帖子置顶
        private OperateItem toTopItem;

        /**
         * No confirm step here: tapping only loads tags. tagObserver then opens the picker, and
         * the chosen ArticleTag reaches operateObserver, which calls topArticle.
         */
        private OperateItem toTopAction() {
            if (toTopItem == null) {
                toTopItem = new OperateItem(activity.getString(R.string.to_top), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        // 加载标签列表
                        operateViewModel.loadArticleTags();
                    }
                }).setButtonName("帖子置顶按钮");
            }
            return toTopItem;
        }

        // 取消此帖子置顶
        private OperateItem cancelTopItem;

        private OperateItem cancelTopAction() {
            if (cancelTopItem == null) {
                cancelTopItem = new OperateItem(activity.getString(R.string.cancel_top), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showCancelTopDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // Untop receives the whole article, while cancel-sink and
                                // cancel-essence pass only article.id.
                                CommunityOps.untopArticle(activity, article, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("帖子取消置顶按钮");
            }
            return cancelTopItem;
        }

        // 帖子下沉
        private OperateItem toSinkItem;

        private OperateItem toSinkAction() {
            if (toSinkItem == null) {
                toSinkItem = new OperateItem(activity.getString(R.string.to_sink), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showSinkDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // The article is read when the confirm button fires, not when the
                                // item was first built.
                                CommunityOps.sinkArticle(activity, article, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("帖子下沉按钮");
            }
            return toSinkItem;
        }

        // 取消帖子下沉
        private OperateItem cancelSinkItem;

        private OperateItem cancelSinkAction() {
            if (cancelSinkItem == null) {
                cancelSinkItem = new OperateItem(activity.getString(R.string.cancel_sink), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showCancelSinkDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // Only the id is used here, unlike sinkArticle, which takes the
                                // whole article.
                                CommunityOps.unsinkArticleById(activity, article.id, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("帖子取消下沉按钮");
            }
            return cancelSinkItem;
        }

        // 加入此帖子至精华帖
        private OperateItem joinEssenceItem;

        private OperateItem joinEssenceAction() {
            if (joinEssenceItem == null) {
                joinEssenceItem = new OperateItem(activity.getString(R.string.join_essence), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showJoinEssenceDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // 加入精华帖
                                CommunityOps.digestArticle(activity, article, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("帖子加精按钮");
            }
            return joinEssenceItem;
        }

        // 取消此帖子加精
        private OperateItem cancelEssenceItem;

        private OperateItem cancelEssenceAction() {
            if (cancelEssenceItem == null) {
                cancelEssenceItem = new OperateItem(activity.getString(R.string.cancel_essence), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showCancelEssenceDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // Only the id is passed, unlike digestArticle, which takes the
                                // whole article.
                                CommunityOps.undigestArticleById(activity, article.id, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("帖子取消加精按钮");
            }
            return cancelEssenceItem;
        }

        // 收录至一个板块
        private OperateItem attachPlateItem;

        private OperateItem attachPlateAction() {
            if (attachPlateItem == null) {
                // Despite the plate label, this opens the classify picker. Its result comes back
                // through classifyViewModel to classifyObserver.
                attachPlateItem = new OperateItem(activity.getString(R.string.attach_plate), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        // The article's communityId, category and plateId are passed as the
                        // current values for the new dialog.
                        classifyPickerDialog = ArticleClassifyPickerDialog.newInstance(
                                article.communityId, article.category, article.plateId);
                        classifyPickerDialog.showDialog(activity.getSupportFragmentManager());
                    }
                }).setButtonName("帖子收录至一个板块按钮");
            }
            return attachPlateItem;
        }

        // 删除
        private OperateItem deleteItem;

        private OperateItem deleteAction() {
            if (deleteItem == null) {
                deleteItem = new OperateItem(activity.getString(R.string.del_article), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showDeleteArticleDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // The author's delete sends an empty reason; the moderator variant
                                // sends the text typed in the edit dialog.
                                CommunityOps.deleteTopic(activity, article.id, "", buttonCallback);
                            }
                        });
                    }
                }).setButtonName("删除帖子按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31);
            }
            return deleteItem;
        }

        // 编辑
        private OperateItem editItem;

        private OperateItem editAction() {
            if (editItem == null) {
                editItem = new OperateItem(activity.getString(R.string.sure_change), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        PublishArticleActivity.launchForArticle(activity, article.id);
                    }
                }).setButtonName("删除帖子按钮").setExtraValue(R.drawable.ic_operate_edit).setViewType(31);
            }
            return editItem;
        }

        /**
         * Shares its label with the author's delete, but it is offered only to non-authors in
         * moderator mode and asks for a reason.
         */
        private OperateItem deleteWithReasonItem;

        // 带删帖理由的删除
        private OperateItem deleteWithReasonAction() {
            if (deleteWithReasonItem == null) {
                deleteWithReasonItem = new OperateItem(activity.getString(R.string.del_article), darkColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showModeratorDeleteArticleDialog(activity, new OneEditDialog.EditListener() {
                            @Override
                            public void onSubmit(String reason, OneEditDialog.ButtonCallback buttonCallback) {
                                // The typed reason is forwarded as-is to the same deleteTopic call
                                // the author delete uses.
                                CommunityOps.deleteTopic(activity, article.id, reason, buttonCallback);
                            }
                        });
                    }
                }).setButtonName("删除帖子按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31);
            }
            return deleteWithReasonItem;
        }

        // 给一个用户分配身份
        private OperateItem attachIdentityItem;

        private OperateItem attachIdentityAction() {
            if (attachIdentityItem == null) {
                // The community name is formatted into the label once, at first creation, and kept
                // for the life of the helper.
                attachIdentityItem = new OperateItem(String.format(activity.getString(R.string.attach_identity), CommunityHelper2.getCommunityName()), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        // setPlateId receives communityId and is called before loadRoleGroups. The
                        // loaded list reaches roleGroupObserver, which opens the picker, and the
                        // chosen role group reaches operateObserver.
                        operateViewModel.setPlateId(article.communityId);
                        operateViewModel.loadRoleGroups();
                    }
                }).setButtonName("帖子收录至一个身份按钮");
            }
            return attachIdentityItem;
        }

        // 将一个用户的身份收回
        private OperateItem detachIdentityItem;

        private OperateItem detachIdentityAction() {
            if (detachIdentityItem == null) {
                detachIdentityItem = new OperateItem(String.format(activity.getString(R.string.detach_identity), CommunityHelper2.getCommunityName()), accentColor, new Runnable() {
                    @Override
                    public void run() {
                        CommunityDialogs.showDetachIdentityDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                // The identity to revoke is identified by the community, the
                                // article's identity id and the article's user id.
                                CommunityOps.detachIdentity(activity, article.communityId,
                                        article.getIdentityId(), article.getUserId(), buttonCallback);
                            }
                        });
                    }
                }).setButtonName("取消版区玩家身份按钮");
            }
            return detachIdentityItem;
        }
    }

    // 分享至
    private void shareTo(SocializeMedia media) {
        // Returns silently when no article has been shown or it has no link; the menu omits share
        // items in that case anyway.
        if (article == null || TextUtils.isEmpty(article.shareLink)) return;
        String shareUrl = article.shareLink;
        String title = article.title;
        String desc = article.brief;
        // An empty brief becomes a single space.
        desc = TextUtils.isEmpty(desc) ? " " : desc; // 避免空字符
        String imgPath = article.communityIcon;
        // Without a community icon, the logo path under ServerUrls.cdnHost is used instead.
        imgPath = TextUtils.isEmpty(imgPath) ?
                ServerUrls.cdnHost + "xspace/xspacelogo.png" : imgPath; // 无社区图标时使用默认logo
        ShareHelper.instance(activity).shareMediaTo(media, title, desc, imgPath, shareUrl);
    }

    // 复制文章链接
    private void copyShareLink() {
        // If show has never received an article, null is passed on to ClipboardHelper.
        String shareUrl = article != null ? article.shareLink : null;
        ClipboardHelper.copyText("op_share_link", shareUrl, "复制成功~");
    }

    // 监听板块列表
    private final Observer<List<Plate>> plateObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            showPlatePicker((List<Plate>) o);
        }

        @SuppressWarnings("unchecked")
        public void showPlatePicker(List<Plate> plates) {
            // A null or empty list shows nothing.
            if (plates == null || plates.isEmpty()) return;
            int defaultSelect = 0;
            // Preselection only applies when Plate.isRemotePlate accepts the current plateId.
            // Example: plate ids [3, 7, 9] with plateId 7 select index 1; if no id matches, index
            // 0 is used.
            if (Plate.isRemotePlate(article.plateId)) {
                for (int i = 0, size = plates.size(); i < size; i++) {
                    if (plates.get(i).id == article.plateId) {
                        defaultSelect = i;
                        break;
                    }
                }
            }
            // Reuses the shared picker, whose selection arrives at operateObserver as a Plate.
            if (onePickerDialog == null) onePickerDialog = new OnePickerDialog();
            onePickerDialog.setParcelableArguments((ArrayList) plates, defaultSelect);
            onePickerDialog.showIn(activity.getSupportFragmentManager());
        }
    };

    // 监听身份列表
    private final Observer<List<CommunityRoleGroup>> roleGroupObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            showRoleGroupPicker((List<CommunityRoleGroup>) o);
        }

        @SuppressWarnings("unchecked")
        public void showRoleGroupPicker(List<CommunityRoleGroup> roleGroups) {
            if (roleGroups == null || roleGroups.isEmpty()) return;
            int defaultSelect = 0;
            // Only a positive awardIdentityId is searched for. For example, 0 leaves the first
            // role group preselected.
            if (article.awardIdentityId > 0) {
                for (int i = 0, size = roleGroups.size(); i < size; i++) {
                    if (roleGroups.get(i).id == article.awardIdentityId) {
                        defaultSelect = i;
                        break;
                    }
                }
            }
            // Same shared picker as the plate and tag flows, so whichever list arrived last sets
            // its contents.
            if (onePickerDialog == null) onePickerDialog = new OnePickerDialog();
            onePickerDialog.setParcelableArguments((ArrayList) roleGroups, defaultSelect);
            onePickerDialog.showIn(activity.getSupportFragmentManager());
        }
    };

    // 监听标签列表
    private final Observer<List<ArticleTag>> tagObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            showTagPicker((List<ArticleTag>) o);
        }

        @SuppressWarnings("unchecked")
        public void showTagPicker(List<ArticleTag> articleTags) {
            if (articleTags == null || articleTags.isEmpty()) return;
            int defaultSelect = 0;
            // An article without a tag preselects the first tag; otherwise it picks the first
            // entry whose id matches.
            if (article.tag != null) {
                for (int i = 0, size = articleTags.size(); i < size; i++) {
                    if (articleTags.get(i).id == article.tag.id) {
                        defaultSelect = i;
                        break;
                    }
                }
            }
            if (onePickerDialog == null) onePickerDialog = new OnePickerDialog();
            onePickerDialog.setParcelableArguments((ArrayList) articleTags, defaultSelect);
            onePickerDialog.showIn(activity.getSupportFragmentManager());
        }
    };

    // 监听编辑操作
    private final Observer<Object> operateObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object object) {
            if (object instanceof ArticleTag) {
                // A picked tag means the to-top flow: the article is topped under that tag.
                CommunityOps.topArticle(activity, article, (ArticleTag) object);
            } else if (object instanceof Plate) {
                CommunityOps.setArticlePlate(activity, article, (Plate) object);
            } else if (object instanceof CommunityRoleGroup) {
                // A picked role group assigns that identity through setArticleRoleGroup.
                CommunityOps.setArticleRoleGroup(activity, article, (CommunityRoleGroup) object);
            }
        }
    };

    /**
     * Receives a (classify, plate) pair from the classify picker and moves the current article to
     * both in one call.
     */
    private final Observer<Pair<PlanetClassify, Plate>> classifyObserver = new Observer() {
        @Override
        public void onChanged(Object value) {
            handleClassifyPlate((Pair<PlanetClassify, Plate>) value);
        }

        public void handleClassifyPlate(Pair<PlanetClassify, Plate> pair) {
            CommunityOps.moveArticle(activity, article, pair.getFirst(), pair.getSecond());
        }
    };

}
