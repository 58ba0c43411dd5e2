/*
 * Turns moderator actions on plates, role groups, ideas, rules, welcome text and articles into
 * server requests with toast feedback. The show* methods open a CommunityDialogs dialog whose
 * submit handler calls a private CommunityOps method, while the public CommunityOps article
 * methods are called directly. Every CommunityOps method wraps a CommunitySource call in a
 * RequestSupplier that ends in RequestExecutor.runRequest, which runs the call on ThreadPool.io
 * and handles the response on the main thread. On success the ButtonCallback gets onConfirm and,
 * for most operations, the change is posted to the CommunityStatusHub singleton; on failure a
 * toast shows and onReset is called.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.CommunityModerator;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.CommunityWelcome;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.TwoEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.TwoEditOneSwitchDialog;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.zero.support.core.AppContext;

/**
 * @Description 社区版块、身份组与帖子的管理操作
 */
public class CommunityActions {

    /**
     * Opens the ideas editor seeded with title; the outer SubmitCallback is attached to the dialog
     * only if CommunityDialogs returned a dialog object.
     */
    public static void showIdeasEdit(final Activity activity,
                                        final int planetId,
                                        final String title,
                                        OneEditDialog.SubmitCallback callback) {
        OneEditDialog editDialog = CommunityDialogs.showEditIdeasDialog(activity, title, new OneEditDialog.EditListener() {
            @Override
            public void onSubmit(String content, OneEditDialog.ButtonCallback callback) {
                // Here callback is onSubmit's own ButtonCallback parameter, which shadows the
                // outer SubmitCallback of the same name; it is what runRequest confirms or resets.
                CommunityOps.updateIdeas(activity, planetId, content, callback);
            }
        });
        if (editDialog != null) {
            editDialog.setCallback(callback);
        }
    }

    /**
     * Same pattern as showIdeasEdit, seeded with the current rules text and submitting through
     * updateRules.
     */
    public static void showRulesEdit(final Activity activity,
                                           final int planetId,
                                           final String rules,
                                           OneEditDialog.SubmitCallback callback) {
        OneEditDialog editDialog = CommunityDialogs.showEditRulesDialog(activity, rules, new OneEditDialog.EditListener() {
            @Override
            public void onSubmit(String content, OneEditDialog.ButtonCallback callback) {
                CommunityOps.updateRules(activity, planetId, content, callback);
            }
        });
        if (editDialog != null) {
            editDialog.setCallback(callback);
        }
    }

    /**
     * The dialog's first field goes to updateWelcome as title and the second as content; the
     * listener is attached only when a dialog object came back.
     */
    public static void showWelcomeEdit(final Activity activity,
                                       final int communityId,
                                       CommunityWelcome communityWelcome,
                                       TwoEditDialog.TwoEditListener listener) {
        TwoEditDialog editDialog = CommunityDialogs.showEditWelcomeDialog(activity, communityWelcome, new TwoEditDialog.TwoEditCallback() {
            @Override
            public void onSubmit(String content1, String content2, OneEditDialog.ButtonCallback callback) {
                CommunityOps.updateWelcome(activity, communityId, content1, content2, callback);
            }
        });
        if (editDialog != null) {
            editDialog.setListener(listener);
        }
    }

    /**
     * The two submitted fields become the plate's name and intro, although the parameters are
     * named identityGroupName and identityGroupIntro.
     */
    public static void showPlateCreate(Activity activity, final int communityId) {
        CommunityDialogs.showCreatePlateDialog(activity, new TwoEditDialog.TwoEditCallback() {
            @Override
            public void onSubmit(String identityGroupName,
                                 String identityGroupIntro,
                                 OneEditDialog.ButtonCallback callback) {
                CommunityOps.createPlate(activity, communityId, identityGroupName, identityGroupIntro, callback, new CommunityOps.RequestExecutor.ResultCallback<Plate>() {
                    @Override
                    public void accept(Plate result) {
                        // The submitted strings overwrite whatever name and intro the response
                        // carried, so the hub receives the values the moderator typed; this runs
                        // after the dialog's onConfirm, because runRequest calls the
                        // ButtonCallback before the ResultCallback.
                        result.name = identityGroupName;
                        result.intro = identityGroupIntro;
                        CommunityStatusHub.getInstance().setCurrentPlate(result);
                    }
                });
            }
        });
    }



    /**
     * plate is dereferenced at once to seed the dialog, so it must be non-null; its id is later
     * passed into renamePlate's parameter named communityId.
     */
    public static void showPlateEdit(final Activity activity,
                                     final Plate plate) {
        CommunityDialogs.showRenamePlateDialog(activity, plate.name, plate.intro, new TwoEditDialog.TwoEditCallback() {
            @Override
            public void onSubmit(String name, String intro, OneEditDialog.ButtonCallback callback) {
                CommunityOps.renamePlate(activity, plate.id, name, intro, callback);
            }
        });
    }

    public static void showPlateDelete(final Activity activity,
                                       final Plate plate) {
        // The whole Plate is kept, not just its id, so deletePlate can post the deleted object to
        // the hub.
        CommunityDialogs.showDeletePlateDialog(activity, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight(OneEditDialog.ButtonCallback callback) {
                CommunityOps.deletePlate(activity, plate, callback);
            }
        });
    }

    /**
     * The switch value is passed as createRoleGroup's reviewStatus; on success the returned group
     * gets the submitted name and intro written over its fields before setRoleGroup.
     */
    public static void showRoleGroupCreate(Activity activity, final int communityId) {
        CommunityDialogs.showCreateIdentityGroupDialog(activity, new TwoEditOneSwitchDialog.TwoEditCallback() {
            @Override
            public void onSubmit(String identityGroupName,
                                 String identityGroupIntro,
                                 boolean isUploadRequired,
                                 OneEditDialog.ButtonCallback callback) {
                CommunityOps.createRoleGroup(activity, communityId, identityGroupName, identityGroupIntro, isUploadRequired, callback, new CommunityOps.RequestExecutor.ResultCallback<CommunityRoleGroup>() {
                    @Override
                    public void accept(CommunityRoleGroup data) {
                        data.name = identityGroupName;
                        data.intro = identityGroupIntro;
                        CommunityStatusHub.getInstance().setRoleGroup(data);
                    }
                });
            }
        });
    }

    /**
     * roleGroup.id travels into renameRoleGroup's parameter named communityId and is also the id
     * of the group posted to the hub.
     */
    public static void showRoleGroupEdit(final Activity activity, final CommunityRoleGroup roleGroup) {
        CommunityDialogs.showRenameIdentityGroupDialog(activity, roleGroup.name, roleGroup.intro, new TwoEditDialog.TwoEditCallback() {
            @Override
            public void onSubmit(String name, String intro, OneEditDialog.ButtonCallback callback) {
                CommunityOps.renameRoleGroup(activity, roleGroup.id, name, intro, callback);
            }
        });
    }

    /**
     * Confirmation is taken through showDeletePlateDialog; onRight then deletes the role group and
     * posts it to setRoleGroupSelect on success.
     */
    public static void showRoleGroupDelete(final Activity activity, final CommunityRoleGroup roleGroup) {
        CommunityDialogs.showDeletePlateDialog(activity, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight(OneEditDialog.ButtonCallback callback) {
                CommunityOps.deleteRoleGroup(activity, roleGroup, callback);
            }
        });
    }

    /**
     * Holds the request wrappers: the article operations, RequestExecutor and ChainedCallback are
     * public, while the dialog-backed create, rename, delete and update methods are private and
     * reached through the show* methods of the outer class.
     */
    public static class CommunityOps {

        public abstract static class RequestExecutor {
            /**
             * invoke runs on the io thread and returns the server response; a null return is
             * handled as a failure.
             */
            public interface RequestSupplier<T> {

                ResponseData<T> invoke();
            }

            /**
             * Package-private; receives resp.data only on success and only when that data is
             * non-null.
             */
            interface ResultCallback<T> {
                void accept(T data);
            }

            /**
             * Public entry point that runs the request with a ButtonCallback and no
             * ResultCallback.
             */
            public static <T> void execute(final OneEditDialog.ButtonCallback callback,
                                        final RequestSupplier<T> supplier) {
                runRequest(supplier, callback, null);
            }

            /**
             * Same behaviour as execute with the arguments swapped: the ButtonCallback is passed
             * through and no ResultCallback is given.
             */
            private static <T> void executeWithoutCallback(final RequestSupplier<T> supplier,
                                                           final OneEditDialog.ButtonCallback callback) {
                runRequest(supplier, callback, null);
            }

            /**
             * Worked cases: code 1 with data shows the success toast, calls callback.onConfirm,
             * then data.accept(payload); code 0 with msg "x" toasts "x" and calls onReset; a null
             * response or empty msg toasts the fixed failure text and calls onReset. Either
             * callback may be null and is then skipped.
             */
            private static <T> void runRequest(final RequestSupplier<T> supplier,
                                               final OneEditDialog.ButtonCallback callback,
                                               final ResultCallback<T> data) {
                // The blocking CommunitySource call runs off the main thread.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        ResponseData<T> resp = supplier.invoke();
                        // Toasts and callbacks touch UI objects, so result handling is posted back
                        // to the main thread.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success means a non-null response with code exactly 1; any other
                                // code counts as failure.
                                if (resp != null && resp.code == 1) {
                                    ToastUtil.show(AppContext.getApplication(), "执行成功~");
                                    if (callback != null) {
                                        // The ButtonCallback is called before the ResultCallback,
                                        // so ChainedCallback hub posts and dialog confirmation
                                        // both happen before ResultCallback.accept.
                                        callback.onConfirm();
                                    }
                                    T payload = resp.data;
                                    if (data != null && payload != null) {
                                        data.accept(payload);
                                    }
                                } else {
                                    String msg = resp == null || TextUtils.isEmpty(resp.msg)
                                            ? "非常抱歉，执行失败~"
                                            : resp.msg;
                                    ToastUtil.show(AppContext.getApplication(), msg);
                                    if (callback != null) {
                                        callback.onReset();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }

        public static void topArticle(final Context context, final Article article, final ArticleTag newTag) {
            // No caller callback; on success the article's tag is set to newTag in place and
            // postTop is called, while the empty onReset leaves the article unchanged on failure.
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleTop(context, article.id, newTag.id);
                }
            }, new OneEditDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    article.tag = newTag;
                    CommunityStatusHub.getInstance().postTop(article);
                }

                @Override
                public void onReset() {

                }
            });
        }

        public static void untopArticle(final Context context, final Article article,
                                        final OneEditDialog.ButtonCallback callback) {
            // Through ChainedCallback the caller's callback runs first, then the tag is cleared
            // and the hub is told the article id.
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleCancelTop(context, article.id);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    article.tag = null;
                    CommunityStatusHub.getInstance().postUnTop(article.id);
                }
            });
        }

        public static void sinkArticle(final Context context, final Article article,
                                         final OneEditDialog.ButtonCallback callback) {
            // On success the whole article object, not just its id, is posted to postSink after
            // the caller's callback.
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleSink(context, article.id);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postSink(article);
                }
            });
        }

        public static void digestArticle(final Context context, final Article article,
                                      final OneEditDialog.ButtonCallback callback) {
            // Mirrors sinkArticle: caller callback first, then the article object goes to
            // postDigest.
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleDigest(context, article.id);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postDigest(article);
                }
            });
        }

        /**
         * Takes only an id, so the hub is given the id rather than an Article.
         */
        public static void undigestArticleById(final Context context, final int articleId,
                                            final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleCancelDigest(context, articleId);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postUnDigest(articleId);
                }
            });
        }

        /**
         * Id-only counterpart of sinkArticle, posting the id to postUnSink.
         */
        public static void unsinkArticleById(final Context context, final int articleId,
                                             final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.articleCancelSink(context, articleId);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postUnSink(articleId);
                }
            });
        }

        /**
         * Only status is sent to the server; state is used solely in the hub post together with
         * status.
         */
        public static void detachIdentity(final Context context, final int articleId,
                                              final int state, final int status,
                                              final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.detachIdentity(context, articleId, status);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postDetachIdentity(articleId, state, status);
                }
            });
        }

        /**
         * Calls CommunitySource.deleteArticleReply with topicId and content. On success topicId
         * goes to the hub's setDeletedReplyId.
         */
        public static void deleteReply(final Context context, final int topicId,
                                         final String content,
                                         final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.deleteArticleReply(context, topicId, content);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setDeletedReplyId(topicId);
                }
            });
        }

        /**
         * Calls CommunitySource.deleteArticleComment. On success topicId goes to setDeletedCommentId.
         */
        public static void deleteComment(final Context context, final int topicId,
                                     final String content,
                                     final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.deleteArticleComment(context, topicId, content);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setDeletedCommentId(topicId);
                }
            });
        }

        public static void deleteTopic(final Context context, final int topicId,
                                       final String content,
                                       final OneEditDialog.ButtonCallback callback) {
            // Deletes the article with the given content text; on success the id goes to
            // postDeleteArticle after the caller's callback.
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.deleteArticle(context, topicId, content);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().postDeleteArticle(topicId);
                }
            });
        }

        /**
         * The server gets the article's community id, the role group id and the author's user id;
         * on success the hub also receives article.getIdentityId() as read at that moment. The
         * empty onReset means a failure produces only the toast.
         */
        public static void setArticleRoleGroup(final Context context, final Article article,
                                               final CommunityRoleGroup roleGroup) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.attachIdentity(context, article.communityId, roleGroup.id, article.getUserId());
                }
            }, new OneEditDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    CommunityStatusHub.getInstance().postIdentity(article.communityId, article.getUserId(), roleGroup, article.getIdentityId());
                }

                @Override
                public void onReset() {

                }
            });
        }

        /**
         * A null plate is sent as plate id 0 and, on success, leads to postDetachPlate instead of
         * postPlate. Example: plate null gives attachClassify(context, id, classifyId, 0), then
         * postClassify, then postDetachPlate.
         */
        public static void moveArticle(final Context context, final Article article,
                                       final PlanetClassify classify,
                                       final Plate plate) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.attachClassify(context, article.id, classify.getId(), plate == null ? 0 : plate.id);
                }
            }, new OneEditDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // The classify post always comes before the plate post.
                    CommunityStatusHub.getInstance().postClassify(article, classify);
                    if (plate == null) {
                       CommunityStatusHub.getInstance().postDetachPlate(article);
                    } else {
                        CommunityStatusHub.getInstance().postPlate(article, plate);
                    }
                }

                @Override
                public void onReset() {

                }
            });
        }

        /**
         * plate.id is read on the io thread, so plate must be non-null.
         */
        public static void setArticlePlate(final Context context, final Article article, final Plate plate) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.attachPlate(context, article.id, plate.id);
                }
            }, new OneEditDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    CommunityStatusHub.getInstance().postPlate(article, plate);
                }

                @Override
                public void onReset() {

                }
            });
        }

        /**
         * The title argument is sent as the ideas text; the dialog's callback is used directly, so
         * nothing is posted to the hub.
         */
        private static void updateIdeas(final Context context, final int planetId,
                                         final String title,
                                         final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.createIdeas(context, title, planetId);
                }
            }, callback);
        }

        /**
         * Sends the rules text with the dialog's callback directly and posts nothing to the hub.
         */
        private static void updateRules(final Context context, final int planetId,
                                            final String content,
                                            final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.createRules(context, content, planetId);
                }
            }, callback);
        }

        /**
         * Calls runRequest directly rather than executeWithoutCallback because the created Plate
         * must reach the ResultCallback.
         */
        private static void createPlate(final Context context, final int communityId,
                                        final String name,
                                        final String intro,
                                        final OneEditDialog.ButtonCallback callback,
                                        final RequestExecutor.ResultCallback<Plate> data) {
            RequestExecutor.runRequest(new RequestExecutor.RequestSupplier<Plate>() {
                @Override
                public ResponseData<Plate> invoke() {
                    return CommunitySource.createPlate(context, name, intro, communityId);
                }
            }, callback, data);
        }

        /**
         * Despite its name, communityId holds the plate id from showPlateEdit. On success the hub
         * gets a new Plate built from that id and the new name only; the intro is not part of that
         * object.
         */
        private static void renamePlate(final Context context, final int communityId,
                                        final String name,
                                        final String intro,
                                        final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<Plate>() {
                @Override
                public ResponseData<Plate> invoke() {
                    return CommunitySource.renamePlate(context, name, intro, communityId);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setDefaultPlate(new Plate(communityId, name));
                }
            });
        }

        /**
         * Title and content from the welcome dialog go to createWelcome; no hub post follows.
         */
        private static void updateWelcome(final Context context, final int communityId,
                                                 final String title,
                                                 final String content,
                                                 final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.createWelcome(context, title, content, communityId);
                }
            }, callback);
        }

        /**
         * Uses runRequest directly so the created CommunityRoleGroup reaches the ResultCallback;
         * reviewStatus is the dialog's switch value.
         */
        private static void createRoleGroup(final Context context, final int communityId,
                                             final String name,
                                             final String intro,
                                             final boolean reviewStatus,
                                             final OneEditDialog.ButtonCallback callback,
                                             final RequestExecutor.ResultCallback<CommunityRoleGroup> data) {
            RequestExecutor.runRequest(new RequestExecutor.RequestSupplier<CommunityRoleGroup>() {
                @Override
                public ResponseData<CommunityRoleGroup> invoke() {
                    return CommunitySource.createRoleGroup(context, name, intro, reviewStatus, communityId);
                }
            }, callback, data);
        }

        /**
         * communityId holds the role group id; on success a new CommunityRoleGroup built from that
         * id, name and intro is posted to setRoleGroupUpdate.
         */
        private static void renameRoleGroup(final Context context, final int communityId,
                                            final String name,
                                            final String intro,
                                            final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityRoleGroup>() {
                @Override
                public ResponseData<CommunityRoleGroup> invoke() {
                    return CommunitySource.renameRoleGroup(context, name, intro, communityId);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setRoleGroupUpdate(new CommunityRoleGroup(communityId, name, intro));
                }
            });
        }

        /**
         * On success the deleted group object is passed to setRoleGroupSelect after the caller's
         * callback.
         */
        private static void deleteRoleGroup(final Context context, final CommunityRoleGroup roleGroup,
                                            final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.deleteRoleGroup(context, roleGroup.id);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setRoleGroupSelect(roleGroup);
                }
            });
        }

        /**
         * On success the deleted plate is passed to setSelectedPlate after the caller's callback.
         */
        private static void deletePlate(final Context context, final Plate plate,
                                        final OneEditDialog.ButtonCallback callback) {
            RequestExecutor.executeWithoutCallback(new RequestExecutor.RequestSupplier<CommunityModerator>() {
                @Override
                public ResponseData<CommunityModerator> invoke() {
                    return CommunitySource.deletePlate(context, plate.id);
                }
            }, new ChainedCallback(callback) {
                @Override
                protected void onConfirmed() {
                    CommunityStatusHub.getInstance().setSelectedPlate(plate);
                }
            });
        }

        /**
         * Adapter that forwards to an optional caller ButtonCallback and adds a success-only hook;
         * a null delegate is allowed and skipped.
         */
        public abstract static class ChainedCallback implements OneEditDialog.ButtonCallback {

            private final OneEditDialog.ButtonCallback delegate;

            public ChainedCallback(OneEditDialog.ButtonCallback delegate) {
                this.delegate = delegate;
            }

            @Override
            public void onConfirm() {
                if (delegate != null) {
                    delegate.onConfirm();
                }
                // Runs after the delegate, so the caller sees success before the hub broadcast.
                onConfirmed();
            }

            @Override
            public void onReset() {
                // Failure only forwards to the delegate; subclasses get no failure hook.
                if (delegate != null) {
                    delegate.onReset();
                }
            }

            protected abstract void onConfirmed();
        }

    }
}
