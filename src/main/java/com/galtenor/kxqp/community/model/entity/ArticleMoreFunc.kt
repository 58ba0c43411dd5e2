package com.galtenor.kxqp.community.model.entity

/**
 * 帖子的更多选项
 */
data class ArticleMoreFunc(val func: Int, val name: String, val icon: Int)
