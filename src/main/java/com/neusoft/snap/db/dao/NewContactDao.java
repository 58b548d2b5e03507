package com.neusoft.snap.db.dao;

/**
 *            
 * @ClassName: NewContactDao
 * @Description: 与联系人相关的数据库表字段名
 */
public class NewContactDao {

	/** 数据库中的联系人表 */
	public static final String CONTACT_TABLE_NAME = "contact";
	
	// username
	public static final String COLUMN_CONTACT_USER_NAME = "username"; // 用户名
	// userid
	public static final String COLUMN_CONTACT_USER_ID = "userid";  // 用户的唯一标识
	// 本地自增的数据库序号
	public static final String COLUMN_CONTACT_ID = "id";
    /** "name": 数据库字段名 姓名 */
	public static final String COLUMN_CONTACT_NAME = "name";
	/** "relation": 数据库字段名 好友关系标志 */
	public static final String COLUMN_CONTACT_RELATION = "relation"; 
    /** "pos": 数据库字段名 职位 */
	public static final String COLUMN_CONTACT_POS = "pos"; 
    /** "mobilephone": 数据库字段名 手机号 */
	public static final String COLUMN_CONTACT_MOBILEPHONE = "mobilephone"; 
    /** "gender": 数据库字段名 性别 */
	public static final String COLUMN_CONTACT_GENDER = "gender"; 
    /** "email": 数据库字段名 邮箱 */
	public static final String COLUMN_CONTACT_EMAIL = "email"; 
    /** "dept": 数据库字段名 部门 */
	public static final String COLUMN_CONTACT_DEPT = "dept"; 
    /** "deptInfos": 数据库字段名 所属部门信息 */
	public static final String COLUMN_CONTACT_DEPTINFOS = "deptInfos"; // 所属部门信息（string）
    /** "company": 数据库字段名 公司 */
	public static final String COLUMN_CONTACT_COMPANY = "company";
    /** "vp": 数据库字段名 是否为大V用户 */
	public static final String COLUMN_CONTACT_VP = "vp";
    /** "sortletter": 数据库字段名 排序字母 */
	public static final String COLUMN_CONTACT_SORTLETTER = "sortletter";
    /** "birthday": 数据库字段名 生日 */
	public static final String COLUMN_CONTACT_BIRTHDAY = "birthday";
    /** "signature": 数据库字段名 签名信息 */
	public static final String COLUMN_CONTACT_SIGNATURE = "signature";
    /** "thirdUserId": 数据库字段名 第三方用户id */
	public static final String COLUMN_CONTACT_THRID_USER_ID = "thirdUserId"; 
    /** "staffId": 数据库字段名 员工号 */
	public static final String COLUMN_CONTACT_STAFFID = "staffId"; 
    /** "mobilecontactname": 数据库字段名 通讯录用户个人信息的名字 */
	public static final String COLUMN_CONTACT_MOBILECONTACTNAME = "mobilecontactname"; 
    /** "telephone": 数据库字段名 通讯录用户个人信息的固定电话 */
	public static final String COLUMN_CONTACT_TELEPHONE = "telephone"; 
    /** "fax": 数据库字段名 通讯录用户个人信息的传真 */
	public static final String COLUMN_CONTACT_FAX = "fax"; 
    /** "region": 数据库字段名 通讯录用户个人信息的用户地区*/
	public static final String COLUMN_CONTACT_REGION = "region";
    /** "location": 数据库字段名 通讯录用户个人信息的用户所在地 */
	public static final String COLUMN_CONTACT_LOCATION = "location";
    /** "address": 数据库字段名 通讯录用户个人信息的地址*/
	public static final String COLUMN_CONTACT_ADDRESS = "address"; 
    /** "type": 数据库字段名 通讯录用户个人信息 */
	public static final String COLUMN_CONTACT_TYPE = "type"; 
    /** "adminState": 数据库字段名 通讯录用户个人信息 */
	public static final String COLUMN_CONTACT_ADMINSTATE = "adminState"; 
    /** "workPlace": 数据库字段名 通讯录用户个人信息的工作地方*/
	public static final String COLUMN_CONTACT_WORKSPLACE = "workPlace"; 
    /** "outerDepts": 数据库字段名 外部部门信息 */
	public static final String COLUMN_CONTACT_OUTERDEPTS = "outerDepts";  // 外部部门信息（string）
    /** "hasOuters": 数据库字段名 通讯录用户个人信息 */
	public static final String COLUMN_CONTACT_HAS_OUTERS = "hasOuters"; 
    /** "hide": 数据库字段名 通讯录用户个人信息 */
	public static final String COLUMN_CONTACT_HIDE = "hide"; 
    /** "notShowFields": 数据库字段名 通讯录用户不显示用户个人信息字段*/
	public static final String COLUMN_CONTACT_NOTSHOWFIELDS = "notShowFields";
    /** "friendSwitch": 数据库字段名 不显示好友个人信息字段 */
	public static final String COLUMN_CONATCT_FRIENDSWITCH = "friendSwitch"; 
    /** "authentication": 数据库字段名 用户是否是企业认证用户 */
	public static final String COLUMN_CONTACT_AUTHENTICATION = "authentication"; 
    /** "starFriend": 数据库字段名 是不是星标好友 */
	public static final String COLUMN_CONTACT_STARFRIEND = "starFriend"; 
    /** "hideMobile": 数据库字段名 是否隐藏手机号 */
	public static final String COLUMN_CONTACT_HIDEMOBILE = "hideMobile"; 
	
}
