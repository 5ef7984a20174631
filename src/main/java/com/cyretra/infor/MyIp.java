/*
 * Builds the client's server endpoint addresses as static strings. One base address, quanmei, is
 * joined with a query naming a controller (c) and an action (a), so each field is a complete
 * request URL ready for an HTTP call, while a separate host field holds the chat server address.
 * All derived strings are computed once, in declaration order, when the class is initialised,
 * which is why quanmei must be declared before them.
 */
package com.cyretra.infor;

/**
 * 服务器接口配置
 * 
 */

public class MyIp {

	/**
	 * Base address for every endpoint below; reassigning it at run time leaves the already built
	 * URLs unchanged, because each was concatenated during class initialisation.
	 */
	public static String quanmei = "http://www.app-server.example";
	/**
	 * Chat server host, read from the system property quanmei.xmpp.host when it is set and
	 * otherwise taken from the literal default; none of the URL strings here use it.
	 */
	public static String host = System.getProperty("quanmei.xmpp.host", "203.0.113.13");
	//服务器版本号
	public static String version = "1.1";
	
	/**
	 * Each URL already contains '?' and its c and a parameters, so any further parameter a caller
	 * adds must be joined with '&', not '?', as in newTg + "&name=value".
	 */
	public static String newTg = quanmei+"/?c=api-job&a=jobList";// 最新推广url
	public static String xqTg = quanmei+"/?c=api-job&a=getDeById";// 最新推广详情url
	public static String insti = quanmei+"/?c=api-search&a=JGUserList";// 机构用户列表
	public static String friend = quanmei+"/?c=api-uc-guanzhu&a=attention";// 推荐朋友
	public static String login =quanmei+"/?c=api-info&a=userLogin";//用户登录
	/**
	 * fsAll and gzAll call different actions of the same api-uc-guanzhu controller even though
	 * their comments match, so callers must pick by field and action, not by comment.
	 */
	public static String fsAll =quanmei+"/?c=api-uc-guanzhu&a=getAllGMe";//获取用户集合
	public static String gzAll =quanmei+"/?c=api-uc-guanzhu&a=getAllFS";//获取用户集合
	public static String hot_yr =quanmei+"/?c=api-search&a=hotUserList";//热门用户集合
	public static String stg =quanmei+"/?c=api-job&a=searchJobs";//查询推广
	public static String syh =quanmei+"/?c=api-search&a=searchU";//查询用户
	public static String adtg =quanmei+"/?c=api-uc-job&a=addJob";//添加推广
	public static String czp =quanmei+"/?c=api-job&a=images";//招聘用户封面集合
	public static String tgset =quanmei+"/?c=api-uc-works&a=getWorkSetDetail";//获取用户推广配置
	public static String postset =quanmei+"/?c=api-uc-works&a=edit_set_works";//推广配置
	public static String yz =quanmei+"/?c=api-uc-send&a=Sendyzm";//发送验证码
	/**
	 * Same controller and action as c_n further down, so both fields yield identical URLs.
	 */
	public static String checkNmae =quanmei+"/?c=api-register&a=checkNickName";//检验昵称是否存在
	public static String register =quanmei+"/?c=api-register&a=reg";//注册
	public static String yz_phone =quanmei+"/?c=api-register&a=getPhone";//找回密码验证
	public static String changUser =quanmei+"/?c=api-uc-info&a=updateUserInfo";//修改用户资料
	public static String get_user =quanmei+"/?c=api-info&a=getUserInfoById";//获取用户资料
	public static String ph_user =quanmei+"/?c=show-job&a=getUserInfoByPhone";//根据用户电话获取用户信息
	public static String get_data =quanmei+"/?c=show-experience&a=getEcperienceListByUid";//获取工作经历或立项
	public static String ad_j =quanmei+"/?c=show-experience&a=addExperience";//添加经历
	public static String de_j =quanmei+"/?c=show-experience&a=delExperience";//删除经历
	/**
	 * bm_tg (getJoinMM) and the later wqr (getJoinMMList) and yqr (getJoinMMOkList) are separate
	 * actions on the same api-job controller.
	 */
	public static String bm_tg =quanmei+"/?c=api-job&a=getJoinMM";//招聘方报名推广
	public static String sh_tg =quanmei+"/?c=api-job&a=getSuitMeWork";//推荐推广
	public static String sg_tg =quanmei+"/?c=show-job&a=getLookBookUp";//雇主查看状态
	public static String yqr_tg =quanmei+"/?c=show-job&a=getLookSure";//应聘方接到邀请状态
	public static String gzz_tg =quanmei+"/?c=show-job&a=getCase";//应聘方提交工作成果状态
	/**
	 * comm, add_comm and getjb_comm all target the api-job controller; add_comm is distinct from
	 * ad_pj, which reaches addJobComment through show-job instead.
	 */
	public static String comm =quanmei+"/?c=api-job&a=getJobCommntTest";//获取评论
	public static String add_comm =quanmei+"/?c=api-job&a=addJobComment";//添加评论
	/**
	 * bm (setWorkJoin) and qx_bm (delBaoMing) are paired actions on the api-job controller.
	 */
	public static String bm =quanmei+"/?c=api-job&a=setWorkJoin";//报名
	public static String qx_bm =quanmei+"/?c=api-job&a=delBaoMing";//取消报名
	public static String getjb_comm = quanmei+"/?c=api-job&a=showCommListByJobId";//获取工作评论
	public static String m_zp = quanmei+"/?c=api-job&a=getUserPhoto";//获取我的相册
	public static String rq_num = quanmei+"/?c=show-job&a=getUserNumber";//获取热气，关注数
	public static String gzh = quanmei+"/?c=api-uc-guanzhu&a=addOrEdits";//关注或者取消关注
	public static String is_gzh = quanmei+"/?c=api-uc-guanzhu&a=is_guanzhu";//是否关注当前用户
	public static String lh = quanmei+"/?c=api-report&a=addReport";//用户投诉
	public static String qc_num = quanmei+"/?c=api-uc-tokend&a=setNumToken";//清除消息
	public static String third = quanmei+"/?c=show-user&a=thirdUserInfo";//第三方用户信息
	public static String ct = quanmei+"/?c=show-user&a=changeUserType";//切换用户角色信息
	public static String sj_xg = quanmei+"/?c=api-uc-send&a=getEditPassByPhone";//手机修改密码
	public static String yx_xg = quanmei+"/?c=api-uc-send&a=sendEmails&email";//邮箱修改密码
	public static String rz_tx = quanmei+"/?c=api-uc-authorized&a=getPhoto";//认证请求图片
	public static String rz_pd = quanmei+"/?c=api-uc-authorized&a=is_authorizad";//查询用户是否认证
	public static String rz_tj = quanmei+"/?c=api-uc-authorized&a=auto";//提交认证
	public static String ad_fm = quanmei+"/?c=show-experience&a=editFengMian";//添加封面
	//添加相册
	public static String ad_xc = quanmei+"/?c=api-search&a=addPhoto";
	//删除相册
	public static String de_xc = quanmei+"/?c=api-search&a=delPhoto";
	//删除推广
	public static String de_tg = quanmei+"/?c=show-job&a=delJobById";
	//版本更新
	public static String  app_bb=quanmei+"/?c=api-versions&a=getNewBan";
	//获取发现列表
	public static String  get_fx=quanmei+"/?c=show-fenxiang&a=getListFenxiang";
	//添加发现
	public static String  ad_fx=quanmei+"/?c=show-fenxiang&a=addFenxiang";
	//删除发现
	public static String  de_fx=quanmei+"/?c=show-fenxiang&a=delFenxiang";
	//进度推广
	public static String  jx_tg=quanmei+"/?c=show-job&a=getToGoing";
	//雇次推广
	public static String  gw=quanmei+"/?c=show-job&a=getHistoryJoin";
	//未确认推广
	public static String  wqr=quanmei+"/?c=api-job&a=getJoinMMList";
	//已确认推广
	public static String  yqr=quanmei+"/?c=api-job&a=getJoinMMOkList";
	//确认回执
	public static String  qr_hz=quanmei+"/?c=show-job&a=jobsJoinerOk";
	//添加评价
	public static String  ad_pj=quanmei+"/?c=show-job&a=addJobComment";
	//推荐
	public static String  tj=quanmei+"/?c=show-job&a=tuijian";
	//我收到的评价
	public static String  r_eval=quanmei+"/?c=show-job&a=getEstimateToYou";
	//我的评价
	public static String  m_eval=quanmei+"/?c=show-job&a=getEstimateMe";
	//招聘方推广收藏信息
	public static String  m_sc=quanmei+"/?c=show-job&a=getHistoryJoinJob";
	//增加点击量
	public static String  m_dj=quanmei+"/?c=api-uc-info&a=addHit";
	//历史推广
	public static String  ls_t=quanmei+"/?c=show-job&a=getHisJob";
	//发布推广
	public static String  fb_tg=quanmei+"/?c=show-job&a=getHistory";
	//反馈
	public static String  add_fk=quanmei+"/?c=api-uc-feedBack&a=addFeedBack";
	//退出登录
	public static String  tc=quanmei+"/?c=api-info&a=outLogin";
	//推荐支付接口
	public static String  tj_zf=quanmei+"/?c=show-pay&a=addPay";
	//显示余额
	public static String  xs_ye=quanmei+"/?c=show-pay&a=showPay";
	//应征方系接确认信息
	public static String  jj_pj=quanmei+"/?c=api-job&a=getJoinQuerenList";
	//应征方系接确认信息
	public static String  yr_pj=quanmei+"/?c=show-job&a=getMakeSure";
	//检测昵称
	public static String  c_n=quanmei+"/?c=api-register&a=checkNickName";
	//推送消息新消息数量
	public static String  ts_num=quanmei+"/?c=api-uc-tokend&a=getOthersNewNum";
	//发布成功接口
	public static String  tg_s=quanmei+"/?c=show-job&a=getJobNewsSign";
	//报名查看推广配置项
	public static String  w_set=quanmei+"/?c=api-uc-works&a=isSetWork";

	
	
	
	
}
