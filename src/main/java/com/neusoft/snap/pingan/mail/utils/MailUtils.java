/*
 * Holds the mail service's endpoint URLs as static strings, plus a check on a result code the
 * service returns. The base URL is resolved once when the class loads, and each endpoint is that
 * base plus a fixed relative path, so callers only read the fields. judgeMailNetBack compares a
 * returned code with mailNetSuc.
 */
package com.neusoft.snap.pingan.mail.utils;

public class MailUtils {

	/**
	 * Uses nmaf.mailUrl as is when it is set; otherwise it uses nmaf.baseUrl, or the default host,
	 * plus /mailclient/mail/. For example, a base B gives B/mailclient/mail/. The paths below are
	 * appended with no separator, so a custom nmaf.mailUrl must end with a slash.
	 */
	public static String MailMainUrl = System.getProperty("nmaf.mailUrl", System.getProperty("nmaf.baseUrl", "http://mailhost.example") + "/mailclient/mail/");

	/**
	 * Static initializers run in textual order, so these strings are built from MailMainUrl once
	 * at class load; reassigning MailMainUrl later does not change any of them.
	 */
	public static String MailFirstLogin = MailUtils.MailMainUrl+"userconfig/rest/isFirstLoginMailbox";
	public static String MailLogin = MailUtils.MailMainUrl+"userconfig/rest/saveUserConfig";
	public static String MailPoint = MailUtils.MailMainUrl+"sender/rest/getMailNum";
	public static String MailRece = MailUtils.MailMainUrl+"receiver/rest/receive";
	public static String MailGetReceList = MailUtils.MailMainUrl+"receiver/rest/getList";
	public static String MailReceContent = MailUtils.MailMainUrl+"receiver/rest/getContent";
	public static String MailGetSendList = MailUtils.MailMainUrl+"sender/rest/getList";
	public static String MailSendContent = MailUtils.MailMainUrl+"sender/rest/getContent";
	public static String MailGetFileList = MailUtils.MailMainUrl+"attachment/rest/getMailAttachmentList";
	public static String MailSend = MailUtils.MailMainUrl+"sender/rest/sendMail";
	public static String MailSave = MailUtils.MailMainUrl+"sender/rest/saveMailDraft";
	public static String MailStar = MailUtils.MailMainUrl+"receiver/rest/setReceiveStar";
	public static String MailDelete = MailUtils.MailMainUrl+"receiver/rest/deleteReceive";
	public static String MailDeleteSend = MailUtils.MailMainUrl+"sender/rest/delete";
	public static String MailDeleteDelete = MailUtils.MailMainUrl+"receiver/rest/delete";
	
	public static String MailSendFile = MailUtils.MailMainUrl+"attachment/rest/upload";
	public static String MailDownloadFile = MailUtils.MailMainUrl+"attachment/rest/download";
	public static String MailSendPanFile = MailUtils.MailMainUrl+"attachment/rest/uploadPanUrl";
	public static String MailDeleteFile = MailUtils.MailMainUrl+"attachment/rest/deleteAttachment";
	public static String MailGetMailUserList = MailUtils.MailMainUrl+"receiver/rest/getMailUserList";
	
	public static String MailSearch = MailUtils.MailMainUrl+"receiver/rest/searchMailReceive";
	
	public static String MailFileToPan = MailUtils.MailMainUrl+"attachment/rest/attMongoToPan";
	
	public static String MailUserConfig = MailUtils.MailMainUrl+"userconfig/rest/setUserConfig";
	
	public static String mailNetSuc = "0";
	
	/**
	 * Returns true only when reId equals mailNetSuc. reId must not be null, because equals is
	 * called on it.
	 */
	public static boolean judgeMailNetBack(String reId){
		boolean mailNetBack = true;
		if(reId.equals(mailNetSuc)){
			mailNetBack = true;
		}else{
			mailNetBack = false;
		}
		return mailNetBack;
	}
	
}
