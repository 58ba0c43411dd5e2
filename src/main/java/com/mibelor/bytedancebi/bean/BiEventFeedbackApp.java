package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * “意见反馈”表
 */
public class BiEventFeedbackApp extends AppBaseInfo {
    /*表意义：意见反馈*/

    //问题描述字数
    public String app_question_description;

    //问题子类型
    public String app_question_sub_type;

    //问题分类（访问问题）
    public String app_question_type;

    //平台版本（x86或者arm64）
    public String arch_version;

    //下载加速节点国家和城市
    public String down_IP;

    //下载加速返回的节点标识：失败：0 ；成功：1。
    public int download_node_code;

    //下载加速：节点可加速时长：单位s
    public int download_node_delay;

    //唯一的反馈信息id
    public String feedback_id;

    //选择关闭测速提交结果
    public String feedback_result;

    //游戏加速返回的节点标识：失败：0；成功：1
    public int game_node_code;

    //游戏加速节点可加速时长（单位：s）
    public int game_node_delay;

    //游戏加速节点国家和所在城市（例如:俄罗斯 Moscow）
    public String gp_IP;

    //是否上传了游戏组件(即是否点击免费测速让app体验游戏节点链接复位)
    public String is_finish_testnet;

    //登录节点国家和城市
    public String login_IP;

    //登录返回的节点标识：失败：0；成功:1
    public int login_node_code;

    //登录节点可加速时长（单位：s）
    public int login_node_delay;

    //VM节点标识（在vm101-vpn点击事件传递点击节点详情的信息）
    public String node_ID;

    //图片情况(确定）     是否上传了反馈截图。用户进入反馈页面默认不勾选截图图标，之后点击反馈截图选择图片后勾选，选择后点击保存改为未勾选，且上传了一张图片。图片完成发布后上传”实际上传的图片的个数
    public String pictures_address;

    //qq号码(确定）  用户填写反馈中填写的qq号码
    public String qq_number;

    //选择测速结果（确定）下载测速结果 和 游戏测速结果①(1)代表体验可用
    public String select_testnet_result;


}
