package com.ixvarex.remoteyun.wxapi;

//这个类就是微信客户端跳回第三方应用所要进入的activity

public class WXEntryActivity extends cn.bidaround.ytcore.wxapi.WXEntryActivity{

	
}
