/*
 * ArticleStatus is a plain value object that carries one change to a post or to a member's role,
 * made through its static factories. Each factory fills only the fields its change needs and
 * leaves the rest at Java defaults (false, 0 or null). So newUnDigest(5), newUnTop(5),
 * newUnSink(5) and deleteArticle(5) give objects with equal field values. Post-level factories set
 * id and often article; identity and member factories set communityId, rid and identity fields but
 * leave id at 0.
 */
package com.galtenor.kxqp.community.model.entity;

public class ArticleStatus {

    public int id;
    public boolean isDigest;
    public boolean isTop;
    public boolean isSink;
    public int plateId;
    public String plateName;
    public int communityId;
    public int rid;
    public int identityId;
    public String identityName;
    /**
     * Role the member held before the change, kept next to the new identityId and identityName.
     */
    public int originIdentityId;
    public Article article;
    public int index;
    public int classifyId;

    /**
     * Sets id from the given article and keeps a reference to that same Article object, not a
     * copy; newTop, newSink, attachClassify, attachPlate and detachPlate do the same.
     */
    public static ArticleStatus newDigest(Article item) {
        ArticleStatus status = new ArticleStatus();
        status.id = item.id;
        status.article = item;
        status.isDigest = true;
        return status;
    }

    public static ArticleStatus newUnDigest(int id) {
        ArticleStatus status = new ArticleStatus();
        status.id = id;
        status.isDigest = false;
        return status;
    }

    public static ArticleStatus newTop(Article item) {
        ArticleStatus status = new ArticleStatus();
        status.id = item.id;
        status.article = item;
        status.isTop = true;
        return status;
    }

    public static ArticleStatus newUnTop(int id) {
        ArticleStatus status = new ArticleStatus();
        status.id = id;
        status.isTop = false;
        return status;
    }


    public static ArticleStatus newSink(Article item) {
        ArticleStatus status = new ArticleStatus();
        status.id = item.id;
        status.article = item;
        status.isSink = true;
        return status;
    }

    public static ArticleStatus newUnSink(int id) {
        ArticleStatus status = new ArticleStatus();
        status.id = id;
        status.isSink = false;
        return status;
    }

    public static ArticleStatus attachClassify(Article article, PlanetClassify classify) {
        ArticleStatus status = new ArticleStatus();
        status.id = article.id;
        status.article = article;
        status.classifyId = classify.getId();
        return status;
    }

    public static ArticleStatus attachPlate(Article item, Plate targetPlate) {
        ArticleStatus status = new ArticleStatus();
        status.id = item.id;
        status.article = item;
        status.plateId = targetPlate.id;
        status.plateName = targetPlate.name;
        return status;
    }

    /**
     * Detaching sets plateId to 0 and plateName to "", so it differs from a fresh object only in
     * plateName, which would otherwise be null.
     */
    public static ArticleStatus detachPlate(Article item) {
        ArticleStatus status = new ArticleStatus();
        status.id = item.id;
        status.article = item;
        status.plateId = 0;
        status.plateName = "";
        return status;
    }

    public static ArticleStatus attachIdentity(int communityId, int rid, CommunityRoleGroup targetIdentity, int originIdentityId) {
        ArticleStatus status = new ArticleStatus();
        status.communityId = communityId;
        status.rid = rid;
        status.identityId = targetIdentity.id;
        status.identityName = targetIdentity.name;
        status.originIdentityId = originIdentityId;
        return status;
    }

    /**
     * Same shape as attachIdentity but with identityId 0 and identityName "", while the prior role
     * is still kept in originIdentityId.
     */
    public static ArticleStatus detachIdentity(int communityId, int rid, int originIdentityId) {
        ArticleStatus status = new ArticleStatus();
        status.communityId = communityId;
        status.rid = rid;
        status.identityId = 0;
        status.identityName = "";
        status.originIdentityId = originIdentityId;
        return status;
    }

    /**
     * The group the member leaves goes into identityId, so identityId means the source group here,
     * not a new role.
     */
    public static ArticleStatus removeMember(int communityId, int fromGroupId, int rid) {
        ArticleStatus status = new ArticleStatus();
        status.communityId = communityId;
        status.identityId = fromGroupId;
        status.rid = rid;
        return status;
    }

    public static ArticleStatus deleteArticle(int articleId) {
        ArticleStatus status = new ArticleStatus();
        status.id = articleId;
        return status;
    }

    @Override
    public String toString() {
        return "ArticleStatus{" +
                "id=" + id +
                ", isDigest=" + isDigest +
                ", isTop=" + isTop +
                ", isSink=" + isSink +
                ", plateId=" + plateId +
                ", plateName='" + plateName + '\'' +
                ", communityId=" + communityId +
                "" + rid +
                ", identityId=" + identityId +
                ", identityName='" + identityName + '\'' +
                ", article=" + article +
                ", index=" + index +
                '}';
    }
}
